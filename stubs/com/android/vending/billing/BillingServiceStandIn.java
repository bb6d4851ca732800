package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stand-in for the store's billing service (the store itself is not rebuilt). It answers unpaid:
 * nothing is owned and a buy never completes (its buy intent names an activity nobody answers).
 * Only a test's own ownPurchase call gives it an owned purchase; nothing in the app calls it.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

	private final Context context;
	/** purchase token -> {sku, purchase JSON} */
	private final LinkedHashMap<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private int purchases;

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	/** Owns sku for packageName (once per sku, as the store does); returns the purchase JSON. */
	public synchronized String ownPurchase(String packageName, String sku) {
		String[] purchase = find(sku);
		if (purchase != null) {
			return purchase[1];
		}
		purchases++;
		String token = "standin-token-" + purchases;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("orderId", "standin-order-" + purchases);
		data.put("packageName", packageName);
		data.put("productId", sku);
		data.put("purchaseTime", System.currentTimeMillis());
		data.put("purchaseState", 0);
		data.put("developerPayload", "developerPayload");
		data.put("purchaseToken", token);
		String json = new JSONObject(data).toString();
		owned.put(token, new String[] { sku, json });
		return json;
	}

	private String[] find(String sku) {
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(sku)) {
				return purchase;
			}
		}
		return null;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			items.add(purchase[0]);
			data.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		// Unlike the store, type and continuationToken are ignored: every owned purchase comes in
		// one page, without INAPP_DATA_SIGNATURE_LIST.
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (find(sku) != null) {
			bundle.putInt("RESPONSE_CODE", 7);
			return bundle;
		}
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
