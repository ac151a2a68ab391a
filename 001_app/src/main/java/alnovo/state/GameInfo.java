package alnovo.state;

public class GameInfo implements Comparable<GameInfo> {
	
	// order is important, entries are sorted by index
	
	public static final int TIME = 0; // Vreme
	public static final int GAME = 1; // Partija
	public static final int HAND_NUMBER = 2; // Ruka broj
	public static final int REMAINING = 3; // Do kraja
	public static final int LEADER = 4; // Lider
	public static final int CONTRACT = 5; // Kontrakt
	public static final int VALUE = 6; // Vrednost
	public static final int FOLLOW = 7; // Prate
	public static final int DEALER = 8; // Delitelj
	/**
	 * EXTRA has no entry in labels, so toString prints its text bare.
	 */
	public static final int EXTRA = 9;
	
	static public String [] labels = { "Vreme", "Partija", "Ruka broj", "Do kraja", "Lider",
										"Kontrakt", "Vrednost", "Prate", "Delitelj" };
	
	public int index = 0; // one of predefined indexes
	public String text = ""; // empty text yields an empty string
	
	public GameInfo(int i, String s) {
		index = i;
		text = s;
	}
	
	/**
	 * Sorts ascending by index; the subtraction stays safe for the small predefined indexes.
	 */
	public int compareTo(GameInfo ot) {
		return index - ot.index;
	}
	
	/**
	 * Empty text hides even a labelled entry; a negative index would throw.
	 */
	public String toString() {
		if (text.isEmpty()) 
			return "";
		else
			return index < labels.length ? labels[index] + ": " + text : text;
	}
}
