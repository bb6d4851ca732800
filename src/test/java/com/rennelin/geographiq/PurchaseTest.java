/*
 * Runs purchase flows against the billing service that Host.reset registers and a local game
 * server on port 8089. It checks GamePreference, the help badge and the ad slot. Tests own
 * products in the store, launch the selection screen with or without the first-time flag, and poll
 * with until while the app's background work and the server reply. serverHelp reads the server's
 * balance over HTTP so the local count can be compared with it, and tearDown stops any server a
 * test started.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.rennelin.geographiq.activities.GameActivity;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.ScreenManager;

import gameserver.GameServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;

/** Purchases through the store's stand-in, synced with the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Product ids held in the store: the upgrade makes a premium player and the help pack adds
	 * helps.
	 */
	private static final String UPGRADE = "geographiq_upgrade", HELP = "geographiq_help_pack";
	private BillingServiceStandIn store;
	private GameServer server;
	private GamePreference pref;

	@Before
	public void setUp() throws Exception {
		store = Host.reset();
		pref = new GamePreference(Host.app());
	}

	@After
	public void tearDown() {
		// Tests that never start the server leave this field null.
		if (server != null) {
			server.stop();
		}
	}

	private void own(String sku) {
		store.ownPurchase(Host.app().getPackageName(), sku);
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, advancing 100 ms each time, which is about ten seconds of looper
		// time. It does not fail on its own, so every caller asserts afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Host.run(100);
		}
	}

	private static String badge(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.tv_action_bar_help))
				.getText().toString();
	}

	/** The help balance the server keeps for the player. */
	private int serverHelp() throws Exception {
		// getdetails returns JSON whose result object holds the player's help balance.
		try (InputStream in = new URL("http://127.0.0.1:8089/index.php?method=getdetails&user_id="
				+ pref.getUserId()).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("result").getInt("help");
		}
	}

	/** An upgraded player launching without the first-time flag: checkAccount fetches the details. */
	private SelectionActivity premiumWithId() throws Exception {
		// No first-time extra is passed here, so the selection screen's account check fetches the
		// details. The wait ends once a user id is stored.
		own(UPGRADE);
		server = GameServer.start(8089);
		SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
		until(() -> pref.haveUserId());
		return selection;
	}

	private GameActivity game(SelectionActivity selection) throws InterruptedException {
		((SelectionFragment) selection.getFragmentManager().findFragmentByTag("SELECTION")).startGame(1, 0);
		Intent intent = shadowOf(selection).getNextStartedActivity();
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		Host.run(3000);
		return game;
	}

	/** The help badge's offer (2: upgrade, 3: help pack), accepted. */
	private static void acceptOffer(Activity activity, int action) throws InterruptedException {
		// The badge opens the offer dialog. The asserted action tells which offer the player sees.
		activity.getActionBar().getCustomView().findViewById(R.id.fl_badge).performClick();
		Host.run(100);
		DialogFragment offer = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogFragment");
		assertEquals(action, offer.getArguments().getInt(ScreenManager.ACTION_KEY));
		offer.getView().findViewById(R.id.tv_information_accept).performClick();
	}

	private List<String> owned() {
		// Lists the purchases the store still holds, so a consumed help pack no longer appears.
		return store.getPurchases(3, Host.app().getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	@Test
	public void ownedUpgradeAtFirstLaunchMakesASyncedPremiumPlayerWithoutAds() throws Exception {
		// Owning the upgrade at first launch makes a premium user whose local help matches the
		// server's and whose game screen has no ads.
		own(UPGRADE);
		server = GameServer.start(8089);
		SelectionActivity selection = Host.selection();
		until(() -> pref.haveUserId());
		assertTrue(pref.isPremiumUser());
		assertEquals(serverHelp(), pref.getRemainingHelp());
		assertEquals(String.valueOf(serverHelp()), badge(selection));

		GameActivity game = game(selection);
		assertNotNull(game.getFragmentManager().findFragmentByTag("GAME"));
		assertNull(game.getFragmentManager().findFragmentByTag("ADS"));
		View help = game.findViewById(R.id.v_game_help);
		// The wait gives the help button time to start an animation. For a premium player it stays
		// without one.
		until(() -> !shadowOf(help).getAnimations().isEmpty());
		assertTrue(shadowOf(help).getAnimations().isEmpty());
	}

	@Test
	public void upgradeBoughtInTheGameScreenRemovesTheAdSlot() throws Exception {
		server = GameServer.start(8089);
		GameActivity game = game(Host.selection());
		assertNotNull(game.getFragmentManager().findFragmentByTag("ADS"));
		// The upgrade is owned before offer 2 is accepted. The player becomes premium and the
		// running game loses its ads fragment.
		own(UPGRADE);
		acceptOffer(game, 2);
		until(() -> pref.haveUserId());
		Host.run(1000);
		assertTrue(pref.isPremiumUser());
		assertEquals(serverHelp(), pref.getRemainingHelp());
		assertEquals(String.valueOf(serverHelp()), badge(game));
		assertNull(game.getFragmentManager().findFragmentByTag("ADS"));
	}

	@Test
	public void helpPackTheServerRefusesStaysOwned() throws Exception {
		// With a help pack and no upgrade, no user id arrives, the badge keeps the 10 freebies,
		// and the pack stays owned.
		own(HELP);
		server = GameServer.start(8089);
		SelectionActivity selection = Host.selection();
		Host.run(2000);
		assertFalse(pref.haveUserId());
		assertEquals("10", badge(selection));
		assertEquals(List.of(HELP), owned());
	}

	@Test
	public void ownedHelpPackBoughtFromTheBadgeAddsTheServersPackAndIsConsumed() throws Exception {
		// An owned help pack accepted from offer 3 raises help to the server's balance and is
		// consumed, leaving only the upgrade.
		SelectionActivity selection = premiumWithId();
		int before = pref.getRemainingHelp();
		own(HELP);
		acceptOffer(selection, 3);
		until(() -> pref.getRemainingHelp() != before);
		assertTrue(pref.getRemainingHelp() > before);
		assertEquals(serverHelp(), pref.getRemainingHelp());
		assertEquals(String.valueOf(serverHelp()), badge(selection));
		assertEquals(List.of(UPGRADE), owned());
	}

	@Test
	public void helpPackBoughtInTheStoreSyncsBehindTheSyncingDialog() throws Exception {
		SelectionActivity selection = premiumWithId();
		int before = pref.getRemainingHelp();
		acceptOffer(selection, 3);
		// No pack is owned yet, so accepting starts the store's buy flow with request code 1001.
		// Its result is delivered by hand with the purchase data.
		IntentSenderRequest buy = shadowOf(selection).getLastIntentSenderRequest();
		assertEquals(1001, buy.requestCode);

		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", store.ownPurchase(Host.app().getPackageName(), HELP));
		shadowOf(selection).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, data);
		// While the purchase syncs, a progress dialog reads "Syncing...". It closes once the
		// server's new balance is stored.
		ProgressDialog syncing = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(syncing.isShowing());
		assertEquals("Syncing...", shadowOf(syncing).getMessage());
		until(() -> !syncing.isShowing());
		assertFalse(syncing.isShowing());
		assertTrue(pref.getRemainingHelp() > before);
		assertEquals(serverHelp(), pref.getRemainingHelp());
		assertEquals(List.of(UPGRADE), owned());
	}

	@Test
	public void helpUsedInTheGameIsReportedAndAcknowledged() throws Exception {
		SelectionActivity selection = premiumWithId();
		// Marking the 50/50 info as shown lets the help act without a dialog.
		pref.set5050InfoShown(true);
		GameActivity game = game(selection);
		int before = pref.getRemainingHelp();
		game.findViewById(R.id.v_game_help).performClick();
		// The help is taken locally at once, and 1 is recorded as owed to the server. Once
		// reported it reads 0, and the server's balance has dropped by one.
		assertEquals(before - 1, pref.getRemainingHelp());
		assertEquals(1, pref.getHelpValueForServer());
		until(() -> pref.getHelpValueForServer() == 0);
		assertEquals(0, pref.getHelpValueForServer());
		assertEquals(before - 1, serverHelp());
	}

	@Test
	public void upgradedPlayerWithoutIdGetsDetailsAndTheServersBonus() throws Exception {
		SelectionActivity selection = premiumWithId();
		assertTrue(pref.isPremiumUser());
		assertEquals(serverHelp(), pref.getRemainingHelp());
		assertEquals(String.valueOf(serverHelp()), badge(selection));
		int before = pref.getRemainingHelp();
		// A successful post earns a bonus that the server adds. Local help then matches the
		// server.
		selection.onSuccessfullFacebookPost();
		until(() -> pref.getRemainingHelp() != before);
		assertTrue(pref.getRemainingHelp() > before);
		assertEquals(serverHelp(), pref.getRemainingHelp());
		assertEquals(String.valueOf(serverHelp()), badge(selection));
	}

	@Test
	public void withoutPurchaseOrServerThePlayerStaysFree() throws Exception {
		// With no server and nothing owned, there is no user id, no premium state and 10 freebies.
		// A post adds 5 locally: 10 + 5 = 15.
		SelectionActivity selection = Host.selection();
		Host.run(1000);
		assertFalse(pref.isPremiumUser());
		assertFalse(pref.haveUserId());
		assertEquals(10, pref.getRemainingHelp());
		selection.onSuccessfullFacebookPost();
		assertEquals(15, pref.getRemainingHelp());
		assertEquals("15", badge(selection));

		pref.set5050InfoShown(true);
		GameActivity game = game(selection);
		assertNotNull(game.getFragmentManager().findFragmentByTag("ADS"));
		View help = game.findViewById(R.id.v_game_help);
		// A free player's help button gets an animation.
		until(() -> !shadowOf(help).getAnimations().isEmpty());
		assertFalse(shadowOf(help).getAnimations().isEmpty());
		help.performClick();
		Host.run(1000);
		// One help used: 15 - 1 = 14.
		assertEquals(14, pref.getRemainingHelp());
	}

	@Test
	public void ownedUpgradeWithTheServerDownStillOpensThePremiumScreens() throws Exception {
		// Premium state comes from the store alone. With no server there is no user id, offer 3
		// starts no buy flow, and the game has no ads.
		own(UPGRADE);
		SelectionActivity selection = Host.selection();
		Host.run(1000);
		assertTrue(pref.isPremiumUser());
		assertFalse(pref.haveUserId());
		acceptOffer(selection, 3);
		Host.run(1000);
		assertNull(shadowOf(selection).getLastIntentSenderRequest());
		assertNull(game(selection).getFragmentManager().findFragmentByTag("ADS"));
	}
}
