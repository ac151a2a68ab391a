package app.model.list;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list rebuilt in full from source on every change event; the event's index range is never used.
 */
public abstract class DerivedList<T> extends ObservableList<T> implements ListDataListener {
	/** Originalna lista. */
	protected ObservableList<T> source;
	
	/** Konstruktor. Deklarise se kao listener motifikovanoj originalnoj listi. */
	public DerivedList(ObservableList<T> src) {
		source = src;
		// This listens on the source's Swing model, so refresh runs when the source's queued
		// changes are applied on the event dispatch thread.
		source.getModel().addListDataListener(this);
	}
	
	/**
	 * Osvezava sadrzaj na osnovu originalne liste. Poziva se iz {@code intervalAdded(..)}, {@code intervalRemoved(..)}
	 * i {@code contentsChanged(..)}.
	 */
	public abstract void refresh();
	
	@Override
	public void intervalAdded(ListDataEvent e) {
		refresh();
	}
	
	@Override
	public void intervalRemoved(ListDataEvent e) {
		refresh();
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
		refresh();
	}
}
