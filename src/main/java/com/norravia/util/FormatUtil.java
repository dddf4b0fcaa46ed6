/*
 * Turns an amount in cents into units, for example 1500 gives "15" and 1550 gives "15.50".
 */
package com.norravia.util;

public class FormatUtil {

    public static String formatMoney(double money) {
        return money % 100.0 == 0.0 ? String.format("%.0f", money / 100.0)
                : String.format("%.2f", money / 100.0);
    }

}
