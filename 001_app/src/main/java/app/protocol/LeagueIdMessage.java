/*
 * Info query carrying a leagueID that starts at zero.
 */
package app.protocol;

public class LeagueIdMessage extends BaseInfoMessage {
  private static final long serialVersionUID = 1L;
  public int leagueID=0;
}
