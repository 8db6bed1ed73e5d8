package com.raltazo.intell.auriclibrary.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message times are "yyyy-MM-dd HH:mm:ss.SSS" in the phone's zone.
 */
public class TimeUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" before; an unreadable time is returned
     * as given.
     */
    public static String getChatTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return time;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        String hourMinute = format("HH:mm", date);
        if (isSameDay(day, today)) {
            return hourMinute;
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, today)) {
            return "昨天 " + hourMinute;
        }
        return format("MM-dd HH:mm", date);
    }

    /**
     * True when both times can be read and lie less than a minute apart.
     */
    public static boolean isOneMinus(String older, String newer) {
        Date olderDate = parse(older);
        Date newerDate = parse(newer);
        return olderDate != null && newerDate != null
                && Math.abs(newerDate.getTime() - olderDate.getTime()) < 60 * 1000;
    }

    /**
     * Epoch milliseconds of time; the current time when it cannot be read.
     */
    public static long getTime(String time) {
        Date date = parse(time);
        return date == null ? System.currentTimeMillis() : date.getTime();
    }

    private static Date parse(String time) {
        if (TextUtil.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
