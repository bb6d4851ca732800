/*
 * Wraps the version 3 billing service for in-app items. bindServices asks the store to bind with
 * the caller's connection. Once that connection yields an IInAppBillingService, the other calls
 * list owned items, start a purchase, or consume a purchase token. Every call treats response code
 * 0 as success. unbindServices does nothing when the service passed in is null.
 */
package com.rennelin.geographiq.others;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.rennelin.geographiq.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Play billing v3 calls over IInAppBillingService, for in-app products.
 */
public class BillingUtil {

	private static final int API_VERSION = 3;
	private static final String TYPE = "inapp";
	private static final String ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	public static void bindServices(Activity activity, ServiceConnection connection) {
		// Setting the package makes the bind intent explicit, since Android 5 and later refuse to
		// bind implicit service intents.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public static void unbindServices(Activity activity, ServiceConnection connection,
			IInAppBillingService service) {
		if (service != null) {
			activity.unbindService(connection);
		}
	}

	/**
	 * The owned products and their purchase data, index for index. The lists are empty, never null,
	 * when the store answers with an error.
	 */
	public static HashMap<String, ArrayList<String>> purchasedInAppProducts(
			IInAppBillingService service, Context context) {
		ArrayList<String> items = null;
		ArrayList<String> data = null;
		try {
			// A null continuation token asks for the first page of owned purchases.
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), TYPE, null);
			if (owned.getInt("RESPONSE_CODE") == 0) {
				items = owned.getStringArrayList(ITEM_LIST);
				data = owned.getStringArrayList(DATA_LIST);
			}
		} catch (RemoteException e) {
			Logger.e("getPurchases failed", e);
		}
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		// An error code, a missing list or a RemoteException all end here as empty lists, so
		// callers can index both lists without null checks.
		result.put(ITEM_LIST, items != null ? items : new ArrayList<String>());
		result.put(DATA_LIST, data != null ? data : new ArrayList<String>());
		return result;
	}

	/**
	 * Starts the store's buy screen for result 1001 when the store answers 0, and returns its
	 * response code (7: the item is already owned).
	 */
	public static int buyInAppItem(IInAppBillingService service, Activity activity, String sku,
			String payload) throws RemoteException, IntentSender.SendIntentException {
		Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku,
				TYPE, payload);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		// The PendingIntent is read only on code 0. Any other code returns without launching
		// anything.
		if (response == 0) {
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The outcome comes back to the activity's onActivityResult under request code 1001.
			// The three zeros add no flags to the empty fill-in intent.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
					new Intent(), 0, 0, 0);
		}
		return response;
	}

	public static void consumeSku(IInAppBillingService service, Context context,
			String purchaseToken) {
		try {
			int response = service.consumePurchase(API_VERSION, context.getPackageName(),
					purchaseToken);
			// The response code is only logged and is not passed back to the caller.
			Logger.i("consumePurchase response " + response);
		} catch (RemoteException e) {
			Logger.e("consumePurchase failed", e);
		}
	}
}
