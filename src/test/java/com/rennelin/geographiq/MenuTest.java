/*
 * Checks the navigation drawer menu on the selection and game screens, the audio switch's effect
 * on answer sounds, the app info screen, and the menu's settings mode. It reuses SelectionTest's
 * helpers to launch, click and find fragment views. It uses Host.reset to clear singletons before
 * each test, and GamePreference to set or read the stored state the menu depends on.
 */
package com.rennelin.geographiq;

import static com.rennelin.geographiq.SelectionTest.bar;
import static com.rennelin.geographiq.SelectionTest.click;
import static com.rennelin.geographiq.SelectionTest.dialogAction;
import static com.rennelin.geographiq.SelectionTest.frag;
import static com.rennelin.geographiq.SelectionTest.launch;
import static com.rennelin.geographiq.SelectionTest.settle;
import static com.rennelin.geographiq.SelectionTest.started;
import static com.rennelin.geographiq.SelectionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.rennelin.geographiq.activities.GameActivity;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.others.GameSoundPool;
import com.rennelin.geographiq.utils.GamePreference;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private GamePreference pref;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		pref = new GamePreference(Host.app());
	}

	/**
	 * True when either answer sound has played.
	 */
	private static boolean answerSounded(ShadowSoundPool pool) {
		return pool.wasResourcePlayed(R.raw.correct) || pool.wasResourcePlayed(R.raw.wrong);
	}

	private static boolean drawerOpen(Activity a) {
		return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
	}

	/** Opens the drawer with the action-bar button and taps the given rows of the menu. */
	private static void menu(Activity a, int... rows) throws InterruptedException {
		// The action-bar button toggles the drawer, so each call opens it before the rows are
		// tapped.
		click(bar(a), R.id.iv_action_bar_menu);
		for (int row : rows) {
			click(frag(a, "MENU"), row);
		}
	}

	/** The game screen of Africa's "Regions" game, started as the selection screen starts it. */
	private static GameActivity game() throws InterruptedException {
		// startGame(1, 0) takes the entry first: entry 1 of continent 0.
		SelectionActivity s = launch().get();
		((SelectionFragment) s.getFragmentManager().findFragmentByTag("SELECTION")).startGame(1, 0);
		// started finds the intent the selection screen sent for GameActivity.
		GameActivity g = Robolectric.buildActivity(GameActivity.class, started(s, GameActivity.class)).setup().get();
		Host.run(2000);
		return g;
	}

	@Test
	public void drawerOpensPagesSettingsAndLeavesGame() throws Exception {
		SelectionActivity a = launch().get();
		click(bar(a), R.id.iv_action_bar_menu);
		assertTrue(drawerOpen(a));
		// A second tap closes the drawer. Back also closes an open drawer, and settle waits for
		// the animation to end.
		click(bar(a), R.id.iv_action_bar_menu);
		assertFalse(drawerOpen(a));
		click(bar(a), R.id.iv_action_bar_menu);
		a.onBackPressed();
		settle(bar(a));
		assertFalse(drawerOpen(a));

		// Rows 3 to 6 open the Facebook page, the Twitter page, the YouTube link and a mail
		// address, and each closes the drawer.
		int[] rows = { R.id.tv_menu_item_sub3, R.id.tv_menu_item_sub4, R.id.tv_menu_item_sub5, R.id.tv_menu_item_sub6 };
		String[] opened = { "facebook.com/" + a.getString(R.string.app_facebook_page_id),
				"twitter.com/" + a.getString(R.string.app_twitter_page_id), a.getString(R.string.url_youtube),
				"mailto:" + a.getString(R.string.email_to) };
		for (int i = 0; i < rows.length; i++) {
			menu(a, rows[i]);
			// The data string is decoded before matching, so encoded characters do not hide the
			// expected text.
			assertTrue(Uri.decode(shadowOf(a).getNextStartedActivity().getDataString()).contains(opened[i]));
			assertFalse(drawerOpen(a));
		}

		// Row 2 switches to settings. Its row 4 then offers the upgrade (action 2) to a free
		// player, and the help pack (action 3) once a purchase is stored.
		menu(a, R.id.tv_menu_item_sub2, R.id.tv_menu_item_sub4);
		assertEquals(2, dialogAction(a));
		click(a.getFragmentManager().findFragmentByTag("DialogFragment").getView(), R.id.tv_information_decline);
		pref.setPurchaseInfo("{}");
		menu(a, R.id.tv_menu_item_sub2, R.id.tv_menu_item_sub4);
		assertEquals(3, dialogAction(a));
		// Settings row 6 opens a link that carries the package name.
		menu(a, R.id.tv_menu_item_sub2, R.id.tv_menu_item_sub6);
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains(a.getPackageName()));

		// Row 8 is hidden on the selection screen and shown in the game, where it finishes the
		// activity.
		assertEquals(View.GONE, frag(a, "MENU").findViewById(R.id.lyt_menu_item_sub8).getVisibility());
		GameActivity g = game();
		assertEquals(View.VISIBLE, frag(g, "MENU").findViewById(R.id.lyt_menu_item_sub8).getVisibility());
		menu(g, R.id.tv_menu_item_sub8);
		assertTrue(g.isFinishing());
	}

	@Test
	public void soundsPlayOnlyWithAudioOn() throws Exception {
		GameActivity g = game();
		Field field = GameSoundPool.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
		// Settings row 3 is the audio switch. Tapping it turns audio off, and the drawer is closed
		// before an answer is given.
		menu(g, R.id.tv_menu_item_sub2, R.id.sw_menu_item_sub3);
		assertFalse(pref.isAudioEnabled());
		click(bar(g), R.id.iv_action_bar_menu);
		click(frag(g, "GAME"), R.id.b_game_answer1);
		assertFalse(answerSounded(pool));

		// Two seconds pass after the first answer before audio is switched back on and another
		// answer is given.
		Host.run(2000);
		menu(g, R.id.sw_menu_item_sub3);
		assertTrue(pref.isAudioEnabled());
		click(bar(g), R.id.iv_action_bar_menu);
		click(frag(g, "GAME"), R.id.b_game_answer1);
		assertTrue(answerSounded(pool));

		// With the pool, its map and its preference cleared, playSound still leaves a pool in the
		// field that has played the sound.
		for (String name : new String[] { "soundPool", "soundPoolMap", "pref" }) {
			Field unset = GameSoundPool.class.getDeclaredField(name);
			unset.setAccessible(true);
			unset.set(null, null);
		}
		GameSoundPool.playSound(g, R.raw.correct);
		assertTrue(shadowOf((SoundPool) field.get(null)).wasResourcePlayed(R.raw.correct));
	}

	@Test
	public void appInfoShowsVersionName() throws Exception {
		SelectionActivity a = launch().get();
		menu(a, R.id.tv_menu_item_sub7);
		// The app info screen shows version name 1.0, and back removes its fragment.
		assertEquals("1.0", text(frag(a, "APP_INFO"), R.id.tv_apppinfo_version));
		a.onBackPressed();
		Host.run(500);
		assertNull(a.getFragmentManager().findFragmentByTag("APP_INFO"));
	}

	@Test
	public void settingsModeSwapsRowTextsAndAudioToggle() throws Exception {
		SelectionActivity a = launch().get();
		View m = frag(a, "MENU");
		int[] rows = { R.id.tv_menu_item_sub1, R.id.tv_menu_item_sub2, R.id.tv_menu_item_sub3, R.id.tv_menu_item_sub4,
				R.id.tv_menu_item_sub5, R.id.tv_menu_item_sub6, R.id.tv_menu_item_sub7 };
		int[] subs = { R.string.menu_sub_1, R.string.menu_sub_2, R.string.menu_sub_3, R.string.menu_sub_4,
				R.string.menu_sub_5, R.string.menu_sub_6, R.string.menu_sub_7 };
		int[] titles = { R.string.menu_title_1, R.string.menu_title_2, R.string.menu_title_3, R.string.menu_title_4,
				R.string.menu_title_5, R.string.menu_title_6, R.string.menu_title_7 };
		// The base image of row 2 also enters settings mode. This shows the sub texts, with the
		// audio switch in place of row 3's text.
		menu(a, R.id.iv_menu_item_base2);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(a.getString(subs[i]), text(m, rows[i]));
		}
		assertEquals(View.VISIBLE, m.findViewById(R.id.sw_menu_item_sub3).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.tv_menu_item_sub3).getVisibility());

		// Settings row 5 starts no activity and returns the menu to its title texts and row 3's
		// text.
		click(m, R.id.tv_menu_item_sub5);
		assertNull(shadowOf(a).getNextStartedActivity());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(a.getString(titles[i]), text(m, rows[i]));
		}
		assertNotEquals(View.VISIBLE, m.findViewById(R.id.sw_menu_item_sub3).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_menu_item_sub3).getVisibility());

		// With a purchase stored, tapping row 2's image shows row 4's inverse text in settings
		// mode.
		pref.setPurchaseInfo("{}");
		click(m, R.id.iv_menu_item_sub2);
		assertEquals(a.getString(R.string.menu_sub_4_inverse), text(m, R.id.tv_menu_item_sub4));
	}
}
