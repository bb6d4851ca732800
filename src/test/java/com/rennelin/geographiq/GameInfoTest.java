/*
 * Checks GameInfo on the data readGame loads, and GameParserHandler on a small inline document.
 * The first test walks all seven continents. It checks each header's id and name, how the first
 * six group their entries, that every image path names a drawable, and that city, flag and
 * magnifier games each occur. A fresh instance after Host.reset() must then give the same Gson
 * JSON without another readGame. The second test feeds XML straight to the handler and checks
 * details, attributes and question fields.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.models.Question;
import com.rennelin.geographiq.utils.GameInfo;
import com.rennelin.geographiq.utils.GameParserHandler;
import com.rennelin.geographiq.utils.Utils;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {

	/**
	 * Continent names in the order getDetails and getGames index them. Each id is index + 1, so
	 * index 0 is "1" and "Africa".
	 */
	private static final String[] NAMES = { "Africa", "Asia", "Europe", "North America", "South America", "Oceania",
			"World" };

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	private void assertDrawable(Activity activity, String path) {
		// Null paths pass, for example the map of a flag game. Otherwise the file name without
		// folder or extension must resolve, since getIdentifier returns 0 when no drawable has
		// that name.
		if (path != null)
			assertNotEquals(path, 0, activity.getResources().getIdentifier(Utils.getNameForPath(path), "drawable",
					activity.getPackageName()));
	}

	@Test
	public void shippedDataReadInContinentOrderEveryKindAndDrawableThenRestored() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameInfo info = GameInfo.getInstance(Host.app());
		info.readGame(activity);
		int city = 0, flag = 0, magnified = 0;
		for (int c = 0; c < 7; c++) {
			// Relies on Gson writing id right before name. For c = 3 the JSON must contain
			// "id":"4","name":"North America".
			assertTrue(new Gson().toJson(info.getDetails(c)).contains("\"id\":\"" + (c + 1) + "\",\"name\":\"" + NAMES[c]));
			List<Game> games = info.getGames(c);
			if (c < 6) {
				// The first six continents come in groups of three: a title entry with a thumb and
				// no questions, then two valid games. Their first entry carries the continent's
				// name. The last continent instead starts with a valid game.
				assertTrue(NAMES[c], games.size() > 0 && games.size() % 3 == 0);
				assertEquals(NAMES[c], games.get(0).getName());
			} else
				assertTrue(games.get(0).isValidGame());
			for (int i = 0; i < games.size(); i++) {
				Game game = games.get(i);
				if (c < 6 && i % 3 == 0)
					assertTrue(game.getThumb() != null && !game.isGame());
				else if (c < 6)
					assertTrue(NAMES[c] + i, game.isValidGame());
				city += game.isCityGame() ? 1 : 0;
				flag += game.isGame() && game.isFlagGame() ? 1 : 0;
				for (String path : new String[] { game.getMap(), game.getThumb(), game.getMagnifier() })
					assertDrawable(activity, path);
				// A game counts as magnified only if it has a magnifier, has a map, and every
				// question has help.
				boolean helped = game.getMagnifier() != null && !game.isFlagGame();
				for (Question q : game.getQuestions()) {
					helped &= q.hasHelp();
					for (String path : new String[] { q.getLayer(), q.getHelp(), q.getSelected(), q.getUnselected() })
						assertDrawable(activity, path);
				}
				magnified += helped && game.isGame() ? 1 : 0;
			}
		}
		assertTrue(city > 0 && flag > 0 && magnified > 0);

		// Everything read is captured as JSON. After the reset, getInstance must return a new
		// object that serializes identically.
		String read = new Gson().toJson(info);
		Host.reset();
		GameInfo restored = GameInfo.getInstance(Host.app());
		assertNotSame(info, restored);
		assertTrue("restored as read", read.equals(new Gson().toJson(restored)));
	}

	@Test
	public void parserReadsAttributesLayersAndDetails() throws Exception {
		String xml = "<Games><GameDetails><id>9</id><name>Test &amp; Co</name><version>2</version></GameDetails>"
				+ "<Game GameID=\"t0\" Name=\"T\" Header=\"H\" Thumb=\"a/th.png\"></Game>"
				+ "<Game GameID=\"t1\" Name=\"M\" Header=\"HM\" Map=\"map.png\" Magnifier=\"mag.png\">"
				+ "<Question Answer=\"A\" Help=\"h.png\"> l1.png </Question>"
				+ "<Question Answer=\"B\" Selected=\"s.png\" Unselected=\"u.png\">l2.png</Question></Game></Games>";
		GameParserHandler handler = new GameParserHandler();
		javax.xml.parsers.SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.getXMLReader().setContentHandler(handler);
		parser.getXMLReader().parse(new InputSource(new StringReader(xml)));

		assertEquals("{\"id\":\"9\",\"name\":\"Test \\u0026 Co\",\"version\":\"2\"}", new Gson().toJson(handler.getDetails()));
		List<Game> games = handler.getGames();
		assertEquals(2, games.size());
		// A title entry without questions reports isGame false.
		assertEquals("T/H/a/th.png/false", games.get(0).getName() + "/" + games.get(0).getHeader() + "/"
				+ games.get(0).getThumb() + "/" + games.get(0).isGame());
		Game map = games.get(1);
		assertEquals("M/HM/map.png/mag.png", map.getName() + "/" + map.getHeader() + "/" + map.getMap() + "/"
				+ map.getMagnifier());
		// toString gives answer:layer:help, then selected and unselected with no separator. Absent
		// attributes print as null, and the layer " l1.png " comes back trimmed.
		assertEquals("[A:l1.png:h.pngnullnull, B:l2.png:nulls.pngu.png]", map.getQuestions().toString());
		// Only the question with selected and unselected images counts as a city question.
		assertTrue(map.getQuestions().get(1).isCityGame() && !map.getQuestions().get(0).isCityGame());
	}
}
