/*
 * Shows the end-of-game summary: it fills in the score texts, shows the game's base map, deletes
 * the saved game, and waits for the map view to have a size before starting a background task. For
 * state and city games, that task tints each answered question's overlay onto a mutable copy of
 * the map, green for correct and red for wrong. For flag games it only counts the answers. The
 * task shares the fragment's `mutableBitmap`, `canvas` and four paints. Callbacks depend on order:
 * `onAttach` sets `_activity`, `onCreateView` binds the views, and `onActivityCreated` starts
 * drawing after layout.
 */
package com.rennelin.geographiq.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.models.Question;
import com.rennelin.geographiq.others.ShimmerTextView;
import com.rennelin.geographiq.others.TextViewPlus;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.Logger;
import com.rennelin.geographiq.utils.ScreenManager;
import com.rennelin.geographiq.utils.Utils;

import java.util.List;

public class SummaryFragment extends Fragment {
	Activity _activity;
	private View rootView;
	private ImageView tiv;
	private DrawMap thread;
	private ProgressBar pbStatistics;
	private ScreenManager sm;
	private ShimmerTextView stvPlay, stvShare, tvpCorrect, tvpWrong;
	/**
	 * Read from the current game in `onCreateView` before `runSummary` passes it to `DrawMap`. In
	 * city games it selects the MULTIPLY paints and the player's selected answer as the overlay
	 * name.
	 */
	private boolean isCity = false;
	private Paint correctStatePaint;
	private Paint wrongStatePaint;
	private Paint correctCityPaint;
	private Paint wrongCityPaint;
	/**
	 * Starts as a dp value and is overwritten with its pixel equivalent in flag games.
	 */
	private int flagMargin = 30;
	/**
	 * Drawing target behind `canvas`. In flag games it stays null, so progress updates keep the
	 * flag image on screen.
	 */
	Bitmap mutableBitmap;
	Bitmap resuseBitmap;
	/**
	 * Created over `mutableBitmap` in `onPreExecute` on the UI thread, then drawn on in
	 * `doInBackground`.
	 */
	Canvas canvas;
	private TextViewPlus tvpProgress, tvpScore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_summary, container, false);
		sm = new ScreenManager(_activity);
		correctStatePaint = getPaintForCorrect();
		wrongStatePaint = getPaintForWrong();
		correctCityPaint = getPaintForCorrectCity();
		wrongCityPaint = getPaintForWrongCity();
		initView(rootView);
		isCity = GameData.getInstance(_activity.getApplicationContext())
				.getCurrentGame().isCityGame();
		updateValues();
		stvPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A game is selected before the screen switches, so the game screen opens with it.
				GameData.getInstance(_activity.getApplicationContext())
						.selectGame();
				sm.replaceFragment(ScreenManager.Screen.GAME);
			}
		});
		stvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the host activity, then applies the right-slide transition for leaving
				// it.
				_activity.finish();
				_activity.overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});
		if (GameData
				.getInstance(_activity.getApplicationContext())
				.getCurrentGame().isFlagGame()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					tiv.getLayoutParams());
			// Converts 30 dp to pixels; at a density of 2.0 this gives 60 px on every side.
			flagMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, flagMargin, getResources()
							.getDisplayMetrics());
			params.setMargins(flagMargin, flagMargin, flagMargin, flagMargin);
			tiv.setLayoutParams(params);
		}
		String base = Utils.getNameForPath(GameData
				.getInstance(_activity.getApplicationContext())
				.getCurrentGame().getMap());
		int baseId = getResources().getIdentifier(base, "drawable",
				_activity.getPackageName());
		tiv.setImageResource(baseId);

		// Clears the saved game now that its results are read into this screen.
		new GamePreference(_activity).deleteGame();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because `onCreateView` and every later callback go through `_activity` to
		// reach `GameData` and resources.
		_activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewTreeObserver vto = tiv.getViewTreeObserver();
		// Wait until the map view has a size before drawing the summary
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout passes can report a zero size before the view is measured. The listener
				// removes itself on the first nonzero size, so `runSummary` runs once from here
				// and decodes bitmaps at a real size.
				if (tiv.getHeight() != 0 && tiv.getWidth() != 0) {
					tiv.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
					runSummary();
				}
			}
		});
	}

	protected void runSummary() {
		Logger.w("runSummary " + _activity);
		Logger.w("runSummary " + GameData.getInstance(_activity.getApplicationContext()));
		Logger.w("runSummary " + GameData.getInstance(_activity.getApplicationContext()).getCurrentGame());
		Logger.w("runSummary " + GameData.getInstance(_activity.getApplicationContext()).getCurrentGame().isFlagGame());
		// The null check limits each view to one task; `onDestroyView` resets `thread` to null.
		if (thread == null) {
			if (GameData
					.getInstance(_activity.getApplicationContext())
					.getCurrentGame().isFlagGame()) {
				// For flag games the base image is the layer of the last question, not the game
				// map. An empty question list makes `size() - 1` equal -1 and throws.
				thread = new DrawMap(
						_activity,
						GameData
								.getInstance(_activity.getApplicationContext())
								.getCorrectAnswers(),
						GameData.getInstance(_activity.getApplicationContext())
								.getWrongAnswers(),
						GameData
								.getInstance(_activity.getApplicationContext())
								.getCurrentGame()
								.getQuestions()
								.get(GameData
										.getInstance(_activity
												.getApplicationContext())
										.getCurrentGame().getQuestions().size() - 1)
								.getLayer(), tiv, tvpWrong, tvpCorrect,
						pbStatistics, isCity, true);
			} else {
				thread = new DrawMap(
						_activity,
						GameData
								.getInstance(_activity.getApplicationContext())
								.getCorrectAnswers(),
						GameData.getInstance(_activity.getApplicationContext())
								.getWrongAnswers(),
						GameData
								.getInstance(_activity.getApplicationContext())
								.getCurrentGame().getMap(), tiv, tvpWrong,
						tvpCorrect, pbStatistics, isCity, false);
			}
			// Runs on the thread pool rather than the default serial executor, so other queued
			// tasks cannot hold it up.
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * MULTIPLY scales the overlay's own colors by red, which keeps its shading; the SRC_IN paints
	 * below instead fill the overlay's opaque area with flat color.
	 */
	private Paint getPaintForWrongCity() {
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
				R.color.app_color_red), PorterDuff.Mode.MULTIPLY));
		return paint;
	}

	private Paint getPaintForCorrectCity() {
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
				R.color.app_color_green), PorterDuff.Mode.MULTIPLY));
		return paint;
	}

	private void updateValues() {
		// Shows position and question count, for example "10 | 10" after the last of ten
		// questions.
		tvpProgress
				.setText(GameData
						.getInstance(_activity.getApplicationContext())
						.getCurrentQuestionPosition()
						+ " | "
						+ GameData
								.getInstance(_activity.getApplicationContext())
								.getCurrentGame().getQuestions().size());
		// Appending "" makes the count a String, because `setText(int)` would treat the number as
		// a resource id.
		tvpScore.setText(GameData
				.getInstance(_activity.getApplicationContext())
				.getCorrectAnswersCount()
				+ "");
	}

	private void initView(View view) {
		tiv = (ImageView) view.findViewById(R.id.miv_summary_base);
		tvpProgress = (TextViewPlus) view
				.findViewById(R.id.tv_summary_progress);
		tvpScore = (TextViewPlus) view.findViewById(R.id.tv_summary_score);
		tvpWrong = (ShimmerTextView) view.findViewById(R.id.tv_summary_wrong);
		tvpCorrect = (ShimmerTextView) view
				.findViewById(R.id.tv_summary_correct);
		pbStatistics = (ProgressBar) view
				.findViewById(R.id.pb_summary_statistics);
		stvPlay = (ShimmerTextView) view.findViewById(R.id.stv_summary_play);
		stvShare = (ShimmerTextView) view.findViewById(R.id.stv_summary_share);
		tiv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void onDestroyView() {

		try {
			if (thread != null) {
				// Passing true interrupts the worker; the loops also check `isCancelled()` on each
				// item. After cancellation `onPostExecute` is not called, so the nulled
				// `_activity` is not used there.
				thread.cancel(true);
			}
		} catch (Exception e) {
		}

		thread = null;
		mutableBitmap = null;
		correctStatePaint = null;
		wrongStatePaint = null;
		correctCityPaint = null;
		wrongCityPaint = null;
		_activity = null;
		super.onDestroyView();
		// Runs after `super.onDestroyView()` to release the drawables still held by the view tree.
		Utils.unbindDrawables(rootView);
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * SRC_IN keeps only the overlay's alpha and paints it in solid green, so state shapes become
	 * plain fills.
	 */
	private Paint getPaintForCorrect() {

		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
				R.color.app_color_green), PorterDuff.Mode.SRC_IN));
		return paint;
	}

	private Paint getPaintForWrong() {
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
				R.color.app_color_red), PorterDuff.Mode.SRC_IN));
		return paint;
	}

	/**
	 * The progress type is never used for data: each tick passes an array holding one null. Counts
	 * travel through the `correctCount` and `wrongCount` fields instead.
	 */
	private class DrawMap extends AsyncTask<Void, BitmapDrawable, Void> {
		Context context;
		List<Question> correct, wrong;
		String base;
		ShimmerTextView tvpCorrect, tvpWrong;
		ProgressBar pbProgressBar;
		boolean isCity, isFlag;
		Resources res = null;
		Bitmap overlay = null;
		int total = 0;
		int correctCount = 0, wrongCount = 0;

		public DrawMap(Context context, List<Question> correct,
				List<Question> wrong, String base, ImageView tiv,
				ShimmerTextView wrongText, ShimmerTextView correctText,
				ProgressBar pbProgressBar, boolean isCity, boolean isFlag) {
			this.context = context;
			this.correct = correct;
			this.wrong = wrong;
			this.base = base;
			this.tvpCorrect = correctText;
			this.tvpWrong = wrongText;
			this.pbProgressBar = pbProgressBar;
			this.isCity = isCity;
			this.isFlag = isFlag;
			// The total covers both lists and becomes the progress bar maximum.
			this.total = correct.size() + wrong.size();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before `doInBackground`, so `res`, `canvas` and the first
			// image are ready when drawing starts.
			res = context.getResources();
			overlay = null;
			if (isFlag) {
				mutableBitmap = null;
				base = Utils.getNameForPath(base);
				int baseId = res.getIdentifier(base, "drawable",
						context.getPackageName());
				// `getIdentifier` returns 0 for an unknown name; in that case no image is set.
				if (baseId != 0) {
					Bitmap bmp = getBitmap(res, baseId);
					BitmapDrawable drawable = new BitmapDrawable(res, bmp);
					tiv.setImageDrawable(drawable);
				}
			} else {
				base = Utils.getNameForPath(base);
				int baseId = res.getIdentifier(base, "drawable",
						context.getPackageName());
				if (baseId != 0) {
					Bitmap bmp = getBitmap(res, baseId);
					BitmapDrawable drawable = new BitmapDrawable(res, bmp);
					tiv.setImageDrawable(drawable);
					// A second decode gives the canvas its own bitmap, separate from the one shown
					// first.
					mutableBitmap = getBitmap(res, baseId);
					canvas = new Canvas(mutableBitmap);
				}
			}
			// The primary progress tracks correct answers and the secondary tracks all answers, so
			// the wrong answers show as the gap between them.
			pbProgressBar.setMax(total);
			pbProgressBar.setProgress(0);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Correct answers are drawn first and wrong ones afterwards, so red overlays paint
			// over green ones where they overlap. Overlays whose resource is not found are skipped
			// and not counted. For example, with 8 correct and 2 wrong answers where one wrong
			// layer is missing, the secondary progress ends at 9 of 10.
			for (int i = 0; i < correct.size(); i++) {
				if (isCancelled())
					break;
				if (!isFlag) {
					int layerId = 0;
					String layer = "";
					if (isCity) {
						layer = Utils.getNameForPath(correct.get(i)
								.getSelected());
					} else {
						layer = Utils.getNameForPath(correct.get(i).getLayer());
					}
					layerId = res.getIdentifier(layer, "drawable",
							context.getPackageName());
					if (layerId != 0) {
						// Drawn at 0,0 without scaling. This only lines up because `getBitmap`
						// decodes both base and overlay to the same view size.
						overlay = getBitmap(res, layerId);
						if (isCity)
						canvas.drawBitmap(overlay, 0, 0, correctCityPaint);
						else
							canvas.drawBitmap(overlay, 0, 0, correctStatePaint);
						overlay = null;
						correctCount++;
						// Triggers `onProgressUpdate` on the UI thread; the null element carries
						// no data.
						publishProgress(new BitmapDrawable[] { null });
					}
				} else {
					// Flag games draw nothing and only count the answer.
					correctCount++;
					publishProgress(new BitmapDrawable[] { null });
				}
			}
			for (int i = 0; i < wrong.size(); i++) {
				if (isCancelled())
					break;
				if (!isFlag) {
					int layerId = 0;
					String layer = "";
					if (isCity) {
						layer = Utils.getNameForPath(wrong.get(i).getSelected());
					} else {
						layer = Utils.getNameForPath(wrong.get(i).getLayer());
					}
					layerId = res.getIdentifier(layer, "drawable",
							context.getPackageName());
					if (layerId != 0) {
						overlay = getBitmap(res, layerId);
						if (isCity)
							canvas.drawBitmap(overlay, 0, 0, wrongCityPaint);
						else
							canvas.drawBitmap(overlay, 0, 0, wrongStatePaint);
						overlay = null;
						wrongCount++;
						publishProgress(new BitmapDrawable[] { null });
					}
				} else {
					wrongCount++;
					publishProgress(new BitmapDrawable[] { null });
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(BitmapDrawable... values) {
			super.onProgressUpdate(values);
			pbProgressBar.setProgress(correctCount);
			pbProgressBar.setSecondaryProgress(correctCount + wrongCount);
			tvpWrong.setText(wrongCount + "");
			tvpCorrect.setText(correctCount + "");
			// Re-wraps the mutable bitmap on each tick so the view shows the overlays drawn so
			// far.
			if (mutableBitmap != null) {
				BitmapDrawable bitmap = new BitmapDrawable(res, mutableBitmap);
				tiv.setImageDrawable(bitmap);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mutableBitmap != null) {
				BitmapDrawable bitmap = new BitmapDrawable(res, mutableBitmap);
				tiv.setImageDrawable(bitmap);
			}
			// Once every answer is processed, the appreciation message is shown through the host
			// activity.
			GameData
					.getInstance(_activity.getApplicationContext())
					.showAppreciationMessage(_activity);
		}
	}

	/**
	 * Decodes at the image view's current width and height, which is why drawing waits until both
	 * are nonzero.
	 */
	private Bitmap getBitmap(Resources res, int resId) {
		return Utils.decodeSampledBitmapFromResource(res, resId, tiv.getWidth(),
				tiv.getHeight());
	}
}
