/*
 * Drives a ViewPager of game pages. The flat game list is cut into pages of holdCount entries:
 * twelve when there are at most twelve games, nine otherwise. Each page gets a GridView backed by
 * its own GamesAdapter. Adapters are cached by page position while the page exists, which lets
 * startAnimations and cancelAnimations reach every live page, and destroyItem drops them. Each
 * page adapter receives holdCount times its page number as its offset, so a tapped game maps back
 * to its index in the full list.
 */
package com.rennelin.geographiq.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GamesPageAdapter extends PagerAdapter {

	/**
	 * Default page size; the constructor and updateData switch it to 12 when all the games fit on
	 * one page.
	 */
	int holdCount = 9;

	int continentIndex = 0;

	Activity activity;
	List<Game> games;
	SelectionFragment selectionFragment;

	LayoutInflater mLayoutInflater;

	/**
	 * GamesAdapter of each currently instantiated page, keyed by page position.
	 */
	HashMap<Integer, GamesAdapter> collections;

	List<List<Game>> clusteredGames;

	public GamesPageAdapter(Activity activity, List<Game> games, SelectionFragment selectionFragment, int continentIndex) {
		this.activity = activity;
		this.mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.games = games;
		this.selectionFragment = selectionFragment;

		// Must be set before processGamesForPagenation, which reads it.
		if (games.size() <= 12)
			holdCount = 12;

		processGamesForPagenation();

		this.continentIndex = continentIndex;

		collections = new HashMap<Integer, GamesAdapter>();
	}

	@Override
	public int getCount() {
		return clusteredGames.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
		// the pages reflect data changed by updateData.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger.d("instantiateItem " + position);
		View itemView = mLayoutInflater.inflate(R.layout.item_games_page, container, false);

		GridView grid = (GridView) itemView.findViewById(R.id.gv_item_games_page);
		GamesAdapter adapter = collections.get(position);
		if (adapter == null) {
			// With holdCount 9, page 2 gets offset 18, the index of its first game in the full
			// list.
			adapter = new GamesAdapter(getActivity(), clusteredGames.get(position), selectionFragment, holdCount * position,
					continentIndex, grid);

			collections.put(position, adapter);
		}

		grid.setAdapter(adapter);

		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Logger.d("destroyItem " + position);
		// object is the view returned by instantiateItem, so the page layout's root must be a
		// LinearLayout for this cast.
		container.removeView((LinearLayout) object);
		collections.remove(position);
	}

	public void updateData(ArrayList<Game> games) {
		if (this.games == null)
			this.games = games;
		else {
			this.games.clear();
			this.games.addAll(games);
		}

		// Recomputes the page size before re-paginating: 12 games give one page of 12, while 13
		// give pages of 9 and 4.
		holdCount = this.games.size() <= 12 ? 12 : 9;
		processGamesForPagenation();
	}

	private Activity getActivity() {
		return activity;
	}

	// Splits the games into pages of holdCount items, the remainder going to a last page
	private void processGamesForPagenation() {
		if (clusteredGames == null)
			clusteredGames = new ArrayList<List<Game>>();
		else
			clusteredGames.clear();

		if (games.size() > holdCount) {

			// Only whole pages are built here; 22 games with holdCount 9 yield two pages, indices
			// 0-8 and 9-17.
			for (int i = 0; i < (games.size() / holdCount); i++) {
				List<Game> item = new ArrayList<Game>();
				for (int j = 0; j < holdCount; j++) {
					int index = (i * holdCount) + j;
					item.add(games.get(index));
				}
				clusteredGames.add(item);
			}

			// The remainder page holds games 18-21. When the count is an exact multiple, such as
			// 18, there is no remainder page.
			List<Game> flushItem = new ArrayList<Game>();
			for (int k = 0; k < (games.size() % holdCount); k++) {
				// clusteredGames.size() equals the number of full pages, so the remainder starts
				// right after them.
				int index = clusteredGames.size() * holdCount + k;
				flushItem.add(games.get(index));
			}
			if (flushItem.size() > 0)
				clusteredGames.add(flushItem);
		} else {
			// With at most holdCount games, the single page is the games list itself, not a copy.
			clusteredGames.add(games);
		}
	}

	// Starts the animation on every page adapter currently instantiated
	public void startAnimations() {
		Logger.i("startAnimations " + continentIndex);
		for (GamesAdapter item : collections.values()) {
			// Pages that are not instantiated have no entry and are skipped.
			if (item != null)
				item.startAnimation();
		}
	}

	public void cancelAnimations() {
		Logger.i("cancelAnimations " + continentIndex);
		for (GamesAdapter item : collections.values()) {
			if (item != null)
				item.cancelAnimation();
		}
	}

}
