/*
 * Deals cards to a player, with flags for talon, clearing the table and highlighting; cards stays
 * null until set.
 */
package app.protocol;

import app.log.Card;

public class CardsDealMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  
  public int player;
  public Card[] cards;
  public boolean talon;
  public boolean clearTable;
  public boolean highlight;
}
