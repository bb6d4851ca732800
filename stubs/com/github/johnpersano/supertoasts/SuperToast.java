package com.github.johnpersano.supertoasts;

import android.content.Context;
import android.widget.Toast;

/**
 * Small replacement for SuperToast (the served 1.3.4 lacks Icon.Dark.SUCCESS), with only the members
 * GameData calls. show() hands the text on to a plain Toast; background, icon and animation are
 * accepted and not drawn.
 */
public class SuperToast {

	public static class Icon {
		public static class Dark {
			public static final int SUCCESS = android.R.drawable.checkbox_on_background;
		}
	}

	public enum IconPosition {
		LEFT
	}

	public enum Animations {
		FADE
	}

	private final Context context;
	private CharSequence text = "";
	private int duration;
	private int gravity;
	private int xOffset;
	private int yOffset;

	public SuperToast(Context context) {
		this.context = context;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	public void setBackground(int background) {
	}

	public void setIcon(int icon, IconPosition position) {
	}

	public void setAnimations(Animations animations) {
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void show() {
		// Durations collapse to Toast's two lengths; SuperToast shows for the exact milliseconds
		// set.
		Toast toast = Toast.makeText(context, text,
				duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (gravity != 0) {
			toast.setGravity(gravity, xOffset, yOffset);
		}
		toast.show();
	}
}
