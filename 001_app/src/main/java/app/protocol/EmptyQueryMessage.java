/*
 * Command subclass with no fields of its own, only a version id.
 */
package app.protocol;

import app.protocol.commands.Command;

public class EmptyQueryMessage extends Command {
  private static final long serialVersionUID = 1L;
}
