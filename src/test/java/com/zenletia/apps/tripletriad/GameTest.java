/*
 * Runs Game under Robolectric on a starting collection, with RandomRule on so the player's hand is
 * five shuffled owned cards and no deck has to exist. Tests either touch cells found through the
 * view tree or call place and play directly, then advance the main looper by the game's pauses so
 * that bot moves and the closing delay run. Rule preferences are only ever switched on, so each
 * game inside a test keeps the rules of the games before it. Results are checked through the owned
 * cards and gils in the database.
 */
package com.zenletia.apps.tripletriad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletia.apps.tripletriad.cards.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
	/**
	 * Opens the same named database that each Game opens, so the tests see its rewards.
	 */
	private final DatabaseStream dbs = new DatabaseStream(context);

	@Before
	public void startingCollection(){
		dbs.initCards();
		// With RandomRule, Game shuffles the owned cards instead of reading a DeckName.
		prefs.edit().putBoolean("RandomRule", true).commit();
	}

	/**A game against the bot, with these rules on*/
	private Game game(String... rules){
		for(String rule : rules){
			prefs.edit().putBoolean(rule, true).commit();
		}
		// Neither flag set, so player 1 is the bot and player 0 moves by touch.
		return Robolectric.buildActivity(Game.class, new Intent().putExtra("BotVsBot", false).putExtra("PvP", false)).setup().get();
	}

	/**The cell at row (0: the other's hand, 1-3: the board, 4: the player's hand) and column*/
	static TextView cell(Activity game, int row, int col){
		// The first child of content is the inflated root: children 0-4 are the card rows and
		// child 5 is the result image.
		ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		return (TextView) ((ViewGroup) root.getChildAt(row)).getChildAt(col);
	}

	/**Touches the player's first card, then the first empty square: nothing happens out of turn*/
	static void touchAMove(Activity game){
		for(int col = 0; col < 5; col++){
			// A hand cell with text still holds a card; played cards leave the cell empty.
			if(cell(game, 4, col).getText().length() > 0){
				cell(game, 4, col).performClick();
				break;
			}
		}
		for(int s = 0; s < 9; s++){
			// A square with a card shows three lines; an empty square never holds a newline, even
			// when it shows an element name.
			if(!cell(game, 1 + s / 3, s % 3).getText().toString().contains("\n")){
				cell(game, 1 + s / 3, s % 3).performClick();
				return;
			}
		}
	}

	static void idle(long ms){
		// Runs main-looper tasks due within ms, such as a bot move posted BOT_PAUSE ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int count(String fullName){
		int n = 0;
		for(Card c : dbs.getMyCards()){
			n += c.getFullName().equals(fullName) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void playerVersusBotIsPlayedToTheEndThroughTouches(){
		prefs.edit().putBoolean("Music", true).commit();
		// Gives the shadow player media info so that the looping music can be created and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class).setup().get();
		TripleTriadTest.click(menu, R.id.bPlay);
		TripleTriadTest.click(menu, R.id.bPvE);
		// The intent the menu started for a result, kept so the result can be fed back to it.
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		Game game = Robolectric.buildActivity(Game.class, intent).setup().get();
		int cards = dbs.getMyCards().size();
		ImageView result = (ImageView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(5);
		// Each round lets a pending bot move run, then touches a move, which does nothing out of
		// turn; twenty rounds are plenty for nine squares.
		for(int i = 0; i < 20 && result.getDrawable() == null; i++){
			idle(Game.BOT_PAUSE);
			touchAMove(game);
		}
		int shown = shadowOf(result.getDrawable()).getCreatedFromResId();
		// Under the default One, a win sets picking, so this touch takes the bot's first card;
		// after a loss or draw the game is over and the touch does nothing.
		cell(game, 0, 0).performClick();
		idle(Game.END_PAUSE);
		assertTrue(game.isFinishing());
		shadowOf(menu).receiveResult(intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
		// A win adds the picked card, a loss removes the player's highest-level card, and a draw
		// changes nothing.
		int won = shown == R.drawable.win ? 1 : shown == R.drawable.lose ? -1 : 0;
		assertEquals(cards + won, dbs.getMyCards().size());
		int gils = DatabaseStream.START_GILS + (won > 0 ? Game.WIN_GILS : 0);
		assertEquals(gils + " Gils", ((TextView) menu.findViewById(R.id.tvGils)).getText().toString());
	}

	@Test
	public void botVersusBotPlaysToItsEnd(){
		int cards = dbs.getMyCards().size();
		Game game = Robolectric.buildActivity(Game.class, new Intent().putExtra("BotVsBot", true)).setup().get();
		// Nine bot moves of BOT_PAUSE each, with one to spare, then the closing pause.
		idle(Game.BOT_PAUSE * 10 + Game.END_PAUSE);
		assertTrue(game.isFinishing());
		// Bot versus bot skips rewards, so the collection stays the same.
		assertEquals(cards, dbs.getMyCards().size());
	}

	@Test
	public void backKeyCancelsTheGame(){
		Game game = game();
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
		assertNull(shadowOf(game).getResultIntent());
	}

	/**sides: top right bottom left*/
	private static Card card(String sides, String element){
		// A level-1 card named Test, with A written as 10 as in the card list.
		return new Card("1 " + sides.replace("A", "10") + " " + element + " Test");
	}

	/**Each game adds its rule to those of the games before it.*/
	@Test
	public void rulesTakeCards(){
		Game game = game();
		game.place(card("1 1 1 1", "-"), 0, 1);
		// Square 1's left 2 beats square 0's right 1.
		assertEquals("lower side taken", 1, game.place(card("2 2 2 2", "-"), 1, 0));
		// Square 2's left 2 only equals square 1's right 2, so nothing is taken.
		assertEquals("equal side kept", 0, game.place(card("2 2 2 2", "-"), 2, 1));
		
		game = game("SameRule");
		game.place(card("1 1 1 3", "-"), 1, 1);
		// Right 3 equals square 1's left 3, but that is a single equal side, and 3 does not beat
		// 3.
		assertEquals("Same needs two", 0, game.place(card("A 3 1 1", "-"), 0, 0));
		game.place(card("1 1 3 1", "-"), 5, 1);
		game.place(card("1 3 1 1", "-"), 7, 1);
		// Top 3 equals square 5's bottom and left 3 equals square 7's right, so the two equal
		// sides take both.
		assertEquals("Same", 2, game.place(card("3 1 1 3", "-"), 8, 0));
		
		game = game("SameWallRule");
		game.place(card("1 1 1 3", "-"), 1, 1);
		// With Same Wall the top edge counts as equal to A, which adds to right 3 against left 3
		// and takes square 1.
		assertEquals("Same Wall", 1, game.place(card("A 3 1 1", "-"), 0, 0));
		
		game = game("PlusRule");
		game.place(card("1 2 1 1", "-"), 0, 1);
		game.place(card("5 1 1 1", "-"), 4, 1);
		// Left 4 plus square 0's right 2, and bottom 1 plus square 4's top 5, both make 6, so Plus
		// takes both.
		assertEquals("Plus", 2, game.place(card("1 1 1 4", "-"), 1, 0));
		
		game = game("ComboRule");
		game.place(card("1 3 9 1", "-"), 0, 1);
		game.place(card("1 1 1 3", "-"), 2, 1);
		game.place(card("1 1 1 1", "-"), 3, 1);
		// Equal 3s take squares 0 and 2 by Same, then Combo lets square 0's bottom 9 beat square
		// 3's top 1: three cards.
		assertEquals("Combo", 3, game.place(card("1 3 1 3", "-"), 1, 0));
		
		game = game("ElementRule");
		// Elements are drawn at random in onCreate, so they are cleared and set by hand.
		java.util.Arrays.fill(game.elements, null);
		game.elements[1] = game.elements[4] = "Fire";
		game.place(card("1 1 1 1", "-"), 0, 1);
		// On a Fire square the Fire card has 2 on every side, which beats square 0's right 1.
		assertEquals("matching element", 1, game.place(card("1 1 1 1", "Fire"), 1, 0));
		game.place(card("1 1 1 1", "-"), 3, 1);
		// The Ice card drops to 1, equal to square 3's right, so it finds one equal side, no
		// matching sums and nothing weaker.
		assertEquals("other element", 0, game.place(card("2 2 2 2", "Ice"), 4, 0));
	}

	/**
	 * A game played by script: the winner's cards beat every side of the loser's, and the
	 * loser's cards are taken on 0, 2, 6 and 8.
	 */
	private Game scripted(RewardRule reward, boolean playerWins){
		prefs.edit().putString("RewardRule", reward.toInt()).commit();
		Game game = game();
		int winner = playerWins ? 0 : 1;
		// The winner's hand becomes named catalogue cards, and the loser's the first five owned
		// cards.
		game.dealt[winner] = new Card[5];
		String[] strong = {"Void Reaper", "Ancient Wyrm", "Doom Titan", "Earth Colossus", "Holy Seraph"};
		for(int k = 0; k < 5; k++){
			game.dealt[winner][k] = dbs.getCard(strong[k]);
		}
		game.dealt[1 - winner] = dbs.getMyCards().subList(0, 5).toArray(new Card[5]);
		game.hands[0] = game.dealt[0].clone();
		game.hands[1] = game.dealt[1].clone();
		game.turn = winner;
		// Turns alternate from the winner: the winner fills 4, 1, 3, 5 and 7, the loser fills 0,
		// 2, 6 and 8 with hand cards 0-3, and the ninth move calls end.
		int[][] moves = {{0, 4}, {0, 0}, {1, 1}, {1, 2}, {2, 3}, {2, 6}, {3, 5}, {3, 8}, {4, 7}};
		for(int[] move : moves){
			game.play(move[0], move[1]);
		}
		return game;
	}

	@Test
	public void rewardRules(){
		// The same cards as the loser's hand, since getMyCards keeps the order the copies were
		// added.
		Card[] weak = dbs.getMyCards().subList(0, 5).toArray(new Card[5]);
		Game game = scripted(RewardRule.One, true);
		// Picks the loser's third card, so weak[2] is now owned twice.
		cell(game, 0, 2).performClick();
		idle(Game.END_PAUSE);
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		assertEquals(2, count(weak[2].getFullName()));
		assertEquals(DatabaseStream.START_GILS + Game.WIN_GILS, dbs.getGils());
		
		// Brings back the starting collection and gils between games.
		dbs.reinitCards();
		// A bot win under All removes all five of the player's dealt cards, each owned once, and
		// adds no gils.
		scripted(RewardRule.All, false);
		for(Card c : weak){
			assertEquals(0, count(c.getFullName()));
		}
		assertEquals(DatabaseStream.START_GILS, dbs.getGils());
		
		dbs.reinitCards();
		scripted(RewardRule.Direct, true);
		for(int k = 0; k < 5; k++){
			// Direct hands over only cards whose owner changed on the board: weak[0] to weak[3]
			// were taken, and weak[4] stayed in hand.
			assertEquals(k < 4 ? 2 : 1, count(weak[k].getFullName()));
		}
	}
}
