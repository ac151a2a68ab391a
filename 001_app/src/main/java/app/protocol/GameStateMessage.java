/*
 * Pairs a Game with a list of player names, the same shape as GameInfoPlayersMessage.
 */
package app.protocol;

import app.log.Game;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class GameStateMessage extends Command {
  private static final long serialVersionUID = 1L;
  public Game gameInfo;
  public ArrayList<String> players = new ArrayList<String>();
}
