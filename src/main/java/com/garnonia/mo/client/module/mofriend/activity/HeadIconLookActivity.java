/*
 * Full-screen viewer for an avatar image. It reads an ImageData from the launching Intent, sizes a
 * PhotoView to a square as wide as the screen, and loads the image from its download URL together
 * with its resource id. A tap on the photo, on the view around it or on the enclosing layout
 * finishes the activity.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.photoview.PhotoView;
import com.garnonia.view.custom.photoview.PhotoViewAttacher;

/**
 * 
 * 头像查看页
 * 
 */
@Instrumented
public class HeadIconLookActivity extends BackActivity implements
		PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener {
	/**
	 * 快捷跳转本页
	 */
	public static void actionStart(Context mcontext, String uri) {
		// Together, CLEAR_TOP and SINGLE_TOP reuse an instance already in the task: activities
		// above it are removed and no second viewer is created.
		Intent intent = new Intent(mcontext, HeadIconLookActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("data", uri);
		mcontext.startActivity(intent);
	}

	/**
	 * This variant stores the Serializable ImageData under the "imageData" key, which is the key
	 * onCreate reads.
	 */
	public static void actionStart(Context mcontext, ImageData imageData) {
		Intent intent = new Intent(mcontext, HeadIconLookActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("imageData", imageData);
		mcontext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(arg0);
		getActionBar().hide();
		setContentView(R.layout.activity_head_icon_look);
		ImageData imageData = (ImageData) getIntent().getSerializableExtra(
				"imageData");
		PhotoView iv_head = (PhotoView) findViewById(R.id.image);
		// A click on the outer layout closes the viewer, in the same way as the two tap callbacks
		// below.
		findViewById(R.id.headlook_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, HeadIconLookActivity.class);
						finish();
					}
				});
		// Width and height both take the screen width, so a 1080-pixel-wide screen gives a 1080 by
		// 1080 view.
		ViewGroup.LayoutParams layoutParams = iv_head.getLayoutParams();
		layoutParams.width = CommScreenUtil.getScreenW();
		layoutParams.height = CommScreenUtil.getScreenW();
		iv_head.setLayoutParams(layoutParams);
		iv_head.setOnPhotoTapListener(this);
		iv_head.setOnViewTapListener(this);
		ImageConfig config = new ImageConfig();
		config.mWidht = CommScreenUtil.getScreenW();
		config.mHeight = CommScreenUtil.getScreenW();
		config.isCacheMemory = false;
		PAImage.getInstance(this).loadImageUrl(imageData.downloadUrl, iv_head,
				imageData.resId);
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		finish();
	}

	@Override
	public void onViewTap(View view, float v, float v1) {
		finish();
	}
}
