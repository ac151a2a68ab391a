/*
 * Command holding a list of Payment entries that starts empty on creation.
 */
package app.protocol;

import app.log.Payment;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class PlayerListMessage extends Command {
  private static final long serialVersionUID = 1L;
  public ArrayList<Payment> list = new ArrayList<Payment>();
}
