/*
 * Game start data: the Game, a player-name array that starts empty, myIndex and playingTime.
 */
package app.protocol;

import app.log.Game;
import app.protocol.commands.Command;

public class GameStartMessage extends Command {
	private static final long serialVersionUID = 1L;
  public Game gameInfo;
  public String players[] = {};
  public int myIndex;
  public long playingTime;
}
