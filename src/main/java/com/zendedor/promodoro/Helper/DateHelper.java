package com.zendedor.promodoro.Helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 1. The format of the date generated from sqlite is yyyy-MM-dd HH:mm:ss
 * 2. The default date format from database is stored in the following format yyyy-MM-dd
 * HH:mm:ss
 */
public class DateHelper {

    /**
     * Format yyyy-MM-dd HH:mm:ss
     */
    public static final SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyy-MM-dd " +
            "HH:mm:ss", Locale.CHINA);

    /**
     * Format yyyy-MM-dd HH:mm
     */
    public static final SimpleDateFormat tillMinuteParser = new SimpleDateFormat("yyyy-MM-dd " +
            "HH:mm", Locale.CHINA);

    /**
     * Format HH:mm
     */
    public final static SimpleDateFormat HourMinuteParser = new SimpleDateFormat("HH:mm");

    /**
     * Format KK:mm a, to display AM/PM
     */
    public final static SimpleDateFormat AMPMHourMinuteParser = new SimpleDateFormat("KK:mm a");

    /**
     * Check if current time is between the two times of today
     *
     * @param beginTime format HH:mm
     * @param endTime   format HH:mm
     * @return true, if the current time is between the two times
     */
    public static boolean inBetweenTime(String beginTime, String endTime) {

        // An HH:mm string that cannot be parsed becomes new Date(0) in parseDate, so it does not
        // throw.
        Calendar curDate = Calendar.getInstance();
        Calendar dateCompareOne = Calendar.getInstance();
        dateCompareOne.setTime(parseDate(beginTime));
        // Only the date fields are replaced, so the hour and minute parsed from beginTime stay.
        dateCompareOne.set(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH),
                curDate.get(Calendar.DATE));

        // Get the end time on the current day in Calendar format
        Calendar dateCompareTwo = Calendar.getInstance();
        dateCompareTwo.setTime(parseDate(endTime));
        dateCompareTwo.set(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH),
                curDate.get(Calendar.DATE));

        // An end earlier than the begin means the window crosses midnight, e.g. 22:00–06:00 runs
        // from today 22:00 to tomorrow 06:00. A time before the begin then lies after midnight, so
        // it moves on a day too.
        if (dateCompareTwo.before(dateCompareOne)) {
            dateCompareTwo.add(Calendar.DATE, 1);
            if (curDate.before(dateCompareOne)) {
                curDate.add(Calendar.DATE, 1);
            }
        }

        // Both bounds are exclusive, so the exact begin or end minute returns false.
        return curDate.after(dateCompareOne) && curDate.before(dateCompareTwo);

    }

    /**
     * Determines whether time is between two given time
     *
     * @param time       Time to be compared
     * @param beginTime Start time
     * @param endTime    End time
     * @return True, if time is between start and end time
     */
    public static boolean compareTimes(String time, String beginTime, String endTime) {
        return compareTimes(parseDate(time), beginTime, endTime);
    }

    /**
     * Determines whether time is between two time
     *
     * @param time          Time to be compared
     * @param beginTimeStrg Start time
     * @param endTimeStrg   End time
     * @return True, if time is between start and end time
     */
    public static boolean compareTimes(Date time, String beginTimeStrg, String endTimeStrg) {

        // Get the time to be compared in Calendar format
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);

        // Get the start time in Calendar format
        Calendar beginDate = Calendar.getInstance();
        beginDate.setTime(parseDate(beginTimeStrg));

        // Get the end time in Calendar format
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(parseDate(endTimeStrg));

        // Fix special case: 深夜0点前到第二天次日 - endTime will be next day, so need to add 1, and
        // to a time before beginTime as well
        if (endDate.before(beginDate)) {
            endDate.add(Calendar.DATE, 1);
            if (timeCalendar.before(beginDate)) {
                timeCalendar.add(Calendar.DATE, 1);
            }
        }

        return timeCalendar.after(beginDate) && timeCalendar.before(endDate);

    }

    /**
     * Check if current date is between the two dates (format yyyy-MM-dd), both inclusive
     *
     * @return true, if the current date is between the two dates
     */
    public static boolean inBetweenDate(String beginDate, String endDate) {

        Date dateCompareOne;
        Date dateCompareTwo;
        Date curDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        try {
            dateCompareOne = sdf.parse(beginDate);
            dateCompareTwo = sdf.parse(endDate);
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. Parsing back with the same pattern drops
            // the time of day, so the comparison is by day only.
            curDate = sdf.parse(String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-"
                    + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        // Both ends are inclusive. A string that cannot be parsed makes the method return false.
        return !(curDate.before(dateCompareOne) || curDate.after(dateCompareTwo));

    }

    /**
     * Return true if the given date is after the current date
     *
     * @param futureDateString format yyyy-MM-dd HH:mm:ss
     */
    public static synchronized boolean isFutureDate(String futureDateString) {

        boolean result = false;
        Date dateCompareOne;

        try {
            dateCompareOne = defaultFormatter.parse(futureDateString);
            Date curDate = new Date(System.currentTimeMillis());
            result = dateCompareOne.after(curDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @return Return current time in the following format: HH:mm
     */
    public static String currentTime() {
        Date now = new Date();
        return HourMinuteParser.format(now);
    }

    /**
     * Get current day + time
     */
    public static String now() {
        Date curDate = new Date(System.currentTimeMillis());
        return defaultFormatter.format(curDate);
    }

    /**
     * Get today's date in the following format: yyyy-MM-dd (Local)
     */
    public static String todayDate() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar todayDate = Calendar.getInstance();
        return sdf.format(todayDate.getTime()); // current date

    }

    /**
     * Get the date before today in the following format:yyyy-MM-dd
     *
     * @param number Number of days to add to today
     */
    public static String getNumOfDayBeforeToday(int number) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // number is added, so -1 gives yesterday and 1 gives tomorrow.
        calendar.add(Calendar.DATE, number);
        Date date = calendar.getTime();
        return sdf.format(date);
    }

    /**
     * Get the name of the day of week of the date before today
     *
     * @param number Number of days to add to today
     */
    public static String dayOfWeekBeforeToday(int number) {
        Calendar calendar = Calendar.getInstance();
        // number is added, so a negative value moves back in time.
        calendar.add(Calendar.DATE, number);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Get today's day of week
     */
    public static String dayOfWeek() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        Date todayDate = new Date();
        return sdf.format(todayDate);
    }

    /**
     * Get Date in format"yyyy-MM-dd"
     */
    public static String getDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Get day + date formatted in local format
     *
     * @param number Number of days to add to today
     */
    public static String getNumOfDayBeforeTodayLocal(int number) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, number);
        Date date = calendar.getTime();
        // Upper-casing uses the default locale, the same locale that formats the date.
        return SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format
                (date).toUpperCase();
    }

    /**
     * Generate current date in local format
     */
    public static String todayDateLocal() {
        Date date = new Date();
        return SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format
                (date).toUpperCase();
    }

    /**
     * Convert a date (stored in string format) into a local date
     */
    public static String convertStringToLocalDate(String strDate) {
        Date date = parseSqlLiteDate(strDate);
        return SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format
                (date).toUpperCase();
    }

    /**
     * Get the hour component from a sqlLiteDate
     */
    public static int getHourFromDateString(String date) {
        // date must be yyyy-MM-dd HH:mm:ss; otherwise the null from parseSqlLiteDate makes setTime
        // throw.
        Calendar start = Calendar.getInstance();
        start.setTime(parseSqlLiteDate(date));
        return start.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Get the time from a sqlLiteDate
     */
    public static String getTimeFromDateString(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseSqlLiteDate(date));
        return HourMinuteParser.format(cal.getTime());
    }

    /**
     * Get the am/pm time from a sqlLiteDate
     */
    public static String getAMPMTimeFromDateString(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseSqlLiteDate(date));
        return AMPMHourMinuteParser.format(cal.getTime());
    }

    /**
     * Get the date till minute from a sqlLiteDate
     *
     * @return date: yyyy-MM-dd HH:mm format
     */
    public static String getTillMinuteDate(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseSqlLiteDate(date));
        return tillMinuteParser.format(cal.getTime());
    }

    /**
     * Get the year and month of the date in format yyyyMM
     */
    public static String getYearMonth(Date date) {
        // Gives a four-digit year directly followed by a two-digit month, with no separator.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Parse a sqlLiteDate to java date
     *
     * @return the parsed date, or null if it cannot be parsed
     */
    public static java.util.Date parseSqlLiteDate(String sqlDate) {
        // Returns null when the string is not yyyy-MM-dd HH:mm:ss. Callers that pass the result to
        // Calendar.setTime then throw a NullPointerException.
        Date newDate = null;
        try {
            newDate = defaultFormatter.parse(sqlDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;
    }

    /**
     * Private helper to parse a date string using the military time format
     *
     * @param date Date string to parse
     * @return A Date mapping to the time within date
     */
    private static Date parseDate(String date) {
        Date theDate;
        try {
            theDate = HourMinuteParser.parse(date);
        } catch (ParseException e) {
            theDate = new Date(0);
        }
        return theDate;
    }

    /**
     * Calculate time elapsed
     *
     * @param startDate format yyyy-MM-dd HH:mm:ss
     * @param endDate   format yyyy-MM-dd HH:mm:ss
     * @return the time elapsed in seconds between startDate and endDate, 0 if a date cannot be parsed
     */
    public static long timeElapsedInSeconds(String startDate, String endDate) {
        long intervalSeconds = 0;
        try {
            Date time1 = defaultFormatter.parse(startDate);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(time1);

            Date time2 = defaultFormatter.parse(endDate);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(time2);

            //Date.getTime() 返回自 1970 年 1 月 1 日 00:00:00 GMT 以来此 Date 对象表示的毫秒数。
            //intervalMilli 可以是 总秒数 * 1000 得到的
            long intervalMilli = (calendar2.getTimeInMillis() - calendar1
                    .getTimeInMillis());
            // Integer division truncates toward zero, and the result is negative when endDate is
            // earlier than startDate. With start 10:00:00 and end 10:01:30 on the same day, the
            // result is 90.
            intervalSeconds = intervalMilli / 1000;
        } catch (Exception e) {
        }
        return intervalSeconds;
    }

    /**
     * Convert seconds to minutes
     *
     * @param totalSecs
     * @return the seconds if less than a minute (and not 0), otherwise the whole minutes
     */
    public static String convertSecondsToMinute(long totalSecs) {

        long minutes = totalSecs / 60;
        String timeString = "";

        // 45 gives "45 秒", 0 gives "0 分钟", and 125 gives "2 分钟" because leftover seconds are
        // dropped.
        if (minutes == 0 && totalSecs != 0) {
            timeString = totalSecs + " 秒";
        } else timeString = minutes + " 分钟";

        return timeString;
    }

    /**
     * Determine if time1 is before or equal to time2
     */
    public static boolean time1BeforeTime2(String time1, String time2) {
        boolean result = false;

        try {
            // Precision is one second because the format has no milliseconds. A parse failure
            // returns false.
            if (defaultFormatter.parse(time1).before(defaultFormatter.parse(time2))) {
                result = true;
            } else if (defaultFormatter.parse(time1).equals(defaultFormatter.parse(time2))) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

}
