/*
 * Builds the cells of a password keypad grid from a list of key codes. The delete code becomes an
 * ImageView with an icon, the blank code becomes an empty, non-clickable TextView, and any other
 * value becomes a TextView showing that number. Every cell fills its column width at a height of
 * 54dp.
 */
package com.garnonia.mo.client.module.mofriend.adapter;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.activity.FaceToFaceGroupPassword;

import java.util.ArrayList;

/**
 * Password keypad grid. Each entry is a number key, Keyboard.KEYCODE_DELETE for backspace, or
 * FaceToFaceGroupPassword.KEYCODE_BLANK for an empty cell.
 */
@Instrumented
public class KeyboardGridAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Integer> allKey;
	
	public KeyboardGridAdapter(Context context,ArrayList<Integer> allKey) {
		this.context = context;
		this.allKey = allKey;
	}

	@Override
	public int getCount() {
		// A null key list gives an empty grid.
		return allKey == null ? 0 : allKey.size();
	}

	@Override
	public Object getItem(int position) {
		return allKey == null ? null : allKey.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result ;
		// A recycled view is reused only if its class fits the key: an ImageView only for delete
		// and a TextView otherwise. For example, a TextView recycled into the delete position is
		// discarded, so the casts below hold.
		if (convertView == null
				|| (convertView instanceof ImageView) != (allKey.get(position) == Keyboard.KEYCODE_DELETE)) {
			if (allKey.get(position) == Keyboard.KEYCODE_DELETE) {//删除键
				result = (View) new ImageView(context);
			} else {
				result = (View) new TextView(context);
			}
		} else {
			result = convertView;
		}
		// AbsListView.LayoutParams are needed because the parent grid is an AbsListView; the
		// height is converted from dp so it scales with screen density.
		result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				CommScreenUtil.dp2px(54)));
		// Blank cells turn off click, press and activated states and take a plain colour
		// background, so they read as empty space.
		if (allKey.get(position) == FaceToFaceGroupPassword.KEYCODE_BLANK) {//占位
			result.setClickable(false);
			result.setPressed(false);
			result.setActivated(false);
			result.setBackgroundResource(R.color.face_to_face_back);
			((TextView) result).setText("");
		} else if (allKey.get(position) == Keyboard.KEYCODE_DELETE) {//删除按钮
			// The delete icon is decoded from resources again on every bind.
			result.setBackgroundResource(R.drawable.activity_face_to_face_group_password_back);
			((ImageView) result).setImageBitmap(BitmapFactoryInstrumentation.decodeResource(context.getResources(),
					R.drawable.del));
			((ImageView) result).setScaleType(ImageView.ScaleType.CENTER);
		} else{//数字键
			result.setBackgroundResource(R.drawable.activity_face_to_face_group_password_back);
			((TextView) result).setTextColor(context.getResources().getColor(R.color.color_333333));
			((TextView) result).setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
			((TextView) result).setGravity(Gravity.CENTER);
			((TextView) result).setText(String.valueOf(allKey.get(position)));
		}
		
		return result;
	}

}
