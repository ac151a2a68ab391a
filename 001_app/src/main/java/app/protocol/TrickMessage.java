/*
 * One trick step: who played which card, as both ByteId and Card, the next player, winner and
 * trickWinner, and flags.
 */
package app.protocol;

import app.log.ByteId;
import app.log.Card;

public class TrickMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int player;
  public ByteId cardID;
  public Card card;
  public int nextPlayer;
  public int winner;
  public int trickWinner;
  public boolean tricksVisible;
  public int responseID;
  public boolean forced;
  public boolean replay;
}
