/*
 * Avatar view that inflates view_head_right_angle_thirtysix into the base class's fields, resizes
 * the image when TextSizeUtil reports the super text size, and only then lets initView attach the
 * layout.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.view.custom.RoundImageView;

/**
 * 直角头像，36dp；超大字体模式下放大到43dp
 * */
public class HeadRightAngleThirtySixImageView extends BaseHeadImageView{

	public HeadRightAngleThirtySixImageView(Context context) {
		this(context, null);
	}
	
	public HeadRightAngleThirtySixImageView(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HeadRightAngleThirtySixImageView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
		inflate = LayoutInflater.from(context).inflate(R.layout.view_head_right_angle_thirtysix, null);
		head_image_view = (RoundImageView)inflate.findViewById(R.id.contact_head_imageview);
        // The resize must come before initView and edits the layout params from the XML in place;
        // dip2px scales 43dp by screen density, so at a density of 3 both sides become about 129
        // pixels.
        if (TextSizeUtil.isSuper(context)) {
            ViewGroup.LayoutParams layoutParams = head_image_view.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(context,43f);
            layoutParams.height = DensityUtil.dip2px(context,43f);
            head_image_view.setLayoutParams(layoutParams);
        }
		
        initView();
	}
}
