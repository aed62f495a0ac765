/*
 * Base fragment whose layout holds a progress area and a content container, and which switches
 * between showing one or the other. onCreateView inflates getLayoutResId(), finds both areas, and
 * places the subclass view from onCreateContentView inside the content container. The tip setters,
 * isContentVisible and setContentShown all use these views, so they only work after onCreateView
 * has run. A subclass that overrides getLayoutResId must keep the same three view ids in its
 * layout.
 */
package com.garnonia.mo.client.module.moworkmain.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;

import java.util.Timer;

public abstract class BaseProgressFragment extends BaseFragment implements UHandlerUtils.MessageListener {
	protected Activity activity;

	private View progressContainer;
	private TextView progressTip;
	private ViewGroup contentContainer;

	public Timer timer;
	private boolean isMaskShowed;

	protected View screen_capture;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for subclasses; this is the Activity passed in when the fragment is attached.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResId(), container, false);
		progressContainer = view.findViewById(R.id.base_progress_container);
		progressTip = (TextView) view.findViewById(R.id.base_progress_tip);

		contentContainer = (ViewGroup) view.findViewById(R.id.base_content_container);
		View content = onCreateContentView(inflater, contentContainer, savedInstanceState);
		// A subclass may return null, or a view it has already attached. Only a view with no
		// parent is added, because adding a view that already has a parent throws.
		if (content != null && content.getParent() == null) {
			contentContainer.addView(content);
		}
		return view;
	}
	
	protected void removeNoAnimationScreenCapture() {
		// screen_capture is assigned by subclasses; this only detaches it from the content
		// container.
		contentContainer.removeView(screen_capture);
	}

	protected int getLayoutResId() {
		return R.layout.base_progress_fragment;
	}

	protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected void setProgressTip(int resId) {
		progressTip.setText(resId);
	}

	protected void setProgressTip(CharSequence text) {
		progressTip.setText(text);
	}

	protected boolean isContentVisible() {
		return contentContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Same as setContentShown(shown, false).
	 * 
	 * @param shown
	 */
	protected void setContentShown(boolean shown) {
		setContentShown(shown, false);
	}

	protected void setContentShown(boolean shown, boolean animate) {
		FragmentActivity activity = getActivity();
		// Returns without changing anything when the fragment is detached, since loading
		// animations needs a context.
		if (activity == null) {
			return;
		}
		if (shown) {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
				contentContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
			} else {
				// Without animation, any fade still running is cleared so an earlier animated
				// toggle does not finish on top of the new state.
				progressContainer.clearAnimation();
				contentContainer.clearAnimation();
			}
			// Afterwards exactly one of the two areas is VISIBLE; isContentVisible reads the
			// content side of this.
			progressContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
				contentContainer.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
			} else {
				progressContainer.clearAnimation();
				contentContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.GONE);
		}
	}
}
