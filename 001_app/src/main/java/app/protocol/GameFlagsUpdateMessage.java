/*
 * Holds the same three flags as GameFlagsMessage, but as a separate Command type.
 */
package app.protocol;

import app.protocol.commands.Command;

public class GameFlagsUpdateMessage extends Command {
	private static final long serialVersionUID = 1L;
	public boolean pausing;
	public boolean invisible;
	public boolean privateGame;
}
