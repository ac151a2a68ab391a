/*
 * Turns a game action on or off; enabled starts true unless it is cleared.
 */
package app.protocol;

import app.log.GameAction;

public class ActionToggleMessage extends MessageBase {
	private static final long serialVersionUID = 1L;
  public GameAction action;
  public boolean enabled = true;
}
