package app.model.list;

import app.util.CommonUtils;

import java.util.ArrayList;

/**
 * Lista sa elementima filtriranim od drugog (originalnog/orginalne liste). Ova klasa implementira listener tako da sleduje
 * promene u originalnoj listi i modifikuje svoj sadrzaj.
 * 
 */
public class FilterList<T> extends DerivedList<T> {
	private ElementFilter<T> filter = null;

	/**
	 * Konstruktor.
	 */
	public FilterList(ObservableList<T> src, ElementFilter<T> filter) {
		super(src);
		this.filter = filter;
		refresh();
	}
	
	@Override
	public void refresh() {
		if (source == null)
			return;
		// Takes this list's lock first and then the source's lock, the same order MirrorList and
		// SortedListModel use.
		lock();
		source.lock();
		ArrayList<T> list = new ArrayList<T>();
		list.ensureCapacity(source.size());
		for (T element : source) {
			// Elements for which the filter returns true are left out; the kept ones stay in
			// source order.
			if (!filter.test(element))
				list.add(element);
		}
		replaceAll(CommonUtils.cast(list.toArray()));
		source.unlock();
		unlock();
	}

	/** Filter elemenata; elementi za koje vraca {@code true} se izostavljaju. */
	public static interface ElementFilter<T> {
		public boolean test(T value);
	}
}
