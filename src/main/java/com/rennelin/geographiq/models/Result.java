/*
 * Carries a user id, a help count, a count of help added and a purchased product name as plain
 * fields with getters and setters.
 */
package com.rennelin.geographiq.models;

public class Result {

	/**
	 * Fields are package-private, so other classes in this package can reach them directly.
	 */
	String userId;
	int help;
	int help_added;
	String purchasedProduct;

	@Override
	public String toString() {
		// Shows only the user id and help, not the added help or product.
		return " userId:" + userId + " help:" + help;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getHelp() {
		return help;
	}

	public void setHelp(int help) {
		this.help = help;
	}

	public int getHelpAdded() {
		return help_added;
	}

	public void setHelpAdded(int help) {
		this.help_added = help;
	}

	public String getPurchasedProduct() {
		return purchasedProduct;
	}

	public void setPurchasedProduct(String purchasedProduct) {
		this.purchasedProduct = purchasedProduct;
	}

}
