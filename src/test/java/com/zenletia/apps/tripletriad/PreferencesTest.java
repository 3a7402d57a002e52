/*
 * Drives the Preferences screen through clicks, dialogs and list choices, and checks what lands in
 * the "TripleTriad" shared preferences and in the card database. Every dialog is pressed through
 * press. press idles the main looper so the screen's handlers finish before the test reads stored
 * values or toasts.
 */
package com.zenletia.apps.tripletriad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Preferences screen;
	private SharedPreferences stored;
	private DatabaseStream dbs;

	@Before
	public void openSettings(){
		screen = Robolectric.buildActivity(Preferences.class).setup().get();
		stored = screen.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
		dbs = new DatabaseStream(screen);
		dbs.initCards();
	}

	private Preference click(String key){
		Preference preference = screen.findPreference(key);
		// Clicking through the preference screen opens the preference's dialog, as a user tap
		// would.
		preference.performClick(screen.getPreferenceScreen());
		return preference;
	}

	private AlertDialog dialog(){
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button){
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void typePort(String port){
		EditTextPreference preference = (EditTextPreference) click("Port");
		preference.getEditText().setText(port);
		// Confirms the typed port with the positive button; validation and storage happen in the
		// screen's handler.
		press((AlertDialog) preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private void choose(String key, int item){
		AlertDialog list = (AlertDialog) ((DialogPreference) click(key)).getDialog();
		shadowOf(list).clickOnItem(item);
		// ListPreference posts its dismissal to the dialog's view, which Robolectric never runs.
		list.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tickingARuleCopiesAllEight(){
		((CheckBoxPreference) screen.findPreference("PlusRule")).setChecked(true);
		click("Music");
		String[] keys = {"RandomRule", "OpenRule", "SameRule", "PlusRule", "ComboRule", "SameWallRule", "ElementRule", "Music"};
		for(String key : keys){
			// Each default is the opposite of the expected value for every rule, so each must
			// really have been stored. For example, RandomRule would read true if missing, yet
			// must read false. PlusRule would read false if missing, yet must read true.
			assertEquals(key, key.equals("PlusRule") || key.equals("Music"), stored.getBoolean(key, !key.equals("PlusRule")));
		}
	}

	@Test
	public void portIsStoredAsAnIntWithinItsRange(){
		typePort("8080");
		assertEquals(8080, stored.getInt("Port", 0));
		typePort("1024");
		// 1024 is refused with the range error.
		assertEquals(screen.getString(R.string.port_range_error), ShadowToast.getTextOfLatestToast());
		typePort("abc");
		assertEquals(screen.getString(R.string.port_format_error), ShadowToast.getTextOfLatestToast());
		// After both refused entries the stored int and the preference's text still hold the last
		// valid port.
		assertEquals(8080, stored.getInt("Port", 0));
		assertEquals("8080", ((EditTextPreference) screen.findPreference("Port")).getText());
	}

	@Test
	public void listChoicesAreStored(){
		choose("Ttacc", 0);
		// The first Ttacc entry is stored as the int 60000, not as the list's string value.
		assertEquals(60000, stored.getInt("Ttacc", 0));
		choose("RewardRule", 2);
		// RewardRule is stored as a string, compared with the value of RewardRule.Direct.toInt().
		assertEquals(RewardRule.Direct.toInt(), stored.getString("RewardRule", null));
	}

	@Test
	public void resetCardsBringsBackTheStartingCollection(){
		int start = dbs.getMyCards().size();
		// One extra card and one deck are added, so the reset must remove both to pass.
		dbs.nouvelleCarte(dbs.getRandomCard(9).getFullName());
		dbs.addDeck("Deck", dbs.getMyCards());
		click("ResetCards");
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(start, dbs.getMyCards().size());
		assertTrue(dbs.getDecks().isEmpty());
	}

	@Test
	public void aboutOpensTheNews(){
		click("About");
		assertEquals(screen.getString(R.string.welcome), shadowOf(dialog()).getMessage());
		// The neutral button of the About dialog starts an ACTION_VIEW intent.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		Intent news = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, news.getAction());
		assertEquals("http://www.gamenews.example", news.getDataString());
	}

	@Test
	public void cheatCodeUnlocksEveryCard() throws Exception {
		int start = dbs.getMyCards().size();
		click("Cheat");
		((EditText) shadowOf(dialog()).getView()).setText("Paycheck");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The collection is unchanged after the first confirm.
		assertEquals(start, dbs.getMyCards().size());
		click("Cheat");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Polls up to 50 times at 100 ms, about 5 seconds of real time, idling the looper each
		// round so a posted toast can appear.
		for(int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++){
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(screen.getString(R.string.cheat_allcards), ShadowToast.getTextOfLatestToast());
		// 42 owned cards after the unlock, the same count MyDecksTest reaches with unlockAllCards.
		assertEquals(42, dbs.getMyCards().size());
	}
}
