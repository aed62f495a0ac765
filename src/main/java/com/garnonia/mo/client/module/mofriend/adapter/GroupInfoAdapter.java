/*
 * Shows face-to-face group members as avatar-and-name cells, and setDate swaps in a new list and
 * refreshes. Each avatar is sized to one eighth of the screen width. Members with an empty user
 * name get a placeholder shape behind a transparent bitmap instead of a loaded image.
 */
package com.garnonia.mo.client.module.mofriend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mofriend.bean.info.FaceToFaceCreateGroupNumberInfo;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;

import java.util.List;

public class GroupInfoAdapter extends BaseAdapter{
	private Context context;
	private List<FaceToFaceCreateGroupNumberInfo> result;
	public GroupInfoAdapter(Context context,List<FaceToFaceCreateGroupNumberInfo> result) {
		this.context = context;
		this.result = result;
	}
	public void setDate(List<FaceToFaceCreateGroupNumberInfo> result) {
		this.result = result;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position.
		return result != null?result.size():0;
	}

	@Override
	public Object getItem(int position) {
		return result != null?result.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView != null) {
			mHolder = (ViewHolder) convertView.getTag();
		} else {
			mHolder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.activity_group_detail_info_item, null);
			convertView.setTag(mHolder);
		}
		// The views are looked up again on every call, including recycled cells, so the holder
		// always matches the current convertView.
		mHolder.getHolder(convertView);
		// For example, a 1080-pixel-wide screen gives a 135 by 135 avatar.
		int wh = CommScreenUtil.getScreenW() / 8;
		mHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(wh, wh));

		mHolder.nameView.setText(result.get(position).getUserName());
		mHolder.nameView.setTextColor(context.getResources()
				.getColor(R.color.darker_gray_text));
		// An empty name shows the placeholder shape through a fully transparent bitmap of the same
		// size, which also clears any image left over from a recycled cell.
		if (TextUtils.isEmpty(result.get(position).getUserName())) {
			mHolder.imageView
					.setBackgroundResource(R.drawable.face_to_face_shape);
			Bitmap bitmap = Bitmap.createBitmap(wh, wh,
					Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.parseColor("#00000000"));
			mHolder.imageView.setImageBitmap(bitmap);
		} else {
			// The transparent background removes a placeholder shape a recycled cell may still
			// carry before the real avatar loads.
			mHolder.imageView.setBackgroundResource(R.color.transparent);

			PAImage.getInstance(context).loadImageUrl(MoEnvironment.getInstance().getImageAction()
					+ "?imageUrl=" + Uri.encode(result.get(position).getIconUrl()),
					mHolder.imageView,R.drawable.ic_contact_head_default);
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		RoundImageView imageView;
		TextView nameView;

		public void getHolder(View convertView) {
			nameView = (TextView) convertView
					.findViewById(R.id.add_group_detail_item_name);
			imageView = (RoundImageView) convertView
					.findViewById(R.id.add_group_detail_item_image);
		}
	}
}
