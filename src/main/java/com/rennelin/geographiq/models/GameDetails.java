package com.rennelin.geographiq.models;

/**
 * The <GameDetails> header of a continent file.
 */
public class GameDetails {

	/**
	 * There are no getters; Gson writes these fields under their own names.
	 */
	private String id;
	private String name;
	private String version;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
