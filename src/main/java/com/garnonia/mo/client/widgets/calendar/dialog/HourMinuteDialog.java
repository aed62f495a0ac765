/*
 * Shows a popup with two cyclic wheels, one for hours 0 to 23 and one for minutes 0 to 59, and
 * reports the chosen time as a string built by getResult. The constructor inflates the layout and
 * sets up the wheels and buttons in one pass through initDate and initView. While either wheel
 * scrolls, btn1 and btn2 are disabled, and OnScrollEndListener gets the current result once at
 * scroll start and once at scroll end. btn3 passes the result to OnDialogScrollEndListener and
 * then dismisses the dialog, while btn1 dismisses it without reporting anything.
 */
package com.garnonia.mo.client.widgets.calendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.PopBaseDialog;
import com.garnonia.view.custom.calendar.dialog.CalendarDialogCommon;
import com.garnonia.view.custom.calendar.dialog.OnDialogScrollEndListener;
import com.garnonia.view.custom.calendar.widget.OnWheelChangedListener;
import com.garnonia.view.custom.calendar.widget.OnWheelScrollListener;
import com.garnonia.view.custom.calendar.widget.WheelView;
import com.garnonia.view.custom.calendar.widget.adapter.NumericWheelAdapter;

public class HourMinuteDialog extends PopBaseDialog implements
		OnWheelChangedListener, OnWheelScrollListener {

	private WheelView hour;
	private WheelView minute;
	private boolean isScroll = false;
	private boolean isScrollBrith = false;
	private boolean isScrollBeforeToday = false;
	private boolean isScroll_month_day = false;
	// 1 表示滚动中 0 表示滚动结束
	private boolean scrollState = false;
	private OnDialogScrollEndListener onDialogScrollEndListener;
	private Context context;
	private View contentView;
	private OnScrollEndListener onScrollEndListener;

	public HourMinuteDialog(Context context, String title) {
		super(context);
		this.context = context;
		setTitle(title);
		// Builds contentView, which createContentView returns, and wires the wheels; hour and
		// minute are null until this runs.
		initDate();
	}

	public boolean isScrollBeforeToday() {
		return isScrollBeforeToday;
	}

	public void setScrollBeforeToday(boolean isScrollBeforeToday) {
		this.isScrollBeforeToday = isScrollBeforeToday;
	}

	public boolean isScrollBrith() {
		return isScrollBrith;
	}

	public void setScrollBrith(boolean isScrollBrith) {
		this.isScrollBrith = isScrollBrith;
	}

	public boolean isScroll() {
		return isScroll;
	}

	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public boolean isScroll_month_day() {
		return isScroll_month_day;
	}

	public void setScroll_month_day(boolean isScroll_month_day) {
		this.isScroll_month_day = isScroll_month_day;
	}

	private void initDate() {
		// This must come first, because every step below uses the hour and minute wheels that
		// initView looks up.
		initView();
		// 设置监听
		CalendarDialogCommon.addChangeListener(this, hour, minute);

		// 取消
		setBtn1ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, HourMinuteDialog.class);
				HourMinuteDialog.this.dismiss();
			}
		});
		// 完成
		setBtn3ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, HourMinuteDialog.class);
				// With no listener set, the chosen time is dropped, but the dialog still closes.
				if (onDialogScrollEndListener != null) {
					onDialogScrollEndListener.onDialogScrollEnd(getResult());
				}
				HourMinuteDialog.this.dismiss();
			}
		});

		// With cyclic wheels, scrolling past 23 or 59 wraps around to 0.
		hour.setCyclic(true);
		minute.setCyclic(true);

		// Both adapters start at 0, so an item index equals its value; for example, item 9 on the
		// hour wheel is hour 9, and getResult and select depend on this.
		hour.setViewAdapter(new NumericWheelAdapter(context, 0, 23, 2));
		minute.setViewAdapter(new NumericWheelAdapter(context, 0, 59, 2));

		// The wheels show the first item until select moves them.
		hour.setCurrentItem(0);
		minute.setCurrentItem(0);
		hour.addScrollingListener(this);
		minute.addScrollingListener(this);
	}

	/**
	 * 初始化 View
	 * 
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.hour_minute_layout, null);
		hour = (WheelView) contentView.findViewById(R.id.hour);
		hour.setVisibleItems(3);
		minute = (WheelView) contentView.findViewById(R.id.minute);
		minute.setVisibleItems(3);
		setBtn2Text(context.getResources().getString(R.string.set_time));
		// btn2 stays disabled until the first scroll ends, when onScrollingFinished enables it.
		setBtn2Enable(false);
		setBtn3Visible(true);
		setBtn3Text(context.getResources().getString(R.string.complete));
	}
	
	/**
	 * Splits on ':' and moves each wheel to the parsed number; for example, "08:30" selects items
	 * 8 and 30. Input without a colon is ignored, parts after the second are dropped, and
	 * non-numeric parts make Integer.parseInt throw NumberFormatException.
	 */
	public void select(String time) {
		String[] myTime = time.split(":");
		// 需要同时包含小时和分钟
		if(myTime.length > 1) {
			int myHour = Integer.parseInt(myTime[0]);
			int myMinute = Integer.parseInt(myTime[1]);
			hour.setCurrentItem(myHour);
			minute.setCurrentItem(myMinute);
			hour.invalidate();
			minute.invalidate();
		}
	}

	public void setOnDialogScrollEndListener(
			OnDialogScrollEndListener onDialogScrollEndListener) {
		this.onDialogScrollEndListener = onDialogScrollEndListener;
	}

	public OnDialogScrollEndListener getOnDialogScrollEndListener() {
		return onDialogScrollEndListener;
	}

	/**
	 * 滚动过程中的变化事件
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// No wheel id has a case, so this takes no action, and changes reach listeners only
		// through the scroll callbacks.
		switch (wheel.getId()) {
		default:
			break;
		}
	}

	/**
	 * 滚动开始
	 */
	@Override
	public void onScrollingStarted(WheelView wheel) {
		scrollState = true;
		if (onScrollEndListener != null) {
			onScrollEndListener.onScrollEnd(getResult(), scrollState);
		}
		// btn1 and btn2 stay disabled until onScrollingFinished enables them again.
		setBtn1Enable(false);
		setBtn2Enable(false);
	}

	/**
	 * Formats each wheel's current item index with convertZeroString and joins the two with a
	 * colon, hour first.
	 */
	private String getResult() {
		String absHour = CalendarDialogCommon
				.convertZeroString(hour.getCurrentItem());
		String absMinute = CalendarDialogCommon
				.convertZeroString(minute.getCurrentItem());
		return absHour + ":" + absMinute;
	}

	/**
	 * 滚动结束的事件
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		// This also enables btn3, which was set visible in initView.
		scrollState = false;
		if (onScrollEndListener != null) {
			onScrollEndListener.onScrollEnd(getResult(), scrollState);
		}
		setBtn1Enable(true);
		setBtn2Enable(true);
		setBtn3Enable(true);
	}

	@Override
	public View createContentView() {
		return contentView;
	}

	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	public OnScrollEndListener getOnScrollEndListener() {
		return onScrollEndListener;
	}

	/**
	 * 每次滚动开始和结束时的监听事件
	 * 
	 */
	public interface OnScrollEndListener {
		/**
		 * result is the time shown when the event fires; isScroll is true at scroll start and
		 * false at scroll end.
		 */
		public void onScrollEnd(String result, boolean isScroll);
	}


}
