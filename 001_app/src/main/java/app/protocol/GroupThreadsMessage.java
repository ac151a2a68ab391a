/*
 * Threads of one group, given as grupaID with nazivGrupe defaulting to "?" and a ForumThread list
 * that starts empty.
 */
package app.protocol;

import app.log.ForumThread;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class GroupThreadsMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int grupaID;
  public String nazivGrupe = "?";
  public ArrayList<ForumThread> threads = new ArrayList<ForumThread>();
}
