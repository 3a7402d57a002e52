/*
 * Shows a full-screen splash with two lines of text in a font loaded from the app's assets. After
 * SPLASH_SCREEN_TIME milliseconds it starts TripleTriad for a result. A Timer fires that launch
 * and is cancelled in onDestroy, and when TripleTriad returns the whole process exits.
 */
package com.zenletia.apps.tripletriad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity{

	public final static int SPLASH_SCREEN_TIME = 1500;
	private Timer timer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splashscreen);
        Typeface typeface = Typeface.createFromAsset(getAssets() , "ff8font.ttf");
        //top part
        TextView tvSplashScreen = (TextView) findViewById(R.id.tvSplash);
        tvSplashScreen.setText(getString(R.string.splash_top));
        tvSplashScreen.setTypeface(typeface);
        tvSplashScreen.setTextColor(Color.WHITE);
        tvSplashScreen.setShadowLayer(2, 2, 2, Color.BLACK);
        //bottom part
        TextView tvSplashScreen2 = (TextView) findViewById(R.id.tvSplash2);
        tvSplashScreen2.setText(getString(R.string.splash_bot));
        tvSplashScreen2.setTypeface(typeface);
        tvSplashScreen2.setTextColor(Color.WHITE);
        tvSplashScreen2.setShadowLayer(2, 2, 2, Color.BLACK);
        final Context screen = this;
        timer = new Timer();
        // Scheduled for an absolute Date of now plus 1500 ms, so a splash created at time t
        // launches the game at t + 1.5 s; run() executes on the Timer's own thread.
        timer.schedule(new TimerTask() { 				   
        		@Override
        		public void run() { 
        			startActivityForResult(new Intent(screen,TripleTriad.class) , 1638);
        		}
        }, new Date(Calendar.getInstance().getTimeInMillis() + SPLASH_SCREEN_TIME )); 
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops a launch that is still pending when the splash is destroyed early, for
		// example if it is closed within 1.5 s.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its code, ends the process, so leaving TripleTriad closes the app
		// instead of returning to the splash.
		System.exit(0);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
