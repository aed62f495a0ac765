/*
 * Fills a blank-page layout by finding its image and text views by fixed ids and setting the image
 * background resource and the tip text.
 */
package com.garnonia.mo.client.commons.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

public class ExceptionTipUtils {

	public static void setBlankpageParam(LinearLayout mEmpty,String tipContent, int tipImageId){

		ImageView imageView = (ImageView) mEmpty.findViewById(R.id.blank_result_image);
		TextView textView = (TextView) mEmpty.findViewById(R.id.blank_result_text);
		imageView.setBackgroundResource(tipImageId);
		textView.setText(tipContent);
	}
}
