package app.model.list;

import java.util.Arrays;
import java.util.Comparator;

public class SortedListModel<T> extends DerivedList<T> {
	/** Kriterijum poredjenja. */
	protected Comparator<T> comparator = null;
	
	/** Konstruktor. Ako je data dodatna lista, sortira se ponovo i na njene promene. */
	public <S> SortedListModel(ObservableList<T> src, Comparator<T> comparator, ObservableList<S> listener) {
		super(src);
		this.comparator = comparator;
		if (listener != null) {
			listener.getModel().addListDataListener(this);
		}
		refresh();
	}
	
	@Override
	public void refresh() {
		if (source == null)
			return;
		// Without a comparator refresh does nothing, and the list stays empty.
		if (comparator == null)
			return;
		lock();
		source.lock();
		T[] array = source.toArray();
		// The source lock is released before sorting, because the array is a snapshot and sorting
		// doesn't touch source.
		source.unlock();
		Arrays.sort(array, comparator);
		replaceAll((T[])array);
		unlock();
	}
}
