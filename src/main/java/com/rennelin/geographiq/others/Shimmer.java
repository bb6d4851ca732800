package com.rennelin.geographiq.others;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * Sweeps the light band of a {@link ShimmerTextView} across its text. The view draws the band
 * against its width at draw time, so starting before layout is fine.
 */
public class Shimmer {

	/**
	 * Extra sweeps after the first: 0 plays once, and ValueAnimator.INFINITE repeats until cancel.
	 */
	private int repeatCount;
	private long duration = 1000;
	private ObjectAnimator animator;

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void start(final ShimmerTextView view) {
		// Cancel must come before setShimmering(true), because the old animator's end listener
		// sets it back to false.
		cancel();
		view.setShimmering(true);
		animator = ObjectAnimator.ofFloat(view, "progress", 0f, 1f);
		animator.setRepeatCount(repeatCount);
		animator.setDuration(duration);
		// ObjectAnimator calls onAnimationEnd after a cancel too, so the band is removed either
		// way.
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setShimmering(false);
			}
		});
		animator.start();
	}

	public void cancel() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}
}
