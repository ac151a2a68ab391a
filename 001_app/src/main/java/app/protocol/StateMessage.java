/*
 * Hand state change sent as a MessageBase, so it captures the non-buffered mode active at
 * creation; replay is a separate flag.
 */
package app.protocol;

/**
 * Change of the hand's state, one of the constants below.
 */
public class StateMessage extends MessageBase {
	private static final long serialVersionUID = 1L;

	public static final int INITIALIZEHAND = 0;
	public static final int DEALCARDS = 1;
	public static final int STARTLICITATION = 2;
	public static final int ENDLICITATION = 3;
	public static final int HAND_UNDER_REFE = 4;
	public static final int PREFINALIZEHAND = 5;
	public static final int FINALIZEHAND = 6;
  public static final int CLEARHAND = 7;

  /**
   * Holds a raw int; the constants above run from 0 through 7 without gaps.
   */
  public int state;
  public int param1, param2;
  public boolean replay;
  
}
