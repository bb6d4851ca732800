package com.rennelin.geographiq.models;

import java.util.ArrayList;

/**
 * One entry of a continent file. A group's title entry has a thumb and no questions; a flag game
 * has no map.
 */
public class Game {

	private String id;
	private String map;
	private String name;
	private String header;
	private String thumb;
	private String magnifier;
	private ArrayList<Question> questions = new ArrayList<Question>();

	public void setId(String id) {
		this.id = id;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getMagnifier() {
		return magnifier;
	}

	public void setMagnifier(String magnifier) {
		this.magnifier = magnifier;
	}

	public ArrayList<Question> getQuestions() {
		return questions;
	}

	/**
	 * A group's title entry has no questions, so this tells titles from playable games.
	 */
	public boolean isGame() {
		return !questions.isEmpty();
	}

	/**
	 * Four questions at least, since each question is shown with three others as choices.
	 */
	public boolean isValidGame() {
		if (questions.size() < 4) {
			return false;
		}
		for (Question question : questions) {
			// The tests treat questions as equal by answer alone, so each one needs an answer of
			// its own.
			if (question.getAnswer() == null || question.getAnswer().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public boolean isCityGame() {
		// Without this check an empty list would count as a city game.
		if (questions.isEmpty()) {
			return false;
		}
		for (Question question : questions) {
			if (!question.isCityGame()) {
				return false;
			}
		}
		return true;
	}

	public boolean isFlagGame() {
		// Null and empty both mean no map.
		return map == null || map.isEmpty();
	}
}
