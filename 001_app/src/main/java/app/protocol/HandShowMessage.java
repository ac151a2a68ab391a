/*
 * Info query with three ints: gameID, frameType and showHandID.
 */
package app.protocol;

public class HandShowMessage extends BaseInfoMessage {
  private static final long serialVersionUID = 1L;
  public int gameID, frameType, showHandID;
}
