/*
 * Lists the owned collection: onCreate reads it once from DatabaseStream and inflates one icon row
 * per stored copy, in the order the copies were added, so a card owned twice shows twice.
 */
package com.zenletia.apps.tripletriad.cards;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletia.apps.tripletriad.DatabaseStream;
import com.zenletia.apps.tripletriad.R;

/**
 * La collection : une ligne par carte possédée, avec son nom, son niveau et ses quatre valeurs.
 */
public class MyCards extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cards);
		LinearLayout cardsLL = (LinearLayout) findViewById(R.id.cardsLL);
		
		DatabaseStream dbs = new DatabaseStream(this);
		for(Card c : dbs.getMyCards()){
			View icon = getLayoutInflater().inflate(R.layout.icon, cardsLL, false);
			((TextView) icon.findViewById(R.id.icon_text)).setText(c.getFullName() + " - " + getString(R.string.level) + " " + c.getLevel()
					+ " - " + c.getShownValue(Card.TOP) + " " + c.getShownValue(Card.RIGHT) + " " + c.getShownValue(Card.BOTTOM) + " " + c.getShownValue(Card.LEFT));
			cardsLL.addView(icon);
		}
		// The Card objects come from the shared catalogue, so the database can be closed once the
		// rows are built.
		dbs.close();
	}
}
