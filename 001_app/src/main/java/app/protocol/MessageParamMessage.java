/*
 * Message text plus an int param; the text starts as an empty string.
 */
package app.protocol;

public class MessageParamMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public String message = "";
  public int param;
}
