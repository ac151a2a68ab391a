/*
 * Command carrying one payPerGame flag, false unless set.
 */
package app.protocol;

import app.protocol.commands.Command;

public class PaymentMessage extends Command {
  private static final long serialVersionUID = 1L;
  public boolean payPerGame;
}
