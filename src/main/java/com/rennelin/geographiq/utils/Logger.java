package com.rennelin.geographiq.utils;

import android.util.Log;

/**
 * Enhanced to disable switches
 * 
 */
public class Logger {

	/**
	 * Every switch below is false, so each method here except logBigString writes nothing. Set a
	 * flag to true to turn that level on.
	 */
	public static final String TAG = "GeographiQ2";
	/*
	 * switches for logger
	 */
	private static final boolean wtfAllowed = false, iAllowed = false,
			vAllowed = false, wAllowed = false, dAllowed = false,
			eAllowed = false, printlnAllowed = false;
	
	 // Debug log
	public static void d(String msg) {
		if (dAllowed) {
			Log.d(TAG, msg);
		}
	}

	/**
	 *  Debug log with exception
	 * 
	 * @param msg
	 * @param e
	 */
	public static void d(String msg, Exception e) {
		if (dAllowed) {
			Log.d(TAG, msg, e);
		}
	}

	// Info Log
	public static void i(String msg) {
		if (iAllowed) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Info log with exception
	 */
	public static void i(String msg, Exception e) {
		if (iAllowed) {
			Log.i(TAG, msg, e);
		}
	}

	 // Verbose Log
	public static void v(String msg) {
		if (vAllowed) {
			Log.v(TAG, msg);
		}
	}

	/**
	 * Verbose log with exception
	 */
	public static void v(String msg, Exception e) {
		if (vAllowed) {
			Log.v(TAG, msg, e);
		}
	}

	// Warn Log
	public static void w(String msg) {
		if (wAllowed) {
			Log.w(TAG, msg);
		}
	}

	
	/**
	 * Warn log with exception
	 */
	public static void w(String msg, Exception e) {
		if (wAllowed) {
			Log.w(TAG, msg, e);
		}
	}

	// Error Log
	public static void e(String msg) {
		if (eAllowed) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * Error log with exception
	 */
	public static void e(String msg, Exception e) {
		if (eAllowed) {
			Log.e(TAG, msg, e);
		}
	}

	// "What a terrible failure" Log
	public static void wtf(String msg) {
		if (wtfAllowed) {
			Log.wtf(TAG, msg);
		}
	}

	/**
	 * "What a terrible failure" log with exception
	 */
	public static void wtf(String msg, Exception e) {
		if (wtfAllowed) {
			Log.wtf(TAG, msg, e);
		}
	}
	
	/**
	 * Writes at ERROR priority, not at a priority of its own.
	 */
	public static void println(String msg) {
		if (printlnAllowed) {
			android.util.Log.println(Log.ERROR, TAG, msg);
		}
	}
	
	/**
	 * Ignores the switches and always logs at verbose, split into 1000-character chunks to stay
	 * under logcat's per-entry limit. For example, 2500 characters log as 0-1000, 1000-2000 and
	 * 2000-2500. A null argument throws NullPointerException.
	 */
	public static void logBigString(String veryLongString) {
		int maxLogSize = 1000;
		for(int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
		    int start = i * maxLogSize;
		    int end = (i+1) * maxLogSize;
		    end = end > veryLongString.length() ? veryLongString.length() : end;
		    Log.v(Logger.TAG, veryLongString.substring(start, end));
		}
	}
}
