/*
 * Command carrying one UserProfile in the avatar field, null until set.
 */
package app.protocol;

import app.log.UserProfile;
import app.protocol.commands.Command;

public class AvatarMessage extends Command {
	private static final long serialVersionUID = 1L;
  public UserProfile avatar;
}
