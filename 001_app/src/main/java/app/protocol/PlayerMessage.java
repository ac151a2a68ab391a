/*
 * MessageBase carrying only a player index, zero unless set.
 */
package app.protocol;

public class PlayerMessage extends MessageBase {
	private static final long serialVersionUID = 1L;
	public int player;
}
