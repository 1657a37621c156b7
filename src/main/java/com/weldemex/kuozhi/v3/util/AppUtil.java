package com.weldemex.kuozhi.v3.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtil {

    /**
     * An ISO-8601 time as days since, counted from midnight: 今天 for today, else N天前. A time
     * that does not parse is returned as it is.
     */
    public static String getPostDaysZero(String time) {
        Calendar posted = Calendar.getInstance();
        try {
            posted.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
        Calendar today = Calendar.getInstance();
        for (Calendar day : new Calendar[]{posted, today}) {
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
        }
        long days = Math.round((today.getTimeInMillis() - posted.getTimeInMillis()) / 86400000d);
        return days <= 0 ? "今天" : days + "天前";
    }
}
