/*
 * Collects pulse options in a fresh instance per with() call, then turns them into a started
 * AnimatorSet in playOn. Options left unset keep their defaults: no delay, 1000 ms, and the
 * animators' default interpolator. A listener is added only when one was given. Changing options
 * after playOn does not reach a set that has already started.
 */
package com.rennelin.geographiq.animations;

import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Plays a zoom pulse on a view: YoYo.with().delay(..).duration(..).playOn(view). The listener is
 * handed to the animator, so its end can chain the next pulse.
 */
public class YoYo {

	/**
	 * Peak of the pulse: each axis goes 1 to 1.1 and back to 1 within one duration.
	 */
	private static final float PULSE_SCALE = 1.1f;

	private long delay;
	private long duration = 1000;
	private Interpolator interpolator;
	private AnimatorListener listener;

	private YoYo() {
	}

	public static YoYo with() {
		return new YoYo();
	}

	public YoYo delay(long delay) {
		this.delay = delay;
		return this;
	}

	public YoYo duration(long duration) {
		this.duration = duration;
		return this;
	}

	public YoYo interpolate(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public YoYo withListener(AnimatorListener listener) {
		this.listener = listener;
		return this;
	}

	public void playOn(View target) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", 1f, PULSE_SCALE, 1f),
				ObjectAnimator.ofFloat(target, "scaleY", 1f, PULSE_SCALE, 1f));
		set.setStartDelay(delay);
		set.setDuration(duration);
		if (interpolator != null) {
			set.setInterpolator(interpolator);
		}
		if (listener != null) {
			set.addListener(listener);
		}
		set.start();
	}
}
