/*
 * Paints the text through a moving gradient while shimmering is on. Shimmer drives progress and
 * shimmering, and each setter invalidates the view. onDraw rebuilds the gradient only after a size
 * change, a new reflection colour or a new text colour. When shimmering is off, the shader is
 * cleared so the text draws plainly.
 */
package com.rennelin.geographiq.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that a {@link Shimmer} sweeps a band of the reflection colour across, from left to
 * right as the progress goes from 0 to 1.
 */
public class ShimmerTextView extends TextView {

	private int reflectionColor = Color.WHITE;
	private float progress;
	private boolean shimmering;
	private LinearGradient gradient;
	private int gradientTextColor;
	private Matrix matrix = new Matrix();

	public ShimmerTextView(Context context) {
		super(context);
	}

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setReflectionColor(int color) {
		reflectionColor = color;
		gradient = null;
		invalidate();
	}

	// animated by Shimmer through ObjectAnimator
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	void setShimmering(boolean shimmering) {
		this.shimmering = shimmering;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		gradient = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		if (shimmering && width > 0) {
			int textColor = getCurrentTextColor();
			if (gradient == null || gradientTextColor != textColor) {
				gradientTextColor = textColor;
				// The gradient spans x from -width to 0, so the band starts just left of the text
				// with the reflection colour at its centre. CLAMP fills everything outside the
				// band with the text colour.
				gradient = new LinearGradient(-width, 0, 0, 0, new int[] { textColor, reflectionColor,
						textColor }, new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
			}
			// With width 200 and progress 0.5, the shift is 200. The band covers 0 to 200 with its
			// bright centre at x 100, and at progress 1 it has left the right edge.
			matrix.setTranslate(2 * width * progress, 0);
			gradient.setLocalMatrix(matrix);
			getPaint().setShader(gradient);
		} else {
			getPaint().setShader(null);
		}
		super.onDraw(canvas);
	}
}
