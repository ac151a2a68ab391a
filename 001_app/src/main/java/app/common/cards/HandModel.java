package app.common.cards;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import app.log.ByteId;
import app.log.Card;

/**
 * Karte u ruci igraca, ili stih na stolu: uz karte, koje su oznacene i koje boje smeju da se igraju.
 */
public class HandModel extends CardGroup {
	
	// oznacene karte
	private Set<Card> selection = Collections.newSetFromMap(new IdentityHashMap<>());
	
	// boje koje smeju da se igraju, bit (1<<boja); -1 sve, 0 nijedna
	private int playableMask = 0;
	
	public int getPlayableMask() {
		return playableMask;
	}
	
	public void setPlayableMask(int mask) {
		playableMask = mask;
		changed();
	}
	
	/**
	 * Da li karta na zadatoj poziciji sme da se igra.
	 */
	public boolean isHighlightedAt(int index) {
		// Tests the bit of the card's suit; for example, suit 2 needs bit 4 in the mask.
		return (playableMask & (1 << get(index).suit)) != 0;
	}
	
	/**
	 * Oznacava kartu na zadatoj poziciji, ili skida oznaku.
	 */
	public synchronized void select(int index) {
		Card card = get(index);
		// Toggles the mark. The set compares by identity, so an equal but distinct card counts as
		// a different card.
		if (!selection.remove(card)) selection.add(card);
		changed();
	}
	
	public synchronized boolean isSelected(int index) {
		return selection.contains(get(index));
	}
	
	public synchronized void set(int index, Card card) {
		// The replaced card loses its mark; the new card starts unmarked.
		selection.remove(cards.set(index, card));
		changed();
	}
	
	@Override
	public synchronized void remove(int index) {
		// The mark is dropped while the card is still in the list, since it is looked up by
		// position.
		if (index >= 0 && index < size()) selection.remove(get(index));
		super.remove(index);
	}
	
	@Override
	public synchronized void clear() {
		selection.clear();
		super.clear();
	}
	
	/**
	 * Uzima iz ruke kartu sa zadatim id-jem.
	 * 
	 * @return Uzeta karta, ili null ako je nema.
	 */
	public synchronized Card takeCard(ByteId id) {
		// Takes the first card whose id matches. remove also clears its mark.
		for (int i = 0; i < size(); i++) {
			if (get(i).id.equals(id)) {
				Card card = get(i);
				remove(i);
				return card;
			}
		}
		return null;
	}
	
	/**
	 * Kopija za iscrtavanje.
	 */
	public synchronized HandModel copy() {
		// Shares the same Card objects, so the identity-based marks still match in the copy. The
		// copy has no listeners, so its setRevealed reaches no one.
		HandModel copy = new HandModel();
		copy.cards.addAll(cards);
		copy.selection.addAll(selection);
		copy.playableMask = playableMask;
		copy.setRevealed(isRevealed());
		return copy;
	}
}
