/*
 * Serializable credit transfer between two members with value, validity flag and time, ordered by
 * time alone; a null time throws NullPointerException.
 */
package app.log;

import java.io.Serializable;
import java.sql.Timestamp;

public class Transfer implements Comparable<Transfer>, Serializable {
	private static final long serialVersionUID = 1L;

	public String sender, receiver;
    public int value, valid;
    public Timestamp time;

    @Override
    public int compareTo(Transfer other) {
        return time.compareTo(other.time);
    }
}
