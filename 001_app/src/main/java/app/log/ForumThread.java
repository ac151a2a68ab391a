/*
 * Serializable data holder for one forum thread: id, title, author, comment count and last comment
 * id.
 */
package app.log;

import java.io.Serializable;

public class ForumThread implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
    public String title;
    public String autor;
    public int commentsCount;
    public int lastCommentID;
}
