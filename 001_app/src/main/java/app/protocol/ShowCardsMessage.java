/*
 * Request to show cards, with a message that defaults to empty and a showCards flag.
 */
package app.protocol;

public class ShowCardsMessage extends RequestMessage {
  private static final long serialVersionUID = 1L;
  public String message = "";
  public boolean showCards;
}
