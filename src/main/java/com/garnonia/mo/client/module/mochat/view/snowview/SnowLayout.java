/*
 * Runs a falling-emoji effect. doStart posts a delayed message, and each handled message adds
 * SHOW_COUNT new SnowView children at random spots above the top edge, starts their fall and
 * re-posts itself until SNOW_COUNT batches have run, giving 22 flakes spaced 300 ms apart.
 * setSnowLayoutSize must be called first, because doStart does nothing while the stored width or
 * height is not positive. doStop cancels every flake, drops pending batches, empties the list and
 * hides the layout. Each flake also removes itself from this layout when its fall ends.
 */
package com.garnonia.mo.client.module.mochat.view.snowview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.commutils.CommHandlerUtil;
import com.pingan.core.im.log.PALog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class SnowLayout extends FrameLayout {
	public static final int MSG_START_SNOW = 500;
	public static final long SNOW_TIME = 4000;
	public static final long SHOW_TIME = 300;
	public static final int SNOW_COUNT = 11;
	public static final int SHOW_COUNT = 2;
	public static final String TAG = "SnowLayout";

	/**
	 * Pixel margins set once in initData: Xoffset1 and Yoffset1 bound the random spread, and
	 * Xoffset2 and Yoffset2 shift it.
	 */
	private int Xoffset1, Yoffset1, Xoffset2, Yoffset2;
	/**
	 * Flakes of the current run; it is cleared on start and on stop so flakes from an earlier run
	 * are not restarted.
	 */
	private List<SnowView> snowViewList = new ArrayList<SnowView>(SNOW_COUNT * SHOW_COUNT);
	private SecureRandom secureRandom = new SecureRandom();
	/**
	 * Number of batches already created in the current run, compared against SNOW_COUNT.
	 */
	private int mCount;
	/**
	 * Stays -1 until setSnowLayoutSize stores a size; doStart checks for positive values.
	 */
	private int mWidth = -1, mHeight = -1;
	private int mSnowSize;
	private float mScale = 1.1f;
	/**
	 * Shared base size for every flake, a mSnowSize square.
	 */
	private RelativeLayout.LayoutParams layoutParams;

	public SnowLayout(Context context) {
		super(context);
		initData(context);
	}

	public SnowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public SnowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData(context);
	}

	private void initData(Context context) {
		Xoffset1 = DensityUtil.dip2px(context, 100);
		Xoffset2 = DensityUtil.dip2px(context, 40);
		Yoffset1 = DensityUtil.dip2px(context, 100);
		Yoffset2 = DensityUtil.dip2px(context, 30);
		//雪花片素材大小
		mSnowSize = DensityUtil.dip2px(context, 30);
		layoutParams = new RelativeLayout.LayoutParams(mSnowSize, mSnowSize);
	}

	private Handler mHandler = new CommHandlerUtil.StaticHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START_SNOW:
					// The drawable id travels in msg.obj as the boxed Integer passed to
					// obtainMessage.
					int res = (int) msg.obj;
					for (int i = 0; i < SHOW_COUNT; i++) {
						createSnowView(res, snowViewList);
					}
					// Passes the whole list, not just the new pair. Earlier flakes are still
					// falling, because the last batch comes 3000 ms after the first, which is
					// under SNOW_TIME, and startSnow skips sets that are running.
					doStartSnow(snowViewList);

					mCount++;
					// Re-posting stops after the 11th batch; doStop and doStart also remove any
					// pending message.
					if (mCount < SNOW_COUNT) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_START_SNOW, res), SHOW_TIME);
					}
					break;
			}

		}
	};

	private void stopSnowEffects() {
		for (SnowView snowView : snowViewList) {
			snowView.cancelAnimation();
		}
		// Removing pending batches before clearing keeps a queued message from adding flakes after
		// the stop.
		mHandler.removeMessages(MSG_START_SNOW);
		removeAllViews();

		mCount = 0;
		snowViewList.clear();
		setVisibility(GONE);
	}

	public void doStop() {
		stopSnowEffects();
	}

	public void setSnowLayoutSize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();

		mWidth = width;
		mHeight = height;
		if (layoutParams == null) {
			setLayoutParams(new FrameLayout.LayoutParams(width, height));
		} else {
			layoutParams.width = width;
			layoutParams.height = height;
			setLayoutParams(layoutParams);
		}
	}

	public void doStart(int res) {
		//大小都应大于0 (手动调用了setSnowLayoutSize
		if (mWidth > 0 && mHeight > 0) {
			// Drops a batch still queued from an earlier run, so only one chain of messages drives
			// mCount.
			mHandler.removeMessages(MSG_START_SNOW);
			setVisibility(VISIBLE);
			mCount = 0;
			snowViewList.clear();
			PALog.i(TAG, "播放表情雨,当前view数量:" + getChildCount());
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_START_SNOW, res), SHOW_TIME);
		}
	}

	private void doStartSnow(List<SnowView> listView) {
		for (SnowView snowView : listView) {
			snowView.startSnow();
		}
	}

	/**
	 * 创建雪花
	 */
	private void createSnowView(int res, List<SnowView> listView) {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		SnowView snowView = new SnowView(getContext(), this);
		snowView.setImageResource(res);
		// Index 0 puts each new flake beneath earlier children in child order; setZ below raises
		// flakes on API 21 and later.
		addView(snowView, 0, layoutParams);

		// Starts above the top edge: Y lies between -(Yoffset1 + Yoffset2) + 1 and -Yoffset2. At
		// density 3 that is -389 to -90 pixels.
		snowView.setY(-(secureRandom.nextInt(Yoffset1) + Yoffset2));

		// X lies from Xoffset2 up to widthPixels - Xoffset1 + Xoffset2 - 1; at density 3 on a
		// 1080-pixel screen that is 120 to 899. The screen must be wider than Xoffset1, since
		// nextInt needs a positive bound.
		snowView.setX(secureRandom.nextInt(dm.widthPixels - Xoffset1) + Xoffset2);
		//提高Z值
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			snowView.setZ(10 + secureRandom.nextInt(10));
		}
		//随机决定是否放大
		int scale = secureRandom.nextInt(2) < 1 ? 0 : 1;
		ViewGroup.LayoutParams params = snowView.getLayoutParams();
		if (params != null) {
			// Sizes are reset to mSnowSize before scaling, and the int fields truncate the float
			// product, so 90 pixels becomes 99.
			params.width = mSnowSize;
			params.height = mSnowSize;
			if (scale == 1) {
				params.width *= mScale;
				params.height *= mScale;
			}
			snowView.setLayoutParams(params);
		}

		// Must follow setX and setY, because initAnimation reads the current position as the
		// animation's start.
		snowView.initAnimation(SNOW_TIME);

		listView.add(snowView);
	}

}
