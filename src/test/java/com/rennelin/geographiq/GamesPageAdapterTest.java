/*
 * Checks how GamesPageAdapter splits a continent's games into pages of grid cells, and which game
 * a sub-game click starts. A page is built by instantiating an item into a throwaway FrameLayout
 * and reading the grid's adapter.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.rennelin.geographiq.activities.GameActivity;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.adapters.GamesPageAdapter;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GameInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesPageAdapterTest {

	private SelectionActivity activity;
	private SelectionFragment selection;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		activity = Host.selection();
		selection = (SelectionFragment) activity.getFragmentManager().findFragmentByTag("SELECTION");
	}

	/**
	 * Uses the real game list of the given continent from GameInfo.
	 */
	private GamesPageAdapter pager(int continent) {
		return new GamesPageAdapter(activity, GameInfo.getInstance(activity).getGames(continent), selection, continent);
	}

	private ListAdapter page(GamesPageAdapter pager, int position) {
		FrameLayout container = new FrameLayout(activity);
		// instantiateItem adds the page view to the container, so its first child holds the grid.
		pager.instantiateItem(container, position);
		return ((GridView) container.getChildAt(0).findViewById(R.id.gv_item_games_page)).getAdapter();
	}

	@Test
	public void twelveGamesShareOnePageMoreArePagedByNine() {
		GamesPageAdapter twelve = new GamesPageAdapter(activity,
				new ArrayList<Game>(Collections.nCopies(12, new Game())), selection, 0);
		assertEquals(1, twelve.getCount());
		assertEquals(4, page(twelve, 0).getCount());

		// Continent 2 pages by nine. The first page shows 3 cells, and the second shows 2 cells,
		// which is four to six games.
		GamesPageAdapter europe = pager(2);
		assertEquals(2, europe.getCount());
		assertEquals(3, page(europe, 0).getCount());
		assertEquals(2, page(europe, 1).getCount());
	}

	@Test
	public void subGameOnSecondPageStartsItsAbsoluteIndex() {
		ListAdapter second = page(pager(2), 1);
		GridView grid = new GridView(activity);
		// The second sub-game of cell 1 on page two starts GameActivity. GameData's current game
		// is then the one at that position in the whole continent list, not its index on the page.
		second.getView(1, null, grid).findViewById(R.id.tv_item_subgame2).performClick();

		assertEquals(GameActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("European Islands", GameData.getInstance(activity).getCurrentGame().getHeader());
	}
}
