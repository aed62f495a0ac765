/*
 * Shows a location message as a small map centred on the sent coordinates, with a two-line address
 * caption. onBind stores the message in chatMessageLocation and moves the map to its point. A tap
 * on the map or on the message opens LocationLookActivity for that stored message, and a long
 * press on the map opens the long-click menu. The map is configured once in initView: normal type,
 * zoom fixed at 19, location layer disabled, and scale and zoom controls hidden.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.plugin.maplocation.LocationLookActivity;
import com.pingan.paimkit.common.bean.IContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理位置的Message的ViewHolder
 */
public class LocationMessageViewHolder extends MessageViewHolder {
	private TextView mTVLocation;
	private TextView mTVMsgLocation;
	private BaiduMap map;
	/**
	 * Set by onBind and onMessageClick and read by jumpLocation, so a map tap opens whichever
	 * message was bound last.
	 */
	private ChatMessageLocation chatMessageLocation;

	public LocationMessageViewHolder(Context context, View view,
			ChatSessionDecorator chatSessionDecorator) {
		super(context, view, chatSessionDecorator);
		initView(view);
	}

	private void initView(View view) {
		mTVLocation = (TextView) view.findViewById(R.id.tv_location);
		mTVMsgLocation = (TextView) view.findViewById(R.id.tv_msg_location);
		TextureMapView mapView = (TextureMapView) view
				.findViewById(R.id.location_map);
		View child = mapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		map = mapView.getMap();
		map.setOnMapClickListener(mListener);

		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(false);

		// Zoom is fixed at level 19 for every bound message; the message's own zoom size is only
		// passed on to LocationLookActivity.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(19);
		map.setMapStatus(mapStatusUpdate);
		// The map gets its own long-press listener so that holding the map opens the same menu as
		// the rest of the message, using the base holder's pressEvent.
		map.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng latLng) {
				showLongClickMenu(pressEvent);

			}
		});

	}

	private BaiduMap.OnMapClickListener mListener = new BaiduMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng latLng) {
			jumpLocation();
		}

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			return false;
		}
	};

	@Override
	protected boolean isShowBackground() {
		return false;
	}

	@Override
	protected int getContentView() {
		return R.layout.gaizao_chat_message_item_location;
	}

	@Override
	public void onBind(BaseChatMessage baseChatMessage) {
		if (baseChatMessage != null) {
			chatMessageLocation = (ChatMessageLocation) baseChatMessage;
			if (chatMessageLocation != null) {
				setLocation(chatMessageLocation);

				String location_name = chatMessageLocation.getmAdressInfo();

				// The address is split at commas: the first part becomes the title and the second
				// the detail line, so "Park,Main St 1" shows "Park" over "Main St 1", and any
				// parts after the second are dropped. Without a comma, the title is the generic
				// location string and the whole address is the detail.
				String[] contents = location_name.split(",");
				if (contents.length > 1) {
					mTVLocation.setText(contents[0]);
					mTVMsgLocation.setText(contents[1]);
				} else {
					mTVLocation
							.setText(R.string.message_notification_location);
					mTVMsgLocation.setText(location_name);
				}
			} else {
				mTVLocation.setText("");
				mTVMsgLocation.setText("");
			}
		}

	}

	private void setLocation(ChatMessageLocation chatMessageLocation) {

		BaiduMap baidumap = map;
		MyLocationData.Builder builder2 = new MyLocationData.Builder();

		// Double.MIN_VALUE is the smallest positive double, not the most negative one, so only
		// that exact value counts as missing. The same substitution is applied to both the
		// location marker and the camera target, so the two stay on the same point.
		double latitude = chatMessageLocation.getmLatitude();
		double longitude = chatMessageLocation.getmLongitude();

		// 坐标缺失时使用默认坐标
		builder2.latitude(latitude == Double.MIN_VALUE ? 39.915096 : latitude);
		builder2.longitude(longitude == Double.MIN_VALUE ? 116.403952 : longitude);
		baidumap.setMyLocationData(builder2.build());

		MapStatusUpdate locationUpdate = MapStatusUpdateFactory
				.newLatLng(new LatLng(latitude == Double.MIN_VALUE ? 39.915096 : latitude,
						longitude == Double.MIN_VALUE ? 116.403952 : longitude));
		// The camera moves to the point while the zoom stays at the level set in initView.
		baidumap.animateMapStatus(locationUpdate);
	}

	@Override
	protected void onMessageClick(BaseChatMessage baseChatMessage) {
		if (baseChatMessage != null) {
			chatMessageLocation = (ChatMessageLocation) baseChatMessage;
			jumpLocation();
		}
	}

	/**
	 * Passes the raw coordinates, so a Double.MIN_VALUE marker reaches LocationLookActivity
	 * unchanged. The nickname is the sender's contact nickname from the current session, or an
	 * empty string when the session or contact is missing.
	 */
	private void jumpLocation() {
		Intent intent = new Intent(mContext, LocationLookActivity.class);
		intent.putExtra("latitude", chatMessageLocation.getmLatitude());
		intent.putExtra("longitude", chatMessageLocation.getmLongitude());
		intent.putExtra("location_address",
				chatMessageLocation.getmAdressInfo());
		intent.putExtra("location_zoom", chatMessageLocation.getmZoomSize());
		intent.putExtra("packetid", chatMessageLocation.getMsgPacketId());
		String nickname = null;
		if (chatSessionDecorator.getBaseChatSession() != null) {
			IContact contact = chatSessionDecorator.getBaseChatSession().getContact(
					chatMessageLocation.getSendUsername());
			if (contact != null)
				nickname = contact.getNickname();
		}
		intent.putExtra("location_nickname", nickname == null ? "" : nickname);
		mContext.startActivity(intent);
	}

	@Override
	protected List<LongClickMenu> createNormalClickMenu() {
		// Private and secret chats get Recall (when enableRecall allows it) and Delete only; other
		// chats also get More outside search mode and public chats. Neither menu here offers
		// Forward.
		List<LongClickMenu> longClickMenu = new ArrayList<LongClickMenu>();
		// 私聊不支持转发和多选
		if ("private".equals(mChatType) || "secret".equals(mChatType)) {
			if (enableRecall()) {
				longClickMenu.add(new LongClickMenuRecall());
			}
			longClickMenu.add(new LongClickMenuDelete());
		} else {
			if (enableRecall()) {
				longClickMenu.add(new LongClickMenuRecall());
			}
			longClickMenu.add(new LongClickMenuDelete());
			if (isNotSearchContentMode() && isNotPublicChat()) {
				longClickMenu.add(new LongClickMenuMore());
			}
		}
		return longClickMenu;
	}
	
	@Override
	protected List<LongClickMenu> createChatHistoryMenu() {
		// In the chat-history view only More is offered.
		List<LongClickMenu> longClickMenu = new ArrayList<LongClickMenu>();
		longClickMenu.add(new LongClickMenuMore());
		return longClickMenu;
	}
}
