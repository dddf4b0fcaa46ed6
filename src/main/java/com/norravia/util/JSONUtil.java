/*
 * Holds one shared Gson instance for the app's JSON conversion.
 */
package com.norravia.util;

import com.google.gson.Gson;

public class JSONUtil {
    public static Gson gson = new Gson();
}
