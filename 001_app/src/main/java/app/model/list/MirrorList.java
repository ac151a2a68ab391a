/*
 * Keeps a same-order copy of the source list, rebuilt in full after every change the source's
 * model reports.
 */
package app.model.list;

public class MirrorList<T> extends DerivedList<T> {
	public MirrorList(ObservableList<T> src) {
		super(src);
		refresh();
	}
	
	@Override
	public void refresh() {
		if (source == null) {
			return;
		}
		// Takes this list's lock before the source's, the same order FilterList and
		// SortedListModel use.
		lock();
		source.lock();
		replaceAll(source.toArray());
		source.unlock();
		unlock();
	}
}
