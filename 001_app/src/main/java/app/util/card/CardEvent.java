package app.util.card;

import java.util.EventObject;

/**
 * Promena niza karata; izvor je niz.
 */
public class CardEvent extends EventObject {
	
	/**
	 * Fixed because EventObject is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	public CardEvent(Object source) {
		super(source);
	}
}
