/*
 * Plays a short chat effect in one of two modes: sprites that fall down this view, or a GIF shown
 * for two seconds in a sibling GifMovieView. setView must run before any start, because it
 * supplies the view size, the Handler used to reach the UI thread, and the GIF view. doStart
 * prepares a bitmap for the rule, and start dispatches to the snow or GIF path. Both paths share
 * the single timer field, so starting one mode stops the other. A daemon Timer moves the shared
 * sprite list off the UI thread, while onDraw reads that list on the UI thread.
 */
package com.garnonia.mo.client.module.mochat.view.snowview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.ChatKeywordsEffectsRuleBean;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ComRandomNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Instrumented
@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class EffectsView extends View {
	public static final String TAG = "EffectsView";
	public static final int EFFECTSTYPE_NONE = -1;
	public static final int EFFECTSTYPE_SNOW = 0;
	public static final int EFFECTSTYPE_GIF = 1;
	private int viewHeight;
	private int viewWidth;
	private final Paint mPaint = new Paint();
	private Bitmap effectsBitmap = null;
	private Bitmap oldBitmap = null;
	private Handler mHandler;
	/**
	 * snowCount caps the number of spawn rounds and sonwAmounts is the sprites added per round, so
	 * one run spawns at most 12 × 2 = 24 sprites.
	 */
	private int snowCount = 12;
	private int sonwAmounts = 2;
	/**
	 * The timer thread adds and removes items while onDraw iterates; onDraw catches any exception
	 * raised during that iteration.
	 */
	private List<EffectsBean> effectsBeanList = Collections
			.synchronizedList(new ArrayList<EffectsBean>());
	private int doCount;
	private int ySpeed;
	private int xSpeed;
	/**
	 * Set by start after dispatching and reset to NONE by the stop methods; doShowGifView and
	 * doStartSnow read it to decide whether the other mode must be stopped first.
	 */
	private int runEffectsType = EFFECTSTYPE_NONE;
	private GifMovieView effectsGifView;
	private int gifWidth;
	private int gifHeight;
	private Timer timer;
	/**
	 * Caches scaled snow bitmaps keyed by file path; recycleBitmap recycles every entry and
	 * empties it.
	 */
	private ArrayMap<String, Bitmap> picMap = new ArrayMap<String, Bitmap>();

	public EffectsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EffectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEffectsImage(int resId) {
		oldBitmap = ComUIUtiles.decodeResourceBitmap(getContext(), resId);
	}

	public void setView(View parent, int height, int width, Handler mHandle) {
		viewHeight = height;
		viewWidth = width;
		mHandler = mHandle;

		// The GIF box is a square two thirds of the view width; for example, a width of 1080 gives
		// 720 × 720.
		gifWidth = viewWidth * 2 / 3;
		gifHeight = gifWidth;
		effectsGifView = (GifMovieView) parent
				.findViewById(R.id.effectsGifView);
		ViewGroup.LayoutParams mParams = effectsGifView.getLayoutParams();
		mParams.height = gifHeight;
		mParams.width = gifWidth;
		effectsGifView.setLayoutParams(mParams);

		// These are per-tick steps for the 50 ms snow task; a 1920 × 1080 view gives ySpeed 24 and
		// xSpeed 9.
		ySpeed = viewHeight / 80;
		xSpeed = viewWidth / 120;
	}

	/**
	 * Posted through the Handler because stopSnowEffects is also reached from the Timer thread,
	 * and visibility may only change on the UI thread.
	 */
	private void setSnowViewState(final int state) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EffectsView.this.setVisibility(state);
			}
		});
	}

	private void setGifViewState(final int state) {
		PALog.d("checkChatKeyword",
				"====null != mHandle=" + (null != mHandler));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PALog.d("checkChatKeyword", "====run()=");
				EffectsView.this.effectsGifView.setVisibility(state);
			}
		});
	}

	private void stopEffects() {
		switch (runEffectsType) {
		case EFFECTSTYPE_SNOW:
			stopSnowEffects();
			break;
		case EFFECTSTYPE_GIF:
			stopGifEffects();
			break;
		default:
			break;
		}
	}

	/**
	 * Setting timer to null lets the next start create a fresh Timer, and lets a pending GIF task
	 * see that it is no longer current.
	 */
	private void stopTime() {
		if (null != timer) {
			timer.cancel();// 关闭定时调度任务
			timer.purge();
			timer = null;
		}
	}

	private void stopSnowEffects() {
		effectsBeanList.clear();
		stopTime();
		runEffectsType = EFFECTSTYPE_NONE;
		setSnowViewState(View.GONE);
	}

	private void stopGifEffects() {
		stopTime();
		runEffectsType = EFFECTSTYPE_NONE;
		setGifViewState(View.GONE);
	}

	/**
	 * Stops both modes whatever runEffectsType holds, then recycles oldBitmap too, so the
	 * no-argument doStart returns early until setEffectsImage is called again.
	 */
	public void doStop() {
		stopSnowEffects();
		stopGifEffects();
		effectsBeanList.clear();
		recycleBitmap();
	}

	/**
	 * Only snow rules are decoded: each is scaled to viewWidth/15 wide, keeping its aspect ratio.
	 * For example, a width of 1080 turns a 200 × 100 file into 72 × 36. GIF rules find nothing in
	 * the cache and return false, and start then plays them from the URL.
	 */
	private boolean setUsePic(ChatKeywordsEffectsRuleBean bean) {
		Bitmap pic = picMap.get(bean.getUrl());
		if (null == pic) {
			if (bean.getAnimationType() == EffectsView.EFFECTSTYPE_SNOW) {
				Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(bean.getUrl());
				if (null != bitmap) {
					double newWidth = viewWidth / 15.0d;
					double newHeight = bitmap.getHeight()
							* (newWidth / bitmap.getWidth());
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
							(int) newWidth, (int) newHeight, true);
					picMap.put(bean.getUrl(), scaled);
					// createScaledBitmap can return the source itself when the size is unchanged,
					// so the source is recycled only when it is a separate bitmap.
					if (scaled != bitmap) {
						bitmap.recycle();
					}
				}
			}
			pic = picMap.get(bean.getUrl());
		}
		if (null == pic) {
			PALog.d("checkChatKeyword", "==null == pic ===");
			return false;
		} else {
			if (bean.getAnimationType() == EffectsView.EFFECTSTYPE_SNOW) {// 缓存
				PALog.d("checkChatKeyword",
						"==bean.getAnimationType() == EFFECTSTYPE_SNOW)===");
				bean.setEffectsBitmap(pic);
			}
		}
		return true;
	}

	public void doStart(ChatKeywordsEffectsRuleBean bean) {
		PALog.d("checkChatKeyword", "===if( null != bean.getUrl()) ==="
				+ bean.getUrl());
		if (null != bean.getUrl()) {
			PALog.d("checkChatKeyword", "===if( null != bean.getUrl()) ===");
			setUsePic(bean);
		}
		start(bean);
	}

	public void doStart() {
		ChatKeywordsEffectsRuleBean bean = new ChatKeywordsEffectsRuleBean();
		bean.setEffectsBitmap(oldBitmap);
		bean.setAnimationType(EffectsView.EFFECTSTYPE_SNOW);
		start(bean);
	}

	/**
	 * This uses the same monitor as the GIF stop task, so a timeout cannot interleave with a new
	 * start. A rule with neither a bitmap nor a URL is ignored.
	 */
	private synchronized void start(ChatKeywordsEffectsRuleBean bean) {
		PALog.d("checkChatKeyword", "===start ===");
		if (null == bean.getEffectsBitmap() && null == bean.getUrl()) {
			return;
		}
		switch (bean.getAnimationType()) {
		case EFFECTSTYPE_SNOW:
			PALog.d("checkChatKeyword",
					"===start2==EFFECTSTYPE_SNOW= bean.getKeyword()="
							+ bean.getKeyword());
			doStartSnow(bean);
			break;
		case EFFECTSTYPE_GIF:
			PALog.d("checkChatKeyword",
					"===start2==EFFECTSTYPE_GIF= bean.getKeyword()="
							+ bean.getKeyword());
			doShowGifView(bean);
			break;
		default:
			doStartSnow(bean);
		}
		// Any type other than GIF, including unknown types that fell through to the default case,
		// is recorded as SNOW.
		runEffectsType = bean.getAnimationType() == EFFECTSTYPE_GIF ? EFFECTSTYPE_GIF
				: EFFECTSTYPE_SNOW;
	}

	@SuppressLint("NewApi")
	private void doShowGifView(ChatKeywordsEffectsRuleBean bean) {
		// When a GIF is already showing, only its timer is cancelled, so the new GIF gets a fresh
		// two-second window without hiding the view.
		if (runEffectsType != EffectsView.EFFECTSTYPE_GIF) {
			stopEffects();
			PALog.d("checkChatKeyword",
					"====runEffectsType != EffectsView.EFFECTSTYPE_GIF=");
			setGifViewState(View.VISIBLE);
		} else {
			stopTime();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			effectsGifView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		try {
			PALog.d("checkChatKeyword", "===bean.getUrl()=" + bean.getUrl());
			// A start of 0 makes GifMovieView take the next draw as its first frame and replay
			// from the beginning.
			effectsGifView.setmMovieStart(0);
			effectsGifView.setMovieResource(bean.getUrl());
		} catch (Exception e) {
		}
		// The task captures its own Timer and stops the GIF only if that Timer is still current,
		// so a newer GIF started within the 2000 ms is left running.
		final Timer gifTimer = new Timer(true);
		timer = gifTimer;
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (EffectsView.this) {
					if (timer == gifTimer) {
						stopGifEffects();
					}
				}
			}
		}, 2000);
	}

	private void doStartSnow(ChatKeywordsEffectsRuleBean bean) {
		doCount = 0;
		effectsBitmap = bean.getEffectsBitmap();
		PALog.d("checkChatKeyword", "=====this.effectsBitmap ==" + effectsBitmap);
		// If snow is already running, only the bitmap and doCount change, and the existing task
		// spawns up to 12 more rounds with the new bitmap.
		if (runEffectsType != EffectsView.EFFECTSTYPE_SNOW) {
			stopEffects();
			try {
				setSnowViewState(View.VISIBLE);
				timer = new Timer(true);
				// The first tick comes after 500 ms, then one every 50 ms.
				timer.schedule(new SnowTimerTask(), 500, 50);// 延迟500毫秒等控件显示
			} catch (Exception e) {
				stopSnowEffects();
				PALog.d("下雪效果定时器启动失败", e.getStackTrace().toString());
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			for (EffectsBean element : effectsBeanList) {
				canvas.drawBitmap(element.getBitmap(), element.getX(),
						element.getY(), mPaint);
			}
		} catch (Exception e) {
			PALog.d(TAG, "下雪效果onDraw中发生异常:" + e.getMessage());
		}
	}

	public void recycleBitmap() {
		if (null != effectsBitmap && !effectsBitmap.isRecycled()) {
			effectsBitmap.recycle();
			effectsBitmap = null;
		}
		if (null != oldBitmap && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
			oldBitmap = null;
		}

		for (Bitmap tempBitmap : picMap.values()) {
			if (!tempBitmap.isRecycled()) {
				tempBitmap.recycle();
			}
		}
		picMap.clear();
	}

	/** 下雪效果任务 */
	class SnowTimerTask extends TimerTask {
		/**
		 * Starting at 30 makes the first tick spawn at once. After a spawn the count resets to 0
		 * and is incremented, so spawning happens when it reaches 9, that is every 9 ticks (450
		 * ms).
		 */
		private int tickCount = 30;

		@Override
		public void run() {
			try {
				_run();
			} catch (Exception e) {
				PALog.d(TAG, "下雪效果run中发生异常:" + e.getMessage());
			}
		}

		/** 雪花位置修正，并绘制下次屏幕操作 */
		private void _run() {
			// Off-screen sprites are collected here and removed after the loop, so the list is not
			// changed while it is being iterated.
			final List<EffectsBean> tempList = new ArrayList<EffectsBean>();
			for (EffectsBean element : effectsBeanList) {
				element.move(ySpeed);
				if (!element.isValidPosition()) {
					tempList.add(element);
				}
			}
			if (tickCount > 8) {
				if (doCount < snowCount) {
					for (int i = 0; i < sonwAmounts; i++) {
						if (effectsBitmap != null) {
							// A result of 2 is remapped to -1, so results from 0 to 2 give a
							// horizontal step of 0, +xSpeed or -xSpeed.
							int direction = ComRandomNumberUtils.getNextInt(3);
							if (direction == 2) {
								direction = -1;
							}
							effectsBeanList.add(new EffectsBean(effectsBitmap,
									ComRandomNumberUtils
											.getNextInt(viewWidth), 0,
									viewWidth, viewHeight, direction * xSpeed));
						}
					}
				}
				doCount++;
				tickCount = 0;
			}

			effectsBeanList.removeAll(tempList);
			// Once every sprite has left the view, the timer is cancelled and the view hidden. If
			// effectsBitmap is null, nothing spawns and this stops on the first tick.
			if (effectsBeanList.size() == 0) {
				stopSnowEffects();
			}
			// invalidate must run on the UI thread, and it is skipped when the list has emptied.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (effectsBeanList.size() > 0) {
						invalidate();
					}
				}
			});
			tickCount++;
		}
	}
}
