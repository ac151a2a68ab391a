/*
 * Command carrying one message string, null until assigned.
 */
package app.protocol;

import app.protocol.commands.Command;

public class NoticeMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String message;
}
