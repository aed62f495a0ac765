/*
 * Builds a year, month, day and optional hour and half-hour picker from WheelView widgets found in
 * a given layout, and reads the chosen value back as text. initDateTimePicker sets each wheel's
 * adapter, starting item, label and text size. It also attaches listeners to the year and month
 * wheels that swap the day adapter, so the day range fits the month length and leap years. getTime
 * turns the wheels' current indices into a string. The year range lives in static fields shared by
 * every instance, and screenheight should be set before initDateTimePicker because the text size
 * is derived from it.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.view.View;

import com.gghl.view.wheelview.WheelView;
import com.gghl.view.wheelview.NumericWheelAdapter;
import com.gghl.view.wheelview.OnWheelChangedListener;
import com.gghl.view.wheelview.WheelAdapter;
import com.garnonia.mo.client.R;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.Arrays;
import java.util.List;

public class WheelMainMin {
    /**
     * Screen height in pixels, used only to derive the wheel text size; if left at 0, the computed
     * size is 0.
     */
    public int screenheight;
    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    /**
     * Static, so changing the range through the setters affects every picker built afterwards; a
     * year wheel index is the year minus START_YEAR.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    /**
     * When true the hour and minute wheels are shown and included in getTime.
     */
    private boolean hasSelectTime;
	private boolean formatMin;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public static int getSTART_YEAR() {
        return START_YEAR;
    }

    public static void setSTART_YEAR(int sTART_YEAR) {
        START_YEAR = sTART_YEAR;
    }

    public static int getEND_YEAR() {
        return END_YEAR;
    }

    public static void setEND_YEAR(int eND_YEAR) {
        END_YEAR = eND_YEAR;
    }

    public WheelMainMin(View view) {
        super();
        this.view = view;
        setView(view);
    }

    public WheelMainMin(View view, boolean hasSelectTime) {
        super();
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        setView(view);
    }


    /**
     * @param view
     * @param hasSelectTime  是否显示 时:分
     * @param formatMin
     */
    public WheelMainMin(View view, boolean hasSelectTime,boolean formatMin) {
        super();
        this.view = view;
        this.hasSelectTime = hasSelectTime;
        this.formatMin = formatMin;
        setView(view);
    }

    /**
     * Date-only shorthand that starts the hour and minute wheels at index 0.
     */
    public void initDateTimePicker(int year, int month, int day) {
        initDateTimePicker(year, month, day, 0, 0);
    }

    /**
     * month is zero-based (0 for January) while day is one-based, so day 1 maps to wheel index 0;
     * year must lie within START_YEAR..END_YEAR for its index to be valid.
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int mins) {
        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 年
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel(PMDataManager.getInstance().getContext().getString(R.string.label_time_year));// 添加文字
        // The index is the offset from START_YEAR, e.g. year 2000 with START_YEAR 1990 gives index
        // 10.
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
        wv_year.setVisibility(View.GONE);

        // 月
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel(PMDataManager.getInstance().getContext().getString(R.string.label_time_month));
        wv_month.setCurrentItem(month);

        // 日
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) wv_day
                    .setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel(PMDataManager.getInstance().getContext().getString(R.string.label_time_dayr));
        wv_day.setCurrentItem(day - 1);

        wv_hours = (WheelView)view.findViewById(R.id.hour);
        wv_mins = (WheelView)view.findViewById(R.id.min);

        if (hasSelectTime) {
            wv_hours.setVisibility(View.VISIBLE);
            wv_mins.setVisibility(View.VISIBLE);
            //时
            wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
            wv_hours.setCyclic(true);
            wv_hours.setLabel(PMDataManager.getInstance().getContext().getString(R.string.label_time_hour));
            wv_hours.setCurrentItem(hour);
            //分
			wv_mins.setAdapter(new NumericFormatWheelAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel(PMDataManager.getInstance().getContext().getString(R.string.label_time_minute));
			wv_mins.setCurrentItem(mins);
        } else {
            wv_hours.setVisibility(View.GONE);
            wv_mins.setVisibility(View.GONE);
        }

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Recomputes the day range for the newly chosen year, using the month currently on
                // the month wheel, so February follows leap years.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter
                            (1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem()
                        + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Wheel index 0 is January, so adding 1 gives the month number the lists use.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // The year comes from the year wheel's index plus START_YEAR, the same mapping
                    // used when the wheel was set up.
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        int textSize = 0;
        if(hasSelectTime){
            // Integer division truncates first, e.g. screenheight 1920 gives 19 * 3 = 57 with the
            // time wheels and 19 * 4 = 76 without them.
            textSize = (screenheight / 100) * 3;
        }else{
            textSize = (screenheight / 100) * 4;
        }
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hours.TEXT_SIZE = textSize;
        wv_mins.TEXT_SIZE = textSize;
    }

    /**
     * Builds year-month-day from wheel indices with no zero padding, e.g. month index 2 and day
     * index 4 give "3" and "5"; with time selection it appends a space, the hour index, a colon,
     * then the minute.
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        if(!hasSelectTime){
            sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
            .append((wv_month.getCurrentItem() + 1)).append("-")
            .append((wv_day.getCurrentItem() + 1));
        }else{
            sb.append(wv_year.getCurrentItem() + START_YEAR).append("-").append(wv_month.getCurrentItem() + 1)
                    .append("-")
                    .append((wv_day.getCurrentItem() + 1)).append(" ")
                    .append(wv_hours.getCurrentItem()).append(":")
                    .append(wv_mins.getCurrentItem() % 2 == 0 ? 0 : 30);
        }
        return sb.toString();
    }

    /**
     * Adapter for the minute wheel that reports maxValue - minValue + 1 items but labels them only
     * by parity, so 0..59 yields 60 items alternating between "0" and "30".
     */
    private static class NumericFormatWheelAdapter implements WheelAdapter {

        /** The default max value */
        public static final int DEFAULT_MAX_VALUE = 9;

        /** The default min value */
        private static final int DEFAULT_MIN_VALUE = 0;

        // Values
        private int minValue;
        private int maxValue;

        private String format;

        /**
         * Default constructor
         */
        public NumericFormatWheelAdapter() {
            this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
        }

        /**
         * Constructor
         *
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         */
        public NumericFormatWheelAdapter(int minValue, int maxValue) {
            this(minValue, maxValue, null);
        }

        /**
         * Constructor
         *
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         * @param format   the format string
         */
        public NumericFormatWheelAdapter(int minValue, int maxValue, String format) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.format = format;
        }

        @Override
        public String getItem(int index) {
            // 偶数项显示0分，奇数项显示30分
            if(index % 2 == 0){
                return "0";
            }else{
                return "30";
            }
        }

        @Override
        public int getItemsCount() {
            // Inclusive range count, e.g. 0..59 gives 60.
            return maxValue - minValue + 1;
        }

        @Override
        public int getMaximumLength() {
            // Width of the longest label in characters, based on the larger absolute bound, e.g.
            // 59 gives 2, plus one for a minus sign when minValue is negative.
            int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
            int maxLen = Integer.toString(max).length();
            if (minValue < 0) {
                maxLen++;
            }
            return maxLen;
        }
    }

}
