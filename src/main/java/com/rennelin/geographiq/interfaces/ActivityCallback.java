/*
 * Declares what a host screen offers its parts: setup through init and initView, action bar title
 * and help count updates, and back icon, menu, help, purchase, upgrade, resume and font requests.
 */
package com.rennelin.geographiq.interfaces;

import android.os.Bundle;

/**
 * Callbacks a hosting activity implements.
 */
public interface ActivityCallback {

	public void init(Bundle savedInstanceState);

	public void initView();

	public void onHelpMe(boolean useHelp);

	public void onMenuAction(int position, boolean isSettings);

	public void onSuccessfullFacebookPost();

	public void updateActionBarHeader(String title);

	public void updateActionBarHelpValue(String count);

	public void setBackIcon(boolean enable);

	public void onPurchaseRequest();

	public void onResumeGame(boolean resume);

	public void onUpgradeRequest();

	public void changeFont();
	
	public void toggleMenu();

}
