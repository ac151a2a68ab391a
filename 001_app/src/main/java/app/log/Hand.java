/*
 * Serializable record of one hand in a game, holding ids, three player names, numeric fields and a
 * picture byte array, with describe turning the bid index into text.
 */
package app.log;

import alnovo.state.Bid;

import java.io.Serializable;

public class Hand implements Serializable {
	private static final long serialVersionUID = 1L;

	public int gameID;
    public int handID;
    public String[] players = {"", "", ""};
    public int lider;
    public int igra;
    public boolean refa;
    public int vrednost;
    public int prate;
    public int prekid;
    public String judgement = "";
    public byte[] picture = new byte[0];

    /**
     * Looks up the Bid constant whose ordinal is igra and appends " na refi" when refa is set; an
     * igra outside Bid's ordinals throws ArrayIndexOutOfBoundsException.
     */
    public String describe() {
        String description = Bid.values()[igra].toString();
        if( refa ) description += " na refi";
        return description;
    }
}
