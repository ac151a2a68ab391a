package app.common.cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Card;

/**
 * Grupa karata, okrenutih licem kada je grupa otkrivena. Slusaoci cuju svaku promenu.
 */
public class CardGroup {
	
	/**
	 * Protected so that HandModel can read and replace entries without firing a change.
	 */
	protected List<Card> cards = new ArrayList<>();
	
	private boolean revealed = false;
	
	/**
	 * A copy-on-write list lets a listener add or remove listeners while a notification is
	 * running.
	 */
	private List<ModelListener> listeners = new CopyOnWriteArrayList<>();
	
	public static CardGroup of(Card[] cards) {
		CardGroup group = new CardGroup();
		group.setCards(cards);
		return group;
	}
	
	public synchronized void setCards(Card[] cards) {
		this.cards.clear();
		Collections.addAll(this.cards, cards);
		changed();
	}
	
	/**
	 * Copying into itself is skipped and fires no change. Otherwise the list is replaced, not
	 * shared with the other group.
	 */
	public synchronized void copyFrom(CardGroup other) {
		if (other == this) return;
		cards = new ArrayList<>(other.cards);
		changed();
	}
	
	public int size() {
		return cards.size();
	}
	
	public Card get(int index) {
		return cards.get(index);
	}
	
	public int indexOf(Card card) {
		return cards.indexOf(card);
	}
	
	public synchronized void add(Card card) {
		cards.add(card);
		changed();
	}
	
	/**
	 * An index out of range is ignored and fires no change.
	 */
	public synchronized void remove(int index) {
		if (index >= 0 && index < cards.size()) {
			cards.remove(index);
			changed();
		}
	}
	
	public synchronized void clear() {
		cards.clear();
		changed();
	}
	
	/**
	 * Sortira karte po boji pa po jacini, ili samo po jacini.
	 * 
	 * @param reverse Od najjace ka najslabijoj.
	 * @param bySuit Grupisano po bojama.
	 */
	public synchronized void sort(boolean reverse, boolean bySuit) {
		// Reversing the combined order also reverses the suit order, not just the rank order.
		Comparator<Card> order = Comparator.comparingInt(c -> c.rank);
		if (bySuit) order = Comparator.<Card>comparingInt(c -> c.suit).thenComparing(order);
		cards.sort(reverse ? order.reversed() : order);
		changed();
	}
	
	public boolean isRevealed() {
		return revealed;
	}
	
	public void setRevealed(boolean revealed) {
		this.revealed = revealed;
		changed();
	}
	
	public void addListener(ModelListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ModelListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners run on the calling thread. When called from a synchronized method, they run while
	 * this group's lock is held.
	 */
	protected void changed() {
		ModelChange change = new ModelChange(this);
		for (ModelListener listener : listeners) {
			listener.onChange(change);
		}
	}
}
