/*
 * Forwards error and debug messages unchanged to Android's Log under the caller's tag.
 */
package com.melsatra.smartkheti.starter.util;

import android.util.Log;

public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
