/*
 * Response carrying one int value beside the inherited responseID.
 */
package app.protocol;

public class IntValueMessage extends ResponseBase {
  private static final long serialVersionUID = 1L;
  public int value;
}
