/*
 * Checks the counters and flags that GamePreference stores: help and post freebies, the help count
 * owed to the server, the saved game, purchase state, and what clearGameData keeps. Each test
 * builds a fresh GamePreference over the Robolectric application.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennelin.geographiq.utils.GamePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePreferenceTest {

	private GamePreference pref;

	@Before
	public void setUp() {
		pref = new GamePreference(Host.app());
	}

	@Test
	public void helpPostAndServerCounters() {
		// A new store has no help. loadHelpFreebies grants 10.
		assertFalse(pref.isHelpAvailable());
		pref.loadHelpFreebies();
		assertEquals(10, pref.getRemainingHelp());
		// setLocalHelp(1) followed by two uses leaves 0, not -1, so the count stops at zero.
		pref.setLocalHelp(1);
		pref.consumeLocalHelp();
		pref.consumeLocalHelp();
		assertEquals(0, pref.getRemainingHelp());
		assertFalse(pref.isHelpAvailable());
		// A second loadHelpFreebies adds nothing, so the freebies are given only once.
		pref.loadHelpFreebies();
		assertEquals(0, pref.getRemainingHelp());
		// updateLocalHelp adds to the balance: 0 + 5 + 2 = 7.
		pref.updateLocalHelp(5);
		pref.updateLocalHelp(2);
		assertEquals(7, pref.getRemainingHelp());
		assertTrue(pref.isHelpAvailable());

		pref.loadPostFreebies();
		pref.consumePost();
		// Load, one use, then load again leaves 4. The freebies are not refilled by the second
		// load.
		pref.loadPostFreebies();
		assertEquals(4, pref.getRemainingPost());
		// Five more uses against four left still end at 0.
		for (int i = 0; i < 5; i++)
			pref.consumePost();
		assertEquals(0, pref.getRemainingPost());
		assertFalse(pref.isPostAvailable());

		// Before any update the server value reads -1. The first update replaces it instead of
		// adding, since 1 + 2 = 3, not 2.
		assertEquals(-1, pref.getHelpValueForServer());
		pref.updateConsumedHelpForServer(1);
		pref.updateConsumedHelpForServer(2);
		assertEquals(3, pref.getHelpValueForServer());
	}

	@Test
	public void savedGamePremiumAndVersionWipe() {
		// Saving an empty string leaves isGameSaved false.
		pref.saveGame("");
		assertFalse(pref.isGameSaved());
		pref.saveGame("{}");
		assertTrue(pref.isGameSaved());
		pref.deleteGame();
		assertFalse(pref.isGameSaved());

		// Owning only the help SKU does not make a premium user. The one-argument setPurchaseInfo
		// does.
		pref.setPurchaseInfo(Host.app().getString(R.string.app_sku_help), "{}");
		assertFalse(pref.isPremiumUser());
		pref.setPurchaseInfo("{}");
		assertTrue(pref.isPremiumUser());

		pref.saveGame("{}");
		pref.saveGameInstance("{}");
		pref.saveGameInfoInstance("{}");
		pref.setLocalHelp(3);
		pref.setAudioEnabled(false);
		pref.setHelpShown(true);
		// clearGameData drops the saved game and both instances. It keeps the help count, the
		// audio and help-shown flags, and premium state.
		pref.clearGameData();
		assertFalse(pref.isGameSaved());
		assertEquals("", pref.getSavedGameInstance() + pref.getSavedGameInfoInstance());
		assertEquals(3, pref.getRemainingHelp());
		assertFalse(pref.isAudioEnabled());
		assertTrue(pref.isHelpShown() && pref.isPremiumUser());
	}
}
