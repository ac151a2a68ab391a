/*
 * An int id with a list of PlayerStats entries that starts empty.
 */
package app.protocol;

import app.log.PlayerStats;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class IdListMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int id;
  public ArrayList<PlayerStats> list = new ArrayList<PlayerStats>();
}
