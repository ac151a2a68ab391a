/*
 * Abstract base that adds requestID, default zero, to MessageBase; AnswerMessage and
 * ShowCardsMessage extend it.
 */
package app.protocol;

public abstract class RequestMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int requestID = 0;
}
