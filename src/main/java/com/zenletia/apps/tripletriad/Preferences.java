/*
 * Settings screen that inflates the preference XML and copies each change into the private
 * "TripleTriad" SharedPreferences file. onCreate wires the eight checkboxes to one shared
 * listener. It checks the port and time-to-accept entries before storing them as ints, and stores
 * the reward choice as a string. Three entries act as buttons that open dialogs: one resets the
 * card collection, one shows an about box with a news link, and one unlocks all cards for a
 * matching code, on a background thread behind a progress dialog.
 */
package com.zenletia.apps.tripletriad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class Preferences extends PreferenceActivity {
	/**
	 * Checkbox preferences looked up in onCreate; ruleListener reads every one of them, so all
	 * must be assigned before the first click.
	 */
	private CheckBoxPreference random, open, same, plus, combo, samewall, element, music;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must run before any findPreference call, because the lookups below return preferences
    	// created by this inflation; a key missing from the XML gives null and the next setter
    	// call throws.
    	addPreferencesFromResource(R.xml.preferences);
    	
    	//Rules event listeners
       	random  = (CheckBoxPreference) findPreference("RandomRule");
        // Every checkbox shares ruleListener, which is a field initializer and so already set when
        // onCreate runs.
        random.setOnPreferenceClickListener(ruleListener);
        open  = (CheckBoxPreference) findPreference("OpenRule");
        open.setOnPreferenceClickListener(ruleListener);
        same  = (CheckBoxPreference) findPreference("SameRule");
        same.setOnPreferenceClickListener(ruleListener);
        plus  = (CheckBoxPreference) findPreference("PlusRule");
        plus.setOnPreferenceClickListener(ruleListener);
        combo = (CheckBoxPreference) findPreference("ComboRule");
        combo.setOnPreferenceClickListener(ruleListener);
        samewall = (CheckBoxPreference) findPreference("SameWallRule");
        samewall.setOnPreferenceClickListener(ruleListener);
        element = (CheckBoxPreference) findPreference("ElementRule");
        element.setOnPreferenceClickListener(ruleListener);
        music = (CheckBoxPreference) findPreference("Music");
        music.setOnPreferenceClickListener(ruleListener);
        
        // customPref is reused for the three button-like entries; each click opens a dialog and
        // returns true to mark the click handled.
        Preference customPref = findPreference("ResetCards");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                	showConfirmationPopup();
                	return true;
                }
            });
        customPref = findPreference("About");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showAbout();
				return true;
			}
		});
        customPref = findPreference("Cheat");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showCheatPopup();
				return true;
			}
		});
        
        //Preseting the network port
        EditTextPreference portPreference = (EditTextPreference)findPreference("Port");
        portPreference.setDefaultValue(getActualPort());
        // Captured so the anonymous listener below can hand a Context to Toast and getString.
        final Context preferences = this;
        portPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {	
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean conditionPort = true;
				try{
		        	int newPort = Integer.parseInt((String) newValue);
		        	// Both comparisons are strict, so only 1025 to 65534 pass: 7666 is stored,
		        	// while 1024 or 65535 show the range toast. Returning false rejects the edit,
		        	// so the preference keeps its old value and nothing is written to the
		        	// TripleTriad file.
		        	if(newPort > 1024 && newPort < 65535)
		        		Preferences.this.changeNetworkPort(newPort);
		        	else{
		        		conditionPort = false;
		        		Toast.makeText(preferences, preferences.getString(R.string.port_range_error) , Toast.LENGTH_SHORT).show();
		        	}
		        }catch (NumberFormatException e) {
		        	conditionPort = false;
		        	Toast.makeText(preferences, preferences.getString(R.string.port_format_error) , Toast.LENGTH_SHORT).show();
		        }
				return conditionPort;
			}
        });
        
        //Preseting the time to accept client connection listener
        ListPreference ttaccPreference = (ListPreference)findPreference("Ttacc");
        ttaccPreference.setDefaultValue(getActualTtacc());
        ttaccPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Starts false so a value that fails parseInt is rejected without any toast; any
				// integer that parses is stored with no range check.
				boolean conditionTtacc = false;
				try{
		        	int newTtacc = Integer.parseInt((String) newValue);
		        	Preferences.this.changeTtacc(newTtacc);
		        	conditionTtacc = true;
		        }catch (NumberFormatException e) {
		        }
				return conditionTtacc;
			}
        });
        
        //reward rule
        ListPreference rewardPreference = (ListPreference)findPreference("RewardRule");
        // Always accepts; the raw list value is stored as a string under "RewardRule", unlike port
        // and Ttacc, which are stored as ints.
        rewardPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//saving the choice
				SharedPreferences customSharedPreference = Preferences.this.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = customSharedPreference.edit();
		        editor.putString("RewardRule", (String) newValue);
		        editor.commit();
				return true;
			}
        });
    }
	
	/**
	 * Reads the saved port, falling back to 7666 when none has been stored yet; used only to
	 * preset the port entry.
	 */
	private int getActualPort(){
		//Setting the actual port to the edittext
		SharedPreferences customSharedPreference = this.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
    	int port = customSharedPreference.getInt("Port", 7666);
    	Log.d("Network Port" , "actual value " + port);
    	return port;
	}
	
	/**
	 * Same pattern as getActualPort, with 300000 as the fallback when nothing has been saved.
	 */
	private int getActualTtacc(){
		SharedPreferences customSharedPreference = this.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
    	int ttacc = customSharedPreference.getInt("Ttacc", 300000);
    	Log.d("Time to accept client connection" , "actual value " + ttacc);
    	return ttacc;
	}
	
	/**
	 * Called only after the listener has checked the range. commit() writes synchronously on the
	 * calling thread, and its success flag is ignored.
	 */
	private void changeNetworkPort(int port){
		SharedPreferences customSharedPreference = this.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putInt("Port", port);
        editor.commit();
        Log.d("Network Port" , "updated with value " + port);
	}
	
	private void changeTtacc(int ttacc){
		SharedPreferences customSharedPreference = this.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putInt("Ttacc", ttacc);
        editor.commit();
        Log.d("Ttacc" , "updated with value " + ttacc);
	}
	
	/**
	 * Rewrites all eight flags on every click rather than only the clicked one, so the TripleTriad
	 * file always mirrors the full set of checkboxes; the Log line leaves out Music.
	 */
	private Preference.OnPreferenceClickListener ruleListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			SharedPreferences customSharedPreference = Preferences.this.getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putBoolean("RandomRule", random.isChecked());
            editor.putBoolean("OpenRule", open.isChecked());
            editor.putBoolean("SameRule", same.isChecked());
            editor.putBoolean("PlusRule", plus.isChecked());
            editor.putBoolean("ComboRule", combo.isChecked());
            editor.putBoolean("SameWallRule", samewall.isChecked());
            editor.putBoolean("ElementRule", element.isChecked());
            editor.putBoolean("Music", music.isChecked());
            Log.d("Rules" , random.isChecked() + " " + open.isChecked() + " " + same.isChecked() + " " + plus.isChecked() + " " + combo.isChecked() + " " + samewall.isChecked() + " " + element.isChecked());
            editor.commit();
            return true;
		}
	};
	
	/**
	 * Codes compared against the cheat dialog's text; only CHEAT_ALLCARDS is checked in this
	 * class.
	 */
	public static final String CHEAT_GILS = "Paycheck",
							   CHEAT_DISSIDIA = "Square Enix",
							   CHEAT_ALLCARDS = "Catch'em all";
																			
	//popups
	private void showAbout() {
		AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
		alert.setTitle("Triple Triad");
		alert.setMessage(Preferences.this.getString(R.string.welcome));
		alert.setInverseBackgroundForced(true);
		alert.setIcon(R.drawable.pampa);
		alert.setNegativeButton(Preferences.this.getString(R.string.button_back), null);
		// Opens the news page through an ACTION_VIEW intent, which the system hands to whichever
		// app handles the URL.
		alert.setNeutralButton(Preferences.this.getString(R.string.button_news), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface arg0, int arg1) {
		          String url = "http://www.gamenews.example";
		          Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		          Preferences.this.startActivity(myIntent);
		     }
		});
		alert.show();
	}
	
	private void showConfirmationPopup() {
		AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
		alert.setTitle("Triple Triad");
		alert.setMessage(Preferences.this.getString(R.string.confirmation_reset_cards));
		alert.setInverseBackgroundForced(true);
		alert.setIcon(R.drawable.pampa);
		alert.setNegativeButton(Preferences.this.getString(R.string.button_back), null);
		final Context preferences = this;
		alert.setNeutralButton(Preferences.this.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface arg0, int arg1) {
		    	// Runs on the UI thread once the user confirms; the stream is closed right after
		    	// reinitCards returns.
		    	DatabaseStream dbs = new DatabaseStream(preferences);
		    	dbs.reinitCards();
		    	dbs.close();
		     }
		});
		alert.show();
	}
	
	private void showCheatPopup(){
		AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
		alert.setTitle("Cheat Mode !");
		alert.setIcon(R.drawable.pampa);
		final EditText cheatcode = new EditText(this);
		cheatcode.setText("Catch'em all");
		alert.setView(cheatcode);
		alert.setNegativeButton(R.string.button_back, null);
		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Exact, case-sensitive match with no trimming; any other text just closes the
				// dialog.
				if(cheatcode.getText().toString().equals(CHEAT_ALLCARDS)){
					Log.d("Cheat", cheatcode.getText().toString());
					final ProgressDialog mProgress = new ProgressDialog(cheatcode.getContext());
					mProgress.setTitle("Please wait ...");
					mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {				
							@Override
							public void onDismiss(DialogInterface dialog) {
								try{
									Toast.makeText(cheatcode.getContext(), R.string.cheat_allcards, Toast.LENGTH_SHORT).show();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
					});
					// The unlock runs off the UI thread. The finally block dismisses the progress
					// dialog even when unlockAllCards throws, and that dismissal fires the
					// listener that shows the toast.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								DatabaseStream dbs = new DatabaseStream(cheatcode.getContext());
								dbs.unlockAllCards();
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								mProgress.dismiss();
							}
						}
						}).start();
					mProgress.show();
				}
			}
		});
		alert.show();
	}
}
