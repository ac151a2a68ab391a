/*
 * Card play by a player, with suit, next player, a drop flag and a response id.
 */
package app.protocol;

public class CardPlayMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int player;
  public int suit, nextPlayer;
  public boolean dropToTable;
  public int responseID;
}
