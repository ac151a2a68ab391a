/*
 * Serializable pointer to a forum thread within a group and its last comment id.
 */
package app.log;

import java.io.Serializable;

public class ThreadReference implements Serializable {
    private static final long serialVersionUID = 1L;

    public int groupID;
    public int threadID;
    public int lastCommentID;
}
