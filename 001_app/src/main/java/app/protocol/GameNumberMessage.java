/*
 * Command whose only payload is an int field named game.
 */
package app.protocol;

import app.protocol.commands.Command;

public class GameNumberMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int game;
}
