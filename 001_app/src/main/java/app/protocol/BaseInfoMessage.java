/*
 * Abstract Command base with no fields; five messages here extend it, among them IdMessage and
 * HandShowMessage.
 */
package app.protocol;

import app.protocol.commands.Command;

public abstract class BaseInfoMessage extends Command {
  private static final long serialVersionUID = 1L;
}
