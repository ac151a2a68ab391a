/*
 * Command holding Game objects in a list that starts empty on creation.
 */
package app.protocol;

import app.log.Game;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class GameListReplyMessage extends Command {
	private static final long serialVersionUID = 1L;
	public ArrayList<Game> games = new ArrayList<Game>();
}
