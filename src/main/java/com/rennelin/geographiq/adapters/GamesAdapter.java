/*
 * Fills one grid page in which each cell groups three consecutive games: a main title with a
 * thumbnail and two tappable sub games. A tap starts play through SelectionFragment, using the
 * game's index in the full list. The offset given by the page adapter turns page-local positions
 * into those global indices. A separate loop, started by startAnimation and stopped by
 * cancelAnimation, plays a YoYo effect on one sub game at a time. It draws cells from a shuffled
 * index pool, so each sub game is visited once before any repeat, and each finished effect
 * triggers the next while the animate flag stays set.
 */
package com.rennelin.geographiq.adapters;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.animations.YoYo;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.others.ShimmerTextView;
import com.rennelin.geographiq.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GamesAdapter extends BaseAdapter {

	private static class ViewHolder {
		private ImageView ivThumb;
		private ShimmerTextView tvGame;
		private ShimmerTextView tvSubGame1;
		private ShimmerTextView tvSubGame2;
	}

	int continentIndex = 0;

	Activity activity;
	List<Game> games;
	SelectionFragment selectionFragment;
	int padding = 0;
	int dot = 0;

	/**
	 * Delay and length, in milliseconds, of each sub-game YoYo effect.
	 */
	int ZOOM_DURATION = 300, DELAY_DURATION = 200;
	/**
	 * Checked before each step of the animation chain; clearing it stops the chain after the
	 * current effect ends.
	 */
	boolean animate = false;

	GridView grid;
	int offset;
	Random random;
	int int_Random;
	/**
	 * Shuffled pool of sub-game indices from 0 to max-1, consumed from the front by
	 * getRandomNotRepeat.
	 */
	List<Number> numbers = new ArrayList<Number>();
	/**
	 * Number of sub games on the page, two per cell; zero means there is nothing to animate.
	 */
	int max = 0;

	public GamesAdapter(Activity activity, List<Game> games, SelectionFragment selectionFragment, int offset, int continentIndex,
			GridView grid) {

		this.activity = activity;
		this.games = games;
		this.selectionFragment = selectionFragment;
		// offset is the index of this page's first game in the whole list; continentIndex is
		// passed through to startGame unchanged.
		this.offset = offset;
		this.continentIndex = continentIndex;
		padding = activity.getResources().getDimensionPixelSize(R.dimen.dot_padding_horizontal);
		dot = activity.getResources().getDimensionPixelSize(R.dimen.dot_value);
		this.grid = grid;

		random = new Random();
	}

	// Each grid item shows three games: a main one and two sub games
	@Override
	public int getCount() {
		return games.size() / 3;
	}

	@Override
	public Object getItem(int position) {
		// Returns the cell's main game, which sits at three times the position.
		return games.get(position * 3);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled cell when one is available; the holder stored in its tag avoids
		// repeated findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_game_grid, parent, false);
			holder.tvGame = (ShimmerTextView) convertView.findViewById(R.id.tv_item_game);
			holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_item_continent);
			holder.tvSubGame1 = (ShimmerTextView) convertView.findViewById(R.id.tv_item_subgame1);
			holder.tvSubGame2 = (ShimmerTextView) convertView.findViewById(R.id.tv_item_subgame2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// New and recycled cells are both rebound, so a reused view never keeps another cell's
		// text, image or listeners.
		setItems(position, holder, convertView);

		return convertView;
	}

	@SuppressLint("DefaultLocale")
	private void setItems(final int position, ViewHolder holder, final View convertView) {

		// Cell position p holds games 3p, 3p+1 and 3p+2; for p = 2 these are 6, 7 and 8.
		final int nPositionInArray = position * 3;
		holder.tvGame.setText(games.get(nPositionInArray).getName().toUpperCase());

		holder.tvSubGame1.setText(games.get(nPositionInArray + 1).getName().toUpperCase());
		holder.tvSubGame2.setText(games.get(nPositionInArray + 2).getName().toUpperCase());

		String file = Utils.getNameForPath(games.get(nPositionInArray).getThumb());
		// The thumb name is resolved to a drawable resource id. An unknown name (id 0) clears the
		// image but leaves the view visible, while an empty name hides the view.
		if (!file.isEmpty()) {
			int fileId = activity.getResources().getIdentifier(file, "drawable", activity.getPackageName());
			if (fileId != 0) {
				Drawable thumb = activity.getResources().getDrawable(fileId);
				// SRC_IN recolours the icon's opaque pixels with the home category colour.
				thumb.setColorFilter(activity.getResources().getColor(R.color.app_color_home_category), PorterDuff.Mode.SRC_IN);
				holder.ivThumb.setImageDrawable(thumb);
			} else {
				holder.ivThumb.setImageBitmap(null);
			}
			holder.ivThumb.setVisibility(View.VISIBLE);
		} else {
			holder.ivThumb.setImageBitmap(null);
			holder.ivThumb.setVisibility(View.GONE);
		}

		holder.tvSubGame1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while SelectionActivity disallows selection, and the activity
				// must be a SelectionActivity for this cast. On page 1 with offset 9, the first
				// sub game of cell 2 starts game 9 + 6 + 1 = 16.
				if (((SelectionActivity) activity).isSelectionAllowed())
					selectionFragment.startGame(offset + nPositionInArray + 1, continentIndex);
			}
		});

		holder.tvSubGame2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((SelectionActivity) activity).isSelectionAllowed())
					selectionFragment.startGame(offset + nPositionInArray + 2, continentIndex);
			}
		});
	}

	public void updateData(ArrayList<Game> games) {
		// The list object held since construction is refilled rather than replaced, so anyone else
		// holding that list sees the new games too.
		this.games.clear();
		this.games.addAll(games);
	}

	public void cancelAnimation() {
		animate = false;
	}

	public void startAnimation() {
		animate = true;
		max = 0;
		// Two sub games per cell: with 3 cells, max is 6 and the pool holds 0 to 5 in random
		// order.
		max = getCount() * 2;
		addNumberArray(max);
		animate();
	}

	// Animates one random sub game; chains to the next when the animation ends
	private void animate() {
		// Stops when cancelled or when the page has no cells.
		if (animate == false || max == 0)
			return;
		else {
			int_Random = getRandomNotRepeat();
			// Index i maps to cell i / 2 under integer division, so 5 maps to cell 2; even indices
			// animate the second sub game and odd indices the first.
			ViewHolder item = (ViewHolder) getViewByPosition(Math.round(int_Random / 2), grid).getTag();
			if (item != null) {
				if (int_Random % 2 == 0)
					amnimateditem(item.tvSubGame2);
				else
					amnimateditem(item.tvSubGame1);
			}
		}
	}

	/**
	 * Visible positions map to the grid child at the position minus the first visible position;
	 * any other position gets a freshly built view from the adapter.
	 */
	public View getViewByPosition(int position, GridView gridView) {
		final int firstListItemPosition = gridView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

		if (position < firstListItemPosition || position > lastListItemPosition) {
			return gridView.getAdapter().getView(position, null, gridView);
		} else {
			final int childIndex = position - firstListItemPosition;
			return gridView.getChildAt(childIndex);
		}
	}

	/**
	 * Each effect waits 200 ms and runs for 300 ms; its end callback continues the chain only
	 * while animate is still true.
	 */
	public void amnimateditem(View view) {
		YoYo.with().delay(DELAY_DURATION).duration(ZOOM_DURATION).interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (animate == true)
							animate();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						Toast.makeText(activity, "canceled", Toast.LENGTH_SHORT).show();
					}
				}).playOn(view);
	}

	public List<Number> addNumberArray(int size) {
		// A new list is built on every call, so indices left over from an earlier cycle are
		// discarded.
		numbers = new ArrayList<Number>();
		for (int i = 0; i < size; i++) {
			numbers.add(i);
		}
		Collections.shuffle(numbers);
		return numbers;
	}

	public int getRandomNotRepeat() {
		// When the pool runs out it is refilled and reshuffled, so each index is returned once per
		// cycle of max draws.
		if (numbers.size() == 0)
			addNumberArray(max);
		Number n = numbers.get(0);
		numbers.remove(0);
		return (Integer) n;
	}

}
