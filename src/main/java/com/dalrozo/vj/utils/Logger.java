/*
 * Thin static wrappers over android.util.Log; String.valueOf turns a null message into the text
 * "null". info and log write at info level, d and debug at debug level, and error(Throwable) uses
 * the tag Logger with the stack trace attached.
 */
package com.dalrozo.vj.utils;

import android.util.Log;

/**
 * 日志工具：各级别写入 android.util.Log
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		Log.e("Logger", String.valueOf(e), e);
	}
}
