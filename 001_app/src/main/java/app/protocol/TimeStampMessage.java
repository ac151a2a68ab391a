/*
 * Command carrying a ping time long, the same shape as PingTimeMessage.
 */
package app.protocol;

import app.protocol.commands.Command;

public class TimeStampMessage extends Command {
	private static final long serialVersionUID = 1L;
  public long pingTime;
}
