package com.garnonia.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garnonia.view.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * MyProgressBar.<br/>
 */
public class MyProgressBar extends LinearLayout {
	/** NO_VALUE:(未设置属性时的值). */
	private static final int NO_VALUE = -1;
	/** zhouqi:(周期). */
	private static final int zhouqi = 60 * 1000;
	/** timer:(定时器). */
	private Timer timer;
	private Handler handler;
	private TypedArray mArray;
	/** animation:(动画). */
	private Animation animation;

	public MyProgressBar(Context context, AttributeSet attr) {
		super(context, attr);
		// These attributes are read by drawProgressBar, so it must run before the recycle at the
		// end.
		mArray = context.obtainStyledAttributes(attr, com.garnonia.view.R.styleable.MyProgressBar);
		drawProgressBar(); // 替换背景
		rotate(); // 旋转
		/** 启动定时器,每个周期重新开始旋转 */
		// The handler uses the looper of the thread that builds the view, so the Timer thread's
		// ticks restart the animation there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MyProgressBar.this.clearAnimation();// 清除动画
				rotate(); // 旋转
			}
		};
		mArray.recycle();
	}

	/**
	 * 旋转.
	 */
	private void rotate() {
		// 载入需要转动的动画
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_round);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		startAnimation(animation); // 開始動畫
	}

	/**
	 * 画出进度条.
	 */
	private void drawProgressBar() {
		/**
		 * 获得属性值 id 如果没有设置就是NO_VALUE.
		 */
		int id = mArray.getResourceId(com.garnonia.view.R.styleable.MyProgressBar_drawable, NO_VALUE);
		/** 如果设置了就用设置的,没有就用自带的. */
		if (id != NO_VALUE) {
			setBackgroundResource(id);
		} else {
			setBackgroundResource(R.drawable.loading_black);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			timer = new Timer();
			TimerTask ttask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			// The first restart comes one full period (60 s) after attach, then one every
			// period.
			timer.schedule(ttask, zhouqi, zhouqi);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		/** 关闭定时器. */
		super.onDetachedFromWindow();
		if (timer != null) { // timer不为空
			// Set to null so a later detach skips the cancel.
			timer.cancel(); // 关闭定时器
			timer = null;
		}
	}

}
