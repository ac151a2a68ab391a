package app.lobby.ui;

import app.common.cards.CardRow;
import app.common.cards.HandModel;
import app.log.User;
import app.ui.App;

/**
 * Model igraca za stolom.
 *
 */
public class PlayerTurn {
	
	// igrac
	public User player;
	
	// karte kako se vide u ruci
	public HandModel cardList;
	
	// karte kako se vide u hrpi
	public CardRow cardCollection;
	
	// imena igraca, pocevsi od prethodnog igraca
	public ScoreTable order;
	
	// trenutni poslednji tekst, iznad igraca kao bubble
	public String message;
	
	/**
	 * setPlayer in SeatPanel sets this field. Events are sent only while it is non-null.
	 */
	public SelectionListener listener;
	
	/**
	 * Konstruise igraca za zadatog igraca.
	 * 
	 * @param names Imena svih igraca.
	 * @param cur Pozicija trenutnog igraca u listi imena.
	 */
	public PlayerTurn(String[] names, int cur, ScrollListPanel log) {
		this.player = App.findUser(names[cur]);
		this.cardList = new HandModel();
		this.cardCollection = new CardRow();
		
		// create an order for this player
		String[] order = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// The order starts with the previous player and wraps. Adding names.length keeps the
			// index non-negative: with 3 names and cur 0 the indices are 2, 0, 1.
			order[i] = App.playerName(names[(cur - 1 + i + names.length) % names.length]);
		}

		this.order = new ScoreTable(order);
	}
	
	/**
	 * Postavlja poruku iznad igraca.
	 * 
	 * @param text
	 */
	public void sendChat(String text) {
		// The message is stored even when there is no listener, so a panel attached later can read
		// it.
		this.message = text;
		if (this.listener != null) {
			ChatEvent e = new ChatEvent(this, 0, text);
			listener.messageChanged(e);
		}
	}
	/**
	 * Postavlja naslov liste igraca.
	 */
	public void setTurn(String text) {
		this.order.title = text;
		if (this.listener != null) {
			ChatEvent e = new ChatEvent(this, 1, text);
			listener.titleChanged(e);
		}
	}
}
