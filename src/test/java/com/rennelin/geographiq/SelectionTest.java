/*
 * Robolectric tests that drive the selection screen by clicking its views, and check which
 * fragments, dialogs, toasts and started activities follow. Each tap goes through click, which
 * asserts that a listener ran and then lets 1.5 s pass with redraws. Results are found again by
 * fragment tag: "HELP", "MENU", "SELECTION", "DialogFragment" and, in the game, "GAME". setUp
 * resets Host before building pref. Most tests enter through launch, while the first enters
 * through Host.selection().
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennelin.geographiq.activities.GameActivity;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.models.Question;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GameInfo;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.ScreenManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

	/**
	 * Built in setUp on Host.app(); tests read it to check the saved-game flag, or write purchase
	 * info into it.
	 */
	private GamePreference pref;

	@Before
	public void setUp() throws Exception {
		// Called before pref is created, so pref is built on Host.app() as it stands after the
		// reset.
		Host.reset();
		pref = new GamePreference(Host.app());
	}

	/** Lets 1.5 s pass, drawing the view's window as a device does (the drawer slides only as drawn). */
	static void settle(View view) throws InterruptedException {
		// Fifteen steps of 100 ms give the 1.5 s. Drawing after each step, not once at the end,
		// lets an animation that advances on draw move between steps.
		for (int i = 0; i < 15; i++) {
			Host.run(100);
			view.getRootView().draw(new Canvas());
		}
	}

	static void click(View root, int id) throws InterruptedException {
		// performClick returns true only when a click listener was called, so a tap on a view with
		// no listener fails here and not later.
		assertTrue(root.findViewById(id).performClick());
		settle(root);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View bar(Activity a) {
		// The custom action bar view holds the menu icon, the help count and the badge that the
		// tests tap or read.
		return a.getActionBar().getCustomView();
	}

	static View frag(Activity a, String tag) {
		// If no fragment has that tag, findFragmentByTag gives null and getView throws, which
		// fails the test at the lookup.
		return a.getFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The action of the app's dialog now shown, or 0 when none is. */
	static int dialogAction(Activity a) {
		Fragment d = a.getFragmentManager().findFragmentByTag("DialogFragment");
		// Tests expect 1 after a game was saved and 2 from the badge with no purchase info stored.
		// They expect 3 from the badge after purchase info is set.
		return d == null ? 0 : d.getArguments().getInt(ScreenManager.ACTION_KEY);
	}

	static Intent started(Activity a, Class<?> type) {
		// The shadow removes the intent it returns, so each call checks the next start. A null
		// result makes getComponent() throw.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the first or second game of the first group on the open pager's page. */
	static void tapGame(View selection, int pager, int sub) throws InterruptedException {
		ViewPager vp = (ViewPager) selection.findViewById(pager);
		// The pager child at the current item's index is taken as the open page. In its grid,
		// child 0 is the first group, and sub names the label clicked in it.
		ViewGroup grid = (ViewGroup) vp.getChildAt(vp.getCurrentItem()).findViewById(R.id.gv_item_games_page);
		click(grid.getChildAt(0), sub);
	}

	static boolean expanded(Activity a) {
		return ((SelectionFragment) a.getFragmentManager().findFragmentByTag("SELECTION")).isExpanded();
	}

	static ActivityController<SelectionActivity> launch() throws InterruptedException {
		// Sets the help-shown flag before the activity is built, so the activity is created with
		// the flag already stored.
		new GamePreference(Host.app()).setHelpShown(true);
		ActivityController<SelectionActivity> c = Robolectric.buildActivity(SelectionActivity.class,
				new Intent(Host.app(), SelectionActivity.class).putExtra("firsttime", true)).setup();
		// Lets startup work run for 1.5 s before the test clicks. The browsing test counts the
		// timer threads alive at this point.
		Host.run(1500);
		return c;
	}

	@Test
	public void howToPlayAtFirstLaunchAndFromMenuRow1() throws Exception {
		SelectionActivity a = Host.selection();
		assertNotNull(a.getFragmentManager().findFragmentByTag("HELP"));
		a.onBackPressed();
		Host.run(500);
		assertNull(a.getFragmentManager().findFragmentByTag("HELP"));

		// Row sub1 of the menu reopens help, and a second tap on the menu icon closes it.
		click(bar(a), R.id.iv_action_bar_menu);
		click(frag(a, "MENU"), R.id.tv_menu_item_sub1);
		assertNotNull(a.getFragmentManager().findFragmentByTag("HELP"));
		click(bar(a), R.id.iv_action_bar_menu);
		assertNull(a.getFragmentManager().findFragmentByTag("HELP"));

		// A fresh Host.selection() must not show HELP again after it was dismissed in this test.
		assertNull(Host.selection().getFragmentManager().findFragmentByTag("HELP"));
	}

	/** The timer threads alive now. */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		// java.util.Timer names its threads "Timer-0", "Timer-1" and so on by default, so this
		// prefix finds the live timers.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-"))
				timers.add(thread);
		}
		return timers;
	}

	@Test
	public void browseContinentsAndExitWithBackTwice() throws Exception {
		Set<Thread> before = timers();
		ActivityController<SelectionActivity> c = launch();
		SelectionActivity a = c.get();
		Set<Thread> pulse = timers();
		// Leaves only the timers started during launch; exactly one is expected, and it is checked
		// again after destroy.
		pulse.removeAll(before);
		assertEquals(1, pulse.size());
		View s = frag(a, "SELECTION");
		View indicator = s.findViewById(R.id.rl_game1_indicator);
		ViewPager upper = (ViewPager) s.findViewById(R.id.vp_games1);
		click(s, R.id.ll_item_continent3);
		assertTrue(expanded(a));
		// Continent 3 fills the upper pager with 2 pages, so its indicator shows. Continent 1 then
		// gives 1 page, which hides it.
		assertEquals(2, upper.getAdapter().getCount());
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.pi_game1).getVisibility());

		click(s, R.id.ll_item_continent1);
		assertEquals(1, upper.getAdapter().getCount());
		assertEquals(View.GONE, indicator.getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.pi_game1).getVisibility());
		// Clicking the continent that is already open collapses the list again.
		click(s, R.id.ll_item_continent1);
		assertFalse(expanded(a));

		click(s, R.id.ll_item_continent4);
		assertEquals(View.VISIBLE, s.findViewById(R.id.vp_games2).getVisibility());
		assertTrue(expanded(a));
		// The first back only collapses the list. The next back shows the exit toast, and the one
		// after that finishes the activity.
		a.onBackPressed();
		Host.run(1500);
		assertFalse(expanded(a));

		a.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		Thread timer = pulse.iterator().next();
		// Waits up to 1 s for the timer found at launch to end once the activity is destroyed.
		timer.join(1000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void gamesStartFromTheGridAndContinent8ButNotInvalidOnes() throws Exception {
		ActivityController<SelectionActivity> c = launch();
		SelectionActivity a = c.get();
		View s = frag(a, "SELECTION");
		click(s, R.id.ll_item_continent1);
		tapGame(s, R.id.vp_games1, R.id.tv_item_subgame1);
		started(a, GameActivity.class);
		// Tapping sub1 of continent 1's first group must start game index 1 of continent 0's list.
		// assertSame checks the identity of that object.
		assertSame(GameInfo.getInstance(a).getGames(0).get(1), GameData.getInstance(a).getCurrentGame());

		// Robolectric records the GameActivity start but never runs it. pause then resume brings
		// the selection screen back to the foreground before the next tap.
		c.pause().resume();
		click(s, R.id.ll_item_continent8);
		started(a, GameActivity.class);
		// Continent 8 starts the first game of list index 6 directly, with no pager.
		assertSame(GameInfo.getInstance(a).getGames(6).get(0), GameData.getInstance(a).getCurrentGame());

		c.pause().resume();
		List<Question> questions = GameInfo.getInstance(a).getGames(0).get(2).getQuestions();
		// Game index 2 of continent 0 is cut to its first 3 questions. Its sub2 tap must then give
		// the invalid-game toast and start nothing.
		questions.subList(3, questions.size()).clear();
		click(s, R.id.ll_item_continent1);
		tapGame(s, R.id.vp_games1, R.id.tv_item_subgame2);
		assertEquals("Not a valid game. Check XML data", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void gameLeftPartWayIsSavedThenResumedOrDeleted() throws Exception {
		SelectionActivity a = launch().get();
		View s = frag(a, "SELECTION");
		click(s, R.id.ll_item_continent1);
		tapGame(s, R.id.vp_games1, R.id.tv_item_subgame1);
		// The queued intent is built into a real GameActivity so that one answer can be given.
		ActivityController<GameActivity> g = Robolectric.buildActivity(GameActivity.class, started(a, GameActivity.class)).setup();
		Host.run(2000);
		click(frag(g.get(), "GAME"), R.id.b_game_answer1);
		Host.run(2000);
		// After one answer the position is 2. The resumed game must report the same position.
		assertEquals(2, GameData.getInstance(a).getCurrentQuestionPosition());
		g.get().onBackPressed();
		g.pause().stop().destroy();
		assertTrue(pref.isGameSaved());

		// With the GameData singleton cleared, position 2 can come back after the next launch only
		// from what was saved.
		GameData.setInstance(null);
		a = launch().get();
		assertEquals(1, dialogAction(a));
		click(a.getFragmentManager().findFragmentByTag("DialogFragment").getView(), R.id.tv_information_accept);
		started(a, GameActivity.class);
		assertSame(GameInfo.getInstance(a).getGames(0).get(1), GameData.getInstance(a).getCurrentGame());
		assertEquals(2, GameData.getInstance(a).getCurrentQuestionPosition());

		a = launch().get();
		// The third launch still finds the save. Declining deletes it and starts no game.
		click(a.getFragmentManager().findFragmentByTag("DialogFragment").getView(), R.id.tv_information_decline);
		assertFalse(pref.isGameSaved());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void helpBadgeShowsHelpLeftAndOffersUpgradeOrPurchase() throws Exception {
		SelectionActivity a = launch().get();
		// A reset run starts with 10 help shown on the badge.
		assertEquals("10", text(bar(a), R.id.tv_action_bar_help));
		click(bar(a), R.id.fl_badge);
		assertEquals(2, dialogAction(a));
		click(a.getFragmentManager().findFragmentByTag("DialogFragment").getView(), R.id.tv_information_decline);
		assertEquals(0, dialogAction(a));
		// Any stored purchase info, here an empty JSON object, turns the badge's dialog from
		// action 2 to action 3.
		pref.setPurchaseInfo("{}");
		click(bar(a), R.id.fl_badge);
		assertEquals(3, dialogAction(a));
	}
}
