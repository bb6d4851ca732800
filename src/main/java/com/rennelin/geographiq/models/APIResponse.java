package com.rennelin.geographiq.models;

/**
 * The game server's answer; Gson fills the fields by their JSON names.
 */
public class APIResponse {

	/**
	 * Gson fills these by name, so renaming a field leaves it unset.
	 */
	boolean error;
	Result result;

	public boolean isError() {
		return error;
	}

	public Result getResult() {
		return result;
	}
}
