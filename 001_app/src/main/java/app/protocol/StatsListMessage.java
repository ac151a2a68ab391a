/*
 * Command holding a list of app.log.ChatMessage entries, not this package's ChatMessage; the list
 * starts empty.
 */
package app.protocol;

import app.log.ChatMessage;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class StatsListMessage extends Command {
  private static final long serialVersionUID = 1L;
  public ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
}
