/*
 * Titled list of PlayerScore entries with a one-char tournamentType; the list starts empty and the
 * title null.
 */
package app.protocol;

import app.log.PlayerScore;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class TournamentListMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String title;
  public char tournamentType;
  public ArrayList<PlayerScore> list = new ArrayList<PlayerScore>();
}
