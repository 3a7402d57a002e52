/*
 * Runs the Triple Triad main menu: one screen of text items that fade between three levels (main,
 * game mode, player-versus-player), tracked by the menu field, and launches Game, MyCards, MyDecks
 * or Preferences. The chosen deck name and the random-rule preference gate which game modes can
 * start. A DatabaseStream opened in onCreate seeds the cards on first launch and supplies the gils
 * shown. When a game ends, onActivityResult reads the gils again, tops up the card collection,
 * deletes decks holding cards no longer owned and forgets the selected deck if it was deleted.
 */
package com.zenletia.apps.tripletriad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenletia.apps.tripletriad.cards.Card;
import com.zenletia.apps.tripletriad.cards.MyCards;
import com.zenletia.apps.tripletriad.cards.MyDecks;
import com.zenletia.apps.tripletriad.reseau.Discovery;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Classe principale du menu de Triple Triad
 */
public class TripleTriad extends Activity implements View.OnClickListener{
	/**Port UDP utilisé pour la recherche de partie*/
	public static final int UDP_PORT = 7667;
	/**Animation courte, en ms*/
	public static final int ANIMATION_DURATION_SHORT = 500;
	/**Animation longues, en ms*/
	public static final int ANIMATION_DURATION_LONG = 500;
	/**Taille des textes du menu*/
	public static final int TEXT_SIZE = 50;
	
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int GAME=1;
	public static final int SHOP=2;
	public static final int DECK=3;
	
	/**
	 * Menu levels stored in menu; showOrHideDeckMenu treats any value above MAIN_MENU as being
	 * inside the play menus.
	 */
	public static final int MAIN_MENU = 0;
	public static final int GAME_MENU = 1;
	public static final int PVP_MENU = 2;
	public static final int RULES = 16;
	private int menu = MAIN_MENU;
	
	private TextView play;
	private TextView shop;
	private TextView cards;
	private TextView decks;
	private TextView preferences;
	
	private TextView playerVsBot;
	private TextView playerVsPlayer;
	private TextView botVsBot;
	private TextView back;
	private TextView deck;
	
	private TextView pvpServeur;
	private TextView pvpClient;
	
	/**
	 * Copied from the "RandomRule" preference on each showOrHideDeckMenu call; while true, no deck
	 * is needed to start a game.
	 */
	private boolean randomRule;
	/**
	 * Stays null until MyDecks returns a deck, and is reset to null when that deck no longer
	 * exists after a game.
	 */
	private String deckName = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android refuses window features once content
		// has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.main);		
		
		// The asset font, made bold, is shared by every menu item and by the gils counter.
		Typeface tf = Typeface.createFromAsset(getAssets(), "ff8font.ttf");
		tf = Typeface.create(tf, Typeface.BOLD);
		
		play = (TextView) findViewById(R.id.bPlay);
		play.setOnClickListener(this);
		play.setTextColor(Color.BLACK);
		play.setTypeface(tf);
		play.setTextSize(TEXT_SIZE);
		
		shop = (TextView) findViewById(R.id.bBuy);
		shop.setOnClickListener(this);
		// Shop is greyed out to match its click, which only shows a "to come" message.
		shop.setTextColor(Color.GRAY);
		shop.setTypeface(tf);
		shop.setTextSize(TEXT_SIZE);
		
		cards = (TextView) findViewById(R.id.bMyCards);
		cards.setOnClickListener(this);
		cards.setTextColor(Color.BLACK);
		cards.setTypeface(tf);
		cards.setTextSize(TEXT_SIZE);
		
		decks = (TextView) findViewById(R.id.bMyDecks);
		decks.setOnClickListener(this);
		decks.setTextColor(Color.BLACK);
		decks.setTypeface(tf);
		decks.setTextSize(TEXT_SIZE);
		
		deck = (TextView) findViewById(R.id.tvDeck);
		deck.setOnClickListener(this);
		deck.setTextColor(Color.BLACK);
		deck.setTypeface(tf);
		deck.setTextSize(TEXT_SIZE);
		deck.setText(getString(R.string.menu_choose_deck));
		
		preferences = (TextView) findViewById(R.id.bOptions);
		preferences.setOnClickListener(this);
		preferences.setTextColor(Color.BLACK);
		preferences.setTypeface(tf);
		preferences.setTextSize(TEXT_SIZE);
		
		playerVsBot = (TextView) findViewById(R.id.bPvE);
		playerVsBot.setOnClickListener(this);
		playerVsBot.setTextColor(Color.BLACK);
		playerVsBot.setTypeface(tf);
		playerVsBot.setTextSize(TEXT_SIZE);
		
		playerVsPlayer = (TextView) findViewById(R.id.bPvP);
		playerVsPlayer.setOnClickListener(this);
		playerVsPlayer.setTextColor(Color.BLACK);
		playerVsPlayer.setTypeface(tf);
		playerVsPlayer.setTextSize(TEXT_SIZE);
		
		botVsBot = (TextView) findViewById(R.id.bEvE);
		botVsBot.setOnClickListener(this);
		botVsBot.setTextColor(Color.BLACK);
		botVsBot.setTypeface(tf);
		botVsBot.setTextSize(TEXT_SIZE);
		
		pvpServeur = (TextView) findViewById(R.id.bPvPS);
		pvpServeur.setOnClickListener(this);
		pvpServeur.setTextColor(Color.BLACK);
		pvpServeur.setTypeface(tf);
		pvpServeur.setTextSize(TEXT_SIZE);
		
		pvpClient = (TextView) findViewById(R.id.bPvPC);
		pvpClient.setOnClickListener(this);
		pvpClient.setTextColor(Color.BLACK);
		pvpClient.setTypeface(tf);
		pvpClient.setTextSize(TEXT_SIZE);
		
		back = (TextView) findViewById(R.id.bBack);
		back.setOnClickListener(this);
		back.setTextColor(Color.BLACK);
		back.setTypeface(tf);
		back.setTextSize(TEXT_SIZE);		
		
		showOrHideDeckMenu();
		
		final DatabaseStream dbs = new DatabaseStream(this);
		// On first launch the starting cards are written and the player is told new cards were
		// given.
		if(dbs.isFirstTime()){
			dbs.initCards();
			Toast.makeText(this, getString(R.string.newcards), Toast.LENGTH_LONG).show();
		}
		
		int gils = dbs.getGils();
		// The database is closed before any view work, and each later use opens its own
		// DatabaseStream.
		dbs.close();
		
		TextView tvGils = (TextView) findViewById(R.id.tvGils);
		tvGils.setText(gils+" Gils");
		tvGils.setTextColor(Color.BLACK);
		tvGils.setTextSize(TEXT_SIZE);
		tvGils.setTypeface(tf);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		// Read the preference again first, since Preferences may have changed the random rule
		// while this activity was hidden.
		showOrHideDeckMenu();
		if(resultCode == Activity.RESULT_OK && requestCode == DECK){
			
			// Only the DECK request returns a chosen deck; MyDecks puts its name in the "DeckName"
			// extra.
			deckName = data.getExtras().getString("DeckName");
			
		}else if(resultCode == Activity.RESULT_CANCELED && requestCode == GAME){
			
			// A cancelled game without extras shows nothing. With extras, "OtherRules" means the
			// rules did not match; otherwise "isServer" picks the server-creation or the
			// connection error message.
			if(data != null && data.getExtras() != null){
				String message = data.getExtras().getString("OtherRules");
				if(message != null){
					Toast.makeText(this, getString(R.string.error_matching_rules), Toast.LENGTH_LONG).show();
				}else{
					boolean isServer = data.getExtras().getBoolean("isServer", false);
					if(isServer){
						Toast.makeText(this, getString(R.string.errorCreatingServer), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(this, getString(R.string.errorConnection), Toast.LENGTH_LONG).show();
					}
				}
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == GAME){
			
			final DatabaseStream dbs = new DatabaseStream(this);
			
			// The gils are read before the card top-up below, so the counter shows the balance as
			// the game left it.
			int gils = dbs.getGils();			
			// A player left with fewer than five cards gets one random card, e.g. four owned cards
			// become five.
			if(dbs.getMyCards().size()<5){
				dbs.nouvelleCarte(dbs.getRandomCard(1).getFullName());
			}
			
			TextView tvGils = (TextView) findViewById(R.id.tvGils);
			tvGils.setText(gils+" Gils");
			
			checkDecks(dbs);
			// checkDecks may have just deleted the selected deck, so the stale name is cleared and
			// the player has to choose again.
			if(deckName != null && !dbs.getDecks().contains(deckName)){
				deckName = null;
			}
			
			dbs.close();
		}
	}
	
	/**
	 * Deletes every deck that lists a card the player no longer owns, matching by full name.
	 * Example: deck [A, B] with owned cards [A] fails on B and is deleted. Only the name is
	 * compared, so one owned copy covers a card listed twice in a deck.
	 */
	private void checkDecks(DatabaseStream dbs){
		ArrayList<String> deckNames = dbs.getDecks();
		ArrayList<Card> cards = dbs.getMyCards();
		
		for(String deckName : deckNames){
			ArrayList<Card> deck = dbs.getDeck(deckName);
			boolean cardValid;
			for(Card c : deck){
				cardValid = false;
				for(Card c2 : cards){
					if(c.getFullName().equals(c2.getFullName())){
						cardValid = true;
						break;
					}
				}
				if(!cardValid){
					dbs.deleteDeck(deckName);
					Log.d("Deck deleted", deckName);
					// The first missing card settles the deck, so the rest of its cards are not
					// checked.
					break;
				}
			}
		}
	}
	
	/**
	 * Fades v out over ANIMATION_DURATION_LONG. When the fade ends it sets INVISIBLE so the view
	 * stays hidden after the alpha animation stops, and keeps its layout space.
	 */
	public Animation fadeOutAnimation(final View v){
		Animation a = new AlphaAnimation(1.00f, 0.00f);
		a.setDuration(ANIMATION_DURATION_LONG);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}

			public void onAnimationRepeat(Animation animation) {
				
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.INVISIBLE);
			}
		});
		return a;
	}
	
	/**
	 * Mirror of fadeOutAnimation: the alpha goes from 0 to 1 and the view is set VISIBLE when the
	 * animation ends.
	 */
	public Animation fadeInAnimation(final View v){
		Animation a = new AlphaAnimation(0.00f, 1.00f);
		a.setDuration(ANIMATION_DURATION_LONG);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}

			public void onAnimationRepeat(Animation animation) {
	
			}

			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
		});
		
		return a;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn;
		// Back steps up one menu level instead of leaving the activity. From the game menu, the
		// mode items and the back item fade out and the main items fade in.
		if (keyCode == KeyEvent.KEYCODE_BACK && menu==GAME_MENU){
			playerVsBot.startAnimation(fadeOutAnimation(playerVsBot));
			playerVsPlayer.startAnimation(fadeOutAnimation(playerVsPlayer));
			botVsBot.startAnimation(fadeOutAnimation(botVsBot));
			back.startAnimation(fadeOutAnimation(back));
			play.startAnimation(fadeInAnimation(play));
			shop.startAnimation(fadeInAnimation(shop));
			cards.startAnimation(fadeInAnimation(cards));
			decks.startAnimation(fadeInAnimation(decks));
			preferences.startAnimation(fadeInAnimation(preferences));
			menu = MAIN_MENU;
			showOrHideDeckMenu();
			toReturn =  true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK && menu==PVP_MENU){
			pvpServeur.startAnimation(fadeOutAnimation(pvpServeur));
			pvpClient.startAnimation(fadeOutAnimation(pvpClient));
			playerVsBot.startAnimation(fadeInAnimation(playerVsBot));
			playerVsPlayer.startAnimation(fadeInAnimation(playerVsPlayer));
			botVsBot.startAnimation(fadeInAnimation(botVsBot));
			menu = GAME_MENU;
			showOrHideDeckMenu();
			toReturn =  true;
		}else{
		      // On the main menu, back falls through to the default handling.
		      toReturn = super.onKeyDown(keyCode, event);
		    }
		return toReturn;
	  }
	
	private void showOrHideDeckMenu(){
		
		// The deck chooser shows only inside the play menus and only when the random rule is off,
		// because random rules need no deck.
		randomRule=getSharedPreferences("TripleTriad", Context.MODE_PRIVATE).getBoolean("RandomRule", false);
		if(menu>MAIN_MENU && !randomRule){
			deck.setVisibility(View.VISIBLE);
		}else{
			deck.setVisibility(View.GONE);
		}
		
	}

	public void onClick(View v) {
		if(v.equals(back)){
			// The on-screen back item reuses the key handler, so both paths make the same menu
			// changes.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}else if(v.equals(play)){
			play.startAnimation(fadeOutAnimation(play));
			shop.startAnimation(fadeOutAnimation(shop));
			cards.startAnimation(fadeOutAnimation(cards));
			decks.startAnimation(fadeOutAnimation(decks));
			preferences.startAnimation(fadeOutAnimation(preferences));
			
			playerVsBot.startAnimation(fadeInAnimation(playerVsBot));
			playerVsPlayer.startAnimation(fadeInAnimation(playerVsPlayer));
			botVsBot.startAnimation(fadeInAnimation(botVsBot));
			back.startAnimation(fadeInAnimation(back));
			menu=GAME_MENU;
			showOrHideDeckMenu();
		}else if(v.equals(playerVsPlayer)){
			// Warns that PvP works only over wifi, then swaps the mode items for the server and
			// client choices.
			Toast.makeText(this, getString(R.string.pvp_only_wifi), Toast.LENGTH_LONG).show();
			
			playerVsBot.startAnimation(fadeOutAnimation(playerVsBot));
			playerVsPlayer.startAnimation(fadeOutAnimation(playerVsPlayer));
			botVsBot.startAnimation(fadeOutAnimation(botVsBot));
			
			pvpServeur.startAnimation(fadeInAnimation(pvpServeur));
			pvpClient.startAnimation(fadeInAnimation(pvpClient));
			menu=PVP_MENU;
			showOrHideDeckMenu();
		}else if(v.equals(pvpServeur)){
			
			try{
				// Every mode except bot-versus-bot needs a chosen deck unless the random rule is
				// on.
				if(deckName == null && !randomRule){
					Toast.makeText(this, getString(R.string.deck_needed), Toast.LENGTH_SHORT).show();
				}else{
					Intent i;
	
					i = new Intent(this, Game.class);
					i.putExtra("BotVsBot", false);
					i.putExtra("PvP", true);
					// "Serveur" true makes this device host. Because the request code is GAME, a
					// failure returns through the cancelled branch of onActivityResult.
					i.putExtra("Serveur", true);
					i.putExtra("DeckName", deckName);
					startActivityForResult(i, GAME);	
				}		
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(v.equals(pvpClient)){
			
			// Searches for a host on UDP_PORT before the deck check, so the search runs even when
			// the player will then be told to pick a deck.
			Discovery d = new Discovery(this, UDP_PORT);
			String ipServer = d.getServerIp();
			if(ipServer == null){
				if(deckName == null && !randomRule){
					Toast.makeText(this, getString(R.string.deck_needed), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getString(R.string.server_not_found), Toast.LENGTH_SHORT).show();
					// With a deck ready but no host found, the player may type the host address by
					// hand.
					askForServerIpAddress();
				}
			}else if(deckName == null && !randomRule){
				Toast.makeText(this, getString(R.string.deck_needed), Toast.LENGTH_SHORT).show();
			}else{
				Log.d("Server found", ipServer);
				try{
					Intent i;
					i = new Intent(this, Game.class);
					i.putExtra("IpAddress", ipServer);
					i.putExtra("BotVsBot", false);
					i.putExtra("PvP", true);
					i.putExtra("Serveur", false);
					i.putExtra("DeckName", deckName);
					startActivityForResult(i, GAME);	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}else if(v.equals(playerVsBot)){
			try{
				if(deckName == null && !randomRule){
					Toast.makeText(this, getString(R.string.deck_needed), Toast.LENGTH_SHORT).show();
				}else{
					Intent i;
	
					i = new Intent(this, Game.class);
					i.putExtra("BotVsBot", false);
					i.putExtra("PvP", false);
					i.putExtra("DeckName", deckName);
					startActivityForResult(i, GAME);	
				}		
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(v.equals(botVsBot)){	
			try{
				Intent i;

				i = new Intent(this, Game.class);
				i.putExtra("BotVsBot", true);
				i.putExtra("PvP", false);
				i.putExtra("DeckName", deckName);
				// Started without a request code, so bot-versus-bot results never reach
				// onActivityResult. It also runs without the deck check, so deckName may be null.
				startActivity(i);		
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(v.equals(shop)){
			Toast.makeText(this, getString(R.string.shop_to_come), Toast.LENGTH_SHORT).show();	
		}else if(v.equals(cards)){
			try{
				Intent i;

				i = new Intent(this, MyCards.class);
				startActivity(i);
			}catch(Exception e){
				e.printStackTrace();
			}				
		}else if(v.equals(decks)){
			try{
				Intent i;

				i = new Intent(this, MyDecks.class);
				startActivity(i);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(v.equals(deck)){
			Intent i;
			i = new Intent(this, MyDecks.class);
			// Asks MyDecks to return the picked deck, which arrives in onActivityResult under
			// DECK.
			i.putExtra("ShouldReturnSelectedDeck", true);
			startActivityForResult(i, DECK);
		}else if(v.equals(preferences)){
			Intent i;
			i = new Intent(this, Preferences.class);
			startActivity(i);
		}
	}
	
	private void askForServerIpAddress(){
		// Kept because this inside the click listener below is the listener, not the activity that
		// Intent and Toast need.
		final TripleTriad triad = this;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.pampa);
		alert.setTitle(R.string.askingIpAddress);
		
		final EditText ipAddress = new EditText(this);
		// The phone input type brings up a numeric keypad for typing the address.
		ipAddress.setInputType(InputType.TYPE_CLASS_PHONE);
		String myIp = getIpAddress();
		// Prefills the device's own address so the player only edits the part that differs.
		if(myIp != null){
			ipAddress.setText(myIp);
		}
		
		alert.setView(ipAddress);
		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){	
				if(ipAddress.getText().toString().matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")){
					try{
						Intent i;
						
						i = new Intent(triad, Game.class);
						i.putExtra("IpAddress", ipAddress.getText().toString());
						i.putExtra("BotVsBot", false);
						i.putExtra("PvP", true);
						i.putExtra("Serveur", false);
						i.putExtra("DeckName", deckName);
						// No deck check here: the dialog opens only from the client path after
						// that check has passed.
						startActivityForResult(i, GAME);	
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					Toast.makeText(triad, getString(R.string.errorIpAddress), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		alert.setNegativeButton(R.string.button_back, null);
		alert.show();
	}
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv6.
	 * Returns null when there is none or when listing the interfaces throws SocketException.
	 */
	public String getIpAddress() {  
	    try {  
	        for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface intf = (NetworkInterface) en.nextElement();  
	            for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress()) {  
	                    return inetAddress.getHostAddress().toString();  
	                }  
	            }  
	        }  
	    } catch (SocketException ex) {  
	    	ex.printStackTrace();
	    }  
	    
	    return null;  
	} 
}
