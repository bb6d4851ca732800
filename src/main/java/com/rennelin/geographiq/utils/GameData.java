package com.rennelin.geographiq.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.models.Question;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 
 * Handles overall data for the current game being played, including progress
 * bar, questions, global game settings
 * 
 */
public class GameData {

	/**
	 * The whole object is saved to preferences as JSON, so these fields form the saved game state.
	 */
	private int selectedGameIndex = 0;
	private int selectedContinentIndex = 0;
	private ArrayList<Question> correctQuestions, wrongQuestions;
	private ArrayList<Question> balanceQuestions;
	private int helpConsumed = 0;

	private static GameData instance;

	/**
	 * Transient keeps the context out of the JSON; getInstance sets it again after loading.
	 */
	private transient Context mcontext;

	// Singleton - Private constructor
	private GameData(Context context) {
		mcontext = context;
	}

	/**
	 * On first use this restores the saved game if one exists, otherwise it starts empty. A later
	 * non-null context replaces the stored one.
	 */
	public static GameData getInstance(Context context) {
		if (instance == null) {
			GamePreference pref = new GamePreference(context);
			String save = pref.getSavedGameInstance();

			if (!TextUtils.isEmpty(save)) {
				Logger.e("getInstance getFromLocal");
				instance = getFromLocal(context, save);
			} else {
				Logger.e("new GameData");
				instance = new GameData(context);
			}

			if (context != null)
				instance.mcontext = context;
		} else if (context != null)
			instance.mcontext = context;
		return instance;
	}

	public static void setInstance(GameData newInstance) {
		instance = newInstance;
	}

	public void selectContinent(int index) {
		selectedContinentIndex = index;
	}

	/**
	 * Throws when no questions remain or before a game has been selected.
	 */
	public Question getCurrentQuestion() {
		return balanceQuestions.get(0);
	}

	public Game getCurrentGame() {
		return GameInfo.getInstance(mcontext).getGames(selectedContinentIndex).get(selectedGameIndex);
	}

	/**
	 * Selects the game at the specified input index.
	 * 
	 * @param index
	 *            index to be selected
	 */
	public void selectGame(int index) {
		// The index must be set before resetAll and getCurrentGame, because the question list
		// comes from the game at this index.
		selectedGameIndex = index;

		resetAll();

		balanceQuestions.addAll(getCurrentGame().getQuestions());

		long seed = System.nanoTime();

		Collections.shuffle(balanceQuestions, new Random(seed));

		saveToLocal(mcontext);
	}

	/**
	 * Restarts the selected game with fresh lists and a new order.
	 */
	public void selectGame() {
		resetAll();

		balanceQuestions.addAll(getCurrentGame().getQuestions());

		long seed = System.nanoTime();

		Collections.shuffle(balanceQuestions, new Random(seed));

		saveToLocal(mcontext);
	}

	private void resetAll() {
		if (correctQuestions == null)
			correctQuestions = new ArrayList<Question>();
		else {
			correctQuestions.clear();
		}

		if (wrongQuestions == null)
			wrongQuestions = new ArrayList<Question>();
		else {
			wrongQuestions.clear();
		}

		if (balanceQuestions == null)
			balanceQuestions = new ArrayList<Question>();
		else
			balanceQuestions.clear();

		helpConsumed = 0;
	}

	/**
	 * Handles answer given by the user: removes the current question from the
	 * balance list and stores it to the correct or wrong answers collection.
	 * 
	 * 
	 * @param answer
	 *            the answer
	 * @return the correctness of the answer
	 */
	public boolean answerCurrentQuestion(Question answer) {
		boolean correct = false;
		Logger.i("setHelpConsumed(0);");

		// Equality compares answers only.
		if (answer.equals(getCurrentQuestion())) {
			correctQuestions.add(getCurrentQuestion());
			// Each question counts once: it moves to correct or wrong and is removed from the
			// remaining list.
			balanceQuestions.remove(getCurrentQuestion());
			setHelpConsumed(0);
			long seed = System.nanoTime();
			// Reshuffling after each answer makes the next current question random.
			Collections.shuffle(balanceQuestions, new Random(seed));
			saveToLocal(mcontext);
			correct = true;
		} else {
			wrongQuestions.add(getCurrentQuestion());
			balanceQuestions.remove(getCurrentQuestion());
			setHelpConsumed(0);
			long seed = System.nanoTime();
			Collections.shuffle(balanceQuestions, new Random(seed));
			saveToLocal(mcontext);
		}

		return correct;
	}

	/**
	 * Returns the number of questions answered correct.
	 * 
	 * @return
	 */
	public int getCorrectAnswersCount() {
		return (correctQuestions != null) ? correctQuestions.size() : 0;
	}

	/**
	 * Returns the list of questions answered correct
	 * 
	 * @return
	 */
	public ArrayList<Question> getCorrectAnswers() {
		return correctQuestions;
	}

	public ArrayList<Question> getWrongAnswers() {
		return wrongQuestions;
	}

	public int getRemainingQuestionCount() {
		return balanceQuestions.size();
	}

	/**
	 * Checks whether all the questions in the current game are answered
	 * 
	 * @return true if game over; else false
	 */
	public boolean isGameOver() {
		return (getRemainingQuestionCount() == 0) ? true : false;
	}

	public boolean isGameUnfinished() {
		return (balanceQuestions.size() > 0) ? true : false;
	}

	public void onGameFinish() {
		saveToLocal(mcontext);
	}

	public int getCurrentQuestionPosition() {
		// Example: 10 questions with 3 left gives position 8; with none left it gives 10.
		return (balanceQuestions.size() > 0) ? getCurrentGame().getQuestions().size() - balanceQuestions.size() + 1
				: getCurrentGame().getQuestions().size() - balanceQuestions.size();
	}

	public void showAppreciationMessage(Context context) {
		float percent;

		String message = "";

		if (!(getCorrectAnswersCount() == 0)) {

			// Example: 8 correct out of 10 gives 80 percent, which shows the level 2 message.
			// Below 50 percent no toast is shown.
			percent = ((float) getCorrectAnswersCount()) / getCurrentGame().getQuestions().size();

			percent = percent * 100;

			Logger.d("Correct: " + getCorrectAnswersCount() + " Total: " + getCurrentGame().getQuestions().size()
					+ " Percent: " + percent);
			if (percent >= 100)
				message = context.getString(R.string.game_summary_level_3);
			else if (percent >= 80)
				message = context.getString(R.string.game_summary_level_2);
			else if (percent >= 50)
				message = context.getString(R.string.game_summary_level_1);

			if (!message.isEmpty()) {
				// Display SuperToast

				SuperToast superToast = new SuperToast(context);
				/*
				 * Set how long the toast will last.
				 */
				superToast.setDuration(3500);

				/*
				 * Set the SuperToast message
				 */
				superToast.setText(message);

				superToast.setBackground(context.getResources().getColor(R.color.transparent));

				/*
				 * Set an icon to be displayed in the left portion of the
				 * SuperToast.
				 */
				superToast.setIcon(SuperToast.Icon.Dark.SUCCESS, SuperToast.IconPosition.LEFT);

				/*
				 * Set what type of animations to use when the SuperToast shows
				 * and hides.
				 */
				superToast.setAnimations(SuperToast.Animations.FADE);

				superToast.setGravity(Gravity.CENTER, 0, 0);

				superToast.show();
			}
		}

	}

	/*
	 * Picks three random wrong choices, preferring questions not yet answered
	 * correctly, and adds the current question as the fourth choice.
	 */
	public List<Question> getRandomChoices() {
		List<Question> choices = new ArrayList<Question>();
		List<Question> total = new ArrayList<Question>();
		total.addAll(getCurrentGame().getQuestions());
		total.remove(getCurrentQuestion());

		// Prefers distractors the player has not answered correctly. If removing all of those
		// would leave fewer than 3, the most recent ones are removed only while more than 3
		// remain.
		if (total.size() - correctQuestions.size() >= 3)
			total.removeAll(correctQuestions);
		else {
			int last = correctQuestions.size() - 1;
			while (last >= 0 && total.size() > 3) {
				total.remove(correctQuestions.get(last));
				last--;
			}
		}
		Random random = new Random();
		// Needs at least 3 candidates; a game with fewer than 4 questions throws here.
		int index = random.nextInt(total.size());
		choices.add(total.get(index));
		total.remove(total.get(index));
		index = random.nextInt(total.size());
		choices.add(total.get(index));
		total.remove(total.get(index));
		index = random.nextInt(total.size());
		choices.add(total.get(index));
		total.remove(total.get(index));
		// The correct answer is always last; callers must shuffle the choices if the order
		// matters.
		choices.add(getCurrentQuestion());

		return choices;
	}

	public int getHelpConsumed() {
		return helpConsumed;
	}

	public void setHelpConsumed(int count) {
		this.helpConsumed = count;
	}

	public void addHelpConsumed() {
		helpConsumed++;
		Logger.i("addHelpConsumed " + helpConsumed);
		saveToLocal(mcontext);
	}

	private void saveToLocal(Context context) {
		Logger.i("saveToLocal");
		Gson gson = new Gson();
		// Serialises the singleton rather than this object, which can differ after setInstance.
		String saveInfo = gson.toJson(getInstance(context));

		// Save To local Preference
		GamePreference pref = new GamePreference(context);
		pref.saveGameInstance(saveInfo);
	}

	private static GameData getFromLocal(Context context, String save) {
		Logger.i("getFromLocal");
		Gson gson = new Gson();
		return gson.fromJson(save, GameData.class);
	}

}
