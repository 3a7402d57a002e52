/*
 * Checks the launcher path from the splash screen to the main menu, the menu's levels and their
 * visibilities, and where each menu item leads. The static click helper is shared with NetworkTest
 * and MyDecksTest. It advances the main looper by a second of clock time after each click, so
 * delayed work posted by the click runs before anything is asserted.
 */
package com.zenletia.apps.tripletriad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenletia.apps.tripletriad.cards.MyCards;
import com.zenletia.apps.tripletriad.cards.MyDecks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TripleTriadTest {
	private final Context context = RuntimeEnvironment.getApplication();

	static void click(TripleTriad menu, int id){
		menu.findViewById(id).performClick();
		// Idling by a clock duration, not just idle(), also runs posts delayed by up to one
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void assertVisibility(TripleTriad menu, int visibility, int... ids){
		for(int id : ids){
			// The resource entry name is the assertion message, so a failure names the view.
			assertEquals(menu.getResources().getResourceEntryName(id), visibility, menu.findViewById(id).getVisibility());
		}
	}

	private void assertToast(int message){
		assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherOpensSplashScreenThenMainMenu() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		TextView top = splash.findViewById(R.id.tvSplash);
		assertEquals(context.getString(R.string.splash_top), top.getText().toString());
		assertNotEquals(Typeface.DEFAULT, top.getTypeface());
		Intent next = null;
		// The splash starts the menu on its own after a delay, so the test polls up to 50 times at
		// 100 ms of real time.
		for(int i = 0; i < 50 && next == null; i++){
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(TripleTriad.class.getName(), next.getComponent().getClassName());
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class, next).setup().get();
		assertEquals("100 Gils", ((TextView) menu.findViewById(R.id.tvGils)).getText().toString());
		// The first menu launch gives the starting cards and shows the newcards toast.
		assertToast(R.string.newcards);
		DatabaseStream dbs = new DatabaseStream(context);
		int cards = dbs.getMyCards().size();
		assertTrue(cards >= 5);
		ShadowToast.reset();
		// A second menu launch adds no cards and shows no toast, so the gift is given once.
		Robolectric.buildActivity(TripleTriad.class).setup();
		assertEquals(cards, dbs.getMyCards().size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void menuStepsThroughItsLevels() {
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class).setup().get();
		assertVisibility(menu, View.GONE, R.id.tvDeck);
		click(menu, R.id.bPlay);
		assertVisibility(menu, View.VISIBLE, R.id.bPvE, R.id.bPvP, R.id.bEvE, R.id.bBack, R.id.tvDeck);
		assertVisibility(menu, View.INVISIBLE, R.id.bPlay, R.id.bBuy, R.id.bMyCards, R.id.bMyDecks, R.id.bOptions);
		click(menu, R.id.bPvE);
		// Without a deck and without RandomRule, PvE is refused.
		assertToast(R.string.deck_needed);
		click(menu, R.id.bPvP);
		// PvP shows the Wi-Fi notice and moves down one level to the server and client items.
		assertToast(R.string.pvp_only_wifi);
		assertVisibility(menu, View.VISIBLE, R.id.bPvPS, R.id.bPvPC, R.id.tvDeck);
		assertVisibility(menu, View.INVISIBLE, R.id.bPvE, R.id.bPvP, R.id.bEvE);
		click(menu, R.id.bPvPS);
		assertToast(R.string.deck_needed);
		assertNull(shadowOf(menu).getNextStartedActivity());
		// Back returns from the PvP level to the play level, and the key is reported as handled.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertVisibility(menu, View.VISIBLE, R.id.bPvE, R.id.bPvP, R.id.bEvE, R.id.bBack);
		assertVisibility(menu, View.INVISIBLE, R.id.bPvPS, R.id.bPvPC);
		click(menu, R.id.bBack);
		assertVisibility(menu, View.VISIBLE, R.id.bPlay, R.id.bBuy, R.id.bMyCards, R.id.bMyDecks, R.id.bOptions);
		assertVisibility(menu, View.INVISIBLE, R.id.bPvE, R.id.bPvP, R.id.bEvE, R.id.bBack);
		// Back to the top level, the deck line is GONE again, not just INVISIBLE.
		assertVisibility(menu, View.GONE, R.id.tvDeck);
	}

	@Test
	public void randomRuleHidesTheDeckLineAndNeedsNoDeck() {
		context.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE).edit().putBoolean("RandomRule", true).commit();
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class).setup().get();
		click(menu, R.id.bPlay);
		// With RandomRule on, the deck line stays GONE even at the play level.
		assertVisibility(menu, View.GONE, R.id.tvDeck);
		click(menu, R.id.bPvE);
		assertEquals(Game.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainMenuItemsOpenTheirScreens() {
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class).setup().get();
		click(menu, R.id.bBuy);
		// Buy only shows a toast and starts nothing.
		assertToast(R.string.shop_to_come);
		assertNull(shadowOf(menu).getNextStartedActivity());
		int[] items = {R.id.bMyCards, R.id.bMyDecks, R.id.bOptions};
		Class<?>[] screens = {MyCards.class, MyDecks.class, Preferences.class};
		for(int i = 0; i < items.length; i++){
			click(menu, items[i]);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
