/*
 * Holds module id constants, maps each to a localized display name, and checks whether more than
 * LIMIT_DATE days have passed since install.
 */
package com.garnonia.mo.client.commons.utils;

import android.content.Context;

import com.garnonia.mo.client.R;

/**
 * @FileName:com.garnonia.mo.client.commons.utils.MoModules.java
 * 
 */
public class MoModules {

	/**
	 * @category 用于判断日期是否具体今天有一个月
	 */
	public static final int LIMIT_DATE = 30;
	/**
	 * @category 视频会议资源MODULE_ID
	 */
	public static final String MODULE_SHIPINHUIYI = "module_shipinhuiyi";
	/**
	 * @category 通讯录MODULE_ID
	 */
	public static final String MODULE_TONGXUNLU = "module_tongxunlu";
	/**
	 * @category 外出答复MODULE_ID
	 */
	public static final String MODULE_WAICHUDAFU = "module_waichudafu";

	/**
	 * Description：返回每个MODULE_ID对应的名称
	 * 
	 * 
	 * @param context
	 * @param MODULE_ID
	 * @return
	 */
	public static String getModuleName(Context context, String MODULE_ID) {
		// equals is called on the argument, so a null id throws NullPointerException, and an
		// unknown id returns an empty string.
		if (MODULE_ID.equals(MODULE_SHIPINHUIYI)) {
			return context.getString(R.string.event_video_meeting);
		} else if (MODULE_ID.equals(MODULE_TONGXUNLU)) {
			return context.getString(R.string.labelid_address_book_group_address_book);
		} else if (MODULE_ID.equals(MODULE_WAICHUDAFU)) {
			return context.getString(R.string.label_outside_reply);
		} else {
			return "";
		}

	}

	/**
	 * Description：判断安装时间距当前时间是否超过LIMIT_DATE天
	 * 
	 * 
	 * @param installTime（安装时间）
	 * @param currTime（当前时间）
	 * @return
	 */
	public static boolean isShowDialog(long installTime, long currTime) {
		// The difference is cut down to whole days: 31.5 days gives 31, which is more than 30 and
		// returns true; exactly 30 days, or a negative difference, returns false.
		int limitDate = (int) ((currTime - installTime) / (24 * 60 * 60 * 1000));
		if (limitDate > LIMIT_DATE) {
			return true;
		} else {
			return false;
		}
	}

}
