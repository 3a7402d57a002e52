/*
 * Shows the saved deck names as a list, reloaded from DatabaseStream after each change. The
 * options menu opens a dialog to build a deck from the owned cards, and a long press deletes the
 * deck under it. When the starting intent carries ShouldReturnSelectedDeck, a tap returns that
 * name as DeckName with RESULT_OK and closes the screen; otherwise taps do nothing.
 */
package com.zenletia.apps.tripletriad.cards;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenletia.apps.tripletriad.DatabaseStream;
import com.zenletia.apps.tripletriad.R;

import java.util.ArrayList;

/**
 * Les decks : création (menu), suppression (appui long), et choix du deck à jouer quand l'intent
 * porte ShouldReturnSelectedDeck.
 */
public class MyDecks extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Registered so that a long press on a row opens the context menu built in
		// onCreateContextMenu.
		registerForContextMenu(getListView());
		showDecks();
	}
	
	private void showDecks(){
		DatabaseStream dbs = new DatabaseStream(this);
		// getDecks sorts by name, so list positions follow alphabetical order.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.row, R.id.name, dbs.getDecks()));
		dbs.close();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		if(getIntent().getBooleanExtra("ShouldReturnSelectedDeck", false)){
			Intent result = new Intent();
			result.putExtra("DeckName", (String) l.getItemAtPosition(position));
			setResult(RESULT_OK, result);
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(R.string.menu_create_deck);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The menu has a single item, so any selection opens the creation popup.
		showCreateDeckPopup();
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		menu.add(R.string.menu_delete);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// Position of the long-pressed row; the deck name there is the key that gets deleted.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		DatabaseStream dbs = new DatabaseStream(this);
		dbs.deleteDeck((String) getListAdapter().getItem(position));
		dbs.close();
		showDecks();
		return true;
	}
	
	/**
	 * One popup: the owned cards to tick, and the deck name.
	 */
	private void showCreateDeckPopup(){
		DatabaseStream dbs = new DatabaseStream(this);
		// Read once, when the popup opens; a card owned twice is offered twice, so a deck can hold
		// two copies of it.
		final ArrayList<Card> cards = dbs.getMyCards();
		dbs.close();
		String[] names = new String[cards.size()];
		for(int i = 0; i < names.length; i++){
			names[i] = cards.get(i).getFullName() + " (" + cards.get(i).getLevel() + ")";
		}
		final EditText deckName = new EditText(this);
		deckName.setHint(R.string.deck_name);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.enter_deck_name);
		alert.setView(deckName);
		// No listener is needed, because the ticked positions are read back from the dialog's list
		// when Create is pressed.
		alert.setMultiChoiceItems(names, null, null);
		alert.setNegativeButton(R.string.button_back, null);
		alert.setPositiveButton(R.string.button_create, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
				ArrayList<Card> deck = new ArrayList<Card>();
				for(int i = 0; i < cards.size(); i++){
					// Positions match indices of cards, because names was built from that list in
					// the same order.
					if(checked.get(i)){
						deck.add(cards.get(i));
					}
				}
				String name = deckName.getText().toString().trim();
				DatabaseStream dbs = new DatabaseStream(MyDecks.this);
				int message;
				// Checked in order: exactly five ticked, then a non-blank trimmed name, then a
				// name not yet used, and only then is the deck stored; five ticked with a blank
				// name gives error_creating_deck.
				if(deck.size() != 5){
					message = R.string.five_cards_deck;
				}else if(name.length() == 0){
					message = R.string.error_creating_deck;
				}else if(dbs.getDecks().contains(name)){
					message = R.string.deck_name_already_used;
				}else{
					dbs.addDeck(name, deck);
					message = R.string.deck_successfully_created;
				}
				dbs.close();
				Toast.makeText(MyDecks.this, getString(message), Toast.LENGTH_SHORT).show();
				// Reloaded so that a new deck shows at once.
				showDecks();
			}
		});
		alert.show();
	}
}
