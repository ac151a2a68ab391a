/*
 * Serializable record of a head-to-head tally against one nick with the last played time, ordered
 * only by nick.
 */
package app.log;

import java.io.Serializable;
import java.sql.Timestamp;

public class Rivalry implements Comparable<Rivalry>, Serializable {
	private static final long serialVersionUID = 1L;

	public String nick;
    public int better, worse;
    public Timestamp lastPlayed;

    @Override
    public int compareTo(Rivalry other) {
        return nick.compareTo(other.nick);
    }
}
