/*
 * Drives the GameData singleton through whole games after Host.reset() and Host.selection(). It
 * checks how answers move the game along, which four choices are offered, which praise toast
 * appears, and that Question equality depends only on the answer. play selects a continent and an
 * entry. answerRight answers the current question with itself and asserts it counted as right.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennelin.geographiq.models.Question;
import com.rennelin.geographiq.utils.GameData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules of utils/GameData and models/Question that the game screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	private GameData data;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.selection();
		data = GameData.getInstance(Host.app());
	}

	private void play(int continent, int entry) {
		data.selectContinent(continent);
		data.selectGame(entry);
	}

	private Question answerRight() {
		Question asked = data.getCurrentQuestion();
		assertTrue(data.answerCurrentQuestion(asked));
		return asked;
	}

	@Test
	public void eachAnswerMovesTheAskedQuestionOnceUntilGameOver() {
		play(0, 1);
		// A fresh game starts at position 1, not 0.
		assertEquals(1, data.getCurrentQuestionPosition());
		// Helps used on a question are cleared when it is answered: 1 before, 0 after.
		data.setHelpConsumed(1);
		Question first = answerRight();
		assertEquals(0, data.getHelpConsumed());
		Question second = data.getCurrentQuestion();
		// Answering with the first question is wrong. The wrong list records the asked question,
		// not the answer given.
		assertFalse(data.answerCurrentQuestion(first));
		assertEquals(Arrays.asList(first), data.getCorrectAnswers());
		assertEquals(Arrays.asList(second), data.getWrongAnswers());
		// Entry 1 of continent 0 holds five questions. After two answers, three remain and the
		// position is 3.
		assertEquals(3, data.getRemainingQuestionCount());
		assertEquals(3, data.getCurrentQuestionPosition());
		assertFalse(data.isGameOver());

		while (data.isGameUnfinished()) {
			answerRight();
		}
		assertTrue(data.isGameOver());
		// After one wrong and four right answers, the position stops at 5, the question count,
		// rather than 6.
		assertEquals(5, data.getCurrentQuestionPosition());
		assertEquals(4, data.getCorrectAnswersCount());
	}

	@Test
	public void choicesAreFourDistinctWithTheAskedOnePreferringUnanswered() {
		// Continent 3 entry 1 has enough unanswered questions that both earlier right answers are
		// kept out of the choices.
		play(3, 1);
		Question a = answerRight();
		Question b = answerRight();
		List<Question> choices = data.getRandomChoices();
		assertEquals(4, new HashSet<Question>(choices).size());
		assertTrue(choices.contains(data.getCurrentQuestion()));
		assertFalse(choices.contains(a) || choices.contains(b));

		// Five questions: too few unanswered ones, so only the latest right answer is left out.
		play(0, 1);
		a = answerRight();
		b = answerRight();
		choices = data.getRandomChoices();
		assertEquals(4, new HashSet<Question>(choices).size());
		assertTrue(choices.contains(data.getCurrentQuestion()) && choices.contains(a));
		assertFalse(choices.contains(b));
	}

	private String praise(int continent, int entry, int right) {
		play(continent, entry);
		for (int i = 0; i < right; i++) {
			answerRight();
		}
		int toasts = ShadowToast.shownToastCount();
		data.showAppreciationMessage(Host.app());
		// Returns null when showAppreciationMessage showed no toast, otherwise the text of the
		// latest toast.
		return ShadowToast.shownToastCount() == toasts ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void appreciationFromHalfRightRisesAtEightyAndAHundredPercent() {
		// Entry 2 has four questions. One right answer (25%) gives no toast, two (50%) give level
		// 1 and four (100%) give level 3. Four right of entry 1's five (80%) give level 2.
		assertNull(praise(0, 2, 1));
		assertEquals(Host.app().getString(R.string.game_summary_level_1), praise(0, 2, 2));
		assertEquals(Host.app().getString(R.string.game_summary_level_2), praise(0, 1, 4));
		assertEquals(Host.app().getString(R.string.game_summary_level_3), praise(0, 2, 4));
	}

	private static Question question(String answer, String layer) {
		Question q = new Question();
		q.setAnswer(answer);
		q.setLayer(layer);
		return q;
	}

	@Test
	public void questionsAreTheSameByAnswerAlone() {
		Question egypt = question("Egypt", "flag_eg.png");
		Question sameAnswer = question("Egypt", "flag_ng.png");
		// The layer is ignored: same answer, different flag, equal objects with equal hash codes.
		assertEquals(egypt, sameAnswer);
		assertEquals(egypt.hashCode(), sameAnswer.hashCode());
		assertNotEquals(egypt, question("Gabon", "flag_eg.png"));
		// Neither null nor a bare String equals a Question.
		assertFalse(egypt.equals(null) || egypt.equals("Egypt"));
	}
}
