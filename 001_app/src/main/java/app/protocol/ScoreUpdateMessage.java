/*
 * Score update for a player: a three-slot score array plus points.
 */
package app.protocol;

public class ScoreUpdateMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int player;
  public int score[] = new int[3];
  public int points;
}
