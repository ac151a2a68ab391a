/*
 * Holds one game's record: three players with their points, score strings and break points, judge
 * and spectator data, start and end times, and game settings. Equality, hashing and the string
 * form all rest only on gameID. Static helpers convert between the numeric id and its "P"-prefixed
 * text, and the hand helpers derive a minimum hand count from bule and adjust the played count by
 * state.
 */
package app.log;

import app.util.CommonUtils;
import app.util2.Values;

import java.io.Serializable;
import java.sql.Timestamp;

public class Game implements Serializable {
    private static final long serialVersionUID = 1L;

    public int gameID;
    public int handsCount;
    public String[] players = new String[3];
    public int[] points = new int[3];
    public String[] scores = new String[3];
    public int[] breakPoints = new int[3];
    public int judgeStatus;
    public String judge;
    public String[] spectators;
    public Timestamp startTime;
    public Timestamp endTime;

    public int bule;
    public int refe;

    public String firstOut = "";
    public String abortSuggester = "";
    public boolean abortedByJudge;

    public int state;
    public char tournamentType;
    public boolean noDiscard;

    public String judgedHands = "";

    public boolean selected;

    @Override
    public boolean equals(Object s) {	//objects are equal if contain equal id
        if( s instanceof Game ) {
            Game p = (Game) s;
            return gameID == p.gameID;
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(gameID);
    }

    /**
     * Produces "P" followed by CommonUtils.toDecimalPadded(id, 6), the text form that parseId
     * reads back.
     */
    public static String formatId(int id) {
        return "P" + CommonUtils.toDecimalPadded(id, 6);
    }

    public static int parseId(final String id) { //id encoded into a string of format "P123456"
        // Returns 0 for null or empty input, a first character other than 'P', or a remainder
        // parseIntOrDefault cannot read: "P000042" gives 42, "X12" gives 0.
        if( id == null || id.length() == 0 ) {	 //a safe conversion to integer for when the id string is unknown
            return 0;	//default
        }
        else {
            char base = id.charAt(0);
            return base != 'P' ? 0 : Values.parseIntOrDefault(id.substring(1), 0);
        }
    }

    @Override
    public String toString() {
        return formatId(gameID);
    }

    /**
     * Integer division truncates, so bule 30 gives a minimum of 7 hands.
     */
    public int minimumHands() {
        return bule / 4;
    }

    /**
     * With state 1 every counted hand is reported as played; any other state reports one fewer, so
     * handsCount 5 gives 4.
     */
    public int playedHands() {
        return state == 1 ? handsCount : handsCount - 1;
    }

    public boolean hasEnoughHands() {
        return handsCount >= minimumHands();
    }
}
