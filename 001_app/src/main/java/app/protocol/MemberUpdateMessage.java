/*
 * Same shape as MemberRefMessage, with one User in member, but a distinct type.
 */
package app.protocol;

import app.log.User;
import app.protocol.commands.Command;

public class MemberUpdateMessage extends Command {
  private static final long serialVersionUID = 1L;
  public User member;
}
