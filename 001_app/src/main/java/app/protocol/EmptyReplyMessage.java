package app.protocol;

import app.protocol.commands.Command;

/**
 * Command subclass with no fields of its own, only a version id.
 */
public class EmptyReplyMessage extends Command {
  private static final long serialVersionUID = 1L;
}
