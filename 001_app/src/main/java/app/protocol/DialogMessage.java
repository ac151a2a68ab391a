/*
 * Dialog text for a player, with flags for keeping it on clear, activating the player and playing
 * a sound.
 */
package app.protocol;

public class DialogMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int player;
  public String message;
  public boolean keepMessageOnClear;
  public boolean activatePlayer;
  public boolean sound;
  public int responseID;
}
