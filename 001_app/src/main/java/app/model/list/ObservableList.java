package app.model.list;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;

/**
 * Implementira modifikabilnu listu, tj. listu koja se apstraktno moze menjati asinhronim operacijama kao sto su
 * dodavanje, brisanje i izmena elemenata i oponasajuci klasu {@code DefaultListModel} omogucava da se poziva kao 
 * model u komponentama tipa liste, kombo boxa i slicno (sinhronizacijom u {@code EventDispatchThread}-u). 
 */
public class ObservableList<T> implements Iterable<T> {
	/**
	 * items changes immediately, while model catches up later on the event dispatch thread; a list
	 * view can briefly lag behind size() and get().
	 */
	private List<T> items;
	private LockingListModel<T> model;
	
	/** Konstruktor prazne liste. */
	public ObservableList() {
		items = new ArrayList<T>();
		model = new LockingListModel<T>();		
	}
	
	/** Kopirajuci konstruktor. */
	public ObservableList(ObservableList<T> other) {
		items = new ArrayList<T>();
		model = new LockingListModel<T>();		
		// The other list's lock is held while copying, so the copy is a consistent snapshot.
		other.lock();
		replaceAll(other.toArray());
		other.unlock();
	}
	
	/** Vraca broj elemenata. */
	public int size() {
		return items.size();
	}
	
	/** Vraca element na datom indeksu. Indeks mora biti u opsegu, ili je rezultat {@code null}. */
	public T get(int index) {
		// An out-of-range index returns null instead of throwing.
		if ((index < 0) || (index >= items.size())) {
			return CommonUtils.cast(null);
		}
		return items.get(index);
	}

	/** Vraca indeks datog elementa. */
	public int indexOf(T element) {
		return items.indexOf(element);
	}
	
	/** Vraca listu elemenata. */
	public T[] toArray() {
		return CommonUtils.cast(items.toArray());
	}
	
	/** Vraca listu elemenata. */
	public T[] toArray(T[] target) {
		return items.toArray(target);
	}
	
	@Override
	public Iterator<T> iterator() {
		// Iteration walks a snapshot, so changes made to the list during a loop don't affect it;
		// remove is not supported.
		lock();
		T[] array = toArray();
		unlock();
		return new SnapshotIterator<T>(array);
	}
	
	/** Vraca model liste sa dispatchom. */
	public ListModel<T> getModel() {
		return model;
	}

	/**
	 * This is the model's own lock, so holding it also keeps queued model operations from running.
	 */
	public void lock() {
		model.getLock().lock();
	}
	
	public void unlock() {
		model.getLock().unlock();
	}
	
	/** Dodaje element na kraju. */
	public void add(T element) {
		lock();
		items.add(element);
		model.enqueueAdd(element);
		unlock();
	}

	/** Dodaje element pre datog indeksa Ako je indeks nevalidan, ne radi nista. */
	public void insert(int index, T element) {
		lock();
		// index == size() is accepted and appends.
		if ((index >= 0) && (index <= items.size())) {
			items.add(index, element);
			model.enqueueInsert(index, element);
		}
		unlock();
	}
	
	/** Brise element na datom indeksu. Ako je indeks nevalidan, ne radi nista. */
	public void removeAt(int index) {
		lock();
		if ((index >= 0) && (index < items.size())) {
			items.remove(index);
			model.enqueueRemove(index);
		}
		unlock();
	}
	
	/** Menja element na datom indeksu. Ako je indeks nevalidan, ne radi nista. */
	public void set(int index, T element) {
		lock();
		if ((index >= 0) && (index < items.size())) {
			items.set(index, element);
			model.enqueueSet(index, element);
		} 
		unlock();
	}
	
	/** Potpuna zamena liste. */
	@SuppressWarnings("unchecked")
	public void replaceAll(T[] elements) {
		lock();
		items.clear();
		for (T element : elements) {
			items.add(element);
		}
		// The same array goes to the model, which reads it later on the dispatch thread; callers
		// must not change it afterwards.
		model.enqueueReplace(elements);
		unlock();
	}
	
	/** Brise sve elemente liste. */
	public void clear() {
		lock();
		items.clear();
		model.enqueueClear();
		unlock();
	}

	public T lookup(String name) {
		return CommonUtils.cast(null);
	}

	public int indexOfKey(String name) {
		return 0;
	}
	
	private static class SnapshotIterator<S> implements Iterator<S> {
		private S[] elements;
		private int position;
		
		public SnapshotIterator(S[] elements) {
			this.elements = elements;
			this.position = 0;
		}

		@Override
		public boolean hasNext() {
			return (position < elements.length) ? true : false;
		}

		@Override
		public S next() {
			return elements[position++];
		} 
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
