/*
 * Static pass-throughs to android.util.Log at verbose, debug and error levels; each message goes
 * through String.valueOf first.
 */
package com.pelratro.lab.utils;

import android.util.Log;

/**
 * 日志工具类,null消息按"null"输出
 */
public class Logger {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Exception e) {
        // The exception goes to Log so its stack trace is printed.
        Log.e(tag, String.valueOf(msg), e);
    }
}
