/*
 * Response carrying ByteId values; the array starts empty, not null.
 */
package app.protocol;

import app.log.ByteId;

public class CardArrayMessage extends ResponseBase {
  private static final long serialVersionUID = 1L;
  public ByteId[] value = new ByteId[0];
}
