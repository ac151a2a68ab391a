/*
 * Chat text spoken by a player index; sayIt is a plain flag that defaults to false.
 */
package app.protocol;

public class ChatSayMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int player;
  public String text = "";
  public boolean sayIt;
}
