/*
 * Shows one image full size in a zoomable PhotoView, with its ImageData passed through
 * newInstance's argument bundle. onCreate reads the data and onCreateView finds the progress bar
 * and image view. onActivityCreated loads the URL with memory caching off. When the bitmap arrives
 * it is shown, the spinner is hidden, and inside ImageDetailActivity showTools is called. The host
 * activity receives photo and view taps only if it implements the matching PhotoViewAttacher
 * listener.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ImageDetailActivity;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.photoview.PhotoView;
import com.garnonia.view.custom.photoview.PhotoViewAttacher;

/**
 * 消息 - 聊天 - 图片加载Fragment
 */
@Instrumented
public class ImageDetailFragment extends Fragment {

	private ImageData mImageData;

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private ProgressBar mProgressBar;
	private PhotoView mImageView;

	/**
	 * 创建新的实例
	 * 
	 * @param imageData
	 */
	public static ImageDetailFragment newInstance(ImageData imageData) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// Storing the data in the arguments lets it survive the fragment being recreated, which
		// requires ImageData to be Serializable.
		args.putSerializable(IMAGE_DATA_EXTRA, imageData);
		f.setArguments(args);

		return f;
	}

	/**
	 * The system needs an empty public constructor to recreate the fragment. State comes back
	 * through the arguments, not constructor parameters.
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);

		// With no arguments the data stays null, and onActivityCreated then substitutes an empty
		// ImageData.
		mImageData = (getArguments() != null ? (ImageData) getArguments()
				.getSerializable(IMAGE_DATA_EXTRA) : null);
				
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    ActivityInfo.startTraceFragment(getClass().getName());
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
		mImageView = (PhotoView) v.findViewById(R.id.image);
		ActivityInfo.endTraceFragment(getClass().getName());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fallback keeps the code below from throwing. The load then uses whatever url the new
		// ImageData holds.
		if (mImageData == null) {
			mImageData = new ImageData();
		}

		mImageData.cacheDiskEnabled = true;
		mImageData.cacheMemoryEnabled = false;
		mImageData.resId = -1;
		mImageData.fadeInBitmap = false;

		// This load skips the memory cache and uses no default resource (-1).
		ImageConfig config = new ImageConfig();
		config.isCacheMemory = false;
		config.mDefaultResId = -1;

		PAImage.getInstance(ImageDetailFragment.this).loadImageUrl(
				mImageData.url, config, new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						mImageView.setImageBitmap(resource);
						UiUtilities.setVisibilitySafe(mProgressBar, View.GONE);

						// isInstance returns false for a null activity, so a detached fragment
						// skips showTools.
						if (ImageDetailActivity.class
								.isInstance(getActivity())) {
							final ImageDetailActivity mainActivity = (ImageDetailActivity) getActivity();
							mainActivity.showTools();
						}
					}
				});

		// Each tap listener is attached only when the host activity implements that interface.
		if (PhotoViewAttacher.OnPhotoTapListener.class.isInstance(getActivity())) {
			mImageView.setOnPhotoTapListener((PhotoViewAttacher.OnPhotoTapListener) getActivity());
		}

		if (PhotoViewAttacher.OnViewTapListener.class.isInstance(getActivity())) {
			mImageView.setOnViewTapListener((PhotoViewAttacher.OnViewTapListener) getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {
			// Clearing the drawable releases this view's hold on the loaded bitmap.
			mImageView.setImageDrawable(null);
		}
	}

	
	 @Override
	 public void onPause() {
	 // Pause is recorded before the platform call, while resume is bracketed by start and end
	 // traces around super.onResume.
	 ActivityInfo.pauseActivity(this.getClass().getName());
	 super.onPause();
	 }
	
	 @Override
	 public void onResume() {
	 ActivityInfo.resumeActivity(this.getClass().getName(),
	 this.getClass().getName());
	 super.onResume();
	 ActivityInfo.endResumeTrace(this.getClass().getName());
	 }
	
	 @Override
	 public void onStart() {
	 ActivityInfo.onStartTrace(this.getClass().getSimpleName());
	 super.onStart();
	 ActivityInfo.endStartTrace(this.getClass().getSimpleName());
	 }
	
	 @Override
	 public void onStop() {
	 super.onStop();
	 ActivityInfo.stopActivity();
	 }
}
