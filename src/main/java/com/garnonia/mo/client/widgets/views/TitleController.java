/*
 * Slides a banner view vertically with a 250 ms linear animation. show animates it to a given Y, 0
 * by default. dismiss animates it to minus the height of a second view, so it moves fully out of
 * sight, and then runs an optional callback. Each new slide cancels the previous animator, so the
 * banner always animates from its current position. The shown flag makes dismiss act only once
 * until show is called again.
 */
package com.garnonia.mo.client.widgets.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 头部过渡动画切换调度类
 */
public class TitleController {

    /**
     * ObjectAnimator turns this name into a call to setBannerYAnim on this controller, which is
     * why that setter must stay public and keep its name.
     */
    private static final String PROP_SET_BANNER_Y = "bannerYAnim";

    /** 动画持续时间 */
    private static final int ANIMATION_DURATION = 250;
    private static final LinearInterpolator INTERPOLATOR = new LinearInterpolator();

    private final View bannerView;
    private View heightView;
    private Animator lastAnimator;
    private boolean shown = true;

    public TitleController(Context context, View bannerView, View heightView) {
        this.bannerView = bannerView;
        this.heightView = heightView;
    }

    public interface AnimationCallback {
        void onAnimationEnd();
    }

    private int getBannerY() {
        return (int) bannerView.getY();
    }

    /**
     * Called on every animation frame through the property name above.
     */
    public void setBannerYAnim(int y) {
        bannerView.setY(y);
    }

    public boolean show() {
        return show(0);
    }

    /**
     * Always animates, even when already shown, and always returns true.
     */
    public boolean show(int translateY) {
        shown = true;
        slideBanner(translateY, null);
        return true;
    }

    public void dismiss(AnimationCallback callback) {
        if (shown) {
            shown = false;
            // Slides up by the height of heightView. For example, a height of 120 sends the banner
            // to -120.
            slideBanner(-heightView.getHeight(), callback);
        }
    }

    private void slideBanner(int y, final AnimationCallback callback) {
        if (lastAnimator != null) {
            // Cancelling stops the old animator, so two animators never set Y at the same time. A
            // cancelled dismiss still fires its callback, because Animator calls onAnimationEnd
            // after onAnimationCancel.
            lastAnimator.cancel();
        }
        ObjectAnimator bannerAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt(PROP_SET_BANNER_Y, getBannerY(), y));
        bannerAnimator.setDuration(ANIMATION_DURATION);
        bannerAnimator.setInterpolator(INTERPOLATOR);
        bannerAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(callback!=null){
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        bannerAnimator.start();
        lastAnimator = bannerAnimator;
    }
}
