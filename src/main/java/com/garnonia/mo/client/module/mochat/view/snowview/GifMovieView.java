/*
 * Plays an android.graphics.Movie (a GIF) inside an ImageView by redrawing it continuously. The
 * movie comes from a styled raw resource, from setMovieResource with a resource id, or from a file
 * path. onMeasure scales the movie to fit the measure spec while keeping its aspect ratio, and
 * onLayout centres it. Each onDraw derives the frame time from uptime and, while the view is
 * visible, requests the next frame. Detaching from the window stops drawing.
 */
package com.garnonia.mo.client.module.mochat.view.snowview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garnonia.lib.androidtools.util.FileUtils;
import com.garnonia.mo.client.R;
import com.pingan.core.im.log.PALog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class GifMovieView extends ImageView {
	private Movie mMovie; // GIF图对象，游标

	/**
	 * A value of 0 means the next unpaused draw takes the current uptime as frame zero.
	 */
	public long mMovieStart; // 影片开始的时间
	private int mCurrentAnimationTime = 0; // 当前动画时间
	/**
	 * volatile so that a pause set from another thread is seen by onDraw.
	 */
	private volatile boolean mPaused = false; // 是否暂停
	private boolean mVisible = true;
	private float mLeft; // 左边距
	private float mTop; // 顶边距
	private float mScale; // 缩放比
	private int mMeasuredMovieWidth; // GIF图容器宽
	private int mMeasuredMovieHeight; // GIF图容器高
	private boolean mStop;
	private static final int DEFAULT_MOVIEW_DURATION = 1000;
	private int mMovieResourceId;

	public void setmMovieStart(long mMovieStart) {
		this.mMovieStart = mMovieStart;
	}

	@SuppressWarnings("NullableProblems")
	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private void setViewAttributes(Context context, AttributeSet attrs,
			int defStyle) {

		// Software Layer Type Required for Movie
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Starting from HONEYCOMB (3.0) have to turn off HardwareAccel to
		// support Movie drawing.

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);
		// Attributes are read by index within R.styleable.GifMoviewView. -1 means no movie
		// resource, and the paused flag defaults to false.
		mMovieResourceId = array.getResourceId(0, -1);
		mPaused = array.getBoolean(1, false);
		array.recycle();

		if (mMovieResourceId != -1) {
			InputStream is = getResources().openRawResource(mMovieResourceId);
			try {
				mMovie = Movie.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setMovieResource(int movieResourceId) {
		this.mMovieResourceId = movieResourceId;
		try {
			InputStream is = getResources().openRawResource(mMovieResourceId);
			// The whole stream is read into memory before decoding. If an exception occurs before
			// the assignment, the previous mMovie stays, and requestLayout still runs.
			byte[] temp = streamToBytes(is);
			mMovie = Movie.decodeByteArray(temp, 0, temp.length);
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestLayout();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Routes background requests to the image drawable, so they set the foreground image
		// instead.
		super.setImageResource(resid);
	}

	@Override
	public void setImageResource(int resid) {
		super.setImageResource(resid);
	}

	public void setMovieResource(String path) {
		// An empty path or a path that is not a file returns without changing the current movie or
		// requesting layout.
		if (TextUtils.isEmpty(path) || !FileUtils.isFile(path)) {
			return;
		}
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(
					new File(path)));
			byte[] temp = streamToBytes(is);
			mMovie = Movie.decodeByteArray(temp, 0, temp.length);
			PALog.d("checkChatKeyword", "===bsetMovieResource111111=");
			if (is != null) {
				PALog.d("checkChatKeyword", "===bsetMovieResource22222=");
				is.close();
			}
		} catch (FileNotFoundException e) {
			PALog.d("checkChatKeyword", "===bsetMovieResource33331=");
			e.printStackTrace();
		} catch (IOException e) {
			PALog.d("checkChatKeyword", "===bsetMovieResour444411=");
			e.printStackTrace();
		}
		requestLayout();
	}

	private static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			// Reads until end of stream (-1). An IOException partway through returns the bytes
			// gathered so far.
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return os.toByteArray();
	}

	public void setMovie(Movie movie) {
		this.mMovie = movie;
		requestLayout();
	}

	public Movie getMovie() {
		return mMovie;
	}

	/**
	 * Movie动画时间设置，调用次函数可使动画时间指向制定时间
	 * 
	 * @param time
	 *            设置动画时间
	 */
	public void setMovieTime(int time) {
		mCurrentAnimationTime = time;
		invalidate();
	}

	/**
	 * @param paused
	 *            是否暂停动画，true/false-暂停/继续
	 */
	public void setPaused(boolean paused) {
		this.mPaused = paused;
		if (!paused) {
			// Resuming rebases the start time so playback continues where it paused. For example,
			// paused at 300 ms and resumed at uptime 10000 gives a start of 9700, so the next
			// frame is at 300.
			mMovieStart = android.os.SystemClock.uptimeMillis()
					- mCurrentAnimationTime;
		}
		invalidate();
	}

	/**
	 * GIF图是否已经暂停
	 */
	public boolean isPaused() {
		return this.mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			int movieWidth = mMovie.width();
			int movieHeight = mMovie.height();

			float scaleH = 1f;
			float scaleW = 1f;

			// Scale to the MeasureSpec size in each dimension whose mode is
			// not UNSPECIFIED.
			int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
			if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				// Each constrained dimension gives a ratio, and the larger ratio wins so that the
				// movie fits both. For example, a 200 × 100 movie in a 720 × 720 spec gives scaleW
				// 0.278 and scaleH 0.139, so mScale is 3.6 and the measured size is 720 × 360.
				// With both dimensions unspecified, the movie keeps its native size.
				scaleW = (float) movieWidth / (float) maximumWidth;
			}

			int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
			if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				scaleH = (float) movieHeight / (float) maximumHeight;
			}

			mScale = 1f / Math.max(scaleH, scaleW);
			mMeasuredMovieWidth = (int) (movieWidth * mScale);
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Offsets that centre the scaled movie in the actual laid-out size.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
		mVisible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While the view is detached, drawing stops; it resumes when the view is attached again.
		if (mStop) {
			return;
		}

		if (mMovie != null) {
			// Unpaused, each draw advances the time and schedules the next frame; paused, the
			// frozen frame is redrawn once.
			if (!mPaused) {
				updateAnimationTime();
				drawMovieFrame(canvas);
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		}
	}

	@SuppressLint("NewApi")
	private void invalidateView() {
		PALog.d("hcheckChatKeyword", "===invalidateView=");
		// The frame loop continues only while the view is visible; the visibility callbacks below
		// call this again to restart it.
		if (mVisible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	public long getTime() {
		// Returns the movie's duration in milliseconds and requires that a movie has been loaded.
		return mMovie.duration();
	}

	/**
	 * 计算动画时间，这个时间有可能是一个循环周期一个循环周期的，取决于 {@link Movie#duration()},
	 * 这个周期由GIF图制作时设定
	 */
	private void updateAnimationTime() {
		long now = android.os.SystemClock.uptimeMillis();
		if (mMovieStart == 0) { // first time
			mMovieStart = now;
		}
		int duraction = mMovie.duration();
		// A reported duration of 0 would make the modulo below divide by zero, so 1000 ms is used
		// instead. For example, a start of 5000 and a now of 7350 with a 1000 ms duration gives a
		// frame time of 350.
		if (duraction == 0) {
			duraction = DEFAULT_MOVIEW_DURATION;
		}
		mCurrentAnimationTime = (int) ((now - mMovieStart) % duraction);
	}

	/**
	 * 创建Mivie影片的帧，并调用{@link Movie#setTime(int)} 和
	 * {@link Movie#draw(Canvas, float, float)} ，而且scale缩放
	 *
	 * @param canvas
	 *            GIFView draw的画布
	 */
	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimationTime);

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// 调整画布的缩放比
		canvas.scale(mScale, mScale);
		// The canvas is scaled, so the offsets are divided by mScale. For example, mLeft 0 and
		// mTop 180 at scale 3.6 draw at (0, 50) in movie units, which map back to (0, 180) on
		// screen.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}

	/**
	 * 当屏幕状态改变的时候，系统会调用这个函数。
	 * 
	 * <p>
	 * Keep animating the GIF
	 * </p>
	 */
	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Each visibility source overwrites mVisible, so the most recent callback decides whether
		// the frame loop continues.
		mVisible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching clears the stop flag and invalidates, which restarts the onDraw loop that
		// detaching halted.
		mStop = false;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mStop = true;
	}
}
