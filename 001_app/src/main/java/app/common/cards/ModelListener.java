package app.common.cards;

/**
 * Slusac promena grupe karata.
 */
public interface ModelListener {
	/**
	 * Called synchronously on the thread that changed the group, often while that group's lock is
	 * held.
	 */
	public void onChange(ModelChange change);
}
