/*
 * Avatar view that inflates view_head_round_fifty, binds its contact_head_imageview as
 * head_image_view and attaches the layout through initView; the base three-argument constructor is
 * reached with defStyle 0.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garnonia.mo.client.R;
import com.garnonia.view.custom.RoundImageView;

/**
 * 圆角头像，布局 view_head_round_fifty
 * */
public class HeadRoundAngleFiftyImageView extends BaseHeadImageView{

	public HeadRoundAngleFiftyImageView(Context context) {
		this(context, null);
	}
	
	public HeadRoundAngleFiftyImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		inflate = LayoutInflater.from(context).inflate(R.layout.view_head_round_fifty, null);
		head_image_view = (RoundImageView)inflate.findViewById(R.id.contact_head_imageview);
		
        initView();
	}
}
