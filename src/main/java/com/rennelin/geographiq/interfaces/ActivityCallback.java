package com.rennelin.geographiq.interfaces;

import android.os.Bundle;

/**
 * Callbacks a hosting activity implements; most methods take isCityGame so one screen can serve
 * both the map game and the city game.
 */
public interface ActivityCallback {

	public void init(Bundle savedInstanceState);

	public void initView();

	public void onHelpMe(boolean isCityGame);

	public void onMenuAction(int id, boolean isCityGame);

	public void onSuccessfullFacebookPost();

	public void updateActionBarHeader(String title);

	public void updateActionBarHelpValue(String count);

	public void setBackIcon(boolean isCityGame);

	public void onPurchaseRequest();

	public void onResumeGame(boolean isFreshStart);

	public void onUpgradeRequest();

	public void changeFont();
	
	public void toggleMenu();

}
