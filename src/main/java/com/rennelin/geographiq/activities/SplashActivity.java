/*
 * Shows the launch screen. It wipes stored game data when the installed version code differs from
 * the one saved in GamePreference, sets up the shimmering title, and runs a two-stage tint
 * animation on the splash image that ends by opening SelectionActivity. The second animator is
 * created only inside the first one's end callback, so the screen stays up for about 2000 ms plus
 * 1000 ms. Facebook app-event activation is paired with resume and pause.
 */
package com.rennelin.geographiq.activities;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.others.Shimmer;
import com.rennelin.geographiq.others.ShimmerTextView;
import com.rennelin.geographiq.utils.GamePreference;
import com.facebook.AppEventsLogger;

public class SplashActivity extends Activity {

	private ShimmerTextView appName;
	private Shimmer shimmer;
	private GamePreference mPreference;
	private ImageView ivSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		mPreference = new GamePreference(this);

		appName = (ShimmerTextView) findViewById(R.id.splash_appName);

		// Clear stored game data whenever the installed version changes
		try {
			// If the package lookup or a preference call throws, the error is swallowed and the
			// version check is skipped for this launch.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			int verCode = pInfo.versionCode;
			// Any mismatch, whether an upgrade or a downgrade, clears the data; saving the new
			// code afterwards stops it from clearing again on the next launch.
			if (mPreference.getCurrentAppVersion() != verCode) {
				mPreference.clearGameData();
				mPreference.setCurrentAppVersion(verCode);
			}
		} catch (Exception e) {
		}

		try {
			// If the font asset cannot be loaded, the exception is ignored and the view keeps its
			// default typeface.
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Airplane.ttf");
			appName.setTypeface(font);
			appName.setIncludeFontPadding(false);
		} catch (Exception e) {
		}

		appName.setReflectionColor(getResources().getColor(R.color.app_color_selected_state));

		// Apply Shimmer
		shimmer = new Shimmer();

		shimmer.setRepeatCount(0);
		shimmer.setDuration(4000);
		shimmer.start(appName);

		ivSplash = (ImageView) findViewById(R.id.splash_imageView);

		// First stage: the ObjectAnimator calls the image's setColorFilter with colours that
		// ArgbEvaluator interpolates from game_bg to the selected-state colour over 2000 ms.
		ObjectAnimator anim = ObjectAnimator.ofObject(ivSplash, "colorFilter", new ArgbEvaluator(),
				getResources().getColor(R.color.game_bg), getResources().getColor(R.color.app_color_selected_state));
		anim.setDuration(2000);
		anim.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The second stage starts only once the first has ended, fading the tint from the
				// selected-state colour to white over 1000 ms.
				ObjectAnimator anim = ObjectAnimator.ofObject(ivSplash, "colorFilter", new ArgbEvaluator(),
						getResources().getColor(R.color.app_color_selected_state), Color.WHITE);
				anim.setDuration(1000);
				anim.addListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Navigation runs on both end and cancel of the second stage, so the
						// splash moves on whether that stage finishes or is cancelled.
						nextActivity();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						nextActivity();
					}
				});
				anim.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		anim.start();
	}

	private void nextActivity() {
		// Passes firsttime=true to SelectionActivity and finishes this activity, so Back does not
		// return to the splash.
		Intent mIntent = new Intent(SplashActivity.this, SelectionActivity.class);
		mIntent.putExtra("firsttime", true);
		startActivity(mIntent);
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Activation here and deactivation in onPause bracket each visible session for the
		// Facebook SDK's app event logging.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

}
