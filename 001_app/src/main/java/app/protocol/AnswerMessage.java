/*
 * Boolean answer, false by default, tied to a request through the inherited requestID.
 */
package app.protocol;

public class AnswerMessage extends RequestMessage {
	private static final long serialVersionUID = 1L;
  public boolean answer = false;
}
