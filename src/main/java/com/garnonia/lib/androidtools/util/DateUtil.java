/*
 * Converts between pattern-based date strings, Date objects and millisecond timestamps with
 * SimpleDateFormat, and renders durations as hour/minute or month/day text. Each call builds its
 * own formatter, so no formatter is shared between calls, and all parsing and formatting use the
 * default time zone and locale. Parse failures come back as -1, null or false rather than as
 * exceptions.
 */
package com.garnonia.lib.androidtools.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * 按"yyyy-MM-dd HH:mm"格式解析并获取毫秒数.
     *
     * @param dateStr yyyy-MM-dd HH:mm
     * @return 毫秒数，解析失败返回-1
     */
    public static long getTime(String dateStr) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // DateFormat.parse may stop before the end of the text, so characters after the
            // minutes are ignored; text that does not start with the pattern gives -1.
            return df.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static Date getDate(String str, String format) {

        SimpleDateFormat sFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            // Returns null when the text does not match format.
            date = sFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 根据指定格式获取毫秒数.
     *
     * @param str yyyy-MM-dd HH:mm
     * @return 毫秒数
     */
    public static String getTimeStamp(String str) {
        String time = null;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sd.parse(str);
            // Same parse as getTime, but the millis come back as a decimal string and failure
            // gives null instead of -1.
            time = String.valueOf(d.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 按"yyyy-MM-dd HH:mm"格式返回Date
     *
     * @param timeStamp
     * @return yyyy-MM-dd HH:mm
     */
    public static String getDate(long timeStamp) {
        String format = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timeStamp);
        return sdf.format(date);
    }

    public static String getDate(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(time);
        return sdf.format(date);
    }

    /*
     * 根据时间戳格式时间为 xx小时x分
     */
    public static String getHourAndMinute(long time) {
        // Truncates to whole seconds, and hours are not capped at 24: 5,400,000 ms gives 5400 s, 1
        // hour and 30 minutes, "1小时30分"; leftover seconds are dropped.
        time = time / 1000;
        long hour = (time) / (60 * 60);
        long minute = (time - hour * 60 * 60) / 60;
        return String.valueOf(hour) + "小时" + String.valueOf(minute) + "分";
    }

    /*
     * 根据时间戳格式时间为 HH:MM格式
     */
    public static String getDateHM(long timeStamp) {
        String format = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timeStamp);
        return sdf.format(date);
    }

    public static boolean isToday(long timeStamp) {
        boolean result = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting and then parsing today yields local midnight, whose formatted date is
            // still today's date string.
            Date date = format.parse(format.format(new Date()));
            // The timestamp is today when its local calendar date matches today's.
            if (format.format(new Date(timeStamp)).equals(format.format(date))) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /*
     * 根据时间戳格式时间为 MM月dd日
     */
    public static String getDateMD(long timeStamp) {
        String format = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(timeStamp);
        String monthAndDay = sdf.format(date);
        // Leading zeros stay, so March 7 gives "03-07" and then "03月07日".
        String[] monthArray = monthAndDay.split("-");
        String result = "";
        if (monthArray.length >= 2) {
            result = monthArray[0] + "月" + monthArray[1] + "日";
        }
        return result;
    }

    /**
     * 把时间戳转换成 月天
     *
     * @param time
     * @return
     */
    public static String getMonthAndDay(long time) {

        // Treats time as a duration with a 30-day month; the 30L keeps the product in long. E.g.
        // 40 days (3,456,000,000 ms) gives month 1 and day 10, "1月10天", while under 30 days only
        // the day part appears.
        long month = time / (30L * 24 * 60 * 60 * 1000);
        long day = time % (30L * 24 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
        String res = "";
        if (month > 0) {
            res = String.valueOf(month) + "月";
        }
        res += String.valueOf(day) + "天";
        return res;
    }

    public static Date parse(String dateStr, String format) {
        Date date = null;
        try {
            // Skips parsing when TextUtil.isEmpty reports the text empty; any exception, including
            // an invalid pattern, also leaves the result null.
            if (!TextUtil.isEmpty(dateStr)) {
                SimpleDateFormat simple = new SimpleDateFormat(format);
                date = simple.parse(dateStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String format(Date date, String format) {
        String result = "";
        // A null date gives the empty string instead of an exception.
        if (date != null) {
            SimpleDateFormat simple = new SimpleDateFormat(format);
            return simple.format(date);
        }

        return result;
    }
}
