package com.zenletia.apps.tripletriad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletia.apps.tripletriad.cards.Card;
import com.zenletia.apps.tripletriad.reseau.Discovery;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Une partie : le plateau de 3x3 cases et les deux mains de cinq cartes. Le joueur 0 est celui de
 * ce téléphone, en bas ; le joueur 1, en haut, est le bot ou l'autre téléphone.
 */
public class Game extends Activity implements View.OnClickListener {
	public static final String[] ELEMENTS = {"Fire", "Ice", "Thunder", "Earth", "Poison", "Wind", "Water", "Holy"};
	/**Pause avant chaque coup d'un bot, et avant que l'écran de fin se ferme, en ms*/
	public static final int BOT_PAUSE = 800, END_PAUSE = 2000;
	public static final int WIN_GILS = 100;
	private static final int[] COLORS = {0xFF3060C0, 0xFFC03030};
	private static final int SELECTED = 0xFFE0A000, HIDDEN = Color.DKGRAY, EMPTY = 0x40000000;

	private boolean botVsBot, pvp, server;
	private boolean open, same, plus, combo, sameWall;
	private String reward, rules;

	/**Les mains en jeu, et les cinq cartes données au début*/
	final Card[][] hands = new Card[2][], dealt = new Card[2][5];
	private final Card[] board = new Card[9];
	/**Propriétaire actuel et propriétaire d'origine de chaque case*/
	private int[] owner = new int[9];
	private final int[] origin = new int[9];
	final String[] elements = new String[9];
	int turn;
	private int selected = -1, winner;
	private boolean over, picking;

	/**0-4 : main du joueur 1, 5-13 : plateau, 14-18 : main du joueur 0*/
	private final TextView[] cells = new TextView[19];
	private ImageView result;
	private final Handler handler = new Handler();
	private final Random random = new Random();
	private MediaPlayer music;

	private volatile ServerSocket listener;
	private volatile DatagramSocket discovery;
	private volatile Socket socket;
	private PrintWriter out;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private ProgressDialog waiting;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = (LinearLayout) View.inflate(this, R.layout.game, null);
		setContentView(root);
		int size = getResources().getDisplayMetrics().widthPixels / 6;
		for(int row = 0, n = 0; row < 5; row++){
			LinearLayout line = new LinearLayout(this);
			line.setGravity(Gravity.CENTER);
			root.addView(line);
			for(int col = 0; col < (row % 4 == 0 ? 5 : 3); col++, n++){
				cells[n] = new TextView(this);
				cells[n].setGravity(Gravity.CENTER);
				cells[n].setTextColor(Color.WHITE);
				cells[n].setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.setMargins(2, 2, 2, 2);
				line.addView(cells[n], params);
			}
		}
		result = new ImageView(this);
		root.addView(result, size, size);
		
		Intent intent = getIntent();
		botVsBot = intent.getBooleanExtra("BotVsBot", false);
		pvp = intent.getBooleanExtra("PvP", false);
		server = intent.getBooleanExtra("Serveur", false);
		SharedPreferences prefs = getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
		boolean randomRule = prefs.getBoolean("RandomRule", false);
		open = prefs.getBoolean("OpenRule", false);
		same = prefs.getBoolean("SameRule", false);
		plus = prefs.getBoolean("PlusRule", false);
		combo = prefs.getBoolean("ComboRule", false);
		sameWall = prefs.getBoolean("SameWallRule", false);
		boolean elementRule = prefs.getBoolean("ElementRule", false);
		reward = prefs.getString("RewardRule", RewardRule.One.toInt());
		rules = randomRule + " " + open + " " + same + " " + plus + " " + combo + " " + sameWall + " " + elementRule + " " + reward;
		
		// La main du bot a une carte au hasard du niveau de chaque carte du joueur.
		DatabaseStream dbs = new DatabaseStream(this);
		ArrayList<Card> mine;
		if(randomRule || botVsBot){
			mine = dbs.getMyCards();
			Collections.shuffle(mine);
		}else{
			mine = dbs.getDeck(intent.getStringExtra("DeckName"));
		}
		for(int k = 0; k < 5; k++){
			dealt[0][k] = mine.get(k);
			dealt[1][k] = dbs.getRandomCard(mine.get(k).getLevel());
		}
		dbs.close();
		for(int s = 0; s < 9; s++){
			if(elementRule && random.nextInt(3) == 0){
				elements[s] = ELEMENTS[random.nextInt(ELEMENTS.length)];
			}
		}
		turn = random.nextInt(2);
		
		if(prefs.getBoolean("Music", false)){
			music = MediaPlayer.create(this, R.raw.shuffle_or_boogie);
			music.setLooping(true);
			music.start();
		}
		if(pvp){
			if(server){
				waiting = ProgressDialog.show(this, null, getString(R.string.waiting_for_client), true, true);
			}
			new Thread(connection).start();
		}else{
			start(null);
		}
	}
	
	/**otherHand: the full names of the other phone's cards, null against a bot*/
	private void start(String otherHand){
		if(otherHand != null){
			DatabaseStream dbs = new DatabaseStream(this);
			String[] names = otherHand.split(";");
			for(int k = 0; k < 5; k++){
				dealt[1][k] = dbs.getCard(names[k]);
			}
			dbs.close();
		}
		if(waiting != null){
			waiting.dismiss();
		}
		hands[0] = dealt[0].clone();
		hands[1] = dealt[1].clone();
		refresh();
		nextTurn();
	}
	
	private boolean isBot(int player){
		return botVsBot || (!pvp && player == 1);
	}
	
	private void nextTurn(){
		if(isBot(turn)){
			handler.postDelayed(botMove, BOT_PAUSE);
		}
	}
	
	/**Le bot joue le coup qui prend le plus de cartes*/
	private final Runnable botMove = new Runnable() {
		public void run(){
			if(over){
				return;
			}
			int best = -1, bestHand = 0, bestSquare = 0;
			for(int h = 0; h < 5; h++){
				for(int s = 0; s < 9; s++){
					if(hands[turn][h] != null && board[s] == null){
						int[] before = owner.clone();
						int taken = place(hands[turn][h], s, turn);
						board[s] = null;
						owner = before;
						if(taken > best){
							best = taken;
							bestHand = h;
							bestSquare = s;
						}
					}
				}
			}
			play(bestHand, bestSquare);
		}
	};
	
	public void onClick(View v){
		int k = Arrays.asList(cells).indexOf(v);
		if(picking && k < 5){
			picking = false;
			send(String.valueOf(k));
			reward(k);
		}else if(!over && hands[0] != null && turn == 0 && !isBot(0)){
			if(k >= 14 && hands[0][k - 14] != null){
				selected = k - 14;
				refresh();
			}else if(k >= 5 && k < 14 && selected >= 0 && board[k - 5] == null){
				play(selected, k - 5);
			}
		}
	}
	
	/**The player whose turn it is plays the card h of its hand on the square s*/
	void play(int h, int s){
		if(turn == 0){
			send(h + " " + s);
		}
		origin[s] = turn;
		place(hands[turn][h], s, turn);
		hands[turn][h] = null;
		turn = 1 - turn;
		selected = -1;
		refresh();
		if(Arrays.asList(board).contains(null)){
			nextTurn();
		}else{
			end();
		}
	}
	
	/**
	 * Puts the card on the square and applies the rules; returns how many cards were taken.
	 */
	int place(Card c, int s, int p){
		board[s] = c;
		owner[s] = p;
		int equal = 0;
		int[] sums = new int[4];
		for(int d = 0; d < 4; d++){
			int n = next(s, d);
			if(n < 0){
				// Same Wall: an edge counts as A.
				if(sameWall && value(s, d) == 10){
					equal++;
				}
			}else if(board[n] != null){
				if(value(s, d) == value(n, (d + 2) % 4)){
					equal++;
				}
				sums[d] = value(s, d) + value(n, (d + 2) % 4);
			}
		}
		int taken = 0;
		ArrayList<Integer> chain = new ArrayList<Integer>();
		for(int d = 0; d < 4; d++){
			int n = next(s, d);
			if(n >= 0 && board[n] != null && owner[n] != p){
				int sameSums = 0;
				for(int sum : sums){
					sameSums += sum == sums[d] ? 1 : 0;
				}
				if((same && equal >= 2 && value(s, d) == value(n, (d + 2) % 4)) || (plus && sameSums >= 2)){
					owner[n] = p;
					chain.add(n);
				}else if(value(s, d) > value(n, (d + 2) % 4)){
					owner[n] = p;
					taken++;
				}
			}
		}
		taken += chain.size();
		if(combo){
			for(int n : chain){
				taken += beat(n, p);
			}
		}
		return taken;
	}
	
	/**Combo : la carte prise prend ses voisines plus faibles, et ainsi de suite*/
	private int beat(int s, int p){
		int taken = 0;
		for(int d = 0; d < 4; d++){
			int n = next(s, d);
			if(n >= 0 && board[n] != null && owner[n] != p && value(s, d) > value(n, (d + 2) % 4)){
				owner[n] = p;
				taken += 1 + beat(n, p);
			}
		}
		return taken;
	}
	
	/**The square next to s on the side d, or -1 at an edge*/
	private static int next(int s, int d){
		int row = s / 3 + (d == Card.BOTTOM ? 1 : d == Card.TOP ? -1 : 0);
		int col = s % 3 + (d == Card.RIGHT ? 1 : d == Card.LEFT ? -1 : 0);
		return row < 0 || row > 2 || col < 0 || col > 2 ? -1 : row * 3 + col;
	}
	
	/**The value of the card on s on the side d, with the elemental bonus or malus*/
	private int value(int s, int d){
		int bonus = elements[s] == null ? 0 : elements[s].equals(board[s].getElement()) ? 1 : -1;
		return board[s].getValue(d) + bonus;
	}
	
	private void refresh(){
		for(int k = 0; k < 5; k++){
			show(cells[k], picking ? dealt[1][k] : hands[1][k], COLORS[1], !open && !picking);
			show(cells[14 + k], hands[0][k], k == selected ? SELECTED : COLORS[0], false);
		}
		for(int s = 0; s < 9; s++){
			show(cells[5 + s], board[s], COLORS[owner[s]], false);
			if(board[s] == null && elements[s] != null){
				cells[5 + s].setText(elements[s]);
			}
		}
	}
	
	private void show(TextView cell, Card c, int color, boolean hidden){
		cell.setBackgroundColor(c == null ? EMPTY : hidden ? HIDDEN : color);
		cell.setText(c == null || hidden ? "" : c.getShownValue(Card.TOP) + "\n" + c.getShownValue(Card.LEFT) + "   "
				+ c.getShownValue(Card.RIGHT) + "\n" + c.getShownValue(Card.BOTTOM));
	}
	
	/**
	 * Board full: each side scores the cards it holds on the board and in its hand. Under One, a
	 * winning player picks its card with a touch, a winning bot takes the highest level, and the
	 * other phone sends its pick.
	 */
	private void end(){
		over = true;
		stopMusic();
		int[] score = new int[2];
		for(int s = 0; s < 9; s++){
			score[owner[s]]++;
		}
		for(int p = 0; p < 2; p++){
			for(Card c : hands[p]){
				score[p] += c == null ? 0 : 1;
			}
		}
		winner = score[0] > score[1] ? 0 : score[1] > score[0] ? 1 : -1;
		result.setImageResource(winner == 0 ? R.drawable.win : winner == 1 ? R.drawable.lose : R.drawable.draw);
		boolean one = reward.equals(RewardRule.One.toInt());
		if(one && winner == 0 && !botVsBot){
			picking = true;
			refresh();
		}else if(!(one && winner == 1 && pvp)){
			int highest = 0;
			for(int k = 0; k < 5; k++){
				highest = dealt[0][k].getLevel() > dealt[0][highest].getLevel() ? k : highest;
			}
			reward(highest);
		}
	}
	
	/**pick: under One, the card of the loser's five that the winner takes*/
	private void reward(int pick){
		if(!botVsBot){
			DatabaseStream dbs = new DatabaseStream(this);
			boolean direct = reward.equals(RewardRule.Direct.toInt());
			for(int s = 0; s < 9; s++){
				if(direct && owner[s] != origin[s]){
					change(dbs, board[s], owner[s]);
				}
			}
			for(int k = 0; k < 5; k++){
				if(!direct && winner >= 0 && (k == pick || reward.equals(RewardRule.All.toInt()))){
					change(dbs, dealt[1 - winner][k], winner);
				}
			}
			if(winner == 0){
				dbs.addGils(WIN_GILS);
			}
			dbs.close();
		}
		handler.postDelayed(new Runnable() {
			public void run(){
				done(RESULT_OK, null);
			}
		}, END_PAUSE);
	}
	
	private static void change(DatabaseStream dbs, Card c, int taker){
		if(taker == 0){
			dbs.nouvelleCarte(c.getFullName());
		}else{
			dbs.removeCard(c.getFullName());
		}
	}
	
	private void stopMusic(){
		if(music != null){
			music.release();
			music = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			done(RESULT_CANCELED, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**Ends the screen; every socket is closed after what is left to send*/
	private void done(int resultCode, Intent data){
		over = true;
		handler.removeCallbacksAndMessages(null);
		stopMusic();
		if(waiting != null){
			waiting.dismiss();
		}
		sender.execute(new Runnable() {
			public void run(){
				for(Closeable c : new Closeable[]{listener, discovery, socket}){
					try{
						if(c != null){
							c.close();
						}
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		});
		sender.shutdown();
		setResult(resultCode, data);
		finish();
	}
	
	private void send(final String line){
		if(pvp){
			sender.execute(new Runnable() {
				public void run(){
					out.println(line);
				}
			});
		}
	}
	
	private static String read(BufferedReader in) throws IOException{
		String line = in.readLine();
		if(line == null){
			throw new EOFException();
		}
		return line;
	}
	
	/**
	 * Deux joueurs : le serveur attend un client (et répond aux recherches de partie), puis chacun
	 * envoie ses règles et sa main, le serveur tire qui commence et les éléments, et chaque coup
	 * est envoyé à l'autre.
	 */
	private final Runnable connection = new Runnable() {
		public void run(){
			try{
				SharedPreferences prefs = getSharedPreferences("TripleTriad", Context.MODE_PRIVATE);
				int port = prefs.getInt("Port", 7666);
				if(server){
					discovery = new DatagramSocket(TripleTriad.UDP_PORT);
					new Thread(answer).start();
					listener = new ServerSocket(port);
					listener.setSoTimeout(prefs.getInt("Ttacc", 300000));
					socket = listener.accept();
					listener.close();
					discovery.close();
				}else{
					socket = new Socket(getIntent().getStringExtra("IpAddress"), port);
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				out = new PrintWriter(socket.getOutputStream(), true);
				out.println(rules);
				final String otherRules = read(in);
				if(!otherRules.equals(rules)){
					post(new Runnable() {
						public void run(){
							done(RESULT_CANCELED, new Intent().putExtra("OtherRules", otherRules));
						}
					});
					return;
				}
				String[] names = new String[5];
				for(int k = 0; k < 5; k++){
					names[k] = dealt[0][k].getFullName();
				}
				out.println(TextUtils.join(";", names));
				final String otherHand = read(in);
				if(server){
					StringBuilder line = new StringBuilder().append(turn);
					for(String e : elements){
						line.append(' ').append(e == null ? "-" : e);
					}
					out.println(line);
				}else{
					String[] line = read(in).split(" ");
					turn = 1 - Integer.parseInt(line[0]);
					for(int s = 0; s < 9; s++){
						elements[s] = line[s + 1].equals("-") ? null : line[s + 1];
					}
				}
				post(new Runnable() {
					public void run(){
						start(otherHand);
					}
				});
				while(true){
					final String[] line = read(in).split(" ");
					post(new Runnable() {
						public void run(){
							if(line.length == 2){
								play(Integer.parseInt(line[0]), Integer.parseInt(line[1]));
							}else{
								reward(Integer.parseInt(line[0]));
							}
						}
					});
				}
			}catch(IOException e){
				final boolean isServer = server && socket == null;
				post(new Runnable() {
					public void run(){
						// A connection that ends after the last move is no failure.
						if(!over){
							done(RESULT_CANCELED, new Intent().putExtra("isServer", isServer));
						}
					}
				});
			}
		}
	};
	
	/**Runs on the main thread, unless the screen has closed*/
	private void post(final Runnable r){
		runOnUiThread(new Runnable() {
			public void run(){
				if(!isFinishing()){
					r.run();
				}
			}
		});
	}
	
	/**Answers each datagram of Discovery, until the socket is closed*/
	private final Runnable answer = new Runnable() {
		public void run(){
			try{
				while(true){
					DatagramPacket packet = new DatagramPacket(new byte[64], 64);
					discovery.receive(packet);
					packet.setData(Discovery.MESSAGE.getBytes());
					discovery.send(packet);
				}
			}catch(IOException e){
				// closed once a client has come, or when the game ends
			}
		}
	};
}
