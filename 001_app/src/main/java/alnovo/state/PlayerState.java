/*
 * Holds the per-player fields that GameState reads and writes, field by field, in its binary
 * format.
 */
package alnovo.state;

import app.log.Card;
import app.util2.Values;

public class PlayerState {
	
	public int call; // index into BidTable;
	public int wins;
	public int extra;
	public int bonus;
	public int penalty;
	public int total;
	public int first, second, third;
	public GameState.PlayerOutcome status;
	public TrickResult result = TrickResult.NONE;
	public Card [] cards = new Card[10];
	public boolean [] marked = new boolean[10];
	
	/**
	 * Expects three numbers separated by " | ", e.g. "12 | -4 | 0"; any other piece count leaves
	 * first, second and third unchanged.
	 */
	public void parseSummary(String s) {
		String [] tk = s.split(" \\| ");
		if ((tk != null) && (tk.length==3)) {
			first = Values.parseIntOrDefault(tk[0],0);
			second = Values.parseIntOrDefault(tk[1],0);
			third = Values.parseIntOrDefault(tk[2],0);
		}
	}
	
}
