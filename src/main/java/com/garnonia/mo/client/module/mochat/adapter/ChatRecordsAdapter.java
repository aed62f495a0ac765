/*
 * Shows the single messages packed inside a merged chat-record message, one row per
 * MergeMessageUnit with sender name, time, avatar and a content view. getItemViewType maps each
 * unit's numeric content type to one of four row kinds. createViewByType builds the matching
 * MergeItemView once for each new row, and getView rebinds it whenever the row is reused. Image,
 * shared-link and location content views are tagged with their unit and kind and route taps to
 * onClick, which opens a picture viewer, a web page or a location screen. getItemViewType can also
 * rewrite a unit's content, so it changes data as well as reading it.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.chatmerageitem.MergeItemForwardSlinkView;
import com.garnonia.mo.client.module.mochat.view.chatmerageitem.MergeItemImageView;
import com.garnonia.mo.client.module.mochat.view.chatmerageitem.MergeItemLocationView;
import com.garnonia.mo.client.module.mochat.view.chatmerageitem.MergeItemTextView;
import com.garnonia.mo.client.module.mochat.view.chatmerageitem.MergeItemView;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.mo.client.plugin.maplocation.LocationLookActivity;
import com.garnonia.mo.client.plugin.picture.PictureActivity;
import com.garnonia.mo.client.plugin.picture.entity.PictureData;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMerge;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录的Adapter
 *
 */
@Instrumented
public class ChatRecordsAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private String mChatType;
	/**
	 * Taken from the merged message at construction; no other method assigns it.
	 */
	private List<MergeMessageUnit> mRecords;
	/**
	 * 文本类型
	 */
	private static final int CONTENT_TYPE_TEXT = 0;
	/**
	 * 图片
	 */
	private static final int CONTENT_TYPE_IMAGE = 1;
	/**
	 * 消息分享
	 */
	private static final int CONTENT_TYPE_FORWARDSLINK = 2;
	/**
	 * 地址分享
	 */
	private static final int CONTENT_TYPE_LOCATION = 3;
	/**
	 * 表情
	 */
	private static final int CONTENT_TYPE_TIETU = 4;

	/**
	 * Set to the unit being bound at the start of each getView and read for the rest of that call.
	 * onClick uses its own local variable instead.
	 */
	private MergeMessageUnit item;
	private ChatMessageMerge currentMessage;

	private String mTitle;

	/**
	 * The message must not be null, since its unit list is read right here.
	 */
	public ChatRecordsAdapter(Context context, String chatType, String title, ChatMessageMerge message) {
		mContext = context;
		mChatType = chatType;
		mTitle = title;
		currentMessage = message;
		mRecords = message.getMessageUnitList();
	}

	@Override
	public int getCount() {
		return mRecords != null ? mRecords.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return mRecords != null && mRecords.size() > 0 ? mRecords.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		int viewtype = CONTENT_TYPE_TEXT;
		MergeMessageUnit item = mRecords.get(position);
		// mContentType holds a number as a string; a non-numeric value makes parseInt throw.
		int contentType = Integer.parseInt(item.getmContentType());
		switch (contentType) {
		case MsgContentType.CONTENT_TYPE_TEXT:
			viewtype = CONTENT_TYPE_TEXT;
			break;
		case MsgContentType.CONTENT_TYPE_IMAGE:
			// An image whose source is "mopc" is shown as a text row, and its content is
			// overwritten with a not-supported notice. This means the unit changes the first time
			// its type is asked for, and later image clicks never see it.
			if (item.getmSource() != null && "mopc".equals(item.getmSource())) {
				viewtype = CONTENT_TYPE_TEXT;
				item.setmContent(mContext.getString(R.string.merge_message_not_support));
			} else {
				viewtype = CONTENT_TYPE_IMAGE;
			}
			break;
		case MsgContentType.CONTENT_TYPE_LOCATION:
			viewtype = CONTENT_TYPE_LOCATION;
			break;
		case MsgContentType.CONTENT_TYPE_FORWARDSLINK:
			viewtype = CONTENT_TYPE_FORWARDSLINK;
			break;
		default:
			viewtype = CONTENT_TYPE_TEXT;
			break;
		}
		return viewtype;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 to 3, because the list uses these
		// kinds to recycle rows.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		item = mRecords.get(position);
		MergeItemView contentContainer = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_records_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentContainer = (FrameLayout) convertView.findViewById(R.id.fl_content);
			// The content view is built only for a new row. A recycled row keeps its child, which
			// works because the list returns views of the same type for reuse.
			contentContainer = createViewByType(position);
			holder.contentContainer.addView(contentContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Depends on the content view being the frame's first child, as it was added above.
			contentContainer = (MergeItemView) holder.contentContainer.getChildAt(0);
		}
		holder.ivHead.setType(0);
		holder.tvName.setText(item.getmName());

		// The time is expected as a date and a time separated by a space. When the first token
		// equals today in yyyy-MM-dd form and a second token exists, only the second token is
		// shown; otherwise the full string is shown.
		if (!TextUtil.isEmpty(item.getmTime())) {
			String[] str = item.getmTime().trim().split(" ");
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			String currentDay = simpleFormat.format(date);
			if (!TextUtil.isEmpty(currentDay) && currentDay.equalsIgnoreCase(str[0]) && str.length > 1) {
				holder.tvTime.setText(str[1]);
			} else {
				holder.tvTime.setText(item.getmTime());
			}
		}

		ImageData realImageData = new ImageData();

		// An icon marked "same" hides the avatar. Otherwise the avatar is hidden only when the
		// previous unit has the same name and the same icon, compared ignoring case, so a run of
		// messages from one sender shows a single avatar. Position 0 always shows it unless it is
		// marked "same".
		if (!"same".equalsIgnoreCase(mRecords.get(position).getmIcon())) {
			if (position > 0
					&& (item.getmName() != null && item.getmName().equalsIgnoreCase(
							mRecords.get(position - 1).getmName()))) {
				if (item.getmIcon() != null && item.getmIcon().equalsIgnoreCase(mRecords.get(position - 1).getmIcon())) {
					holder.ivHead.setVisibility(View.INVISIBLE);
				} else {
					holder.ivHead.setVisibility(View.VISIBLE);
				}
			} else {
				holder.ivHead.setVisibility(View.VISIBLE);
			}
		} else {
			holder.ivHead.setVisibility(View.INVISIBLE);
		}
		// The image is loaded even when hidden, with the default contact picture as the fallback
		// resource.
		realImageData.downloadUrl = item.getmIcon();
		realImageData.resId = R.drawable.ic_contact_head_default;
		holder.ivHead.loadImage(realImageData);

		contentContainer.refreshMessageView(item);
		// Two tags keyed by resource ids hold the unit and its row kind, and onClick reads both
		// back.
		contentContainer.setTag(R.id.fl_content, item);
		int type = getItemViewType(position);
		if (type == CONTENT_TYPE_IMAGE) {
			contentContainer.setTag(R.layout.chat_records_list_item, CONTENT_TYPE_IMAGE);
			contentContainer.setOnClickListener(this);
		} else if (type == CONTENT_TYPE_FORWARDSLINK) {
			contentContainer.setTag(R.layout.chat_records_list_item, CONTENT_TYPE_FORWARDSLINK);
			contentContainer.setOnClickListener(this);
		} else if (type == CONTENT_TYPE_LOCATION) {
			contentContainer.setTag(R.layout.chat_records_list_item, CONTENT_TYPE_LOCATION);
			contentContainer.setOnClickListener(this);
		}
		return convertView;
	}

	/**
	 * 根据不同的类型创建View
	 *
	 * @param position 条目位置
	 * @return 对应类型的View
	 */
	private MergeItemView createViewByType(int position) {
		// Every kind getItemViewType can return has a case, so a view is always built. The TIETU
		// case reuses the text view.
		int type = getItemViewType(position);
		MergeItemView view = null;
		switch (type) {
		case CONTENT_TYPE_TEXT:
			view = new MergeItemTextView(mContext, mChatType);
			break;
		case CONTENT_TYPE_IMAGE:
			view = new MergeItemImageView(mContext, mChatType);
			break;
		case CONTENT_TYPE_FORWARDSLINK:
			view = new MergeItemForwardSlinkView(mContext, mChatType);
			break;
		case CONTENT_TYPE_LOCATION:
			view = new MergeItemLocationView(mContext, mChatType);
			break;
		case CONTENT_TYPE_TIETU:
			view = new MergeItemTextView(mContext, mChatType);
			break;
		}
		return view;
	}

	/**
	 * 聊天记录条目的控件
	 */
	class ViewHolder {
		TextView tvName; // 昵称
		RoundImageView ivHead; // 头像
		TextView tvTime;// 发送时间
		FrameLayout contentContainer;

	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, ChatRecordsAdapter.class);
		// Only views given a listener in getView carry this tag, and it is unboxed directly.
		int type = (Integer) v.getTag(R.layout.chat_records_list_item);
		MergeMessageUnit item = null;
		switch (type) {
		case CONTENT_TYPE_IMAGE:
			item = (MergeMessageUnit) v.getTag(R.id.fl_content);
			boolean isGroupChat = true;
			// Private and secret chats count as one-to-one; every other chat type, including null,
			// is treated as a group chat.
			if ("private".equals(mChatType) || "secret".equals(mChatType)) {
				isGroupChat = false;
			}
			ArrayList<PictureData> pictureDatas = new ArrayList<PictureData>();
			PictureData oneItem = new PictureData();
			pictureDatas.add(0, oneItem);

			oneItem.setImagePath(item.getmContent(), 1);
			// Content containing "http" is marked as a complete URL. Either way the viewer opens
			// on the single picture at index 0.
			if (item.getmContent().contains("http")) {
				oneItem.setCompleteUrl(true);
				PictureActivity.actionStart(mContext, pictureDatas, 0, isGroupChat);
			} else {
				PictureActivity.actionStart(mContext, pictureDatas, 0, isGroupChat);
			}

			break;
		case CONTENT_TYPE_FORWARDSLINK:
			item = (MergeMessageUnit) v.getTag(R.id.fl_content);
			String content = item.getmContent();
			try {
				// The link content is JSON nested twice: the outer object's "content" string is
				// itself JSON holding "url" and "name". A malformed string is logged and the tap
				// does nothing.
				JSONObject contentJo = new JSONObject(content);
				String realContent = contentJo.optString("content");
				JSONObject realContentJo = new JSONObject(realContent);
				String contentUrl = realContentJo.optString("url");
				String title = realContentJo.optString("name");
				boolean isPrivate = false;
				if (mChatType.equals("private") || mChatType.equals("secret")) {
					isPrivate = true;
				}
				// The page opens only while WebViewTools.isNewWebView is set; otherwise the tap
				// has no effect. Private and secret chats pass false as the last argument.
				if (WebViewTools.isNewWebView) {
					WebViewActivity.actionStart(mContext, contentUrl, title, true, !isPrivate);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case CONTENT_TYPE_LOCATION:
			item = (MergeMessageUnit) v.getTag(R.id.fl_content);

			Intent i = new Intent(mContext, LocationLookActivity.class);
			String scontent = item.getmContent();
			JSONObject jo;
			try {
				// The location content is a JSON object with locationname, longitude and latitude.
				// optDouble gives NaN for a missing coordinate, and that value is passed on as an
				// extra unchanged.
				jo = new JSONObject(scontent);
				String location_address = jo.optString("locationname");
				Double longitude = jo.optDouble("longitude");
				Double latitude = jo.optDouble("latitude");
				i.putExtra("latitude", latitude);
				i.putExtra("longitude", longitude);
				i.putExtra("location_address", location_address);
				mContext.startActivity(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
