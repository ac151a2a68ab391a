/*
 * Invisibility switch carried as a Command, false unless set.
 */
package app.protocol;

import app.protocol.commands.Command;

public class InvisibleMessage extends Command {
	private static final long serialVersionUID = 1L;
  public boolean invisible = false;
}
