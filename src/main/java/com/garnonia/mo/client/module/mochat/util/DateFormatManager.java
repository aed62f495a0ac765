package com.garnonia.mo.client.module.mochat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示: how the conversation list and the message list show a time.
 * Usage: DateFormatManager.Factory.create(Model.ChatList).format(time).
 */
public abstract class DateFormatManager {

    public enum Model {
        /** conversation list: "HH:mm" today, "昨天", the weekday this week, else "yy/M/d" */
        ChatList,
        /** message list: "HH:mm" today, "昨天 HH:mm", the weekday and time this week, else "yyyy-MM-dd HH:mm" */
        ChatMessage
    }

    private static final String YESTERDAY = "昨天";
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static class Factory {
        public static DateFormatManager create(final Model model) {
            return new DateFormatManager() {
                @Override
                public String format(long time) {
                    return DateFormatManager.format(model, time, System.currentTimeMillis());
                }
            };
        }
    }

    public abstract String format(long time);

    static String format(Model model, long time, long now) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        long day = 24L * 60 * 60 * 1000;
        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        boolean list = model == Model.ChatList;
        if (time >= dayStart) {
            return clock;
        } else if (time >= dayStart - day) {
            return list ? YESTERDAY : YESTERDAY + " " + clock;
        } else if (time >= dayStart - 6 * day) {
            String weekday = WEEKDAYS[then.get(Calendar.DAY_OF_WEEK) - 1];
            return list ? weekday : weekday + " " + clock;
        }
        return new SimpleDateFormat(list ? "yy/M/d" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
