/*
 * Drives GameActivity end to end under Robolectric with native graphics. Each test starts from
 * Host.reset, lets the selection screen start a game by continent and entry, builds the game
 * activity from the started intent, and advances the looper with Host.run. Helpers read the
 * current question from the GameData singleton and find answer buttons by their tag. They compare
 * drawn bitmaps with the drawable resources and reach GameSoundPool's static pool by reflection to
 * see which sounds played. The tests cover map, flag and city games, the 50/50 help, the summary
 * screen and the ad slot.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.SoundPool;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennelin.geographiq.activities.GameActivity;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.models.Question;
import com.rennelin.geographiq.others.GameSoundPool;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.RestClient;
import com.rennelin.geographiq.utils.ScreenManager;
import com.rennelin.geographiq.utils.Utils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Playing the three kinds of game, the 50/50 help, the summary and the ad slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/**
	 * The four answer buttons. Each button's tag holds the Question it offers.
	 */
	private static final int[] CHOICES = { R.id.b_game_answer1, R.id.b_game_answer2, R.id.b_game_answer3,
			R.id.b_game_answer4 };

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/** The selection screen starts the game (continent, entry) as a game grid cell does. */
	private static Intent select(int continent, int entry) throws Exception {
		// startGame takes the entry before the continent, the reverse of this helper's parameter
		// order.
		SelectionActivity selection = Host.selection();
		((SelectionFragment) selection.getFragmentManager().findFragmentByTag("SELECTION")).startGame(entry,
				continent);
		// Only the intent is returned, and open builds the game later. A test can therefore change
		// GameData in between, as finish does.
		return shadowOf(selection).getNextStartedActivity();
	}

	private static GameActivity open(Intent intent) throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// Two seconds of looper time let the game fragment load its first question and its
		// drawings.
		Host.run(2000);
		return game;
	}

	private static TextView choice(Activity game, boolean right) {
		Question asked = GameData.getInstance(game).getCurrentQuestion();
		for (int id : CHOICES) {
			TextView button = (TextView) game.findViewById(id);
			// A button matches when its tag equals the asked question exactly as requested and it
			// is still visible, so choices hidden by the 50/50 help are skipped.
			if (asked.equals(button.getTag()) == right && button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		// Null when no visible button fits, for example asking for a wrong answer after the help
		// has left only the right one.
		return null;
	}

	private static int visibleChoices(Activity game) {
		int visible = 0;
		for (int id : CHOICES) {
			visible += game.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Turns a game asset path into a drawable resource id through Utils.getNameForPath and decodes
	 * that resource.
	 */
	private static Bitmap art(String file) {
		Resources res = Host.app().getResources();
		return BitmapFactory.decodeResource(res,
				res.getIdentifier(Utils.getNameForPath(file), "drawable", Host.app().getPackageName()));
	}

	/** The first drawn pixel of a layer picture. */
	private static Point spot(String file) {
		Bitmap layer = art(file);
		// Scans row by row from the top-left. The first pixel with non-zero alpha is a point
		// inside the drawn shape, used to probe the composite images.
		for (int y = 0; y < layer.getHeight(); y++) {
			for (int x = 0; x < layer.getWidth(); x++) {
				if (Color.alpha(layer.getPixel(x, y)) != 0) {
					return new Point(x, y);
				}
			}
		}
		// A layer with no drawn pixel fails the test and names the file.
		throw new AssertionError(file);
	}

	private static ShadowSoundPool sounds() throws Exception {
		// soundPool is static, which is why the field is read with get(null).
		Field pool = GameSoundPool.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	private static int dialogAction(Activity game) throws Exception {
		Fragment dialog = game.getFragmentManager().findFragmentByTag("DialogFragment");
		// 0 when no dialog is shown, otherwise the action the information dialog was opened with.
		return dialog == null ? 0 : dialog.getArguments().getInt(ScreenManager.ACTION_KEY);
	}

	private static void answerDialog(Activity game, boolean yes) throws Exception {
		game.getFragmentManager().findFragmentByTag("DialogFragment").getView()
				.findViewById(yes ? R.id.tv_information_accept : R.id.tv_information_decline).performClick();
		// One second lets the dialog close and its callback run.
		Host.run(1000);
	}

	@Test
	public void mapGameGradesEachAnswerAndEndsInSummary() throws Exception {
		// Continent 0, entry 1 is a map game of five questions drawn in three layers.
		GameActivity game = open(select(0, 1));
		LayerDrawable map = (LayerDrawable) ((ImageView) game.findViewById(R.id.miv_game_base)).getDrawable();
		assertEquals(3, map.getNumberOfLayers());
		Point region = spot(GameData.getInstance(game).getCurrentQuestion().getLayer());
		// Layer 1 highlights the asked region: it is opaque at the first drawn pixel of the
		// question's own layer picture.
		assertTrue(Color.alpha(((BitmapDrawable) map.getDrawable(1)).getBitmap().getPixel(region.x, region.y)) != 0);
		Set<Object> asked = new HashSet<Object>();
		for (int id : CHOICES) {
			assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
			asked.add(game.findViewById(id).getTag());
		}
		// Four distinct tags, one of them the current question, so no answer is repeated.
		assertEquals(4, asked.size());
		assertTrue(asked.contains(GameData.getInstance(game).getCurrentQuestion()));
		assertEquals("1 | 5", text(game, R.id.tv_game_progress));

		TextView right = choice(game, true);
		right.performClick();
		// A right answer turns the chosen button to the answer colour and plays the correct sound.
		assertEquals(game.getResources().getColor(R.color.game_answer), right.getCurrentTextColor());
		assertTrue(sounds().wasResourcePlayed(R.raw.correct));
		// 3.5 seconds covers the pause before the next question. Progress then reads 2 of 5 and
		// the score reads 1.
		Host.run(3500);
		assertEquals("2 | 5", text(game, R.id.tv_game_progress));
		assertEquals("1", text(game, R.id.tv_game_score));

		right = choice(game, true);
		TextView wrong = choice(game, false);
		wrong.performClick();
		// A wrong answer gives the clicked button and the revealed right button their own fixed
		// colours, and plays the wrong sound.
		assertEquals(-2130706433, wrong.getCurrentTextColor());
		assertEquals(-4238220, right.getCurrentTextColor());
		assertTrue(sounds().wasResourcePlayed(R.raw.wrong));
		// Questions 3 to 5 are answered right. After the last one, the summary fragment is added.
		for (int q = 3; q <= 5; q++) {
			Host.run(3500);
			assertEquals(q + " | 5", text(game, R.id.tv_game_progress));
			choice(game, true).performClick();
		}
		Host.run(2500);
		assertTrue(game.getFragmentManager().findFragmentByTag("SUMMARY").isAdded());
	}

	@Test
	public void flagGameShowsTheFlagAloneWithinMargins() throws Exception {
		// Entry 2 is the flag game. Its image sits 30 dp below the top and shows one layer, the
		// question's flag itself.
		GameActivity game = open(select(0, 2));
		ImageView view = (ImageView) game.findViewById(R.id.miv_game_base);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				game.getResources().getDisplayMetrics());
		assertEquals(margin, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
		LayerDrawable shown = (LayerDrawable) view.getDrawable();
		assertEquals(1, shown.getNumberOfLayers());
		Bitmap flag = art(GameData.getInstance(game).getCurrentQuestion().getLayer());
		assertTrue(flag.sameAs(((BitmapDrawable) shown.getDrawable(0)).getBitmap()));

		choice(game, true).performClick();
		Host.run(3500);
		// This game has four questions.
		assertEquals("2 | 4", text(game, R.id.tv_game_progress));
		assertEquals("1", text(game, R.id.tv_game_score));
	}

	@Test
	public void cityGameDrawsEveryCityFirstAndMarksTheAskedOne() throws Exception {
		// Continent 3, entry 1 is a city game of six questions.
		GameActivity game = open(select(3, 1));
		LayerDrawable map = (LayerDrawable) ((ImageView) game.findViewById(R.id.miv_game_base)).getDrawable();
		Bitmap base = ((BitmapDrawable) map.getDrawable(0)).getBitmap();
		Bitmap marks = ((BitmapDrawable) map.getDrawable(1)).getBitmap();
		Question asked = GameData.getInstance(game).getCurrentQuestion();
		// Every city's unselected marker is drawn on the base layer. The mark layer is opaque only
		// at the asked city's marker.
		for (Question city : GameData.getInstance(game).getCurrentGame().getQuestions()) {
			Point p = spot(city.getUnselected());
			assertEquals(art(city.getUnselected()).getPixel(p.x, p.y), base.getPixel(p.x, p.y));
			assertEquals(city.equals(asked), Color.alpha(marks.getPixel(p.x, p.y)) != 0);
		}
		assertEquals("1 | 6", text(game, R.id.tv_game_progress));

		// A wrong answer moves on without raising the score.
		choice(game, false).performClick();
		Host.run(3500);
		assertEquals("2 | 6", text(game, R.id.tv_game_progress));
		assertEquals("0", text(game, R.id.tv_game_score));
	}

	@Test
	public void fiftyFiftyAsksHidesTwoThenTheLastWrongAndOffersMoreWhenSpent() throws Exception {
		// An array so that the anonymous client can count its onConsumeHelp calls.
		final int[] told = { 0 };
		Field client = RestClient.class.getDeclaredField("instance");
		client.setAccessible(true);
		// RestClient's singleton is replaced before the game opens, so the game uses this subclass
		// and every reported help is counted.
		client.set(null, new RestClient(Host.app()) {
			@Override
			public void onConsumeHelp() {
				told[0]++;
			}
		});
		GameActivity game = open(select(0, 1));
		GamePreference pref = new GamePreference(game);
		// A fresh player starts with ten helps.
		assertEquals("10", text(game, R.id.tv_action_bar_help));
		View help = game.findViewById(R.id.v_game_help);

		// The first use opens dialog action 5. Accepting hides two wrong answers, takes one help
		// and reports it once.
		help.performClick();
		Host.run(100);
		assertEquals(5, dialogAction(game));
		answerDialog(game, true);
		assertEquals(2, visibleChoices(game));
		assertNotNull(choice(game, true));
		assertEquals("9", text(game, R.id.tv_action_bar_help));
		assertEquals(1, told[0]);

		// A second use shows no dialog and hides one more wrong answer, leaving only the right
		// one. The stored balance matches the badge.
		help.performClick();
		Host.run(1000);
		assertEquals(1, visibleChoices(game));
		assertNotNull(choice(game, true));
		assertEquals("8", text(game, R.id.tv_action_bar_help));
		assertEquals(8, pref.getRemainingHelp());
		assertEquals(2, told[0]);

		// Played sounds are cleared so only this use counts. With one choice left, the help plays
		// the error sound and costs nothing.
		sounds().clearPlayed();
		help.performClick();
		Host.run(1000);
		assertTrue(sounds().wasResourcePlayed(R.raw.helperror));
		assertEquals(1, visibleChoices(game));
		assertEquals(8, pref.getRemainingHelp());

		choice(game, true).performClick();
		Host.run(3500);
		// On the next question with zero helps, a free player is offered action 2. Once an upgrade
		// purchase is stored, action 3 is offered, no choice is hidden and nothing is reported.
		pref.setLocalHelp(0);
		help.performClick();
		Host.run(100);
		assertEquals(2, dialogAction(game));
		answerDialog(game, false);
		pref.setPurchaseInfo("{\"productId\":\"geographiq_upgrade\"}");
		help.performClick();
		Host.run(100);
		assertEquals(3, dialogAction(game));
		assertEquals(4, visibleChoices(game));
		assertEquals(2, told[0]);
	}

	/** Ends the selected game with the first answers right and the rest wrong, as GameData keeps them. */
	private static void finish(int right) {
		// Answers the selected game through GameData before the activity is built, so open shows
		// the summary at once.
		GameData data = GameData.getInstance(Host.app());
		Question other = new Question();
		// A Question whose answer is "-" is given as the wrong reply for the remaining questions.
		other.setAnswer("-");
		for (int i = 0; !data.isGameOver(); i++) {
			data.answerCurrentQuestion(i < right ? data.getCurrentQuestion() : other);
		}
	}

	private static void assertSummary(Activity game, int right, int wrong) {
		assertEquals(String.valueOf(right), text(game, R.id.tv_summary_correct));
		assertEquals(String.valueOf(wrong), text(game, R.id.tv_summary_wrong));
		ProgressBar bar = (ProgressBar) game.findViewById(R.id.pb_summary_statistics);
		assertEquals(right, bar.getProgress());
		// The bar's progress is the right count and its secondary progress is the total, for
		// example 3 and 5.
		assertEquals(right + wrong, bar.getSecondaryProgress());
	}

	private static void assertPainted(Activity game, boolean city) {
		Bitmap map = shown(game, R.id.miv_summary_base);
		GameData data = GameData.getInstance(game);
		for (Question q : data.getCurrentGame().getQuestions()) {
			Point p = spot(city ? q.getSelected() : q.getLayer());
			// Each question's shape on the summary map is painted green when answered right and
			// red otherwise. City games probe the selected marker, other games the region layer.
			int colour = data.getCorrectAnswers().contains(q) ? R.color.app_color_green : R.color.app_color_red;
			assertEquals(game.getResources().getColor(colour), map.getPixel(p.x, p.y));
		}
	}

	@Test
	public void summaryCountsPaintsPraisesAndLeadsOn() throws Exception {
		Intent intent = select(0, 1);
		// 3 of 5 right gives one new toast carrying the level-1 text.
		finish(3);
		int toasts = ShadowToast.shownToastCount();
		GameActivity game = open(intent);
		assertSummary(game, 3, 2);
		assertPainted(game, false);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(game.getString(R.string.game_summary_level_1), ShadowToast.getTextOfLatestToast());
		// Play again restarts the same game at question one with score zero and all five questions
		// remaining.
		game.findViewById(R.id.stv_summary_play).performClick();
		Host.run(2000);
		assertTrue(game.getFragmentManager().findFragmentByTag("GAME").isAdded());
		assertEquals("1 | 5", text(game, R.id.tv_game_progress));
		assertEquals("0", text(game, R.id.tv_game_score));
		assertEquals(5, GameData.getInstance(game).getRemainingQuestionCount());

		// 2 of 6 right in the city game paints the markers and shows no toast.
		intent = select(3, 1);
		finish(2);
		toasts = ShadowToast.shownToastCount();
		game = open(intent);
		assertSummary(game, 2, 4);
		assertPainted(game, true);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Share finishes the game activity.
		game.findViewById(R.id.stv_summary_share).performClick();
		assertTrue(game.isFinishing());

		intent = select(0, 2);
		finish(1);
		// The flag game's summary counts 1 right out of 4.
		assertSummary(open(intent), 1, 3);
	}

	@Test
	public void adSlotOnlyForPlayersWhoHaveNotUpgraded() throws Exception {
		Intent intent = select(0, 1);
		// A free player gets the ads fragment inside the ad frame.
		Fragment ad = open(intent).getFragmentManager().findFragmentByTag("ADS");
		assertEquals(R.id.fl_game_ad, ad.getId());
		assertTrue(ad.isAdded());

		// Once the upgrade is stored, a newly built game screen adds no ads fragment.
		new GamePreference(Host.app()).setPurchaseInfo("{\"productId\":\"geographiq_upgrade\"}");
		GameActivity premium = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		assertNull(premium.getFragmentManager().findFragmentByTag("ADS"));
	}
}
