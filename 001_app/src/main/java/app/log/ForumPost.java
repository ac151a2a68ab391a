/*
 * Serializable data holder for one forum post: id, member, timestamp, text and an int banForum
 * value.
 */
package app.log;

import java.io.Serializable;
import java.sql.Timestamp;

public class ForumPost implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
    public String member;
    public Timestamp timestamp;
    public String text;
    public int banForum;
}
