package app.model.list;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.DefaultListModel;

/**
 * Implementacija modela liste koja ne moze pristupati primerku koji sadrzi podatke (modelu) direktno, nego
 * samo preko asinhronih operacija koje se propagiraju preko {@code flush()} metode u dispatch thread-u. 
 */
public class LockingListModel<T> extends DefaultListModel<T> {
	private static final long serialVersionUID = 1L;

	/** Model u koji se upisuju nizovi operacija. */
	private DefaultListModel<T> view;

	/** Lock za sinhronizaciju pristupa koji se propagiraju iz dispatch thread-a. */
	private Lock lock;
	
	/** Prostor za cuvanje niza operacija kojima se sinhronizuju sa view modelom. */
	private List<PendingOp> pending;
	
	/** Konstrukcija interne strukture. */
	public LockingListModel() {
		// view is this instance, so the operations go through the inherited DefaultListModel
		// methods, which fire the ListDataEvents that listeners receive.
		view = this;
		lock = new ReentrantLock();
		pending = new ArrayList<PendingOp>();
	}
	
	/** Vraca lock. */
	public Lock getLock() {
		return lock;
	}

	/** Dodaje element na kraju. */
	public void enqueueAdd(final T element) {
		// Callers in ObservableList already hold this lock; ReentrantLock lets the same thread
		// take it again.
		lock.lock();
		pending.add(() -> {
			view.addElement(element);
		});
		// Each enqueue schedules a flush. A flush that runs after an earlier one has drained the
		// queue finds it empty and does nothing.
		flush();
		lock.unlock();
	}

	/** Dodaje element pre datog indeksa. */
	public void enqueueInsert(final int index, final T element) {
		lock.lock();
		pending.add(() -> {
			view.insertElementAt(element, index);
		});
		flush();
		lock.unlock();
	}
	
	/** Brise element na datom indeksu. */
	public void enqueueRemove(final int index) {
		lock.lock();
		pending.add(() -> {
			view.removeElementAt(index);
		});
		flush();
		lock.unlock();
	}
	
	/** Menja element na datom indeksu. */
	public void enqueueSet(final int index, final T element) {
		lock.lock();
		pending.add(() -> {
			view.setElementAt(element, index);
		});
		flush();
		lock.unlock();
	}
	
	/** Potpuna zamena liste. */
	@SuppressWarnings("unchecked")
	public void enqueueReplace(final T[] elements) {
		lock.lock();
		pending.add(() -> {
			view.clear();
			for (T element : elements) {
				view.addElement(element);
			}
		});
		flush();
		lock.unlock();
	}
	
	/** Brise sve elemente liste. */
	public void enqueueClear() {
		lock.lock();
		pending.add(() -> {
			view.clear();
		});
		flush();
		lock.unlock();
	}
	
	/** Izvrsava sve operacije na cekanju u dispatch thread-u. */
	private void flush() {
		// Operations run on the event dispatch thread in the order they were queued. Indexes
		// captured at enqueue time stay valid only because the order is kept.
		EventQueue.invokeLater(() -> {
			lock.lock();
			for (PendingOp op : pending) {
				op.execute();
			}
			// The queue is cleared under the same lock that ran it, so no operation can be added
			// between running and clearing.
			pending.clear();
			lock.unlock();
		});
	}
	
	private interface PendingOp {
		void execute();
	}
}
