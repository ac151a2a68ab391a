/*
 * Info query carrying a single int id, zero by default.
 */
package app.protocol;

public class IdMessage extends BaseInfoMessage {
  private static final long serialVersionUID = 1L;
  public int id;
}
