/*
 * Checks BillingUtil against the store object returned by Host.reset() before each test. Owned
 * purchases come back as matching item and data lists, and an error code yields empty lists. A buy
 * of an unowned item launches one request with code 1001. A buy of an owned item returns 7 and
 * launches nothing, and consuming its token empties the owned list.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;
import com.rennelin.geographiq.others.BillingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

/** BillingUtil's reading of the store's answers (the store is the billing stand-in). */
@RunWith(RobolectricTestRunner.class)
public class BillingUtilTest {

	private static final String UPGRADE = "geographiq_upgrade", HELP = "geographiq_help_pack";
	/**
	 * The keys of the map that purchasedInAppProducts returns. They equal BillingUtil's own
	 * constants.
	 */
	private static final String ITEMS = "INAPP_PURCHASE_ITEM_LIST", DATA = "INAPP_PURCHASE_DATA_LIST";
	private BillingServiceStandIn store;
	private String pkg;

	@Before
	public void setUp() throws Exception {
		store = Host.reset();
		pkg = Host.app().getPackageName();
	}

	private static void assertEmpty(HashMap<String, ArrayList<String>> purchases) {
		assertTrue(purchases.get(ITEMS).isEmpty());
		assertTrue(purchases.get(DATA).isEmpty());
	}

	@Test
	public void ownedProductsAreListedIndexForIndexAndNothingOnAnErrorCode() throws Exception {
		assertEmpty(BillingUtil.purchasedInAppProducts(store, Host.app()));
		store.ownPurchase(pkg, HELP);
		store.ownPurchase(pkg, UPGRADE);
		HashMap<String, ArrayList<String>> owned = BillingUtil.purchasedInAppProducts(store, Host.app());
		// Items come back in the order they were owned.
		assertEquals(List.of(HELP, UPGRADE), owned.get(ITEMS));
		for (int i = 0; i < 2; i++) {
			// Each data entry is a JSON string whose productId equals the item at the same index.
			assertEquals(owned.get(ITEMS).get(i), new JSONObject(owned.get(DATA).get(i)).getString("productId"));
		}

		// Reuses the working store's answer and overwrites only RESPONSE_CODE with 6. The lists
		// are still present but must be ignored.
		BillingServiceStandIn failing = new BillingServiceStandIn(Host.app()) {
			@Override
			public Bundle getPurchases(int api, String packageName, String type, String token) {
				Bundle answer = store.getPurchases(api, packageName, type, token);
				answer.putInt("RESPONSE_CODE", 6);
				return answer;
			}
		};
		assertEmpty(BillingUtil.purchasedInAppProducts(failing, Host.app()));
	}

	@Test
	public void buyOpensTheStoreForResult1001UnlessOwnedAndConsumeRemovesThePurchase() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0, BillingUtil.buyInAppItem(store, activity, HELP, "developerPayload"));
		IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(1001, buy.requestCode);
		// The started activity carries the store's purchase action, so the buy intent was actually
		// sent.
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(activity).getNextStartedActivity().getAction());

		String token = new JSONObject(store.ownPurchase(pkg, HELP)).getString("purchaseToken");
		assertEquals(7, BillingUtil.buyInAppItem(store, activity, HELP, "developerPayload"));
		// The last request is still the first one, so code 7 launched nothing.
		assertSame(buy, shadowOf(activity).getLastIntentSenderRequest());

		BillingUtil.consumeSku(store, Host.app(), token);
		assertEmpty(BillingUtil.purchasedInAppProducts(store, Host.app()));
	}
}
