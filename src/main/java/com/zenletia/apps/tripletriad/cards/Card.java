package com.zenletia.apps.tripletriad.cards;

/**
 * A card of the list in assets/cards.txt: a line "level top right bottom left element name", with
 * "-" for no element.
 */
public class Card {
	/**Côtés d'une carte, dans l'ordre des valeurs*/
	public static final int TOP = 0, RIGHT = 1, BOTTOM = 2, LEFT = 3;
	
	private final int level;
	private final int[] values = new int[4];
	private final String element;
	private final String fullName;
	
	public Card(String line){
		String[] fields = line.split(" ", 7);
		level = Integer.parseInt(fields[0]);
		for(int side = TOP; side <= LEFT; side++){
			values[side] = Integer.parseInt(fields[side + 1]);
		}
		element = fields[5].equals("-") ? null : fields[5];
		fullName = fields[6];
	}
	
	/**Unique name of the card, the key stored in the database*/
	public String getFullName(){
		return fullName;
	}
	
	public int getLevel(){
		return level;
	}
	
	public int getValue(int side){
		return values[side];
	}
	
	/**The element of the card, or null when it has none*/
	public String getElement(){
		return element;
	}
	
	/**A value as shown on a card: A for 10*/
	public String getShownValue(int side){
		return values[side] == 10 ? "A" : String.valueOf(values[side]);
	}
}
