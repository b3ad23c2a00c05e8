package com.cybenex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day stamps for once-a-day checks (for example the milestone check stores the day it ran).
 */
public class DateHelper {

    /** Today's date as "yyyy-MM-dd" in the device's time zone. */
    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII whatever language the device uses, so stored stamps
        // compare equal.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
