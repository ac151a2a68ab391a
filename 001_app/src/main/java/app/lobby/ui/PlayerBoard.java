package app.lobby.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import app.common.cards.CardGroup;
import app.common.cards.HandModel;
import app.common.cards.ModelChange;
import app.common.cards.ModelListener;
import app.log.Card;
import app.ui.App;
import app.ui4.Browser;
import app.ui4.CardImageSet;

/**
 * Ruka igraca za stolom: karte lepezom, oznacene karte i karte iz talona podignute.
 * Interaktivna ruka bira kartu koja se igra, ili oznacava karte za skart.
 */
public class PlayerBoard extends JPanel implements ModelListener, MouseListener, MouseMotionListener {
	
	private static final long serialVersionUID = 1L;
	
	// da li se poslednja podeljena karta animira
	public boolean animateNext = false;
	
	// karte talona, u ruci se crtaju podignute
	public CardGroup talon;
	
	private HandModel hand;
	private boolean interactive = false;
	private boolean showAll = false;
	private boolean selectionMode = false;
	private int selectionCount = 0;
	private Callback callback;
	private int hoverIndex = -1;
	
	// mere karata iz poslednjeg rasporeda
	private int cardWidth, cardHeight, raise, step, startX, startY;
	
	public PlayerBoard() {
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public void setHand(HandModel hand) {
		// The listener moves from the old hand to the new one, so only the shown hand triggers
		// repaints.
		if (this.hand != null) this.hand.removeListener(this);
		this.hand = hand;
		if (hand != null) hand.addListener(this);
		refreshCards();
	}
	
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}
	
	/**
	 * Poziv koji se okida kada igrac izabere kartu koja sme da se igra.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Ukljucuje oznacavanje zadatog broja karata.
	 */
	public void setSelectionMode(boolean on, int count) {
		// count limits how many cards may be marked, and only applies while selection mode is on.
		selectionMode = on;
		selectionCount = count;
	}
	
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}
	
	public void refreshCards() {
		Browser.refresh(this);
	}
	
	public void updateSize() {
		revalidate();
		refreshCards();
	}
	
	@Override
	public void onChange(ModelChange change) {
		refreshCards();
	}
	
	private void layoutCards(int count) {
		// Card height is capped by the image height and by 8/9 of the panel height. Width keeps
		// the image's aspect, and the raise is 1/8 of the height.
		cardHeight = Math.min(CardImageSet.CARD_HEIGHT, getHeight() * 8 / 9);
		cardWidth = cardHeight * CardImageSet.CARD_WIDTH / CardImageSet.CARD_HEIGHT;
		raise = cardHeight / 8;
		// The spacing is at most one card width and shrinks so the fan fits. For a width of 500
		// and cards 100 wide, 5 cards step 100 and 9 cards step 50, overlapping.
		step = count > 1 ? Math.min(cardWidth, (getWidth() - cardWidth) / (count - 1)) : 0;
		startX = (getWidth() - cardWidth - step * (count - 1)) / 2;
		// Raised cards sit at startY and the others sit at startY plus raise, so the fan is
		// centered with the raise included.
		startY = (getHeight() - cardHeight - raise) / 2;
	}
	
	private boolean isRaised(int index) {
		// A card is raised when it is marked or is found, by equals, in the talon.
		return hand.isSelected(index) || (talon != null && talon.indexOf(hand.get(index)) != -1);
	}
	
	@Override
	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);
		HandModel cards = hand;
		if (cards == null) return;
		synchronized (cards) {
			layoutCards(cards.size());
			CardImageSet images = App.cardImages();
			boolean faceUp = showAll || cards.isRevealed();
			for (int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);
				int x = startX + i * step;
				int y = startY + (isRaised(i) ? 0 : raise);
				Image image = faceUp ? images.getCardImage(card) : images.getBackImage();
				if (image != null) g.drawImage(image, x, y, cardWidth, cardHeight, null);
				if (interactive && cards.isSelected(i) && images.getSelectImage() != null) {
					g.drawImage(images.getSelectImage(), x, y, cardWidth, cardHeight, null);
				}
				// The hover image appears only on cards that may be played.
				if (interactive && i == hoverIndex && cards.isHighlightedAt(i) && images.getOverImage() != null) {
					g.drawImage(images.getOverImage(), x, y, cardWidth, cardHeight, null);
				}
			}
		}
	}
	
	// karta pod misem, gornja ako se preklapaju
	private int cardAt(int mx, int my) {
		if (hand == null) return -1;
		// Lays out again with the current size. It searches from the last card because later cards
		// are drawn on top.
		layoutCards(hand.size());
		for (int i = hand.size() - 1; i >= 0; i--) {
			int x = startX + i * step;
			int y = startY + (isRaised(i) ? 0 : raise);
			if (mx >= x && mx < x + cardWidth && my >= y && my < y + cardHeight) return i;
		}
		return -1;
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		int index = cardAt(e.getX(), e.getY());
		// Only a left press on a card of an interactive hand counts.
		if (!interactive || index == -1 || e.getButton() != MouseEvent.BUTTON1) return;
		if (selectionMode) {
			int selected = 0;
			for (int i = 0; i < hand.size(); i++) if (hand.isSelected(i)) selected++;
			// Unmarking is always allowed; marking is allowed only while fewer than count cards
			// are marked.
			if (hand.isSelected(index) || selected < selectionCount) hand.select(index);
		} else if (callback != null && hand.isHighlightedAt(index)) {
			// The clicked card becomes the only marked card. With options.doubleclick on, the
			// first click only marks it and the second fires the callback.
			for (int i = 0; i < hand.size(); i++) if (hand.isSelected(i) != (i == index)) hand.select(i);
			int clicks = App.settings().getBoolean("options.doubleclick", false) ? 2 : 1;
			if (e.getClickCount() >= clicks) callback.fire();
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		int index = cardAt(e.getX(), e.getY());
		// Repaints only when the hovered card changes.
		if (index != hoverIndex) {
			hoverIndex = index;
			refreshCards();
		}
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		hoverIndex = -1;
		refreshCards();
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
	}
}
