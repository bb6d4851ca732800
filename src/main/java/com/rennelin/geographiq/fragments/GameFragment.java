/*
 * Runs one quiz round on a zoomable map. For each question it builds a layered image off the UI
 * thread (base map, a tinted question layer and an optional help layer), shows four shuffled
 * answer choices one after another, and then judges the tapped choice with colour, sound and a map
 * tint before loading the next question or the summary screen. Progress, score, answers and help
 * use are read from and written to the GameData singleton. The static IS_SERVING flag stays true
 * while choices are appearing or being hidden, and taps, help and the shake loop wait on it. A
 * city game first draws every city's unselected layer onto the base map before the first question
 * runs, and no game starts until the map view has been measured.
 */
package com.rennelin.geographiq.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.models.Question;
import com.rennelin.geographiq.others.GameSoundPool;
import com.rennelin.geographiq.others.Shimmer;
import com.rennelin.geographiq.others.ShimmerTextView;
import com.rennelin.geographiq.others.TextViewPlus;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.Logger;
import com.rennelin.geographiq.utils.RestClient;
import com.rennelin.geographiq.utils.ScreenManager;
import com.rennelin.geographiq.utils.Utils;
import com.ortiz.touch.TouchImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Fragment that runs the game screen and handles taps on the answer choices, the score view and
 * the help control.
 */
public class GameFragment extends Fragment implements View.OnClickListener {

	private ShimmerTextView bAnswer1;
	private ShimmerTextView bAnswer2;
	private ShimmerTextView bAnswer3;
	private ShimmerTextView bAnswer4;
	private TouchImageView ivMap;
	private TextViewPlus tvProgress;
	private TextViewPlus tvScore;
	private LinearLayout llHelp;
	private Animation answerAnimation;
	private LayerDrawable layerDrawable;
	private ScreenManager sm;

	/**
	 * Static so the static touch listener in buttonEffect can play them. They are reloaded on
	 * every onCreateView.
	 */
	private static Animation zoomInAnim;
	private static Animation zoomOutAnim;
	/**
	 * Time the correct choice keeps blinking before the next question is loaded or the summary is
	 * shown.
	 */
	private static final int ANSWER_ANIMATION_DELAY = 2000;// Milli Second
	/**
	 * Gap between two blink-and-shimmer hints while the player has not answered.
	 */
	private static final int INTIMATE_USER_INTERVAL = 10000;// Milli Second
	/**
	 * Gap between two shakes of the help control once the shake loop has started.
	 */
	private static final int ROTATION_DELAY = 10000;// Milli Second
	/**
	 * Mutable step for staggered choice animations. serveChoices and hideChoices reset it to 250
	 * ms, and serveChoices multiplies it by four (1000 ms) for the shimmer pass.
	 */
	private static int QUESTION_ANIMATION_DELAY = 250;// Millisecond
	/**
	 * Pairs each press with its release so the zoom-out and zoom-in animations play once per touch
	 * gesture.
	 */
	private static boolean IS_DOWN = false;
	/**
	 * True while choices are being served or hidden. Answer taps, the help option, the shake loop
	 * and the press effect all do nothing until it turns false. Being static, it is shared with
	 * the static touch listener.
	 */
	private static boolean IS_SERVING = true;
	/**
	 * Target size for decoding every map bitmap. onPreDraw overwrites both values with the
	 * measured view size; 500 applies only until then.
	 */
	private static int mapWidth = 500;
	private static int mapHeight = 500;

	/**
	 * The four answer views, created lazily and reshuffled for each question. The tag of each view
	 * holds the Question whose answer text it shows.
	 */
	private List<ShimmerTextView> bChoices = null;
	/**
	 * Reused list of the views the help option is about to fade out.
	 */
	private List<ShimmerTextView> hideChoices = null;
	private LinearLayout rootView;
	/**
	 * Blocks answer taps while an answer is being shown or the city map is still being drawn.
	 */
	private boolean clickable = true;
	private Runnable blinkRunnable;
	private Handler handler;
	private Handler rotationHandler;
	private Runnable rotationRunnable;;
	private Animation shake;
	private Animation shake2;
	private GamePreference pref;
	/**
	 * Timer running the current blink of the question layer; null when no blink is running.
	 */
	private CountDownTimer countDown;
	private View v_game_help;
	private ActivityCallback notifier;

	private Animation fadeIn1;
	private Animation fadeIn2;
	private Animation fadeIn3;
	private Animation fadeIn4;
	private Shimmer shimmer1;
	private Shimmer shimmer2;
	private Shimmer shimmer3;
	private Shimmer shimmer4;
	private Animation fadeOut1;
	private Animation fadeOut2;
	private TextViewPlus tvIncrement;
	/**
	 * Bottom layer shared by every question of the round. It is decoded once, or for city games
	 * set by DrawCityMap, and reused until onDestroyView clears it.
	 */
	private Bitmap baseMap;
	private Animation wrongAnswerAnimation;
	private Paint countryPaint;
	private Paint cityPaint;
	private Paint normalPaint;
	/**
	 * Background task that draws the city base map; cancelled in onDestroyView.
	 */
	private DrawCityMap thread;

	/**
	 * Fixed ARGB values: the first colours a wrongly chosen answer, the second marks the correct
	 * answer after a wrong pick.
	 */
	private static final int CHOICE_WRONG_COLOR = -2130706433;
	private static final int CHOICE_CORRECT_COLOR = -4238220;
	/**
	 * Margin around the map for flag games, in dp until onCreateView converts it to pixels.
	 */
	private int flagMargin = 30;

	/**
	 * The city base composite is copied in the lower-depth config; question and help overlays use
	 * full ARGB_8888.
	 */
	private Bitmap.Config MODE_LOW = Bitmap.Config.ARGB_4444;
	private Bitmap.Config MODE_HIGH = Bitmap.Config.ARGB_8888;

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Stored in the rootview field declared further down, which enableDisableView walks to
		// switch every control on or off.
		rootview = inflater.inflate(R.layout.fragment_game, container, false);
		sm = new ScreenManager(getActivity());

		getActivity().getActionBar().setDisplayUseLogoEnabled(false);
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pref = new GamePreference(getActivity().getApplicationContext());
		// The host activity must implement ActivityCallback; otherwise this cast throws
		// ClassCastException.
		notifier = (ActivityCallback) getActivity();

		// Help already used on the current question, restored from GameData. serveChoices
		// re-applies it once the choices have appeared.
		removeCachedHelp = GameData.getInstance(
				getActivity().getApplicationContext()).getHelpConsumed();

		normalPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The paints are built here because getPaintForState and getPaintForCity need the
		// fragment's resources.
		countryPaint = getPaintForState();
		cityPaint = getPaintForCity();
		handler = new Handler();
		rotationHandler = new Handler();

		// Self-rescheduling hint: each run starts a blink of the question layer, which ends in a
		// shimmer pass, and then posts itself again 10 s later. The chain stops once the fragment
		// is detached.
		blinkRunnable = new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				intimateUser();
				handler.postDelayed(blinkRunnable, INTIMATE_USER_INTERVAL);
			}
		};

		// Shakes the help control and its icon every 10 s. It returns without re-posting while
		// choices are being served, so after each answer only startRotating can restart the loop.
		rotationRunnable = new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null || IS_SERVING) {
					return;
				}
				Logger.i("SHAKE rotationRunnable Rotation");
				cancelRotation();
				llHelp.startAnimation(shake);
				v_game_help.startAnimation(shake2);
				rotationHandler.postDelayed(rotationRunnable, ROTATION_DELAY);
			}
		};

		// Must run before setListeners and before the flag margin code, both of which use the
		// views it looks up.
		populateViews(rootview);

		shake = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.shake_tilt);
		shake2 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.shake_tilt);

		fadeIn1 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fadein);
		fadeIn2 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fadein);
		fadeIn3 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fadein);
		fadeIn4 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fadein);
		fadeOut1 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fadeout);
		fadeOut2 = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fadeout);
		zoomInAnim = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.zoom_in);
		zoomOutAnim = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.zoom_out);
		wrongAnswerAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.shake);

		setListeners();

		// For flag games the map view gets an equal margin on all four sides.
		if (GameData.getInstance(getActivity().getApplicationContext())
				.getCurrentGame().isFlagGame()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ivMap.getLayoutParams());
			// Converts dp to pixels using the screen density; for example, 30 dp at density 2.0
			// gives 60 px.
			flagMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, flagMargin, getResources()
							.getDisplayMetrics());
			Logger.d("Pixel Margin set " + flagMargin);
			params.setMargins(flagMargin, flagMargin, flagMargin, flagMargin);
			ivMap.setLayoutParams(params);
		}

		// The map size is only known after layout. The listener removes itself, so the game starts
		// exactly once, with bitmaps decoded at the real view size. City games keep answer taps
		// blocked until the base map has been drawn.
		ViewTreeObserver vto = ivMap.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				ivMap.getViewTreeObserver()
						.removeOnPreDrawListener(this);
				mapHeight = ivMap.getHeight();
				mapWidth = ivMap.getWidth();
				if (GameData
						.getInstance(getActivity().getApplicationContext())
						.getCurrentGame().isCityGame()) {
					clickable = false;
					preRunCity();
				} else {
					runGame();
				}
				return true;
			}
		});

		// Shown at once while the first question is being built: a transparent image for flag
		// games, otherwise the game's base map resource.
		int resId;
		if (GameData.getInstance(getActivity().getApplicationContext())
				.getCurrentGame().isFlagGame()) {
			resId = R.drawable.map_transparent;
		} else {
			resId = getResourceId(
					getResources(),
					GameData.getInstance(
							getActivity().getApplicationContext())
							.getCurrentGame().getMap());
		}

		ivMap.setImageResource(resId);

		// Shows the game's header, upper-cased, in the action bar.
		notifier.updateActionBarHeader(GameData
				.getInstance(getActivity().getApplicationContext())
				.getCurrentGame().getHeader().toUpperCase());

		notifier.changeFont();

		return rootview;
	}

	/**
	 * Starts building the current question's map in the background and fills the choices on the UI
	 * thread at the same time. The map is swapped into the view when the background task finishes.
	 */
	private void runGame() {
		runOffThread(GameData.getInstance(
				getActivity().getApplicationContext()).getCurrentQuestion(),
				GameData.getInstance(getActivity().getApplicationContext())
						.getCurrentGame());

		setChoices(GameData
				.getInstance(getActivity().getApplicationContext())
				.getRandomChoices());

		updateProgressValues();
		updateScoreValues();
	}

	/**
	 * Cancels first so that only one blink chain is ever pending on the handler.
	 */
	private void startIntimations() {
		cancelIntimations();
		if (blinkRunnable != null) {
			handler.postDelayed(blinkRunnable, INTIMATE_USER_INTERVAL);

		}
	}

	/**
	 * Restores the question layer to full opacity, so a blink cut off halfway never leaves that
	 * layer hidden.
	 */
	private void cancelIntimations() {
		if (handler != null) {
			handler.removeCallbacks(blinkRunnable);
		}
		if (countDown != null) {
			countDown.cancel();
			if (layerDrawable != null) {
				layerDrawable.getDrawable(1).setAlpha(255);
			}
			countDown = null;
		}
	}

	/**
	 * Blinks layer 1 of the map (the question layer) and then runs a shimmer pass over the
	 * choices. Flag images have only one layer, so getDrawable(1) throws; the exception is caught
	 * and the hint is skipped.
	 */
	private void intimateUser() {
		if (layerDrawable == null) {
			return;
		}

		final Drawable drawable;
		try {
			drawable = layerDrawable.getDrawable(1);

			if (drawable == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// 1500 ms with a tick every 300 ms gives about five alpha toggles. onFinish always leaves
		// the layer opaque.
		countDown = new CountDownTimer(1500, 300) {
			boolean isShown = true;

			@Override
			public void onTick(long millisUntilFinished) {
				if (isShown) {
					drawable.setAlpha(0);
				} else {
					drawable.setAlpha(255);
				}
				// Flips between hidden and shown on each tick.
				isShown = !isShown ? true : false;
			}

			@Override
			public void onFinish() {
				drawable.setAlpha(255);
				// The shimmer pass leaves visibility and IS_SERVING unchanged.
				serveChoices(true);
			}
		};

		countDown.start();
	}

	private void setListeners() {
		bAnswer1.setOnClickListener(this);
		bAnswer2.setOnClickListener(this);
		bAnswer3.setOnClickListener(this);
		bAnswer4.setOnClickListener(this);
		tvScore.setOnClickListener(this);
		v_game_help.setOnClickListener(this);
	}

	/**
	 * Returns an index from 0 to length minus 1. An empty array makes nextInt throw
	 * IllegalArgumentException.
	 */
	public static int getRandom(int[] array) {
		return new Random().nextInt(array.length);
	}

	private void populateViews(View view) {
		ivMap = (TouchImageView) view.findViewById(R.id.miv_game_base);

		bAnswer1 = (ShimmerTextView) view.findViewById(R.id.b_game_answer1);
		bAnswer2 = (ShimmerTextView) view.findViewById(R.id.b_game_answer2);
		bAnswer3 = (ShimmerTextView) view.findViewById(R.id.b_game_answer3);
		bAnswer4 = (ShimmerTextView) view.findViewById(R.id.b_game_answer4);

		tvProgress = (TextViewPlus) view.findViewById(R.id.tv_game_progress);
		tvScore = (TextViewPlus) view.findViewById(R.id.tv_game_score);
		tvIncrement = (TextViewPlus) view.findViewById(R.id.tv_game_increment);
		llHelp = (LinearLayout) view.findViewById(R.id.ll_game_help);
		v_game_help = view.findViewById(R.id.v_game_help);

		// Turns the help icon 45 degrees. The shake animation is applied on top of this.
		v_game_help.setRotation(45);

		answerAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.blink);
		// Separate from rootview: this inner layout is the one whose drawables are unbound in
		// onDestroyView.
		rootView = (LinearLayout) view
				.findViewById(R.id.ll_game_root_fragment);
	}

	@Override
	public void onClick(View v) {
		// Answer taps count only when clickable and not serving. Pending help fade-outs are
		// cancelled and the whole screen is disabled first, so a second tap cannot answer the same
		// question again.
		switch (v.getId()) {
		case 90909090:
			Toast.makeText(getActivity(), "Score clicked", Toast.LENGTH_SHORT)
					.show();
			break;

		case R.id.iv_action_bar_menu:
			notifier.toggleMenu();
			break;

		case R.id.b_game_answer1:
		case R.id.b_game_answer2:
		case R.id.b_game_answer3:
		case R.id.b_game_answer4:
			if (clickable && !IS_SERVING) {
				cancelAllHandelerForHide();
				enableDisableView(rootview, false);
				gotoNextQuestion(v);
			}
			break;
		case R.id.v_game_help:
			// Help taps are ignored until the choices exist and have finished appearing.
			if (!IS_SERVING && bChoices != null) {
				initiateHelpOption();
			}
			break;
		}
	}

	/**
	 * Sets IS_SERVING and stops the blink and shake loops before the answer is judged.
	 * showCorrectAnswer reads the current question before answerCurrentQuestion receives the
	 * chosen Question taken from the view's tag. If the game is already over, the screen is
	 * re-enabled and the summary opens instead.
	 */
	private synchronized void gotoNextQuestion(View v) {
		Logger.i("getHelpConsumed NextQuestion");
		IS_SERVING = true;
		cancelIntimations();
		cancelRotation();

		clickable = false;

		if (!GameData.getInstance(getActivity().getApplicationContext())
				.isGameOver()) {
			showCorrectAnswer(
					GameData.getInstance(getActivity().getApplicationContext())
							.getCurrentQuestion(), (TextView) v);
			GameData.getInstance(getActivity().getApplicationContext())
					.answerCurrentQuestion(
							(Question) v.getTag());

		} else {
			enableDisableView(rootview, true);
			showSummaryScreen();
		}
	}

	private void showSummaryScreen() {
		sm.replaceFragment(ScreenManager.Screen.SUMMARY, getArguments());
	}

	@SuppressLint("DefaultLocale")
	private void setChoices(List<Question> choices) {

		// Built once. buttonEffect is also attached here, the first time choices exist.
		if (bChoices == null) {
			bChoices = new ArrayList<ShimmerTextView>();
			bChoices.add(bAnswer1);
			bChoices.add(bAnswer2);
			bChoices.add(bAnswer3);
			bChoices.add(bAnswer4);
			buttonEffect(getActivity().getApplicationContext(), v_game_help,
					llHelp, bChoices);
		}

		// Shuffling both the view list and the choices changes which slot holds the answer on
		// every question. The loop below addresses views by index, so at most four choices fit.
		Collections.shuffle(bChoices);
		Collections.shuffle(choices);

		if (isAdded()) {
			for (int i = 0; i < choices.size(); i++) {
				bChoices.get(i).setTextColor(
						getResources().getColor(
								R.color.app_color_selected_state));
				bChoices.get(i).clearAnimation();
				bChoices.get(i).invalidate();
				// Each choice starts hidden; serveChoices fades the choices in.
				bChoices.get(i).setVisibility(View.INVISIBLE);
				bChoices.get(i).setText(choices.get(i).getAnswer().toUpperCase());
				bChoices.get(i).setTag(choices.get(i));
			}

			if (isAdded()) {
				updateProgressValues();
				updateScoreValues();
				// The fade-ins are only posted here. IS_SERVING is set straight afterwards, and
				// the last posted step clears it when the fourth choice is visible.
				serveChoices(false);
				IS_SERVING = true;

				// Non-premium players get the shake loop on the help control, starting 5 s after
				// the choices are served.
				if (!pref.isPremiumUser()) {
					startRotating(5000);
				}
			}
		}
	}

	/**
	 * Staggers one step per view at a fixed delay. Without isAnimate, at 250 ms: view 0 fades in
	 * at 250, becomes visible at 500 while view 1 fades in, and so on; at 1250 view 3 is visible,
	 * IS_SERVING clears and hints start. With isAnimate the step is 1000 ms: each view shimmers in
	 * turn and all shimmers are cancelled at 5000.
	 */
	private void serveChoices(final boolean isAnimate) {

		QUESTION_ANIMATION_DELAY = 250;
		Handler handler1, handler2, handler3, handler4, handler5;

		if (isAnimate) {
			QUESTION_ANIMATION_DELAY *= 4;
		}

		shimmer1 = new Shimmer();
		shimmer1.setRepeatCount(0);

		shimmer2 = new Shimmer();
		shimmer2.setRepeatCount(0);

		shimmer3 = new Shimmer();
		shimmer3.setRepeatCount(0);

		shimmer4 = new Shimmer();
		shimmer4.setRepeatCount(0);

		shimmer1.setDuration(QUESTION_ANIMATION_DELAY);
		shimmer2.setDuration(QUESTION_ANIMATION_DELAY);
		shimmer3.setDuration(QUESTION_ANIMATION_DELAY);
		shimmer4.setDuration(QUESTION_ANIMATION_DELAY);

		handler1 = new Handler();
		handler1.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) {
					return;
				}

				if (isAnimate) {
					shimmer1.start(bChoices.get(0));
				} else {
					bChoices.get(0).startAnimation(fadeIn1);

				}
			}
		}, QUESTION_ANIMATION_DELAY);

		handler2 = new Handler();
		handler2.postDelayed(new Runnable() {

			public void run() {
				if (getActivity() == null) {
					return;
				}

				if (isAnimate) {
					shimmer2.start(bChoices.get(1));
				} else {
					bChoices.get(0).setVisibility(View.VISIBLE);
					bChoices.get(1).startAnimation(fadeIn2);
				}
			}
		}, QUESTION_ANIMATION_DELAY * 2);

		handler3 = new Handler();
		handler3.postDelayed(new Runnable() {

			public void run() {
				if (getActivity() == null) {
					return;
				}

				if (isAnimate) {
					shimmer3.start(bChoices.get(2));
				} else {
					bChoices.get(1).setVisibility(View.VISIBLE);
					bChoices.get(2).startAnimation(fadeIn3);
				}
			}
		}, QUESTION_ANIMATION_DELAY * 3);

		handler4 = new Handler();
		handler4.postDelayed(new Runnable() {

			public void run() {
				if (getActivity() == null) {
					return;
				}

				if (isAnimate) {
					shimmer4.start(bChoices.get(3));
				} else {
					bChoices.get(2).setVisibility(View.VISIBLE);
					bChoices.get(3).startAnimation(fadeIn4);
				}
			}
		}, QUESTION_ANIMATION_DELAY * 4);

		handler5 = new Handler();
		handler5.postDelayed(new Runnable() {

			public void run() {
				if (getActivity() == null) {
					return;
				}

				if (isAnimate) {
					shimmer1.cancel();
					shimmer2.cancel();
					shimmer3.cancel();
					shimmer4.cancel();
				} else {
					bChoices.get(3).setVisibility(View.VISIBLE);
					IS_SERVING = false;
					startIntimations();
					// Re-hides choices for help already used on this question, one more than the
					// stored count. For example, a stored 1 hides two wrong choices.
					if (removeCachedHelp != 0) {
						processHelp(removeCachedHelp + 1);
						removeCachedHelp = 0;
					}
				}
			}
		}, QUESTION_ANIMATION_DELAY * 5);

	}

	private int removeCachedHelp = 0;

	/**
	 * Cancels first, so repeated calls leave only one shake chain pending.
	 */
	private void startRotating(int delay) {
		Logger.i("SHAKE start Rotation");
		cancelRotation();
		rotationHandler.postDelayed(rotationRunnable, delay);
	}

	/**
	 * Stops a shake already running and drops the next scheduled one.
	 */
	public void cancelRotation() {
		Logger.i("SHAKE cancel Rotation");
		if (v_game_help != null) {
			v_game_help.clearAnimation();
		}

		if (llHelp != null) {
			llHelp.clearAnimation();
		}

		if (rotationHandler != null) {
			rotationHandler.removeCallbacks(rotationRunnable);
		}
	}

	View rootview = null;

	/**
	 * Fades out the given views one at a time, one 250 ms step apart, and marks each invisible one
	 * step after its fade starts. The last step clears IS_SERVING, re-enables the screen and
	 * writes a help count to GameData: 2 after three views, 1 after two, 2 after one. For example,
	 * with two views: view 0 fades at 250, view 0 is hidden and view 1 fades at 500, and
	 * everything finishes at 750. An empty list only re-enables the help control.
	 */
	private void hideChoices(final List<ShimmerTextView> hide) {

		QUESTION_ANIMATION_DELAY = 250;

		IS_SERVING = true;

		if (hide.size() == 3) {
			handlerHelp1.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}

					if (hide.size() >= 1) {
						hide.get(0).startAnimation(fadeOut1);
					}
				}
			}, QUESTION_ANIMATION_DELAY * 1);

			handlerHelp2.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 1) {
						hide.get(0).setVisibility(View.INVISIBLE);
					}

					if (hide.size() >= 2) {
						hide.get(1).startAnimation(fadeOut2);
					}
				}
			}, QUESTION_ANIMATION_DELAY * 2);

			handlerHelp3.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 2) {
						hide.get(1).setVisibility(View.INVISIBLE);
					}

					if (hide.size() >= 3) {
						hide.get(2).startAnimation(fadeOut2);
					}
				}
			}, QUESTION_ANIMATION_DELAY * 3);

			handlerHelp4.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 3) {
						hide.get(2).setVisibility(View.INVISIBLE);
					}

					IS_SERVING = false;
					enableDisableView(rootview, true);

					GameData.getInstance(
							getActivity().getApplicationContext())
							.setHelpConsumed(2);

				}
			}, QUESTION_ANIMATION_DELAY * 4);

		} else if (hide.size() == 2) {
			handlerHelp1.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 1) {
						hide.get(0).startAnimation(fadeOut1);
					}
				}
			}, QUESTION_ANIMATION_DELAY * 1);

			handlerHelp2.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 1) {
						hide.get(0).setVisibility(View.INVISIBLE);
					}

					if (hide.size() >= 2) {
						hide.get(1).startAnimation(fadeOut2);
					}
				}
			}, QUESTION_ANIMATION_DELAY * 2);

			handlerHelp3.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 2) {
						hide.get(1).setVisibility(View.INVISIBLE);
					}

					IS_SERVING = false;
					enableDisableView(rootview, true);
					GameData.getInstance(
							getActivity().getApplicationContext())
							.setHelpConsumed(1);
				}
			}, QUESTION_ANIMATION_DELAY * 3);
		} else if (hide.size() == 1) {
			handlerHelp1.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 1) {
						hide.get(0).startAnimation(fadeOut1);
					}
				}
			}, QUESTION_ANIMATION_DELAY * 1);

			handlerHelp2.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					if (hide.size() >= 1) {
						hide.get(0).setVisibility(View.INVISIBLE);
					}

					IS_SERVING = false;
					enableDisableView(rootview, true);
					GameData.getInstance(
							getActivity().getApplicationContext())
							.setHelpConsumed(2);
				}
			}, QUESTION_ANIMATION_DELAY * 2);
		} else {
			v_game_help.setEnabled(true);
		}
	}

	/**
	 * One handler per step, so cancelAllHandelerForHide can drop every pending hide step with
	 * removeCallbacksAndMessages(null).
	 */
	Handler handlerHelp1 = new Handler();
	Handler handlerHelp2 = new Handler();
	Handler handlerHelp3 = new Handler();
	Handler handlerHelp4 = new Handler();

	/**
	 * Runs before an answer is judged, so an unfinished fade-out cannot re-enable the screen or
	 * change the help count afterwards.
	 */
	private void cancelAllHandelerForHide() {
		handlerHelp1.removeCallbacksAndMessages(null);
		handlerHelp2.removeCallbacksAndMessages(null);
		handlerHelp3.removeCallbacksAndMessages(null);
		handlerHelp4.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs on a background thread from runOffThread and leaves its result in layerDrawable. City
	 * games use the selected city and state layers, and flag games show the question layer alone.
	 * Other games take the most detailed overload whose strings are non-null, from magnifier plus
	 * help down to the base map only.
	 */
	private void setQuestion(Question question, Game game) {

		if (game.isCityGame()) {
			if (game.getMap() != null && question.getLayer() != null
					&& question.getSelected() != null) {
				setMapForCity(game.getQuestions(), question.getSelected(),
						question.getLayer(), game.getMap());
			}
		} else if (game.isFlagGame()) {
			setMap(question.getLayer());
		} else {
			if (game.getMap() != null && question.getLayer() != null
					&& question.getHelp() != null && game.getMagnifier() != null) {
				setMap(game.getMap(), question.getLayer(), question.getHelp(),
						game.getMagnifier());
			} else if (game.getMap() != null && question.getLayer() != null
					&& question.getHelp() != null) {
				setMap(game.getMap(), question.getLayer(), question.getHelp());
			} else if (game.getMap() != null && question.getLayer() != null) {
				setMap(game.getMap(), question.getLayer());
			} else if (game.getMap() != null) {
				setMap(game.getMap());
			}

		}
	}

	/**
	 * Shows position and total, for example "3 | 10".
	 */
	private void updateProgressValues() {
		tvProgress.setText(GameData.getInstance(
				getActivity().getApplicationContext())
				.getCurrentQuestionPosition()
				+ " | "
				+ GameData.getInstance(getActivity().getApplicationContext())
						.getCurrentGame().getQuestions().size());
	}

	private void updateScoreValues() {
		tvScore.setText(String.valueOf(GameData.getInstance(
				getActivity().getApplicationContext())
				.getCorrectAnswersCount()));
	}

	/**
	 * Grows the increment label to five times its size and fades it to half opacity over 2 s. It
	 * then resets it to scale 0 and full opacity, keeping it hidden until the next correct answer,
	 * and refreshes the progress text.
	 */
	private void animateScrore() {
		ObjectAnimator scaleUpXAnimator = ObjectAnimator.ofFloat(tvIncrement,
				"scaleX", 5);
		ObjectAnimator scaleUpYAnimator = ObjectAnimator.ofFloat(tvIncrement,
				"scaleY", 5);
		ObjectAnimator alphaStartAnimator = ObjectAnimator.ofFloat(tvIncrement,
				"alpha", 0.5f);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(2000L);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (getActivity() == null) {
					return;
				}

				tvIncrement.setScaleX(0f);
				tvIncrement.setScaleY(0f);
				tvIncrement.setAlpha(1f);

				updateProgressValues();

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (getActivity() == null) {
					return;
				}

				tvIncrement.setScaleX(0f);
				tvIncrement.setScaleY(0f);
				tvIncrement.setAlpha(1f);
			}
		});

		animatorSet.playTogether(scaleUpXAnimator, scaleUpYAnimator,
				alphaStartAnimator);

		animatorSet.start();
	}

	/**
	 * Single-layer image used by flag games. If the name resolves to no drawable (id 0), the
	 * previous layerDrawable is kept. The old drawable's callback is cleared before it is
	 * replaced, so it no longer refers to the view.
	 */
	public void setMap(String base) {

		if (isAdded()) {
			try {

				Resources res = getResources();
				int baseId = getResourceId(res, base);

				if (baseId != 0) {
					Drawable[] image = { new BitmapDrawable(res,
							getBitmap(res, baseId)) };
					if (layerDrawable != null) {
						layerDrawable.setCallback(null);
						layerDrawable = null;
					}
					layerDrawable = new LayerDrawable(image);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves a path-like name into a drawable id in this package. getIdentifier returns 0 when
	 * no such drawable exists, and callers test for that 0.
	 */
	private int getResourceId(Resources res, String name) {
		return res.getIdentifier(Utils.getNameForPath(name), "drawable",
				getActivity().getPackageName());
	}

	/**
	 * Two layers: the cached base map under a transparent bitmap carrying the tinted question
	 * layer. The base map is decoded only for the first question.
	 */
	public void setMap(String base, String layer) {
		Logger.i("setMap 2");
		if (isAdded()) {
			try {

				Resources res = getResources();

				int baseId = getResourceId(res, base);
				int layerId = getResourceId(res, layer);

				if (baseMap == null) {
					setbaseMap(getBitmap(res, baseId));
				}

				Bitmap otherLayers = getQuestionLayer(layerId);

				Drawable[] image = { new BitmapDrawable(res, baseMap),
						new BitmapDrawable(res, otherLayers) };

				if (layerDrawable != null) {
					layerDrawable.setCallback(null);
					layerDrawable = null;
				}

				layerDrawable = new LayerDrawable(image);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Three layers: base map, tinted question layer and help layer. It passes 0 for the magnifier,
	 * so only the help overlay is drawn.
	 */
	public void setMap(String base, String layer, String help) {
		Logger.i("setMap 3");
		if (isAdded()) {
			try {

				Resources res = getResources();

				int baseId = getResourceId(res, base);
				int layerId = getResourceId(res, layer);
				int helpId = getResourceId(res, help);

				if (baseMap == null) {
					setbaseMap(getBitmap(res, baseId));
				}

				Bitmap otherLayers = getQuestionLayer(layerId);
				Bitmap helpLayers = getHelpLayer(0, helpId);

				Drawable[] image = { new BitmapDrawable(res, baseMap),
						new BitmapDrawable(res, otherLayers),
						new BitmapDrawable(res, helpLayers) };

				if (layerDrawable != null) {
					layerDrawable.setCallback(null);
					layerDrawable = null;
				}

				layerDrawable = new LayerDrawable(image);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the same three layers as the overload above, logged under a city label.
	 */
	public void setMapForCity(String base, String layer, String help) {
		Logger.i("setMap 3 city");
		if (isAdded()) {
			try {

				Resources res = getResources();

				int baseId = getResourceId(res, base);
				int layerId = getResourceId(res, layer);
				int helpId = getResourceId(res, help);

				if (baseMap == null) {
					setbaseMap(getBitmap(res, baseId));
				}

				Bitmap otherLayers = getQuestionLayer(layerId);
				Bitmap helpLayers = getHelpLayer(0, helpId);

				Drawable[] image = { new BitmapDrawable(res, baseMap),
						new BitmapDrawable(res, otherLayers),
						new BitmapDrawable(res, helpLayers) };

				if (layerDrawable != null) {
					layerDrawable.setCallback(null);
					layerDrawable = null;
				}

				layerDrawable = new LayerDrawable(image);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Base layer: the composite left by DrawCityMap, or, if none is set yet, the base with every
	 * question's unselected layer drawn on. On top is one bitmap holding the tinted state and the
	 * selected city.
	 */
	public void setMapForCity(List<Question> questions, String city,
			String layer, String base) {
		Logger.i("setMap 4 list");
		if (isAdded()) {
			try {
				Resources res = getResources();
				int cityId = getResourceId(res, city);
				int layerId = getResourceId(res, layer);

				if (baseMap == null) {
					setbaseMap(getCitiesBase(questions, base));
				}

				Bitmap otherLayers = getQuestionLayerForCityAndState(cityId,
						layerId);
				Drawable[] image = { new BitmapDrawable(res, baseMap),
						new BitmapDrawable(res, otherLayers) };
				if (layerDrawable != null) {
					layerDrawable.setCallback(null);
					layerDrawable = null;
				}
				layerDrawable = new LayerDrawable(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The state layer is drawn first with the state tint and the city marker on top with the city
	 * tint. Either one is skipped when its id is 0.
	 */
	private Bitmap getQuestionLayerForCityAndState(int cityId, int layerId) {
		Logger.i("setMap 2 city and state");
		Resources res = getResources();
		Bitmap transMap = getBitmap(res, R.drawable.map_transparent);

		transMap = transMap.copy(MODE_HIGH, true);
		Canvas canvas = new Canvas(transMap);

		if (layerId != 0) {
			Bitmap overlay = getBitmap(res, layerId);
			canvas.drawBitmap(overlay, 0, 0, countryPaint);
		}

		if (cityId != 0) {
			Bitmap overlay = getBitmap(res, cityId);
			canvas.drawBitmap(overlay, 0, 0, cityPaint);
		}

		return transMap;
	}

	/**
	 * Draws each question's unselected layer, untinted, over the base map. Unresolved names (id 0)
	 * are skipped.
	 */
	private Bitmap getCitiesBase(List<Question> questions, String base) {
		Logger.i("setMap 2 cities base");
		Logger.e("getCitiesBase");
		Resources res = getResources();

		int baseId = getResourceId(res, base);
		Bitmap baseMap = getBitmap(res, baseId);

		// Canvas can only draw into a mutable bitmap, so a mutable copy is made first.
		baseMap = baseMap.copy(MODE_LOW, true);
		Canvas canvas = new Canvas(baseMap);

		for (int i = 0; i < questions.size(); i++) {
			String layer = questions.get(i).getUnselected();
			int layerId = getResourceId(res, layer);
			if (layerId != 0) {
				Bitmap overlay = getBitmap(res, layerId);
				canvas.drawBitmap(overlay, 0, 0, normalPaint);
			}
		}

		return baseMap;
	}

	/**
	 * Like the three-layer overload, but the help layer also draws the magnifier image beneath the
	 * help overlay.
	 */
	public void setMap(String base, String layer, String help, String magnifier) {
		Logger.i("setMap 4");
		if (isAdded()) {
			Logger.i("getHelpLayer magnifier " + magnifier + " help " + help);
			Resources res = getResources();

			int baseId = getResourceId(res, base);
			int layerId = getResourceId(res, layer);
			int helpId = getResourceId(res, help);
			int magId = getResourceId(res, magnifier);

			if (baseMap == null) {
				setbaseMap(getBitmap(res, baseId));
			}

			Bitmap otherLayers = getQuestionLayer(layerId);
			Bitmap helpLayers = getHelpLayer(magId, helpId);

			Drawable[] image = { new BitmapDrawable(res, baseMap),
					new BitmapDrawable(res, otherLayers),
					new BitmapDrawable(res, helpLayers) };

			layerDrawable = new LayerDrawable(image);
		}
	}

	/**
	 * SRC_IN replaces the colour of every pixel the overlay covers with the selected-state colour
	 * and keeps the overlay's shape and alpha.
	 */
	private Paint getPaintForState() {
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(getResources()
				.getColor(R.color.app_color_selected_state),
				PorterDuff.Mode.SRC_IN));
		return paint;
	}

	/**
	 * MULTIPLY tints the marker with the marker colour and keeps its shading.
	 */
	private Paint getPaintForCity() {
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(getResources()
				.getColor(R.color.app_color_selected_marker),
				PorterDuff.Mode.MULTIPLY));
		return paint;
	}

	/**
	 * Decodes the resource downsampled to the measured map size, so overlays and base line up when
	 * drawn at 0,0.
	 */
	private static Bitmap getBitmap(Resources res, int resId) {
		return Utils.decodeSampledBitmapFromResource(res, resId, mapWidth,
				mapHeight);
	}

	/**
	 * Finds the view whose tag equals the current question; this relies on one of the four tags
	 * matching. A correct pick gets a sound, the answer colour, a green map tint and the score
	 * animation. A wrong pick shakes in the wrong colour while the right view is marked and the
	 * map turns red. After the blink delay the next question is built, or the summary is shown
	 * when no questions remain.
	 */
	private void showCorrectAnswer(Question answer, TextView clickedView) {
		int temp = -1;
		Question q;

		for (int i = 0; bChoices != null && i < bChoices.size(); i++) {
			q = (Question) bChoices.get(i).getTag();
			if (q.equals(answer)) {
				temp = i;
			}
		}

		final int correntAnswerIndex = temp;

		if (bChoices.get(correntAnswerIndex).equals(clickedView)) {
			GameSoundPool.playSound(getActivity(), R.raw.correct);
			bChoices.get(correntAnswerIndex).setTextColor(
					getResources().getColor(R.color.game_answer));
			intimateMapAnswer(true);
			animateScrore();
		} else {
			GameSoundPool.playSound(getActivity(), R.raw.wrong);
			clickedView.setTextColor(CHOICE_WRONG_COLOR);
			clickedView.startAnimation(wrongAnswerAnimation);
			bChoices.get(correntAnswerIndex).setTextColor(CHOICE_CORRECT_COLOR);
			intimateMapAnswer(false);
		}

		bChoices.get(correntAnswerIndex).startAnimation(answerAnimation);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}

				// Runs 2 s later on the UI thread. It re-enables taps that gotoNextQuestion and
				// onClick disabled.
				clickable = true;
				bChoices.get(correntAnswerIndex).clearAnimation();
				enableDisableView(rootview, true);

				if (GameData
						.getInstance(getActivity().getApplicationContext())
						.getRemainingQuestionCount() > 0) {
					GameData.getInstance(
							getActivity().getApplicationContext())
							.getCurrentQuestion();

					runOffThread(
							GameData.getInstance(
									getActivity().getApplicationContext())
									.getCurrentQuestion(),
							GameData.getInstance(
									getActivity().getApplicationContext())
									.getCurrentGame());

					setChoices(GameData.getInstance(
							getActivity().getApplicationContext())
							.getRandomChoices());
				} else {
					showSummaryScreen();
				}
			}
		}, ANSWER_ANIMATION_DELAY);
	}

	/**
	 * Disables the screen first; every early return re-enables it. The checks run in order:
	 * choices still serving or missing, game over, help already used on this question, then the
	 * first-use info dialog. Only when all pass is a help use spent and two wrong choices hidden.
	 * hideChoices re-enables the screen once they are gone.
	 */
	public synchronized void initiateHelpOption() {
		enableDisableView(rootview, false);
		if (IS_SERVING || bChoices.size() == 0) {
			enableDisableView(rootview, true);
			return;
		}

		if (GameData.getInstance(getActivity().getApplicationContext())
				.isGameOver()) {
			enableDisableView(rootview, true);
			return;
		}

		if (GameData.getInstance(getActivity().getApplicationContext())
				.getHelpConsumed() == 2) {
			enableDisableView(rootview, true);
			GameSoundPool.playSound(getActivity(), R.raw.helperror);
			return;
		}

		// The first use only shows the information dialog. No help is spent, and a second tap is
		// needed.
		if (!pref.is5050InfoShown()) {
			sm.showDialogFragment(
					ScreenManager.Screen.INFORMATION_DIALOG,
					InformationDialogFragment.getArgumentsForAction(5));
			enableDisableView(rootview, true);
			return;
		}

		Logger.i("initiateHelpOption");
		// With no help left, premium and other players get different dialogs.
		if (!pref.isHelpAvailable()) {
			GameSoundPool.playSound(getActivity(), R.raw.helperror);
			if (pref.isPremiumUser()) {
				sm.showDialogFragment(
						ScreenManager.Screen.INFORMATION_DIALOG,
						InformationDialogFragment.getArgumentsForAction(3));
			} else {
				sm.showDialogFragment(
						ScreenManager.Screen.INFORMATION_DIALOG,
						InformationDialogFragment.getArgumentsForAction(2));
			}
			enableDisableView(rootview, true);
		} else {
			// Spends one help locally, records it for the server and tells the REST client. It
			// then refreshes the action bar count before hiding choices.
			GameSoundPool.playSound(getActivity(), R.raw.help);
			pref.consumeLocalHelp();
			pref.updateConsumedHelpForServer(1);
			RestClient.getInstance(getActivity().getApplicationContext())
					.onConsumeHelp();
			notifier.updateActionBarHelpValue(String.valueOf(pref
					.getRemainingHelp()));
			processHelp(2);
		}
	}

	/**
	 * Collects up to limit visible choices that are not the correct answer, in the current
	 * shuffled order. Choices hidden earlier are skipped and not counted. For example, limit 2
	 * with all four visible takes the first two wrong choices in list order.
	 */
	private synchronized void processHelp(int limit) {
		int count = 0;

		if (hideChoices == null) {
			hideChoices = new ArrayList<ShimmerTextView>();
		} else {
			hideChoices.clear();
		}

		Question q;

		for (int i = 0; i < bChoices.size(); i++) {
			q = (Question) bChoices.get(i).getTag();
			if (!q.equals(GameData.getInstance(
					getActivity().getApplicationContext()).getCurrentQuestion())
					&& count < limit
					&& bChoices.get(i).getVisibility() == View.VISIBLE) {
				hideChoices.add(bChoices.get(i));
				count++;
			}
		}

		hideChoices(hideChoices);
		Logger.i("getHelpConsumed 2"
				+ GameData.getInstance(getActivity().getApplicationContext())
						.getHelpConsumed());
		Logger.i("getHelpConsumed 3"
				+ GameData.getInstance(getActivity().getApplicationContext())
						.getHelpConsumed());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Logger.i("GameFragment onCreate");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i("GameFragment onPause");
	}

	/**
	 * Stops both timer loops, drops the bitmap and drawable references and cancels the city
	 * drawing task. It then unbinds the layout's drawables and asks for a garbage collection.
	 */
	@Override
	public void onDestroyView() {
		cancelIntimations();
		cancelRotation();
		baseMap = null;
		ivMap.setImageDrawable(null);
		if (layerDrawable != null) {
			layerDrawable.setCallback(null);
			layerDrawable = null;
		}
		try {
			if (thread != null) {
				thread.cancel(true);
			}
		} catch (Exception e) {

		}
		super.onDestroyView();
		Utils.unbindDrawables(rootView);

		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			Logger.i("purchaseData " + purchaseData);
			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					Logger.i("You have bought the " + sku
							+ ". Excellent choice, adventurer!");
				} catch (Exception e) {
					Logger.e("Failed to parse purchase data.", e);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a transparent bitmap at map size with the question layer drawn in the selected-state
	 * colour. A layer id of 0 gives a blank, transparent layer.
	 */
	private Bitmap getQuestionLayer(int layer) {
		Resources res = getResources();
		Bitmap transMap = getBitmap(res, R.drawable.map_transparent);

		transMap = transMap.copy(MODE_HIGH, true);
		Canvas canvas = new Canvas(transMap);

		if (layer != 0) {
			Bitmap overlay = getBitmap(res, layer);
			canvas.drawBitmap(overlay, 0, 0, countryPaint);
		}

		return transMap;
	}

	/**
	 * Transparent bitmap with the magnifier drawn first and the help overlay on top, both
	 * untinted. Either one is skipped when its id is 0.
	 */
	private Bitmap getHelpLayer(int magnifier, int help) {
		Logger.i("getHelpLayer " + magnifier + " " + help);
		Resources res = getResources();
		Bitmap transMap = getBitmap(res, R.drawable.map_transparent);

		transMap = transMap.copy(MODE_HIGH, true);
		Canvas canvas = new Canvas(transMap);

		if (magnifier != 0) {
			Logger.i("drawing magnifier " + magnifier);
			Bitmap overlay = getBitmap(res, magnifier);
			canvas.drawBitmap(overlay, 0, 0, normalPaint);
		}

		if (help != 0) {
			Logger.i("drawing help " + help);
			Bitmap overlay = getBitmap(res, help);
			canvas.drawBitmap(overlay, 0, 0, normalPaint);
		}

		return transMap;
	}

	/**
	 * Shrinks the help panel on press and restores it on release. Returning false lets the tap
	 * still reach onClick. The effect is skipped when GameData reports help count 2, while
	 * serving, or before choices exist.
	 */
	private static void buttonEffect(final Context context, View view,
			final View shrink, final List<ShimmerTextView> choices) {

		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (GameData.getInstance(context).getHelpConsumed() == 2
						|| IS_SERVING || choices == null) {
					return false;
				}

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (IS_DOWN == false) {
						IS_DOWN = true;
						shrink.startAnimation(zoomOutAnim);
					}
					break;

				case MotionEvent.ACTION_UP:
					if (IS_DOWN == true) {
						IS_DOWN = false;
						shrink.startAnimation(zoomInAnim);
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * setQuestion builds layerDrawable on a pool thread. onPostExecute, on the UI thread, shows it
	 * and resets the zoom, so each question starts unzoomed.
	 */
	private void runOffThread(final Question question, final Game game) {
		final AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				setQuestion(question, game);
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Logger.d("onPostExecute IS_SERVING " + IS_SERVING);
				super.onPostExecute(result);
				ivMap.setImageDrawable(layerDrawable);
				ivMap.resetZoom();
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Tints layer 1, the question layer, green or red with MULTIPLY. Single-layer flag images are
	 * left unchanged.
	 */
	private void intimateMapAnswer(boolean isCorrect) {
		if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
			return;
		}
		Drawable drawable = layerDrawable.getDrawable(1);

		if (isCorrect) {
			drawable.setColorFilter(
					getResources().getColor(R.color.app_color_green),
					PorterDuff.Mode.MULTIPLY);
		} else {
			drawable.setColorFilter(
					getResources().getColor(R.color.app_color_red),
					PorterDuff.Mode.MULTIPLY);
		}
	}

	private void setbaseMap(Bitmap bitmap) {
		this.baseMap = bitmap;
	}

	/**
	 * For city games: shows the score and a "0 | 0" progress text. DrawCityMap then counts up as
	 * city layers are drawn and starts the game when it finishes.
	 */
	protected void preRunCity() {
		// for cities
		updateScoreValues();
		tvProgress.setText("0 | 0");

		thread = new DrawCityMap(getActivity(),
				GameData.getInstance(getActivity().getApplicationContext())
						.getCurrentGame().getQuestions(),
				GameData.getInstance(getActivity().getApplicationContext())
						.getCurrentGame().getMap(), ivMap, normalPaint, baseMap);
		thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Recursively applies the enabled state to the view and every descendant.
	 */
	public static void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {

			ViewGroup group = (ViewGroup) view;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				enableDisableView(group.getChildAt(idx), enabled);
			}

		}
	}

	/**
	 * Draws every question's unselected city layer onto a mutable copy of the base map in the
	 * background. It shows the partly drawn map after each layer, then stores the finished bitmap
	 * as baseMap, runs the game and re-enables answer taps.
	 */
	private class DrawCityMap extends
			AsyncTask<Void, BitmapDrawable, Bitmap> {
		Bitmap mutableBitmap;
		Resources res = null;
		Canvas canvas = null;
		Bitmap overlay = null;
		int count = 0;
		Context context;
		List<Question> questions;
		String base;
		TouchImageView imageView;
		Paint paint;

		private DrawCityMap(Context context, List<Question> questions,
				String base, TouchImageView imageView, Paint paint,
				Bitmap baseMap) {
			this.context = context;
			this.questions = questions;
			this.base = base;
			this.imageView = imageView;
			this.paint = paint;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work: it shows the plain base map and
			// prepares the mutable copy and canvas the loop draws into.
			res = context.getResources();
			overlay = null;

			base = Utils.getNameForPath(base);

			int baseId = res.getIdentifier(base, "drawable",
					context.getPackageName());

			if (baseId != 0) {
				imageView.setImageResource(baseId);

				Bitmap bitmap = getBitmap(res, baseId);

				mutableBitmap = bitmap.copy(MODE_HIGH, true);
				canvas = new Canvas(mutableBitmap);
			}

			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			// The loop stops early once onDestroyView cancels the task.
			for (int i = 0; i < questions.size() && !isCancelled(); i++) {

				String layer = Utils.getNameForPath(questions.get(i)
						.getUnselected());

				int layerId = res.getIdentifier(layer, "drawable",
						context.getPackageName());

				if (layerId != 0) {
					overlay = getBitmap(res, layerId);
					canvas.drawBitmap(overlay, 0, 0, paint);
					// Each update wraps the same mutable bitmap, so the view shows the map filling
					// in layer by layer.
					publishProgress(new BitmapDrawable(res, mutableBitmap));
					overlay = null;
				}
			}
			return mutableBitmap;
		}

		@Override
		protected void onProgressUpdate(BitmapDrawable... values) {
			super.onProgressUpdate(values);
			imageView.setImageDrawable(values[0]);
			count++;
			// Counts the layers drawn so far; for example, after the third the text reads "0 | 3".
			tvProgress.setText("0" + " | " + count);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Because baseMap is now set, setMapForCity reuses this composite and does not rebuild
			// it.
			setbaseMap(result);
			runGame();
			clickable = true;
		}
	}
}
