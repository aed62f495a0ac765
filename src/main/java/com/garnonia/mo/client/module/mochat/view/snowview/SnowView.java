/*
 * Draws one falling flake. initAnimation builds a linear drop from the view's current Y to the
 * screen height, combined with a random sideways drift, and startSnow plays it. When the animation
 * ends the view removes itself from the parent given to its constructor; cancelAnimation stops it
 * and removes it at once.
 */
package com.garnonia.mo.client.module.mochat.view.snowview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.security.SecureRandom;

public class SnowView extends ImageView {
	private AnimatorSet mAnimatorSet;
	/**
	 * Start position for the animators, refreshed on each measure and layout pass.
	 */
	private float locationX;
	private float locationY;
	private SecureRandom secureRandom = new SecureRandom();
	/**
	 * Null when the view is built from XML attributes, in which case nothing removes it after its
	 * fall.
	 */
	private ViewGroup mParentView;

	public SnowView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SnowView(Context context, ViewGroup parentView) {
		super(context);
		mParentView = parentView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		locationX = getX();
		locationY = getY();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		locationX = getX();
		locationY = getY();
	}

	public void initAnimation(long durationTime) {
		// Listeners are removed before cancel, so cancelling the old set does not fire its end
		// callback and pull this view out of the parent.
		if (mAnimatorSet != null) {
			mAnimatorSet.removeAllListeners();
			mAnimatorSet.cancel();
		}

		// A zero means no position was captured yet, so the current X or Y is read directly.
		if (locationX == 0f)
			locationX = getX();
		if (locationY == 0f)
			locationY = getY();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", locationY, dm.heightPixels).setDuration(durationTime);
		//x轴+ -
		translationY.setInterpolator(new LinearInterpolator());

		ObjectAnimator translationX1;

		int direction = secureRandom.nextInt(2);
		// Drift is up to half the screen width in either direction; with locationX 300 on a
		// 1080-pixel screen, the end X lies between -239 and 839.
		int offset = secureRandom.nextInt(dm.widthPixels / 2);
		if (direction < 1) {
			translationX1 = ObjectAnimator.ofFloat(this, "translationX", locationX, offset + locationX).setDuration(durationTime);
		} else {
			translationX1 = ObjectAnimator.ofFloat(this, "translationX", locationX, locationX - offset).setDuration(durationTime);
		}
		translationX1.setInterpolator(new LinearInterpolator());

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.play(translationY).with(translationX1);

		mAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mParentView != null)
					mParentView.removeView(SnowView.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	public void startSnow() {
		// Skips a set that is still running, so repeated calls during a fall do not restart it.
		if (mAnimatorSet != null && !mAnimatorSet.isRunning())
			mAnimatorSet.start();
	}

	public void cancelAnimation() {
		if (mAnimatorSet != null)
			mAnimatorSet.cancel();
		// Removes the view right away, whether or not the end callback already did.
		if (mParentView != null)
			mParentView.removeView(SnowView.this);
	}


}
