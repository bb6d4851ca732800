package com.rennelin.geographiq.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Utils {

	/**
	 * The file name without folders and extension: "maps/asia.png" gives "asia"; null or empty
	 * gives "".
	 */
	public static String getNameForPath(String path) {
		if (path == null || path.isEmpty()) {
			return "";
		}
		// lastIndexOf returns -1 when there is no slash, so +1 keeps the whole string.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// Only the last dot is cut: "a.b.png" gives "a.b".
		return dot == -1 ? name : name.substring(0, dot);
	}

	/**
	 * Decodes the resource halved as often as it stays at least the requested size. A requested
	 * size of 0 (a view not laid out yet) decodes it whole.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			int halfWidth = options.outWidth / 2;
			int halfHeight = options.outHeight / 2;
			// Each doubling must keep both halves at least the request. A 2000×1000 image asked at
			// 400×200 gives 4, decoded as 500×250.
			while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
				inSampleSize *= 2;
			}
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// The summary draws its overlays straight onto the decoded map.
		options.inMutable = true;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Detaches the backgrounds of a view tree from their views so the views can be collected.
	 */
	public static void unbindDrawables(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			// Clearing the callback drops the drawable's reference back to the view.
			background.setCallback(null);
			view.setBackgroundResource(0);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
		}
	}

	public static String getVersionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string, not null, comes back when the package is not found.
			return "";
		}
	}

	public static void setOnClickListenerForView(OnClickListener listener, View... views) {
		for (View view : views) {
			view.setOnClickListener(listener);
			// setOnClickListener makes a view clickable even with a null listener, so clearing it
			// needs this too.
			if (listener == null) {
				view.setClickable(false);
			}
		}
	}

	public static void setTextSizeForTextView(int px, TextView... views) {
		for (TextView view : views) {
			// Sizes are raw pixels, not sp, so they ignore the user's font scale.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}
	}

	public static void setBackgroundResourceForView(int resId, View... views) {
		for (View view : views) {
			view.setBackgroundResource(resId);
		}
	}

	public static void setVisibilityForView(int visibility, View... views) {
		for (View view : views) {
			view.setVisibility(visibility);
		}
	}

	public static void setTextColorForTextView(int color, TextView... views) {
		for (TextView view : views) {
			view.setTextColor(color);
		}
	}

	public static void clearColorForImageView(ImageView... views) {
		for (ImageView view : views) {
			view.clearColorFilter();
		}
	}
}
