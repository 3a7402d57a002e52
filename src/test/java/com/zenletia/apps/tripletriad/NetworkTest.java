/*
 * Runs two Game activities in one process, one as server and one as client, through the PvP menu,
 * and checks both the full games and the errors that end them. The setup opens the PvP level with
 * RandomRule on, so no deck is needed. start turns a menu click into a built Game. waitFor polls
 * both real time and the looper. playToTheEnd and ended read each game's result only after it is
 * finishing. Both phones share one card database, so a finished game's card trade leaves the
 * collection size unchanged.
 */
package com.zenletia.apps.tripletriad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
	private final DatabaseStream dbs = new DatabaseStream(context);
	private TripleTriad menu;

	@Before
	public void pvpMenu(){
		// initCards gives the shared database its starting collection before the menu reads it.
		dbs.initCards();
		prefs.edit().putBoolean("RandomRule", true).commit();
		menu = Robolectric.buildActivity(TripleTriad.class).setup().get();
		// Play then PvP leaves bPvPS and bPvPC on screen for each test.
		TripleTriadTest.click(menu, R.id.bPlay);
		TripleTriadTest.click(menu, R.id.bPvP);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 20 ms of real sleep, about 8 seconds, giving the network threads
		// real time while the looper is also advanced.
		for(int i = 0; i < 400 && !done.getAsBoolean(); i++){
			Thread.sleep(20);
			GameTest.idle(20);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}

	/**Starts the game of this menu item, then the client's typed address when it asks for one*/
	private Game start(int item, String typed){
		TripleTriadTest.click(menu, item);
		// A null typed means the client is expected to find the server without asking for an
		// address.
		if(typed != null){
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText(typed);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			GameTest.idle(0);
		}
		// Builds the Game from the intent the menu just started, so the click must have started
		// one.
		return Robolectric.buildActivity(Game.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/**The toast that the menu shows for the game's result*/
	private String ended(Game game) throws InterruptedException {
		waitFor(game::isFinishing);
		// The result code and intent are handed back to the menu by hand, which then shows the
		// toast read below.
		menu.onActivityResult(TripleTriad.GAME, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}

	private void playToTheEnd(Game server, Game client) throws InterruptedException {
		int cards = dbs.getMyCards().size(), gils = dbs.getGils();
		// Each poll tries a move on both games and taps cell 0,0 on both, so whichever side has
		// the turn plays until both games end.
		waitFor(() -> {
			GameTest.touchAMove(server);
			GameTest.touchAMove(client);
			GameTest.cell(server, 0, 0).performClick();
			GameTest.cell(client, 0, 0).performClick();
			return server.isFinishing() && client.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(server).getResultCode());
		assertEquals(Activity.RESULT_OK, shadowOf(client).getResultCode());
		// One phone's player took one card of the other's, who lost it, unless it was a draw.
		assertEquals(cards, dbs.getMyCards().size());
		// Gils either stay the same or rise by exactly Game.WIN_GILS, depending on which side
		// wins.
		assertTrue(dbs.getGils() == gils || dbs.getGils() == gils + Game.WIN_GILS);
	}

	@Test
	public void twoPhonesFindEachOtherAndPlayToTheEnd() throws Exception {
		DhcpInfo wifi = new DhcpInfo();
		// Gives the Wi-Fi manager a DHCP address and netmask, so the client's search has a network
		// to look on.
		wifi.ipAddress = 0x0100007f;
		wifi.netmask = 0x000000ff;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
		Game server = start(R.id.bPvPS, null);
		// Gives the server real time to start before the client starts looking.
		Thread.sleep(200);
		// A found server is joined only with a deck, unless RandomRule is on.
		prefs.edit().putBoolean("RandomRule", false).commit();
		TripleTriadTest.click(menu, R.id.bPvP);
		TripleTriadTest.click(menu, R.id.bPvPC);
		// The refused join shows deck_needed and starts no Game.
		assertEquals(context.getString(R.string.deck_needed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		prefs.edit().putBoolean("RandomRule", true).commit();
		TripleTriadTest.click(menu, R.id.bPvP);
		playToTheEnd(server, start(R.id.bPvPC, null));
		
		wifi.ipAddress = 0;
		playToTheEnd(start(R.id.bPvPS, null), start(R.id.bPvPC, "127.0.0.1"));
	}

	@Test
	public void failuresEndTheGame() throws Exception {
		Game server = start(R.id.bPvPS, null);
		// OpenRule is turned on after the server starts, so the client's rules differ from the
		// server's and both sides end with error_matching_rules.
		prefs.edit().putBoolean("OpenRule", true).commit();
		Game client = start(R.id.bPvPC, "127.0.0.1");
		assertEquals(context.getString(R.string.error_matching_rules), ended(client));
		assertEquals(context.getString(R.string.error_matching_rules), ended(server));
		
		// No server is running now, so the client's connection fails.
		assertEquals(context.getString(R.string.errorConnection), ended(start(R.id.bPvPC, "127.0.0.1")));
		
		// Holding port 7666 in the test makes the server's creation end with errorCreatingServer.
		ServerSocket taken = new ServerSocket(7666);
		assertEquals(context.getString(R.string.errorCreatingServer), ended(start(R.id.bPvPS, null)));
		// The port is freed before the next case, so only the Ttacc value below can cause that
		// failure.
		taken.close();
		
		prefs.edit().putInt("Ttacc", 300).commit();
		// A Ttacc of 300 also makes the server start end with errorCreatingServer.
		assertEquals(context.getString(R.string.errorCreatingServer), ended(start(R.id.bPvPS, null)));
	}
}
