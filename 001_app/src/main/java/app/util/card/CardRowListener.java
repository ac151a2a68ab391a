package app.util.card;

/**
 * Slusac promena niza karata.
 */
public interface CardRowListener {
	/**
	 * An implementer must supply all five callbacks, even those it ignores.
	 */
	public void modeChanged(CardEvent e);
	public void cardAdded(CardEvent e);
	public void cardMoved(CardEvent e);
	public void cardRemoved(CardEvent e);
	public void cardChanged(CardEvent e);
}
