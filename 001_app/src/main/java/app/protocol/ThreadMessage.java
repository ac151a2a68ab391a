/*
 * Carries the ForumPost list komentari for thread temaID, named by nazivTeme with a default of
 * "?"; continuation, finalization, singleComment and newComments are independent booleans.
 */
package app.protocol;

import app.log.ForumPost;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class ThreadMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int temaID;
  public boolean continuation, finalization;
  public boolean singleComment;
  public boolean newComments;
  public String nazivTeme = "?";
  public ArrayList<ForumPost> komentari = new ArrayList<ForumPost>();
}
