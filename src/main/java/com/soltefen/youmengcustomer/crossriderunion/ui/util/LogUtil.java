/*
 * Writes debug logs only in debug builds, where BuildConfig.DEBUG is true.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import android.util.Log;

import com.soltefen.youmengcustomer.crossriderunion.BuildConfig;

public class LogUtil {

    /**
     * 只在调试版本中输出
     */
    public static void debug(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
