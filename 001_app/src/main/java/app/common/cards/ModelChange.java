package app.common.cards;

import java.util.EventObject;

/**
 * Promena grupe karata; izvor je grupa koja se promenila.
 */
public class ModelChange extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The source is always the group that changed.
	 */
	public ModelChange(CardGroup source) {
		super(source);
	}
}
