/*
 * A LinearLayout that adds nothing. Its two constructors forward, so code and layout inflation can
 * create it.
 */
package com.rennelin.geographiq.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context) {
		super(context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
