/*
 * Abstract base that adds an int responseID; four response messages here extend it.
 */
package app.protocol;

public abstract class ResponseBase extends MessageBase {
	private static final long serialVersionUID = 1L;
  public int responseID;
}
