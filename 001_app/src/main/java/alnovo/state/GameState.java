/*
 * Holds a snapshot of one hand: three players, an optional two-card talon and a grid of played
 * cards. It serialises that snapshot to a compact binary form. writeTo always starts with
 * FORMAT_VERSION. readFrom follows the layout of whichever version wrote the data, back to version
 * 3, and converts the older encodings. Flags ride in the high bit of each card byte, so card codes
 * are expected to fit in seven bits.
 */
package alnovo.state;

import app.log.Card;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class GameState {
	
	public static final int FORMAT_VERSION = 12;

	/**
	 * readFrom compares this with the app version it is passed, to decide whether a call byte from
	 * a format older than 12 must be shifted.
	 */
	public static final int FIRST_0211 = 339755;
	
	public enum PlayerOutcome {
		NONE, PROSAO, PROSLA, PAO, PALA;
		
		public boolean isPassed() {
			return (this == PROSAO) || (this == PROSLA);
		}
		
		public boolean isFell() {
			return (this == PAO) || (this == PALA);
		}
	}
	
	/**
	 * Indexed by PlayerOutcome ordinal, so its order must match the enum.
	 */
	public static String [] outcomeLabels = { "", "Prošao", "Prošla", "Pao", "Pala" };
	
	public PlayerState [] players = new PlayerState[3];
	public Card [] talon; // either null, or 2 cards

	/**
	 * Per-card talon flags, stored in the high bit of each talon card byte.
	 */
	public boolean [] talonFlags; 
	public Card [][] cardGrid = new Card[10][5];
	
	/**
	 * The loop starts at PROSAO, so the empty label of NONE is never matched; any unmatched text
	 * also yields NONE.
	 */
	static public PlayerOutcome parseOutcome(String s) {
		for (int i = PlayerOutcome.PROSAO.ordinal(); i <= PlayerOutcome.PALA.ordinal(); i++) {
			if (outcomeLabels[i].equals(s))
				return PlayerOutcome.values()[i];
		}
		return PlayerOutcome.NONE;
	}
	
	public GameState() {
		for (int p = 0; p < 3; p++)
			players[p] = new PlayerState();
	}
	
	/**
	 * Every player's ten cards and status must be set, and talonFlags must be present whenever
	 * talon is.
	 */
	public void writeTo(DataOutput dataStream) throws IOException {

		dataStream.writeByte(FORMAT_VERSION);
		for (int p = 0; p < 3; p++) {
			PlayerState e = players[p];
			dataStream.writeByte(e.call);
			dataStream.writeByte(e.wins);
			dataStream.writeByte(e.extra);
			dataStream.writeShort(e.bonus);
			dataStream.writeShort(e.penalty);
			dataStream.writeShort(e.total);
			dataStream.writeShort(e.first);
			dataStream.writeShort(e.second);
			dataStream.writeShort(e.third);
			
			dataStream.writeByte(e.status.ordinal());
			dataStream.writeByte(e.result.ordinal());
			for (int i = 0; i < 10; i++)
				dataStream.writeByte((e.marked[i] ? 0x80 : 0) | e.cards[i].toCode());
		}
		
		// A single zero byte stands for no talon, because readFrom treats a zero first byte as
		// absent.
		if (talon == null) 
			dataStream.writeByte(0);
		else
			for (int i = 0; i < 2; i++) {
				dataStream.writeByte((talonFlags[i] ? 0x80 : 0) | talon[i].toCode());
			}
		
		// Each row is stored as three bytes starting at the first non-null cell among columns 0 to
		// 2. For example, cards in columns 1 to 3 give start 1, and a row that is empty there uses
		// start 0.
		for (int i = 0; i < 10; i++) {
			int start = 0;
			for (int j = 0; j < 3; j++) {
				if (cardGrid[i][j] != null) {
					start = j;
					break;
				}
			}
			// the high bit marks the byte whose index equals the start offset
			for (int j = 0; j < 3; j++) {
				Card c = cardGrid[i][start + j];
				int f = start == j ? 0x80 : 0;
				if (c == null)
					dataStream.writeByte(f);
				else
					dataStream.writeByte(f | c.toCode());
			}
		}
	}

	/**
	 * Returns false without reading further when the version is below 3. Fields that the stored
	 * version lacks keep their current values.
	 */
	public boolean readFrom(DataInput dataStream, int oldAppVer) throws IOException {
		int ver = dataStream.readByte();
		if (ver < 3) return false;

		for (int p = 0; p < 3; p++) {
			if (ver < 11)
				dataStream.readUTF(); // old scene store
			PlayerState e = players[p];
			if (ver == 3) { 
				e.call = BidTable.indexOfCall(dataStream.readUTF()); // old call store
			}
			else {
				e.call = dataStream.readByte();
				// Call codes from formats before 12 are two higher, e.g. 15 becomes 13 (SANS);
				// codes below 13 are shifted only when the writing app predates FIRST_0211.
				if ((ver < 12) &&
					((oldAppVer < FIRST_0211) || (e.call >= 13))) {
					e.call -= 2;
				}
			}
			e.wins = dataStream.readByte();
			if (ver >= 9) e.extra = dataStream.readByte();
			if (ver >= 8) {
				e.bonus = dataStream.readShort();
				e.penalty = dataStream.readShort();
				e.total = dataStream.readShort();
			}
			if (ver == 3) 
				e.parseSummary(dataStream.readUTF()); // old summary parse
			else {
				e.first = dataStream.readShort();
				e.second = dataStream.readShort();
				e.third = dataStream.readShort();
			}
			if (ver == 3) 
				e.status = parseOutcome(dataStream.readUTF()); // old parse outcome
			else
				e.status = PlayerOutcome.values()[dataStream.readByte()];

			if (ver >= 10) {
				e.result = TrickResult.values()[dataStream.readByte()];
			}
			else {
				if ((e.status == PlayerOutcome.PROSAO) || (e.status == PlayerOutcome.PROSLA))
					e.result = TrickResult.PASSED;
				else if ((e.status == PlayerOutcome.PAO) || (e.status == PlayerOutcome.PALA))
					e.result = TrickResult.FELL;
				else
					e.result = TrickResult.NONE;
			}

			for (int i = 0; i < 10; i++) {
				int b = dataStream.readByte();
				if (ver < 5) {
					e.cards[i] = Card.fromCode(b);
					e.marked[i] = dataStream.readBoolean();
				}
				else {
					// readByte sign-extends, so a flagged byte arrives negative; masking with 0x7f
					// recovers the code.
					e.cards[i] = Card.fromCode(b & 0x7f);
					e.marked[i] = (b & 0x80) != 0;
				}
			}
		}
		
		int c1 = dataStream.readByte();
		if (c1 != 0) {
			talon = new Card[2];
			talonFlags = new boolean[2];
			if (ver < 5) {
				talon[0] = Card.fromCode(c1);
				talonFlags[0] = dataStream.readBoolean();
			}
			else {
				talon[0] = Card.fromCode(c1 & 0x7f);
				talonFlags[0] = (c1 & 0x80) != 0;
			}
			int c2 = dataStream.readByte();
			if (ver < 5) {
				talon[1] = Card.fromCode(c2);
				talonFlags[1] = dataStream.readBoolean();
			}
			else {
				talon[1] = Card.fromCode(c2 & 0x7f);
				talonFlags[1] = (c2 & 0x80) != 0;
			}
		}
		
		if (ver < 7) {
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 5; j++) {
					int b = dataStream.readByte();
					if (b != 0) 
						cardGrid[i][j] = Card.fromCode(b);
					else
						cardGrid[i][j] = null;
				}
			}
		}
		else {
			for (int i = 0; i < 10; i++) {
				int [] bb = new int[3];
				int start = 0;
				for (int j = 0; j < 3; j++) {

					bb[j] = dataStream.readByte();
					if ((bb[j] & 0x80) != 0) {
						bb[j] &= 0x7F;
						start = j;
					}
				}
				// Cells are placed from the flagged offset, mirroring writeTo; a zero byte leaves
				// its cell untouched rather than clearing it.
				for (int j = 0; j < 3; j++) {
					int b = bb[j];
					if (b != 0)
						cardGrid[i][start + j] = Card.fromCode(b);
				}
			}
		}

		return true;
	}
}
