/*
 * Serializable data holder for one forum group: id, title, description, thread count and an int
 * judgesOnly value.
 */
package app.log;

import java.io.Serializable;

public class ForumGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public int groupID;
    public String title;
    public String description;
    public int threadsCount;
    public int judgesOnly;
}
