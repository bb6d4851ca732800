/*
 * Declares the Retrofit service for the game server. Each method sends a GET to index.php, with
 * the endpoint picked by the fixed method query and the arguments appended as query parameters.
 * The parsed APIResponse is delivered asynchronously to the Callback passed in, so these calls
 * return right away without a result.
 */
package com.rennelin.geographiq.utils;

import com.rennelin.geographiq.models.APIResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GeographiqAPI {
	
	// onPurchase
	
	@GET("/index.php?method=purchase")
	void onPurchase(@Query("currentHelp") int currentHelp,
			@Query("INAPP_PURCHASE_DATA") String data, 
			@Query("user_id") String user_id,
			Callback<APIResponse> callback);
	
	// getHelpDetails by sending purchase details 
	
	@GET("/index.php?method=getdetails")
	void getHelpDetails(@Query("INAPP_PURCHASE_DATA") String data, 
			@Query("user_id") String user_id,
			Callback<APIResponse> callback);
	
	// consumeHelp by sending purchase details 
	
	@GET("/index.php?method=usedhelp")
	void onConsumeHelp(@Query("INAPP_PURCHASE_DATA") String data, 
			@Query("consumeRequest") int value,
			@Query("user_id") String user_id,
			Callback<APIResponse> callback);
	
	/**
	 * The share bonus call sends only the purchase data and user id, with no help count.
	 */
	@GET("/index.php?method=bonushelp")
	void onShare(@Query("INAPP_PURCHASE_DATA") String data, 
			@Query("user_id") String user_id,
			Callback<APIResponse> callback);
}
