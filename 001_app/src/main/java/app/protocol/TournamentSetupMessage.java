/*
 * Tournament setup with two player names, bule and refe ints, and a type char.
 */
package app.protocol;

import app.protocol.commands.Command;

public class TournamentSetupMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String players[] = new String[2];
  public int bule, refe;
  public char tournamentType;
}
