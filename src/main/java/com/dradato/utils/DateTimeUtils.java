/*
 * Turns a timestamp string in seconds into a readable date and time, with day, abbreviated month,
 * year and a 12-hour clock with AM/PM marker. It uses the device's default locale and time zone.
 * Input that cannot be parsed is logged and yields an empty string.
 */
package com.dradato.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    private static final String TAG = DateTimeUtils.class.getSimpleName();

    public static String getReadableDate(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd-MMM-yyyy hh:mm a", Locale.getDefault());
        try {
            // Input is a timestamp in seconds
            long timestamp = Long.valueOf(time) * 1000L;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            Date date = calendar.getTime();
            return formatter.format(date);
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while getReadableDate(long milliSeconds, SimpleDateFormat formatter) : (" + time +")");
        }
        return "";
    }
}
