package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's AppEventsLogger: it does nothing, since the real SDK sends traffic off
 * this machine.
 */
public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
