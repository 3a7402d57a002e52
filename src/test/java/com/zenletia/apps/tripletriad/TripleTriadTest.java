package com.zenletia.apps.tripletriad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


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

	@Test
	public void launcherOpensSplashScreenThenMainMenu() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		TextView top = splash.findViewById(R.id.tvSplash);
		assertEquals(context.getString(R.string.splash_top), top.getText().toString());
		assertNotEquals(Typeface.DEFAULT, top.getTypeface());
		Intent next = null;
		for(int i = 0; i < 50 && next == null; i++){
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(TripleTriad.class.getName(), next.getComponent().getClassName());
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class, next).setup().get();
		assertEquals("100 Gils", ((TextView) menu.findViewById(R.id.tvGils)).getText().toString());
		assertEquals(context.getString(R.string.newcards), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playShowsTheGameMenu() {
		TripleTriad menu = Robolectric.buildActivity(TripleTriad.class).setup().get();
		menu.findViewById(R.id.bPlay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bPvE).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.bPlay).getVisibility());
	}
}
