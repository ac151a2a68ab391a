/*
 * Command holding one Game in the field game, null until assigned.
 */
package app.protocol;

import app.log.Game;
import app.protocol.commands.Command;

public class GameUpdateMessage extends Command {
  private static final long serialVersionUID = 1L;
  public Game game;
}
