/*
 * Command pairing ForumGroup and ThreadReference lists with an archive flag and lastCommentID;
 * both lists start empty rather than null.
 */
package app.protocol;

import app.log.ForumGroup;
import app.log.ThreadReference;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class ArchiveMessage extends Command {
  private static final long serialVersionUID = 1L;
  public ArrayList<ForumGroup> groupsInfo = new ArrayList<ForumGroup>();
  public ArrayList<ThreadReference> threadsInfo = new ArrayList<ThreadReference>();
  public boolean archive;
  public int lastCommentID;
}
