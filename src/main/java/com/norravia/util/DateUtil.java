package com.norravia.util;

public class DateUtil {
    /**
     * "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd"; shorter text is returned as is, null as "".
     */
    public static String makeYMD(String time) {
        if (time == null) {
            return "";
        }
        return time.length() > 10 ? time.substring(0, 10) : time;
    }
}
