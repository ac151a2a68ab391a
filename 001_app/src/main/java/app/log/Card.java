/*
 * Represents a playing card as two integers, suit and rank, with lookup strings that turn each
 * into a character for file names, printable text or on-screen display. Index 0 of every lookup
 * string is a placeholder, so valid suits run from 1 to 4 and ranks from 1 to 13, and the same
 * pair packs into one int code and back. Equality and hashing use only suit and rank, so the id
 * field has no effect on them.
 */
package app.log;

import java.awt.Color;
import java.io.Serializable;

public class Card implements Serializable {
    private static final long serialVersionUID = 1L;

    public ByteId id = new ByteId((byte)0);
    public int suit = 0;
    public int rank = 0;

    /**
     * Rank values double as indexes into the rank lookup strings, and RankCount 14 equals their
     * length, placeholder included.
     */
    public static final int Rank2 = 1, Rank3 = 2, Rank4 = 3, Rank5 = 4, Rank6 = 5, Rank7 = 6, Rank8 = 7, Rank9 = 8, RankX = 9, RankJ = 10, RankQ = 11, RankK = 12, RankA = 13, RankCount = 14;
    private static String
        rankFileNameChars = "_23456789tjqka",
        rankPrintableChars = "_23456789XJQKA";

    public static final int SuitPik = 1, SuitKaro = 2, SuitTref = 3, SuitHerc = 4, SuitCount = 5;
    private static String
        suitFileNameChars = "_sdch",
        suitPrintableChars = "_pkth",
        suitReadableChars = "_\u2660\u2666\u2663\u2665";

    public Card() {
    }

    public Card(int s, int r) {
        suit = s;
        rank = r;
    }

    public String toFileName() {
        return "" + suitFileNameChar(suit) + rankFileNameChar(rank);
    }

    public String toDisplayString() {
        return rankDisplay(rank) + suitReadable(suit);
    }

    public String toPrintableString() {
        return rankPrintable(rank) + suitPrintable(suit);
    }

    @Override
    public boolean equals(Object s) {	// cards are equal if rank and suit match
        if( s instanceof Card ) {
            Card g = (Card) s;
            return g.rank == rank && g.suit == suit;
        }
        else return false;
    }

    /**
     * Suit goes in the bits above the low four and rank in the low four; SuitHerc (4) with RankA
     * (13) gives 4*16+13 = 77.
     */
    public int toCode() {
        return (suit << 4) + rank;
    }

    /**
     * Masks each half to four bits, so any code made by toCode from a suit of 1 to 4 and a rank of
     * 1 to 13 round-trips exactly: 77 gives suit 4, rank 13.
     */
    public static Card fromCode(int code) {
        return new Card((code >> 4) & 15, code & 15);
    }

    /**
     * charAt throws StringIndexOutOfBoundsException for a rank outside 0 to 13; the suit lookups
     * behave the same outside 0 to 4.
     */
    public static char rankFileNameChar(int r) {
        return rankFileNameChars.charAt(r);
    }

    public static String rankPrintable(int r) {
        return "" + rankPrintableChars.charAt(r);
    }

    /**
     * Ten is the only rank whose display text differs from its printable character, showing as two
     * digits instead of X.
     */
    public static String rankDisplay(int r) {
        if( r == RankX ) return "10";
        else return rankPrintable(r);
    }

    public static char suitFileNameChar(int s) {
        return suitFileNameChars.charAt(s);
    }

    public static String suitPrintable(int s) {
        return "" + suitPrintableChars.charAt(s);
    }

    public static String suitReadable(int s) {
        return "" + suitReadableChars.charAt(s);
    }

    /**
     * Uses the suit argument, not this card's suit field: SuitKaro and SuitHerc give red, every
     * other value black.
     */
    public Color suitColor(int suit) {
        if( suit == SuitKaro || suit == SuitHerc ) {
            return Color.RED;
        }
        return Color.BLACK;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(toCode());
    }
}
