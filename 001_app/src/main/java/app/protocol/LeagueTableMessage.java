/*
 * League table given as rows of strings in a two-dimensional array that starts empty.
 */
package app.protocol;

import app.protocol.commands.Command;

/**
 * Table of a league.
 */
public class LeagueTableMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int leagueID;
  public String table[][] = {};
 
}
