/*
 * Keeps the player's progress in an SQLite database with three tables: cards, with one row per
 * owned copy; decks, five card names keyed by deck name; and gils, a single row. The catalogue of
 * every card is read once from assets/cards.txt into a static list that all instances share.
 * Stored rows hold only full names, and getCard turns them back into catalogue Card objects.
 * isFirstTime stays true until initCards inserts the gils row, and reinitCards empties all three
 * tables before running initCards again.
 */
package com.zenletia.apps.tripletriad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenletia.apps.tripletriad.cards.Card;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * Accès à la base : les cartes possédées (une ligne par exemplaire), les decks de cinq cartes et
 * les gils. La liste de toutes les cartes est lue dans assets/cards.txt.
 */
public class DatabaseStream extends SQLiteOpenHelper {
	public static final int START_GILS = 100;
	
	/**
	 * Filled on the first construction only, under the class lock, then reused by every later
	 * instance.
	 */
	private static ArrayList<Card> allCards;
	private final SQLiteDatabase db;
	private final Random random = new Random();

	public DatabaseStream(Context context){
		super(context, "TripleTriad", null, 1);
		// Opening the writable database runs onCreate when the file does not exist yet.
		db = getWritableDatabase();
		// The class lock lets two instances built at once on different threads check and fill the
		// shared list only once.
		synchronized(DatabaseStream.class){
			if(allCards == null){
				allCards = new ArrayList<Card>();
				try{
					BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cards.txt")));
					for(String line = reader.readLine(); line != null; line = reader.readLine()){
						allCards.add(new Card(line));
					}
					reader.close();
				}catch(IOException e){
					// A read failure is rethrown unchecked, so the constructor fails instead of
					// returning.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE cards (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE decks (name TEXT PRIMARY KEY, card1 TEXT, card2 TEXT, card3 TEXT, card4 TEXT, card5 TEXT)");
		db.execSQL("CREATE TABLE gils (gils INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}
	
	/**True until the starting collection has been stored*/
	public boolean isFirstTime(){
		// The gils table only gets its row from initCards, so zero rows means the starting
		// collection was never stored.
		return DatabaseUtils.queryNumEntries(db, "gils") == 0;
	}
	
	/**The starting collection: every level 1 card, and the starting gils*/
	public void initCards(){
		for(Card c : allCards){
			if(c.getLevel() == 1){
				// One row per level-1 catalogue card, so a name listed twice in the catalogue
				// would give two copies.
				nouvelleCarte(c.getFullName());
			}
		}
		// The only row of the gils table; getGils and addGils work on it.
		db.execSQL("INSERT INTO gils VALUES (?)", new Object[]{START_GILS});
	}
	
	public void reinitCards(){
		db.delete("cards", null, null);
		db.delete("decks", null, null);
		// With gils empty, isFirstTime is true until initCards below inserts the row again.
		db.delete("gils", null, null);
		initCards();
	}
	
	public int getGils(){
		// Reads the first column of the first row, the single row stored by initCards.
		return (int) DatabaseUtils.longForQuery(db, "SELECT gils FROM gils", null);
	}
	
	public void addGils(int gils){
		// No WHERE clause, so every row changes; a negative amount subtracts, and nothing stops
		// the total going below zero.
		db.execSQL("UPDATE gils SET gils = gils + ?", new Object[]{gils});
	}
	
	public ArrayList<Card> getMyCards(){
		ArrayList<Card> cards = new ArrayList<Card>();
		// AUTOINCREMENT ids grow with each insert, so the copies come back in the order they were
		// added.
		Cursor cursor = db.rawQuery("SELECT name FROM cards ORDER BY _id", null);
		while(cursor.moveToNext()){
			// getCard gives null for a name that is not in the catalogue, so that entry of the
			// list is null.
			cards.add(getCard(cursor.getString(0)));
		}
		cursor.close();
		return cards;
	}
	
	/**Ajoute un exemplaire de la carte à la collection*/
	public void nouvelleCarte(String fullName){
		ContentValues values = new ContentValues();
		values.put("name", fullName);
		db.insert("cards", null, values);
	}
	
	/**Takes one copy of the card out of the collection*/
	public void removeCard(String fullName){
		// The subquery picks the id of a single matching row, so one copy goes even when several
		// are owned; nothing happens when none is owned.
		db.execSQL("DELETE FROM cards WHERE _id = (SELECT _id FROM cards WHERE name = ? LIMIT 1)", new Object[]{fullName});
	}
	
	/**Adds every card of the list that is not owned yet*/
	public void unlockAllCards(){
		// Names already owned are skipped, so each missing card is added once and owned cards keep
		// their count.
		HashSet<String> owned = new HashSet<String>();
		for(Card c : getMyCards()){
			owned.add(c.getFullName());
		}
		for(Card c : allCards){
			if(!owned.contains(c.getFullName())){
				nouvelleCarte(c.getFullName());
			}
		}
	}
	
	public Card getCard(String fullName){
		// Linear search that returns the first catalogue card with that name.
		for(Card c : allCards){
			if(c.getFullName().equals(fullName)){
				return c;
			}
		}
		return null;
	}
	
	/**A random card of the list at that level*/
	public Card getRandomCard(int level){
		ArrayList<Card> cards = new ArrayList<Card>();
		for(Card c : allCards){
			if(c.getLevel() == level){
				cards.add(c);
			}
		}
		// nextInt throws when no catalogue card has that level, because the bound is then zero.
		return cards.get(random.nextInt(cards.size()));
	}
	
	public ArrayList<String> getDecks(){
		ArrayList<String> decks = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM decks ORDER BY name", null);
		while(cursor.moveToNext()){
			decks.add(cursor.getString(0));
		}
		cursor.close();
		return decks;
	}
	
	public ArrayList<Card> getDeck(String name){
		ArrayList<Card> deck = new ArrayList<Card>();
		// name is the primary key, so at most one row matches.
		Cursor cursor = db.rawQuery("SELECT card1, card2, card3, card4, card5 FROM decks WHERE name = ?", new String[]{name});
		// An unknown deck name gives an empty list.
		if(cursor.moveToFirst()){
			for(int i = 0; i < 5; i++){
				deck.add(getCard(cursor.getString(i)));
			}
		}
		cursor.close();
		return deck;
	}
	
	public void addDeck(String name, ArrayList<Card> cards){
		ContentValues values = new ContentValues();
		values.put("name", name);
		for(int i = 0; i < 5; i++){
			// Only the first five cards are stored, and a list shorter than five throws.
			values.put("card" + (i + 1), cards.get(i).getFullName());
		}
		// Deck name is the primary key, so an insert under a name that is already used adds no
		// row.
		db.insert("decks", null, values);
	}
	
	public void deleteDeck(String name){
		db.delete("decks", "name = ?", new String[]{name});
	}
}
