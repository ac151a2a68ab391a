/*
 * MessageBase with no fields; only the non-buffered flag captured at creation travels with it.
 */
package app.protocol;

public class EmptyBaseMessage extends MessageBase {
		private static final long serialVersionUID = 1L;
}
