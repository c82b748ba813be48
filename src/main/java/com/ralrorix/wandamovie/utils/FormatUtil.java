/*
 * Turns epoch seconds, dates and raw strings into display text, and parses strings into numbers,
 * booleans and dates without throwing. The string2 helpers log a bad value and return 0 or false,
 * while the parse helpers first treat empty text or the literal "null" as missing. Localized words
 * and date patterns come from string resources through WeiboTopicApp.getContext(), and the
 * relative time labels compare against the clock at each call.
 */
package com.ralrorix.wandamovie.utils;

import android.text.TextUtils;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FormatUtil {

    private static final String                 TAG      = FormatUtil.class
                                                                 .getSimpleName();
    /**
     * Holds parseDate's parsers keyed by pattern, each set to GMT and reused across calls; parsing
     * locks the parser because SimpleDateFormat is not thread-safe.
     */
    private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

    public static String parseTitle(String titleStr) {
        String result = "";
        // Titles over seven characters are cut to their first six plus an ellipsis, so an
        // eight-character title keeps six and a seven-character one stays whole; a null title
        // throws NullPointerException.
        if (titleStr.length() > 7) {
            String title = titleStr.substring(0, 6);
            result = title + "...";
        } else {
            result = titleStr;
        }
        return result;
    }

    public static String parseBoolean(boolean isOK) {
        if (isOK) {
            return WeiboTopicApp.getContext().getString(R.string.sdk_yes);
        } else {
            return WeiboTopicApp.getContext().getString(R.string.sdk_no);
        }
    }

    public static String parseStatusTime(Date date) {
        // time is elapsed milliseconds; a future date gives a negative value that still counts as
        // under a day and under ten seconds, so it shows the just-now label.
        Date current = new Date();
        long time = current.getTime() - date.getTime();

        current.setHours(23);
        current.setMinutes(59);
        current.setSeconds(59);

        String retStr = "";
        // Integer division gives zero for anything younger than one day, so 90,000 ms falls in the
        // minutes branch and shows 1 minute, while 25 hours skips to the month-day clock format.
        if (time / (1000 * 60 * 60 * 24) == 0) {
            if (time < 10000) {
                retStr = "刚刚";
            } else if (time < 60000) {
                retStr = time / 1000 + "秒前";
            } else if (time < 60 * 60 * 1000) {
                retStr = time / (1000 * 60) + "分前";
            } else {
                retStr = time / (1000 * 60 * 60) + "小时前";
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                    Locale.ENGLISH);
            retStr = format.format(date);
        }
        return retStr;
    }

    /**
     * Input is epoch seconds, scaled to milliseconds; text that doesn't parse becomes 0 and so the
     * epoch date.
     */
    public static String parseStatusTime(String str) {
        long time = string2Long(str) * 1000;
        return parseStatusTime(new Date(time));
    }

    /**
     * Uses the same buckets as parseStatusTime but never falls back to a date, so a login three
     * days ago shows 3 days.
     */
    public static String parseLoginTime(Date date) {
        Date current = new Date();
        long time = current.getTime() - date.getTime();

        String retStr = "";
        if (time < 10000) {
            retStr = "刚刚";
        } else if (time < 60000) {
            retStr = time / 1000 + "秒前";
        } else if (time < 60 * 60 * 1000) {
            retStr = time / (1000 * 60) + "分前";
        } else if (time < (60 * 60 * 1000 * 24)) {
            retStr = time / (1000 * 60 * 60) + "小时前";
        } else {
            retStr = time / (1000 * 60 * 60 * 24) + "天前";

        }
        return retStr;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, and false for anything else,
     * including null.
     */
    public static Boolean string2Boolean(String str) {
        Boolean i = false;
        try {
            i = Boolean.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "string2Int: " + str);
        }
        return i;
    }

    /**
     * Returns 0 and logs when the text is not a whole number that fits an int, so a real 0 and a
     * bad value look alike.
     */
    public static int string2Int(String str) {
        int i = 0;
        try {
            i = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "string2Int: " + str);
        }
        return i;
    }

    public static long string2Long(String str) {
        long i = 0;
        try {
            i = Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "string2Long: " + str);
        }
        return i;
    }

    /**
     * Returns 0.0 and logs when the text is not a number.
     */
    public static Double string2Double(String str) {
        Double i = 0.00;
        try {
            i = Double.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "string2Double: " + str);

        }
        return i;
    }

    /**
     * Converts epoch seconds to year-month-day hour:minute in the device's default time zone.
     */
    public static String parseDateTime(String dateStr) {
        long time = string2Long(dateStr) * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Takes milliseconds, unlike parseDateTime, and shows month-day hour:minute.
     */
    public static String parseRefreshTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(time);
        return sdf.format(date);
    }

    private static final String STR_NULL = "null";

    /**
     * Maps null, empty text and the literal "null" to empty text; any other value comes back
     * unchanged.
     */
    public static String filterNullStr(String str) {
        return TextUtils.isEmpty(str) || STR_NULL.equals(str) ? "" : str;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || STR_NULL.equals(str) ? true : false;
    }

    /**
     * Missing values give -1, while non-numeric text reaches string2Int and gives 0.
     */
    public static int parseInt(String str) {
        return TextUtils.isEmpty(str) || STR_NULL.equals(str) ? -1
                : string2Int(str);
    }

    public static long parseLong(String str) {
        return TextUtils.isEmpty(str) || STR_NULL.equals(str) ? -1
                : string2Long(str);
    }

    public static boolean parseBoolean(String str) {
        return TextUtils.isEmpty(str) || STR_NULL.equals(str) ? false
                : string2Boolean(str);
    }

    /**
     * Returns null for empty text or text that doesn't match format; times are read as GMT.
     */
    public static Date parseDate(String str, String format) {
        Date date = null;
        if (!TextUtils.isEmpty(str)) {
            SimpleDateFormat sdf = formatMap.get(format);
            if (sdf == null) {
                sdf = new SimpleDateFormat(format, Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                formatMap.put(format, sdf);
            }
            try {
                synchronized (sdf) {
                    date = sdf.parse(str);
                }
            } catch (ParseException pe) {
                LogUtil.log(TAG, pe.toString());
            }
        }
        return date;
    }

    /**
     * 将距离转化为显示文字:
     * @param distanceString
     * @return
     */
    public static String parseDistance(String distanceString) {
        // Below 0.5 the nearby label is used; otherwise the number is printed as parsed, followed
        // by the kilometre unit, so "1.2" gives 1.2 plus that unit; unparsable text becomes 0 and
        // reads as nearby.
        double distance = string2Double(distanceString);
        String retString;
        if (distance < 0.5)
            retString = WeiboTopicApp.getContext().getString(
                    R.string.sdk_comment_nearby);
        else
            retString = distance
                    + WeiboTopicApp.getContext().getString(
                            R.string.sdk_comment_kilometre);
        return retString;
    }

    /**
     * 解析性别
     * @param gender
     * @return
     */
    public static String parseGender(String gender) {
        // Only "m" in either case or 男 count as male; every other value, including empty text,
        // maps to the female label, and null throws NullPointerException.
        if (gender.equalsIgnoreCase("m") || gender.equalsIgnoreCase("男")) {
            return WeiboTopicApp.getContext().getString(
                    R.string.sdk_comment_male);
        }
        return WeiboTopicApp.getContext().getString(
                R.string.sdk_comment_female);
    }

    /**
     * 将秒转为年龄:
     * @param birthDay
     * @return
     */
    public static String parseAge(String birthDay) {
        Date CurrentSeconds = new Date();
        long birthDaySeconds = string2Long(birthDay);
        // birthDay is epoch seconds here, not milliseconds; elapsed seconds are divided by
        // 31,536,000, one 365-day year, and truncated to whole years.
        long age = (CurrentSeconds.getTime() / 1000 - birthDaySeconds)
                / (60 * 60 * 24 * 365);
        return String.valueOf(age);
    }

    /**
     * 解析生日:
     * @param birthDayString
     * @return
     */
    public static String parseBirthday(String birthDayString) {
        Calendar cal = parseCalendar(birthDayString);
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to print January as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        return String
                .format(WeiboTopicApp.getContext()
                        .getString(R.string.sdk_date_string_format), year,
                        month, day);

    }

    /**
     * seconds --> Calendar
     * @param birthDay
     * @return
     */
    public static Calendar parseCalendar(String birthDay) {
        // Seconds are scaled to milliseconds; the fields come out in the device's default time
        // zone.
        long milliSeconds = string2Long(birthDay) * 1000;
        Date dd = new Date(milliSeconds);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dd);
        return cal;
    }

    /**
     * 将生日解析为秒:
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String parseBirthdayBySeconds(int year, int month, int day) {
        // Builds the text with the same format string parseBirthday uses, then parses it with the
        // resource date pattern, so month is 1-based here; returns epoch seconds as text, or null
        // when formatting or parsing fails.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(WeiboTopicApp
                    .getContext().getString(R.string.sdk_date_format));
            Date date = sdf.parse(String.format(WeiboTopicApp.getContext()
                    .getString(R.string.sdk_date_string_format), year, month,
                    day));
            long seconds = date.getTime() / 1000;
            return String.valueOf(seconds);
        } catch (NullPointerException e) {
            LogUtil.log(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            LogUtil.log(TAG, e.toString());
        } catch (ParseException e) {
            LogUtil.log(TAG, e.toString());
        }
        return null;
    }

}
