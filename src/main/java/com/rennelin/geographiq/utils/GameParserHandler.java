package com.rennelin.geographiq.utils;

import com.rennelin.geographiq.models.Game;
import com.rennelin.geographiq.models.GameDetails;
import com.rennelin.geographiq.models.Question;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds Game objects, each with its Question list, plus one GameDetails. Game
 * and Question fields come from attributes; the question layer and the details fields come from
 * element text. Read the results through getGames and getDetails once parsing ends.
 */
public class GameParserHandler extends DefaultHandler {

	private static final String TAG_GAME = "Game";
	private static final String TAG_GAME_ID = "GameID";
	private static final String TAG_GAME_MAP = "Map";
	private static final String TAG_GAME_NAME = "Name";
	private static final String TAG_GAME_HEADER = "Header";
	private static final String TAG_GAME_THUMB = "Thumb";
	private static final String TAG_GAME_MAGNIFIER = "Magnifier";
	private static final String TAG_QUESTION_CHAR = "Question";
	private static final String TAG_QUESTION_ANSWER = "Answer";
	private static final String TAG_QUESTION_HELP = "Help";
	private static final String TAG_QUESTION_SELECTED = "Selected";
	private static final String TAG_QUESTION_UNSELECTED = "Unselected";

	private static final String TAG_GAMEDETAILS = "GameDetails";
	private static final String TAG_GAMEDETAILS_ID = "id";
	private static final String TAG_GAMEDETAILS_NAME = "name";
	private static final String TAG_GAMEDETAILS_VERSION = "version";

	private ArrayList<Game> games = new ArrayList<Game>();
	private GameDetails details = new GameDetails();

	private Stack<String> elementStack = new Stack<String>();
	private Stack<Game> gameStack = new Stack<Game>();
	private Stack<Question> questionStack = new Stack<Question>();
	private Stack<GameDetails> detailsStack = new Stack<>();
	private StringBuilder text = new StringBuilder();

	public GameParserHandler(){
		super();
	}

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// push it in element stack
		this.elementStack.push(qName);
		// Cleared at every start tag so that text left over from the previous element never leaks
		// into this one.
		this.text.setLength(0);
		// Create a new object when its start tag is found
		if(TAG_GAMEDETAILS.equals(qName)){
			GameDetails details= new GameDetails();
			this.detailsStack.push(details);
		}
		if(TAG_GAME.equals(qName)){
			Game game = new Game();
			if(attributes != null){
				if(attributes.getIndex(TAG_GAME_MAP) != -1){
					game.setMap(attributes.getValue(TAG_GAME_MAP));
				}
				if(attributes.getIndex(TAG_GAME_ID) != -1){
					game.setId(attributes.getValue(TAG_GAME_ID));
				}
				if(attributes.getIndex(TAG_GAME_NAME) != -1){
					game.setName(attributes.getValue(TAG_GAME_NAME));
				}
				if(attributes.getIndex(TAG_GAME_HEADER) != -1){
					game.setHeader(attributes.getValue(TAG_GAME_HEADER));
				}
				if(attributes.getIndex(TAG_GAME_THUMB) != -1){
					game.setThumb(attributes.getValue(TAG_GAME_THUMB));
				}
				if(attributes.getIndex(TAG_GAME_MAGNIFIER) != -1){
					game.setMagnifier(attributes.getValue(TAG_GAME_MAGNIFIER));
				}	
			}
			// This is a nested tag, we need to know which game it belongs to
			// So we push them into the stack
			this.gameStack.push(game);
		}
		// Create a new question object when the start tag is found
		if(TAG_QUESTION_CHAR.equals(qName)){
			Question question = new Question();
			if(attributes != null){
				if(attributes.getIndex(TAG_QUESTION_ANSWER) != -1){
					question.setAnswer(attributes.getValue(TAG_QUESTION_ANSWER));
				}
				if(attributes.getIndex(TAG_QUESTION_HELP) != -1){
					question.setHelp(attributes.getValue(TAG_QUESTION_HELP));
				}
				if(attributes.getIndex(TAG_QUESTION_SELECTED) != -1){
					question.setSelected(attributes.getValue(TAG_QUESTION_SELECTED));
				}
				if(attributes.getIndex(TAG_QUESTION_UNSELECTED) != -1){
					question.setUnselected(attributes.getValue(TAG_QUESTION_UNSELECTED));
				}
			}
			// This is a nested tag, we need to know which question it belongs to
			// So we push them into the stack
			this.questionStack.push(question);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The parser may hand an element's text over in several chunks, so the text read so far is kept
		String cdata = this.text.append(ch,start,length).toString().trim();
		if(cdata.length() == 0){
			// Trim will remove " " white space input
			return;
		}
		// Each chunk sets the field again with the whole trimmed text gathered so far, so the last
		// call leaves the full value.
		if(TAG_QUESTION_CHAR.equals(this.currentElement())){
			// When character data is set, we need to add the data to the latest question
			// Question object is in questionStack; get it from top of the stack
			Question question = this.questionStack.peek();
			question.setLayer(cdata);
		}
		// The lowercase id, name and version elements must sit inside a GameDetails element.
		// Otherwise peek on the empty stack throws EmptyStackException.
		if(TAG_GAMEDETAILS_ID.equals(this.currentElement())){
			GameDetails details = this.detailsStack.peek();
			details.setId(cdata);
		}
		if(TAG_GAMEDETAILS_NAME.equals(this.currentElement())){
			GameDetails details = this.detailsStack.peek();
			details.setName(cdata);
		}
		if(TAG_GAMEDETAILS_VERSION.equals(this.currentElement())){
			GameDetails details = this.detailsStack.peek();
			details.setVersion(cdata);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		this.elementStack.pop();
		// If game ends, pop the latest game from stack and add it to the games arraylist
		if(TAG_GAME.equals(qName)){
			// A game joins the list only when its end tag arrives, so the list follows the order
			// of closing tags.
			Game object = this.gameStack.pop();
			this.games.add(object);
		}
		// If question ends, pop the latest question from the stack and add it 
		// to the game that is in the top of the stack
		if(TAG_QUESTION_CHAR.equals(qName)){
			// A Question must be nested inside a Game, or peek on the empty game stack throws
			// EmptyStackException.
			Question object = this.questionStack.pop();
			Game game = this.gameStack.peek();
			game.getQuestions().add(object);
		}
		if(TAG_GAMEDETAILS.equals(qName)){
			GameDetails object = this.detailsStack.pop();
			// The last GameDetails to close replaces the field. With none in the document,
			// getDetails returns the empty instance created with the handler.
			this.details = object;
		}
	}

	/**
	 * Only valid while some element is open. SAX delivers characters inside an element, so the
	 * stack is not empty here.
	 */
	private String currentElement(){
		return this.elementStack.peek();
	}

	/**
	 * Returns the handler's own list, not a copy.
	 */
	public ArrayList<Game> getGames(){
		return games;
	}

	public GameDetails getDetails() {
		return details;
	}

}
