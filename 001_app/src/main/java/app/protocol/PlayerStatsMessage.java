/*
 * Stats between nick1 and nick2, both empty by default, given as a list of Rivalry entries.
 */
package app.protocol;

import app.log.Rivalry;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class PlayerStatsMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String nick1 = "", nick2 = "";
  public ArrayList<Rivalry> stats = new ArrayList<Rivalry>();
}
