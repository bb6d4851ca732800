package com.rennelin.geographiq.others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page, the social pages, a video and a mail to the developers.
 */
public class SocialUtil {

	public static void rateApplication(Activity activity) {
		view(activity, "market://details?id=" + activity.getPackageName());
	}

	public static void openFacebookPage(Activity activity, String pageId) {
		view(activity, "https://www.facebook.com/" + pageId);
	}

	public static void openTwitterPage(Activity activity, String name) {
		view(activity, "https://twitter.com/" + name);
	}

	public static void startActivityVideo(Activity activity, String url) {
		view(activity, url);
	}

	public static void sendEmail(Activity activity, String to, String text, String subject) {
		// ACTION_SENDTO with a mailto URI offers only mail apps. EXTRA_EMAIL also fills the
		// recipient for apps that ignore the URI.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		start(activity, intent);
	}

	private static void view(Activity activity, String uri) {
		start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	// a device without a store, browser or mail app would otherwise crash the menu
	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
