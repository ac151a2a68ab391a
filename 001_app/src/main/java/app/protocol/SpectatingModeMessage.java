/*
 * Sets a SpectatingMode for a game id; the mode stays null until assigned.
 */
package app.protocol;

import app.log.SpectatingMode;
import app.protocol.commands.Command;

public class SpectatingModeMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int gameID;
  public SpectatingMode spectatingMode;
}
