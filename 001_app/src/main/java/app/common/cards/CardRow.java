package app.common.cards;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.card.CardEvent;
import app.util.card.CardRowListener;

/**
 * Niz grupa karata: stihovi koje je igrac uzeo, talon, skart. Otkriven niz je interaktivan.
 */
public class CardRow {
	
	private List<CardGroup> groups = new ArrayList<>();
	
	private boolean revealed = false;
	
	private List<CardRowListener> listeners = new CopyOnWriteArrayList<>();
	
	// promena grupe u nizu je promena niza
	private ModelListener groupListener = change -> {
		for (CardRowListener listener : listeners) listener.cardChanged(new CardEvent(this));
	};
	
	public int size() {
		return groups.size();
	}
	
	public CardGroup get(int index) {
		return groups.get(index);
	}
	
	/**
	 * Adding a group registers groupListener on it. Adding the same group twice registers it
	 * twice, so each change of that group is reported twice.
	 */
	public synchronized void add(CardGroup group) {
		groups.add(group);
		group.addListener(groupListener);
		for (CardRowListener listener : listeners) listener.cardAdded(new CardEvent(this));
	}
	
	public synchronized void remove(int index) {
		// Detaches first, so a removed group no longer reports changes. An index out of range
		// throws.
		groups.remove(index).removeListener(groupListener);
		for (CardRowListener listener : listeners) listener.cardRemoved(new CardEvent(this));
	}
	
	/**
	 * Removes from the end, one group at a time, so each removal fires cardRemoved.
	 */
	public synchronized void clear() {
		while (size() > 0) remove(size() - 1);
	}
	
	public boolean isInteractive() {
		return revealed;
	}
	
	/**
	 * Fires modeChanged even when the value does not change.
	 */
	public void setRevealed(boolean revealed) {
		this.revealed = revealed;
		for (CardRowListener listener : listeners) listener.modeChanged(new CardEvent(this));
	}
	
	public void addListener(CardRowListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(CardRowListener listener) {
		listeners.remove(listener);
	}
}
