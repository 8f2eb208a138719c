package com.umeng.socialize.utils;

import android.util.Log;

/**
 * Stand-in for Umeng's share SDK: its log.
 */
public class SLog {
    private static final String TAG = "UMSocial";

    public static void I(String message) {
        Log.i(TAG, message);
    }

    public static void error(Throwable t) {
        Log.e(TAG, "", t);
    }
}
