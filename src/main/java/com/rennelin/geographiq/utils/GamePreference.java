/*
 * Stores the game's settings and counters as typed values under fixed string keys, using the get,
 * put and remove helpers inherited from AppPreference, in a private preference file that the
 * one-argument constructor names after the app_name string resource. The help and post counters
 * only go down while they are positive, and each is seeded once with freebies when no value has
 * been stored yet. A separate counter totals help changes to report to the server. Saved games,
 * backup instances, purchase data and the user id are strings, and "present" means non-empty.
 * clearGameData drops the three game keys together.
 */
package com.rennelin.geographiq.utils;

import android.content.Context;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.others.AppPreference;

public class GamePreference extends AppPreference {

	private final String KEY_AUDIO = "key_audio";
	private final String KEY_REMAINING_HELP = "key_remaining_help";
	private final String KEY_5050_INFO_HELP = "key_5050_info_help";
	private final String KEY_INFO_HELP = "key_info_help";
	private final String KEY_GAME = "key_game";
	private final String KEY_PREMIUM = "key_premium";
	private final String KEY_REMAINING_POST = "key_remaining_post";
	private final String KEY_SERVER_HELP_UPDATE = "key_server_help_update";
	private final String KEY_SERVER_USER = "key_user_id";
	private final String KEY_GAME_INSTANCE = "key_game_instance";
	private final String KEY_GAME_INFO_INSTANCE = "key_game_info_instance";
	
	private final String KEY_APP_VERSION = "key_app_version";

	public GamePreference(Context context) {
		// Every instance built this way opens the same file, so values written by one
		// GamePreference are read by any other, such as those that RestClient creates for each
		// request.
		super(context, context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	public GamePreference(Context context, String preferenceFile, int preferenceMode) {
		super(context, preferenceFile, preferenceMode);
	}

	public void setAudioEnabled(boolean enabled){
		putBooleanValue(KEY_AUDIO, enabled);
	}

	public boolean isAudioEnabled(){
		return getBooleanValue(KEY_AUDIO, true); // audio enabled by default
	}
	
	public int getRemainingHelp(){
		return getIntValue(KEY_REMAINING_HELP, 0); // no help by default
	}
	
	/**
	 * A missing key reads as 0, so help counts as available only after something has stored a
	 * positive count.
	 */
	public boolean isHelpAvailable(){
		return getIntValue(KEY_REMAINING_HELP, 0) > 0;
	}
	
	// affects only local preference; not the server preference
	public void consumeLocalHelp(){
		// Counts down to zero at most: when the stored count is 0 or missing, nothing is written.
		int remainingHelp = getIntValue(KEY_REMAINING_HELP, 0);
		if(remainingHelp > 0){
			putIntValue(KEY_REMAINING_HELP, remainingHelp - 1);
		}
	}
	
	// update the local help value offline
	public void updateLocalHelp(int value){
		// Adds a delta to the stored count, starting from 0 if the key is missing, with no
		// clamping; for example, 3 plus -5 stores -2.
		int remainingHelp = getIntValue(KEY_REMAINING_HELP, 0);
		putIntValue(KEY_REMAINING_HELP, remainingHelp + value);
	}
	
	// Update the local help from the value in the server
	public void setLocalHelp(int value){
		putIntValue(KEY_REMAINING_HELP, value);
	}
	
	public void loadHelpFreebies(){
		// The -1 default tells "never stored" apart from a stored 0, so the 10 freebies are
		// granted only once; a player who used up every help keeps 0.
		if(getIntValue(KEY_REMAINING_HELP, -1) == -1){
			// No value saved yet
			putIntValue(KEY_REMAINING_HELP, 10); // 10 freebies
		}
	}
	
	public boolean is5050InfoShown(){
		return getBooleanValue(KEY_5050_INFO_HELP, false); 
	}
	
	public void set5050InfoShown(boolean shown){
		putBooleanValue(KEY_5050_INFO_HELP, shown);
	}
	
	public boolean isHelpShown(){
		return getBooleanValue(KEY_INFO_HELP, false); 
	}
	
	public void setHelpShown(boolean shown){
		putBooleanValue(KEY_INFO_HELP, shown);
	}
	
	/**** Game Related ****/
	public void saveGame(String game){
		putStringValue(KEY_GAME, game);
	}
	
	public String getSavedGame(){
		// Returns "" when no game is stored; isGameSaved uses the same test.
		return getStringValue(KEY_GAME, "");
	}
	
	public boolean isGameSaved(){
		// Saving an empty string therefore reads as having no saved game.
		return !getStringValue(KEY_GAME, "").isEmpty();
	}
	
	public void deleteGame(){
		remove(KEY_GAME);
	}
	
	/**** Purchase Related ****/
	public void setPurchaseInfo(String key, String purchaseInfo){
		// The key here is a product id (RestClient passes the purchased SKU) and is kept apart
		// from KEY_PREMIUM, which the no-key overloads use.
		putStringValue(key, purchaseInfo);
	}
	
	public String getPurchaseInfo(String key){
		return getStringValue(key, "");
	}
	
	public String getPurchaseInfo(){
		return getStringValue(KEY_PREMIUM, "");
	}
	
	public void setPurchaseInfo(String purchaseInfo){
		putStringValue(KEY_PREMIUM, purchaseInfo);
	}
	
	public boolean isPremiumUser(){
		// Premium means any non-empty string stored through setPurchaseInfo(String).
		return !getStringValue(KEY_PREMIUM, "").isEmpty();
	}
	
	/***** Remaining post *****/
	public int getRemainingPost(){
		return getIntValue(KEY_REMAINING_POST, 0); // no post by default
	}
	
	public boolean isPostAvailable(){
		return getIntValue(KEY_REMAINING_POST, 0) > 0;
	}
	
	public void consumePost(){
		int remainingPost = getIntValue(KEY_REMAINING_POST, 0);
		if(remainingPost > 0){
			putIntValue(KEY_REMAINING_POST, remainingPost - 1);
		}
	}
	
	public void loadPostFreebies(){
		// Uses the same -1 "never stored" check as loadHelpFreebies, granting 5 posts once.
		if(getIntValue(KEY_REMAINING_POST, -1) == -1){
			// No value saved yet
			putIntValue(KEY_REMAINING_POST, 5); // 5 freebies
		}
	}
	
	public int getHelpValueForServer(){
		// Returns -1 while nothing has been added, whereas updateConsumedHelpForServer starts from
		// 0 on a missing key.
		return getIntValue(KEY_SERVER_HELP_UPDATE, -1);
	}
	
	public void updateConsumedHelpForServer(int value){
		// Running total; for example, a stored 2 plus a value of 3 stores 5.
		int helps = getIntValue(KEY_SERVER_HELP_UPDATE, 0);
		putIntValue(KEY_SERVER_HELP_UPDATE, helps + value);
	}
	
	public String getUserId(){
		return getStringValue(KEY_SERVER_USER, "");
	}
	
	public boolean haveUserId(){
		return !getStringValue(KEY_SERVER_USER, "").isEmpty();
	}
	
	public void setUserId(String id){
		putStringValue(KEY_SERVER_USER, id);
	}
	
	/**** Backup instance saving ****/
	public void saveGameInstance(String game){
		putStringValue(KEY_GAME_INSTANCE, game);
	}
	
	public String getSavedGameInstance(){
		return getStringValue(KEY_GAME_INSTANCE, "");
	}
	
	public void saveGameInfoInstance(String game){
		putStringValue(KEY_GAME_INFO_INSTANCE, game);
	}
	
	public String getSavedGameInfoInstance(){
		return getStringValue(KEY_GAME_INFO_INSTANCE, "");
	}
	
	/**** Version get/set ****/
	public void setCurrentAppVersion(int version){
		putIntValue(KEY_APP_VERSION, version);
	}
	
	public int getCurrentAppVersion(){
		// -1 means no version has been stored yet.
		return getIntValue(KEY_APP_VERSION, -1);
	}
	
	public void clearGameData(){
		// Removes the saved game and both backup instances; help counts, purchase data and the
		// user id stay.
		remove(KEY_GAME);
		remove(KEY_GAME_INFO_INSTANCE);
		remove(KEY_GAME_INSTANCE);
	}

}
