package com.dalsavo.timer.util;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is used to handle Date-related problems
 */
public class DateUtil {
    /**
     * Converts the seconds to string with the specific format
     * @param format the format. e.g "yyyy-MM-dd HH:mm:ss"
     * @return the String with specific format, if error it returns "error params"
     */
    public static String formatDate(long seconds, String format) {
        // seconds is multiplied by 1000. For example, 86400 formats as one day after the epoch.
        return formatDate(seconds, format, true);
    }

    /**
     * Converts the milliseconds to string with the specific format
     */
    public static String formatDateMillis(long timestamp, String pattern) {
        // The only difference from formatDate(long, String) is the unit: timestamp is in
        // milliseconds. Formatting still uses the default time zone and locale.
        return formatDate(timestamp, pattern, false);
    }

    /**
     * Converts the time to string with the specific format
     * @param time      the time, in seconds if inSeconds is true, otherwise in milliseconds.
     * @param format    the format. e.g "yyyy-MM-dd HH:mm:ss"
     * @param inSeconds whether the time is given in seconds.
     * @return the String with specific format, if error it returns "error params"
     */
    public static String formatDate(long time, String format, boolean inSeconds) {
        // A negative time, a null format or an empty or blank format gives "error params" rather
        // than an exception. An invalid pattern still throws IllegalArgumentException from
        // SimpleDateFormat.
        if (time < 0 || format == null || format.trim().equals("")) {
            return "error params";
        }

        long milliSeconds = time;
        if (inSeconds)
            milliSeconds = milliSeconds * 1000;

        // A new formatter per call means no SimpleDateFormat state is shared between threads.
        return new SimpleDateFormat(format).format(new Date(milliSeconds));
    }

    /**
     * Returns the short name of the weekday based on the number of the weekday
     *
     * @param dayOfWeek the number of dayOfWeek. e.g {@link Calendar#SUNDAY}
     * @return the short name of the weekday
     */
    public static String getShortWeekdayName(final int dayOfWeek) {
        // Expects the Calendar constants, SUNDAY = 1 to SATURDAY = 7. Any other value returns
        // Sunday.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return GApplication.appContext.getString(R.string.monday_ab);
            case Calendar.TUESDAY:
                return GApplication.appContext.getString(R.string.tuesday_ab);
            case Calendar.WEDNESDAY:
                return GApplication.appContext.getString(R.string.wednesday_ab);
            case Calendar.THURSDAY:
                return GApplication.appContext.getString(R.string.thursday_ab);
            case Calendar.FRIDAY:
                return GApplication.appContext.getString(R.string.friday_ab);
            case Calendar.SATURDAY:
                return GApplication.appContext.getString(R.string.saturday_ab);
            case Calendar.SUNDAY:
            default:
                return GApplication.appContext.getString(R.string.sunday_ab);
        }
    }

    /**
     * Returns the resource id of the short name of the month of the year based on the number of the month
     *
     * @param month the number of the month, 1 for January
     * @return the resource id of the short name of the month of the year
     */
    public static int getShortMonthNameResId(final int month) {
        // Months are 1-based here, unlike Calendar.MONTH, so pass calendar.get(Calendar.MONTH) +
        // 1. 12 and any unknown value give December.
        switch (month) {
            case 1:
                return R.string.january_ab;
            case 2:
                return R.string.february_ab;
            case 3:
                return R.string.march_ab;
            case 4:
                return R.string.apri_ab;
            case 5:
                return R.string.may_ab;
            case 6:
                return R.string.june_ab;
            case 7:
                return R.string.july_ab;
            case 8:
                return R.string.august_ab;
            case 9:
                return R.string.september_ab;
            case 10:
                return R.string.october_ab;
            case 11:
                return R.string.november_ab;
            default:
                return R.string.december_ab;
        }
    }
}
