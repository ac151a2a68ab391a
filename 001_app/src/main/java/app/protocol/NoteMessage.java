/*
 * Pairs a nick with notes text; both start as empty strings.
 */
package app.protocol;

public class NoteMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public String nick = "", notes = "";
}
