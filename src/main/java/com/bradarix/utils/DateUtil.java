/*
 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone; CamouflageTest
 * builds expected photo dates with it from file names such as 300000.
 */
package com.bradarix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getDateTime(long millis) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
