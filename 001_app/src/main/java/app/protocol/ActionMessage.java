/*
 * Game action with one int parameter; as a MessageBase, it records at creation whether
 * non-buffered mode was on.
 */
package app.protocol;

import app.log.GameAction;

public class ActionMessage extends MessageBase {
	private static final long serialVersionUID = 1L;
  public GameAction action;
  public int param;
}
