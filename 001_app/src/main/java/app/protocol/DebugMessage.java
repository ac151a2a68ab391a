/*
 * Command carrying debug text that starts as an empty string.
 */
package app.protocol;

import app.protocol.commands.Command;

/**
 * Debug message info
 */
public class DebugMessage extends Command {
	private static final long serialVersionUID = 1L;
  public String debugInfo = "";
}
