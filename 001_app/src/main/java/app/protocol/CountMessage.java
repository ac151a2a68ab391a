/*
 * Single int count plus a responseID; both default to zero.
 */
package app.protocol;

public class CountMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int count;
  public int responseID;
}
