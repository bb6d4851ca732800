package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Small replacement for TouchImageView (the library is not served): an ImageView with pinch zoom
 * (1x to 4x about the fingers); resetZoom() returns to the unzoomed image.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private ScaleType normalScaleType;
	private ScaleGestureDetector detector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						float target = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
						if (target == 1f) {
							resetZoom();
							return true;
						}
						if (scale == 1f) {
							normalScaleType = getScaleType();
							matrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						float factor = target / scale;
						scale = target;
						matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	/**
	 * Every touch is passed only to the pinch detector and consumed. This stub therefore has no
	 * drag to pan and no double-tap zoom, unlike the library's TouchImageView, which supports
	 * both.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	public void resetZoom() {
		if (scale == 1f) {
			return;
		}
		scale = 1f;
		matrix.reset();
		setImageMatrix(matrix);
		setScaleType(normalScaleType);
	}
}
