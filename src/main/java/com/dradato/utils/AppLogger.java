/*
 * Thin wrappers around android.util.Log that write only in debug mode. IS_DEBUG starts false, so
 * every call does nothing until setDebugModeOn(true), and any exception thrown while logging is
 * caught.
 */
package com.dradato.utils;

import android.util.Log;

public class AppLogger {
    private static boolean IS_DEBUG;

    public static void setDebugModeOn(boolean isDebug){
        IS_DEBUG = isDebug;
    }

    public static void d(String tag, String log) {
        if(IS_DEBUG) {
            try {
                Log.d(tag, log);
            } catch (Exception e) {
                // Empty
            }
        }
    }

    public static void i(String tag, String log) {
        if(IS_DEBUG) {
            try {
                Log.i(tag, log);
            } catch (Exception e) {
                // Empty
            }
        }
    }

    public static void w(String tag, String log) {
        if(IS_DEBUG) {
            try {
                Log.w(tag, log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String tag, String log) {
        if(IS_DEBUG) {
            try {
                Log.e(tag, log);
            } catch (Exception e) {
                // Empty
            }
        }
    }

    /**
     * Joins the message and the exception's message with a comma and a space: "Load failed" and
     * "timeout" give "Load failed, timeout", and a null exception message prints as "null".
     */
    public static void e(String TAG, String s, Exception e) {
        if(IS_DEBUG) {
            try {
                Log.e(TAG, s + ", " + e.getMessage());
            } catch (Exception e2) {
                // Empty
            }
        }
    }
}
