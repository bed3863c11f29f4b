package com.brinonia.myblood.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * "" when the date is null.
     */
    public static String dateToString(String pattern, Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * null when the text does not match the pattern.
     */
    public static Date stringToDate(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The same day at 00:00:00.000.
     */
    public static Date resetTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getCurrentDate(String pattern) {
        return dateToString(pattern, new Date());
    }

    /**
     * How long ago the date was, in its largest whole unit: "Just Now", "5 Minutes Ago",
     * "1 Hour Ago", "3 Days Ago".
     */
    public static String getElapsedTime(Date date) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0)
            return days + (days == 1 ? " Day Ago" : " Days Ago");
        if (hours > 0)
            return hours + (hours == 1 ? " Hour Ago" : " Hours Ago");
        if (minutes > 0)
            return minutes + (minutes == 1 ? " Minute Ago" : " Minutes Ago");
        return "Just Now";
    }
}
