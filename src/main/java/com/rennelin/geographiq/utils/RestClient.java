/*
 * Sends game-server requests through a GeographiqAPI proxy built on the base URL from the
 * app_base_url resource, and keeps one shared instance through getInstance. Each request method
 * reads its inputs from GamePreference and fires an asynchronous call. When the response is not
 * flagged as an error, it updates the stored help, user id or purchase data and then sends a local
 * broadcast with its action string. onPurchase also broadcasts on a flagged error. Transport
 * failures reach empty callbacks, so no preference change or broadcast follows them.
 */
package com.rennelin.geographiq.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;
import com.rennelin.geographiq.R;
import com.rennelin.geographiq.models.APIResponse;
import com.rennelin.geographiq.others.BillingUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestClient {
	
	static RestClient instance = null;
	public static final String KEY_MESSAGE = "message";
	public static final String BROADCASTER_ON_PURCHASE = "com.rennelin.geographiq.onPurchase";
	public static final String BROADCASTER_ON_DETAILS = "com.rennelin.geographiq.onDetails";
	public static final String BROADCASTER_ON_CONSUME_HELP = "com.rennelin.geographiq.onUsedHelp";
	public static final String BROADCASTER_ON_CHECK_ACCOUNT = "com.rennelin.geographiq.onCheckAccount";
	public static final String BROADCASTER_ON_BONUS_HELP = "com.rennelin.geographiq.onBonusHelp";
	
	private GeographiqAPI apiService;
	private Context context;

	/**
	 * Lazy, synchronized singleton: the context from the first call is kept for the instance's
	 * whole life, and contexts passed later are ignored.
	 */
	public static synchronized RestClient getInstance(Context context){
		if(instance == null){
			instance = new RestClient(context);
		}
		return instance;
	}

	/**
	 * The constructor is public, so callers can also make separate instances, each with its own
	 * adapter.
	 */
	public RestClient(Context context){
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setEndpoint(context.getString(R.string.app_base_url)).build();
		this.context = context;
		apiService = restAdapter.create(GeographiqAPI.class);
	}

	public GeographiqAPI getApiService() {
		return apiService;
	}

	/**
	 * Lines are joined with no separators, so newlines in the body are dropped; on an IOException,
	 * whatever was read so far is returned.
	 */
	public static String getResponseJson(Response result){
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(
					result.getBody().in()));

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs even when a read fails, so the stream is closed on both paths.
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public void postOnFacebook(String object, Activity activity) {
	}
	
	public void onPurchase(final IInAppBillingService mService, String purchaseDetails){
		Logger.i("onPurchase: " + purchaseDetails);
		final GamePreference pref = new GamePreference(context);
		// Sends the locally stored help count and user id along with the purchase data.
		apiService.onPurchase(pref.getRemainingHelp(), purchaseDetails, pref.getUserId(), new Callback<APIResponse>() {
			
			@Override
			public void success(APIResponse result, Response response) {
				Logger.i(" From Our server Purchased result : " + result.getResult().getPurchasedProduct());
				if(!result.isError()){
					Logger.i(" From Our server Purchased result  result notError : " + result.getResult().getPurchasedProduct());
					Intent intent = new Intent(BROADCASTER_ON_PURCHASE);
					
					String purchased = result.getResult().getPurchasedProduct();
					
					// Upgrade SKU: the server's help total replaces the local count, the stored
					// purchase data for that SKU is cleared, and the user id from the response is
					// saved.
					if(purchased.equals(context.getString(R.string.app_sku_upgrade))){
						pref.setLocalHelp(result.getResult().getHelp());
						pref.setPurchaseInfo(purchased, "");
						pref.setUserId(result.getResult().getUserId());
					} else if(purchased.equals(context.getString(R.string.app_sku_help))){
						// Help SKU: the helps the server added go onto the local count, and then
						// the purchase token is read from the purchase JSON stored earlier under
						// the SKU key.
						pref.updateLocalHelp(result.getResult().getHelpAdded());
						
						String token = "";
						try {
							// If the stored text is not JSON with a purchaseToken, the exception
							// is logged and the token stays empty, so the SKU is not consumed.
							JSONObject obj = new JSONObject(pref.getPurchaseInfo(purchased));
							token = obj.getString("purchaseToken");
						} catch (JSONException e) {
							Logger.e("Unable to parse purchaseToken ", e);
						}
						Logger.i("purchaseToken " + token);
						if(!token.isEmpty()){
							BillingUtil.consumeSku(mService, context, token);
						}
						pref.setPurchaseInfo(purchased, "");
					}
					
					// Sent whether or not the product matched either SKU.
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
				} else {
					Logger.i(" From Our server Purchased result  result Error ");
					// The error branch still notifies listeners but changes no preferences.
					Intent intent = new Intent(BROADCASTER_ON_PURCHASE);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
			}
		});
	}
	
	public void getHelpDetails(String purchaseDetails, String user_id){
		apiService.getHelpDetails(purchaseDetails, user_id, new Callback<APIResponse>() {
			
			@Override
			public void failure(RetrofitError error) {
			}
			
			@Override
			public void success(APIResponse result, Response response) {
				if(!result.isError()){
					Intent intent = new Intent(BROADCASTER_ON_DETAILS);
					GamePreference pref = new GamePreference(context);
					// set the current helps and if the user already have id, no data is affected while setting it once more, if not, it fixes
					pref.setLocalHelp(result.getResult().getHelp());
					pref.setUserId(result.getResult().getUserId());
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
				}
			}
		});
	}
	
	public void onConsumeHelp(){
		final GamePreference pref = new GamePreference(context);
		// Sends the premium purchase data, the help total saved for the server (-1 if none yet)
		// and the user id.
		apiService.onConsumeHelp(pref.getPurchaseInfo(), pref.getHelpValueForServer(), pref.getUserId(), new Callback<APIResponse>() {
			
			@Override
			public void failure(RetrofitError error) {
			}
			
			@Override
			public void success(APIResponse result, Response response) {
				if(!result.isError()){
					Intent intent = new Intent(BROADCASTER_ON_CONSUME_HELP);
					// The helps the server added go into the server counter, not the local help
					// count.
					pref.updateConsumedHelpForServer(result.getResult().getHelpAdded());
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
				}
			}
		});
	}
	
	public void onBonusHelp(){
		final GamePreference pref = new GamePreference(context);
		apiService.onShare(pref.getPurchaseInfo(), pref.getUserId(), new Callback<APIResponse>() {
			
			@Override
			public void failure(RetrofitError error) {
			}
			
			@Override
			public void success(APIResponse result, Response response) {
				if(!result.isError()){
					Intent intent = new Intent(BROADCASTER_ON_BONUS_HELP);
					// Bonus helps from sharing are added straight to the local help count.
					pref.updateLocalHelp(result.getResult().getHelpAdded());
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
				}
			}
		});
	}
}
