/*
 * Serializable data holder for one payment: id, time, member, amount and comment.
 */
package app.log;

import java.io.Serializable;
import java.sql.Timestamp;

public class Payment implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
    public Timestamp vreme;
    public String clan;
    public int uplata;
    public String komentar;
}
