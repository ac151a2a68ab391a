/*
 * Command carrying a title, null until set, and a Transfer list that starts empty.
 */
package app.protocol;

import app.log.Transfer;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class ForumMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String title;
  public ArrayList<Transfer> list = new ArrayList<Transfer>();
}
