/*
 * Response holding a single ByteId, null until a value is assigned.
 */
package app.protocol;

import app.log.ByteId;

public class CardValueMessage extends ResponseBase {
  private static final long serialVersionUID = 1L;
  public ByteId value;
}
