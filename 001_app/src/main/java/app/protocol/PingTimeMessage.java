/*
 * Command carrying a ping time as a long.
 */
package app.protocol;

import app.protocol.commands.Command;

public class PingTimeMessage extends Command {
	private static final long serialVersionUID = 1L;
  public long pingTime;
}
