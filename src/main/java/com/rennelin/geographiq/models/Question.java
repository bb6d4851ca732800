/*
 * Holds one quiz entry: an answer, a layer and an optional help text, plus selected and unselected
 * values that together mark a city game entry. Equality and hashing rest on the answer alone.
 */
package com.rennelin.geographiq.models;

public class Question {

	private String answer;
	private String layer;
	private String help;

	private String selected;
	private String unselected;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getLayer() {
		return layer;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * True only for a non-null, non-empty string; a help text of spaces still counts.
	 */
	public boolean hasHelp() {
		if (help != null && !help.isEmpty()) {
			return true;
		}

		return false;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public String getUnselected() {
		return unselected;
	}

	public void setUnselected(String unselected) {
		this.unselected = unselected;
	}

	public boolean isCityGame() {
		if (selected != null && unselected != null) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		// Help, selected and unselected are joined with no separator between them.
		return answer + ":" + layer + ":" + help + selected + unselected;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this)
			return true;
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;

		Question q = (Question) obj;
		// Only answers are compared, so entries with the same answer but different layers are
		// equal.
		return answer.equals(q.answer);
	}

	@Override
	public int hashCode() {
		// Hashes the answer only, matching equals; a null answer gives 31.
		return 31 + (null == answer ? 0 : answer.hashCode());
	}
}
