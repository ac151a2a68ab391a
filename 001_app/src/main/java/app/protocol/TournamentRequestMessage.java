/*
 * Tournament request with two player names, bule and refe counts, payment flags, oldGameID and a
 * tournamentType char.
 */
package app.protocol;

import app.protocol.commands.Command;

public class TournamentRequestMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String players[] = new String[2];
  public int bule, refe;
  public boolean onlyChoosePayment, choosePayment;
  public int oldGameID;
  public char tournamentType;
}
