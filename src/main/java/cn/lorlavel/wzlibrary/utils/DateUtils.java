/*
 * Formats dates with a new SimpleDateFormat on every call, because that class is not safe to share
 * across threads.
 */
package cn.lorlavel.wzlibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The date in the pattern, e.g. "yyyy-MM-dd HH:mm", in the default time zone.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
