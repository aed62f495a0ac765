/*
 * Each constant pairs a numeric type with a color resource id fixed at declaration, and getType
 * and getColor return them unchanged.
 */
package com.pingan.paimkit.common;

import com.pingan.paimkit.R;

public enum NotifyColor {
	MEETING_NOTIFY_THIN(0,R.color.text_thin4),
	MEETING_NOTIFY_RED(1, R.color.pop_item_sideslip_delete_background);
	//构造方法
	private NotifyColor(int type, int color) {
		this.type = type;
		this.color_2 = color;
	}
	private int type;
	private int color_2;

	public int getType() {
		return type;
	}
	public int getColor() {
		return color_2;
	}
}
