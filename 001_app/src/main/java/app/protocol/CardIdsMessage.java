/*
 * Card ids for one player index; cardIDs starts as an empty array.
 */
package app.protocol;

import app.log.ByteId;

public class CardIdsMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int player;
  public ByteId[] cardIDs = new ByteId[0];
}
