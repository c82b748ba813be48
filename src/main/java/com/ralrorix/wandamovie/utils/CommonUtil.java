/*
 * Holds an e-mail shape test and a days-in-month sum.
 */
package com.ralrorix.wandamovie.utils;

import java.util.Calendar;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * A local part of word characters, dots, plus and minus signs, then a domain with at least one
     * dot.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * The number of days in the month (1 to 12) of that year.
     */
    public static int getMonthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months start at 0, so 2 (February) becomes 1; a leap year's February then gives
        // 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
