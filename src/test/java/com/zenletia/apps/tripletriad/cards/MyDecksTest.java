/*
 * Tests the card screens: MyCards lists the collection, MyDecks creates, refuses and deletes
 * decks, and a deck picked from MyDecks reaches the Game started by the main menu. createDeck is
 * static so other tests can build decks through the same dialog. Each test starts from initCards,
 * so each test's counts begin from the same starting collection.
 */
package com.zenletia.apps.tripletriad.cards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletia.apps.tripletriad.DatabaseStream;
import com.zenletia.apps.tripletriad.Game;
import com.zenletia.apps.tripletriad.R;
import com.zenletia.apps.tripletriad.TripleTriad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDecksTest {
	private final DatabaseStream dbs = new DatabaseStream(RuntimeEnvironment.getApplication());

	@Before
	public void startingCollection(){
		dbs.initCards();
	}

	/**Makes a deck of the first cards of the collection through the menu of MyDecks*/
	static String createDeck(MyDecks decks, int cards, String name){
		// The first options menu item opens the deck dialog, whose list rows are the collection's
		// cards in order.
		shadowOf(decks).clickMenuItem(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for(int i = 0; i < cards; i++){
			dialog.getListView().setItemChecked(i, true);
		}
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's handler runs and shows its toast before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void myCardsShowsEveryOwnedCard(){
		LinearLayout cards = Robolectric.buildActivity(MyCards.class).setup().get().findViewById(R.id.cardsLL);
		assertEquals(dbs.getMyCards().size(), cards.getChildCount());
		String first = ((TextView) cards.getChildAt(0).findViewById(R.id.icon_text)).getText().toString();
		// The row text only has to start with the full name, so anything shown after it is
		// allowed.
		assertTrue(first, first.startsWith(dbs.getMyCards().get(0).getFullName()));
		dbs.unlockAllCards();
		dbs.nouvelleCarte("Doom Titan");
		cards = Robolectric.buildActivity(MyCards.class).setup().get().findViewById(R.id.cardsLL);
		// unlockAllCards gives 42 cards, and one more card gives 43 rows.
		assertEquals(43, cards.getChildCount());
	}

	@Test
	public void aDeckIsMadeListedAndDeleted(){
		MyDecks decks = Robolectric.buildActivity(MyDecks.class).setup().get();
		assertEquals(decks.getString(R.string.deck_successfully_created), createDeck(decks, 5, "Mine"));
		assertEquals(5, dbs.getDeck("Mine").size());
		ListView list = decks.getListView();
		assertEquals("Mine", list.getAdapter().getItem(0));
		// The list view gets its child rows only after the looper runs, and getChildAt(0) needs
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The long-click menu's first entry is delete, and it is clicked next.
		assertEquals(decks.getString(R.string.menu_delete), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		assertTrue(dbs.getDecks().isEmpty());
		// Deleting removes the deck from the database and from the list's adapter.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void wrongDecksAreRefused(){
		MyDecks decks = Robolectric.buildActivity(MyDecks.class).setup().get();
		createDeck(decks, 5, "Mine");
		// Each refused attempt returns its own toast: four cards, a name already in use, and a
		// blank name.
		assertEquals(decks.getString(R.string.five_cards_deck), createDeck(decks, 4, "Other"));
		assertEquals(decks.getString(R.string.deck_name_already_used), createDeck(decks, 5, "Mine"));
		assertEquals(decks.getString(R.string.error_creating_deck), createDeck(decks, 5, " "));
		// Only the first deck was stored.
		assertEquals(1, dbs.getDecks().size());
	}

	@Test
	public void theChosenDeckIsPlayed(){
		// The deck holds the whole collection and is added straight to the database, skipping the
		// dialog.
		dbs.addDeck("Mine", dbs.getMyCards());
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class).setup().get();
		menu.findViewById(R.id.bPlay).performClick();
		menu.findViewById(R.id.tvDeck).performClick();
		// Tapping the deck line opens MyDecks for a result, and the same intent is passed back
		// with receiveResult below.
		Intent choose = shadowOf(menu).getNextStartedActivityForResult().intent;
		MyDecks decks = Robolectric.buildActivity(MyDecks.class, choose).setup().get();
		// Tapping a deck ends MyDecks at once with RESULT_OK.
		shadowOf(decks.getListView()).performItemClick(0);
		assertTrue(decks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(decks).getResultCode());
		shadowOf(menu).receiveResult(choose, Activity.RESULT_OK, shadowOf(decks).getResultIntent());
		menu.findViewById(R.id.bPvE).performClick();
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		// The chosen deck's name travels to the Game as the DeckName extra.
		assertEquals("Mine", game.getStringExtra("DeckName"));
	}
}
