/*
 * Response with no payload beyond the inherited responseID.
 */
package app.protocol;

public class ConfirmMessage extends ResponseBase {
  private static final long serialVersionUID = 1L;
}
