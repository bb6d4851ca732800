package com.rennelin.geographiq.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.models.GameDetails;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GameInfo {

	/**
	 * One list of games per continent, in the order files are read; the continent index is the
	 * list position.
	 */
	private List<ArrayList<Game>> games;
	private List<GameDetails> details;
	private List<String> filenames;

	private transient Context mcontext;

	private static GameInfo instance;

	public GameInfo(Context c) {
		mcontext = c;
	}

	public static GameInfo getInstance(Context context) {
		if (instance == null) {
			GamePreference pref = new GamePreference(context);
			String save = pref.getSavedGameInfoInstance();

			if (!TextUtils.isEmpty(save))
				instance = getFromLocal(context, save);
			else
				instance = new GameInfo(context);

			if (context != null)
				instance.mcontext = context;
		} else if (context != null)
			instance.mcontext = context;

		return instance;
	}

	/**
	 * Returns the games list based on continent.
	 * 
	 * @param continent
	 *            a valid continent index between 0-6(inclusive)
	 * @return games list based on continent input.
	 */
	public ArrayList<Game> getGames(int continent) {
		return games.get(continent);
	}

	/**
	 * Adds the games list fetched to the internal consolidated container of
	 * games based on continent.
	 * 
	 * @param games
	 *            object of {@link ArrayList<Game>}
	 * @param continentIndex
	 *            an int between 0-6(inclusive)
	 */
	private void addGames(ArrayList<Game> games, int continentIndex) {
		// continentIndex is not used; the position comes only from the call order, so continents
		// must be added 0 to 6 in sequence.
		if (this.games == null)
			this.games = new ArrayList<ArrayList<Game>>();

		// games list is appended in continent order
		this.games.add(games);
	}

	private void addDetails(GameDetails d, int continentIndex) {
		if (this.details == null)
			this.details = new ArrayList<GameDetails>();

		// details are appended in continent order
		this.details.add(d);
	}

	/**
	 * Based on the loaded input stream and continent index, parses to create
	 * appropriate games list.
	 * 
	 * @param inputStream
	 *            of type {@link InputStream}
	 * @param continentIndex
	 *            an int between 0-6(inclusive)
	 */
	private void parseXml(InputStream inputStream, int continentIndex) {
		ArrayList<Game> games = new ArrayList<Game>();
		GameDetails details = new GameDetails();

		try {
			GameParserHandler handler = new GameParserHandler();

			// Create a new instance of the factory
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

			// Create an instance of SAXParser
			SAXParser newSAXParser = saxParserFactory.newSAXParser();

			XMLReader parser = newSAXParser.getXMLReader();

			// set the event handler.
			parser.setContentHandler(handler);

			InputSource source = new InputSource(inputStream);

			parser.parse(source);

			games = handler.getGames();
			details = handler.getDetails();
		} catch (SAXException se) {
			Logger.e("SAXException", se);
		} catch (IOException ie) {
			Logger.e("IOException", ie);
		} catch (ParserConfigurationException pce) {
			Logger.e("ParserConfigurationException", pce);
		} finally {
			// Runs even when parsing fails, so every continent still takes a slot. A failed file
			// adds an empty list and a blank details object.
			this.addGames(games, continentIndex);
			this.addDetails(details, continentIndex);
		}
	}

	/**
	 * Reads and parses the game XML files of all continents and saves the
	 * result locally.
	 * 
	 * @param activity
	 *            hosting activity
	 */
	public void readGame(Activity activity) {
		if (filenames == null)
			filenames = Arrays.asList(activity.getResources().getStringArray(R.array.data));

		// Assumes the data array has at least 7 entries. A missing file is only logged and adds no
		// slot, which shifts later continents down.
		for (int i = 0; i < 7; i++) {
			try {
				InputStream stream = activity.getAssets().open(this.getXMLPathForContinent(i));
				this.parseXml(stream, i);
				stream.close();
			} catch (FileNotFoundException fnf) {
				Logger.e("No file", fnf);
			} catch (IOException ioExcp) {
				// If there is an error reading the input stream.
				Logger.e("File reading issue", ioExcp);
			}
		}

		// Saves the parsed data so getInstance can restore it later without parsing the XML again.
		saveToLocal(mcontext);
	}

	/**
	 * Gets the XML path/url corresponding to the given continent index value.
	 * 
	 * @param continentIndex
	 *            an int which is in-between 0-6(inclusive)
	 * @return XML path/url as {@link String}
	 */
	private String getXMLPathForContinent(int continentIndex) {
		return filenames.get(continentIndex);
	}

	public GameDetails getDetails(int index) {
		return details.get(index);
	}

	private void saveToLocal(Context context) {
		Logger.i("saveToLocal Info");
		Gson gson = new Gson();
		// Serialises the singleton, so calling readGame on another instance saves the wrong data.
		String saveInfo = gson.toJson(getInstance(context));

		// Save To local Preference
		GamePreference pref = new GamePreference(context);
		pref.saveGameInfoInstance(saveInfo);
	}

	private static GameInfo getFromLocal(Context context, String save) {
		Logger.i("getFromLocal Info");
		Gson gson = new Gson();
		return gson.fromJson(save, GameInfo.class);
	}

}
