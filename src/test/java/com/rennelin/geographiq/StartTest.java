/*
 * Robolectric tests of app start-up. splash() builds SplashActivity from the launcher intent that
 * the package manager resolves, then advances Host's clock 3.5 s. By then the splash is expected
 * to have queued SelectionActivity and be finishing. One test builds that selection screen and
 * checks that each of the 7 continents has games. The other seeds an old version with stored data,
 * and checks that the splash clears the data and records version 1.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.activities.SplashActivity;
import com.rennelin.geographiq.utils.GameInfo;
import com.rennelin.geographiq.utils.GamePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	private Activity splash() throws InterruptedException {
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// 3.5 s lets the splash finish its run and queue the next activity before the caller
		// inspects it.
		Host.run(3500);
		return splash;
	}

	@Test
	public void launcherReachesSelectionWithEveryContinentRead() throws Exception {
		Activity splash = splash();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, next).setup().get();
		assertNotNull(selection.getFragmentManager().findFragmentByTag("SELECTION"));
		// Indices 0 to 6 cover every list read, including index 6, which the selection tests use
		// for continent 8.
		for (int continent = 0; continent < 7; continent++) {
			assertFalse(GameInfo.getInstance(selection).getGames(continent).isEmpty());
		}
	}

	@Test
	public void changedVersionClearsStoredGameData() throws Exception {
		GamePreference pref = new GamePreference(Host.app());
		// Version 0 differs from the 1 the splash stores, which is what makes it clear the saved
		// game and game info.
		pref.setCurrentAppVersion(0);
		pref.saveGame("{}");
		pref.saveGameInfoInstance("{}");
		splash();
		assertFalse(pref.isGameSaved());
		assertEquals("", pref.getSavedGameInfoInstance());
		assertEquals(1, pref.getCurrentAppVersion());
	}
}
