/*
 * Holds a chat row's avatar, name, time and content container views for reuse across recycled
 * rows.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnonia.view.custom.RoundImageView;

class ViewHolder {
	public RoundImageView ivHead;
	public TextView tvName;
	public TextView tvTime;
	public FrameLayout contentContainer;
}
