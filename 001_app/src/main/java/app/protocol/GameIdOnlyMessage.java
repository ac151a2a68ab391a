/*
 * Command whose only payload is an int gameID, zero by default.
 */
package app.protocol;

import app.protocol.commands.Command;

public class GameIdOnlyMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int gameID;
}
