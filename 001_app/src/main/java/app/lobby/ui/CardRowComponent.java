/*
 * Draws a row of card images from a HandModel, places them by a LayoutMode and passes mouse events
 * to an overlay ChoicePanel while that panel is visible. Two PaintState objects are kept. The live
 * model is changed by the setters and by layoutFor. The paintState snapshot is taken by
 * rebuildState, and paintComponent reads only the snapshot. setModel registers the component as a
 * listener on the hand model, so every onChange recomputes the layout, resizes the overlay and
 * takes a fresh snapshot before refreshing. Painting recomputes the snapshot's layout for the
 * current size, then draws the highlight panel, each card with its selection and highlight images,
 * and the overlay last.
 */
package app.lobby.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import app.common.cards.CardGroup;
import app.common.cards.HandModel;
import app.common.cards.ModelChange;
import app.common.cards.ModelListener;
import app.log.Card;
import app.ui.App;
import app.ui4.Browser;
import app.ui4.GameMode;
import app.ui4.Palette;

/**
 * Komponenta koja iscrtava karte iz zadatog hand modela.
 *
 */
public class CardRowComponent extends JComponent implements MouseListener, MouseMotionListener, ModelListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kako su karte rasporedene.
	 */
	public static enum LayoutMode {
		// sve u jednoj liniji
		ONE_LINE, 
		TWO_CARDS, 
		WAVE, 
		WAVE2
	}
	
	// trenutni mod prikazivanja
	private LayoutMode layout = LayoutMode.ONE_LINE;
	
	// trenutno stanje ove komponente
	private PaintState model = new PaintState(this);
	
	// stanje koje se iscrtava
	// whenever the model changes we create a copy of the model
	private PaintState paintState;
	
	// panel koji se crta preko karata
	public ChoicePanel overlay;
	
	// karte koje se crtaju podignute
	public CardGroup hand;
	
	/**
	 * Both factors are used only by getPreferredSize: the width is two card widths and the height
	 * is 1.55 card heights, plus insets.
	 */
	final double spacingFactor = 2.0;
	final double heightFactor = 1.55;

	/**
	 * One rectangle is reused for each card's offset during painting, so the loop allocates
	 * nothing per card.
	 */
	private Rectangle r = new Rectangle();
	
	public boolean isSelected() {
		return model.selected;
	}
	/**
	 * This changes only the live model; paintComponent reads the snapshot, so the change shows
	 * only after the next rebuildState copies it.
	 */
	public void setSelected(boolean value) {
		model.selected = value;
	}	
	public boolean isDimmed() {
		return model.dimmed;
	}
	/**
	 * Like setSelected, this reaches the painted snapshot only on the next rebuildState.
	 */
	public void setDimmed(boolean value) {
		model.dimmed = value;
	}
	public HandModel getCards() {
		return model.decorator;
	}

	/**
	 * Moves the listener from the old hand model to the new one, so only the current model
	 * triggers onChange. A null value clears the cards, and cardCount becomes 0 on the next
	 * layout.
	 */
	public void setModel(HandModel value) {
		if (model.decorator != null) {
			model.decorator.removeListener(this);
		}
		model.decorator = value;
		if (model.decorator != null) {
			model.decorator.addListener(this);
		}
		rebuildState();
	}
	
	public CardRowComponent() {
		overlay = new ChoicePanel(this);
		hand = null;
		layout = LayoutMode.ONE_LINE;
		// init wires the mouse listeners. layoutFor reads the component size, which is still 0 by
		// 0 here, so the first positions are only provisional.
		init();
		model.layoutFor(layout);
	}

	/**
	 * Rebuilds its internal state in accordance with the decorator model.
	 */
	public void rebuildState() {
		// copy() is synchronized with layoutFor, so the snapshot never captures a half-finished
		// layout.
		paintState = model.copy();
		
		// update the view
		Browser.refresh(this);
	}

	public LayoutMode getMode() {
		return layout;
	}

	public void setLayoutMode(LayoutMode layout) {
		// Recomputes the live layout and the overlay bounds without a new snapshot; paintComponent
		// uses this field on the snapshot anyway.
		this.layout = layout;
		this.model.layoutFor(this.layout);
		this.overlay.setBounds(model.boundsX, model.boundsY, model.innerWidth, model.innerHeight);
	}
	
	@Override
	public void onChange(ModelChange h) {
		// The layout is recomputed before the snapshot, so the copy carries the new cardCount for
		// the changed model.
		this.model.layoutFor(this.layout);
		this.overlay.setBounds(model.boundsX, model.boundsY, model.innerWidth, model.innerHeight);
		
		rebuildState(); // rebuild the model
	}
	
	@Override
	public void mouseClicked(MouseEvent event) {
		// Every mouse handler forwards to the overlay only while it is visible; otherwise the
		// event is dropped.
		if (this.overlay.isVisible()) {
			this.overlay.mouseClicked(event);
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
		if (this.overlay.isVisible()) {
			this.overlay.mousePressed(event);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (this.overlay.isVisible()) {
			this.overlay.mouseReleased(event);
		}
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		if (this.overlay.isVisible()) {
			this.overlay.mouseMoved(event);
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		if (this.overlay.isVisible()) {
			this.overlay.mouseDragged(event);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		if (this.overlay.isVisible()) {
			this.overlay.mouseEntered(event);
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		if (this.overlay.isVisible()) {
			this.overlay.mouseExited(event);
		}
	}
	
	private void init() {
		setOpaque(true);
		
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
	public Dimension getPreferredSize() {
		// Refreshes cardWidth and cardHeight for the current game mode. For example, in GAME mode
		// with no insets the result is 2*72=144 by (int)(1.55*120)=186.
		model.layoutFor(layout);
		Insets insets = getInsets();
		
		double dx = insets.left + this.spacingFactor * model.cardWidth + insets.right;
		double dy = insets.top + this.heightFactor * model.cardHeight + insets.bottom;
		
		return new Dimension((int) dx, (int) dy);
	}
	@Override
	public Dimension getMinimumSize() {
		// The minimum size equals the preferred size, so layouts cannot shrink the row below two
		// card widths.
		return getPreferredSize();
	}

	/**
	 * Searches the raised-card group linearly with equals; a null group means no card is raised.
	 */
	private boolean containsCard(Card card) {
		if (hand == null) return false;
		for (int i=0; i<hand.size(); i++) {
			if (hand.get(i).equals(card)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// should the background be erased
		if (isOpaque()) {
			// Clears to the background colour first, so an empty or missing snapshot still paints
			// a blank area.
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		
		// Reads the field once, so the whole pass uses one state even if rebuildState replaces
		// paintState meanwhile.
		PaintState state = paintState;
		if (state == null) {
			return;
		}

		// The component may have been resized since the snapshot was taken, so positions are
		// recomputed for the current size.
		state.layoutFor(layout);

		overlay.setBounds(state.boundsX, state.boundsY, state.innerWidth, state.innerHeight);
		
		// highlight panel
		if (state.highlightWidth > 0) {
			// After layoutFor, highlightWidth is at least 2, so this filled and outlined panel is
			// drawn on every paint that reaches here.
			Color fc = Palette.color(5);
			Color bc = new Color(0, 0, 0);
			g.setColor(fc);
			g.fillRect(state.boundsX, state.boundsY, state.innerWidth, state.innerHeight);
			g.setColor(bc);
			g.drawRect(state.boundsX, state.boundsY, state.innerWidth, state.innerHeight);
		}
		
		// da li se karte crtaju licem
		boolean faceUp = state.selected || state.dimmed;
		// Cards are face up when the row is selected or dimmed; otherwise the hand model's
		// isRevealed decides.
		if (!faceUp && state.decorator != null) {
			faceUp = state.decorator.isRevealed();
		}
		
		Image cardImage = null;
		// For a face-down row one back image is chosen once and reused for every card.
		if (!faceUp) {
			if (App.mainFrame.mode != GameMode.GAME) {
				cardImage = App.cardImages().getKeyedBackImage();
			} else {
				cardImage = App.cardImages().getBackImage();
			}
		}
		Image cardHighlight = null;
		// The highlight image is loaded only when the snapshot names a highlighted index.
		if (state.highlightIndex != -1) {
			if (App.mainFrame.mode != GameMode.GAME) {
				cardHighlight = App.cardImages().getKeyedOverImage();
			} else {
				cardHighlight = App.cardImages().getOverImage();
			}
		}
		Image cardSelect = null;
		if (App.mainFrame.mode != GameMode.GAME) {
			cardSelect = App.cardImages().getKeyedSelectImage();
		} else {
			cardSelect = App.cardImages().getSelectImage();
		}
		
		int startX = state.startX;
		int startY = state.startY;
		for (int i = 0; i < state.cardCount; i++) {
			// Rotates the drawing order to start at index 2, and later cards paint over earlier
			// ones. With 5 cards the order is 2, 3, 4, 0, 1. The loop body runs only when
			// cardCount is above zero, so the modulo never divides by zero.
			int ind = (i + 2) % state.cardCount;

			int cardY = startY;
			// In GAME mode with ONE_LINE, slotStep is 76, so card 3 sits at startX+228.
			int cardX = startX + ind * state.slotStep;

			// Cards found in the raised group are shifted up by gap (15 px in GAME mode, 2
			// otherwise). cardX and cardY are minus half the card size, so each image is centred
			// on its slot point.
			if (containsCard(state.decorator.get(ind))) {
				r.setBounds(state.cardX, state.cardY - state.gap, state.cardWidth, state.cardHeight);
			} else {
				r.setBounds(state.cardX, state.cardY, state.cardWidth, state.cardHeight);
			}
			
			// In both wave modes each odd index drops by stepHeight, which produces the zig-zag.
			if ((layout == LayoutMode.WAVE || layout == LayoutMode.WAVE2) && (ind % 2 != 0)) {
				cardY += state.stepHeight;
			}
			
			if (faceUp) {
				if (App.mainFrame.mode != GameMode.GAME) {
					// A face-up row loads each card's own image, which replaces the back image
					// chosen above.
					cardImage = App.cardImages().getKeyedCardImage(state.decorator.get(ind));
				} else {
					cardImage = App.cardImages().getCardImage(state.decorator.get(ind));
				}
			}
			
			if (cardImage != null) {
				g.drawImage(cardImage, cardX + r.x, cardY + r.y, null);
			}
			
			if (state.decorator.isSelected(ind) && cardSelect != null) {
				g.drawImage(cardSelect, cardX + r.x, cardY + r.y, null);
			}
			
			// A highlight is drawn only where highlightIndex matches and the hand model also
			// reports that index as highlighted.
			if (ind == state.highlightIndex && state.decorator.isHighlightedAt(ind) && cardHighlight != null) {
				g.drawImage(cardHighlight, cardX + r.x, cardY + r.y, null);
			}
		}
		
		// The overlay is painted last with the same Graphics, so it sits on top of the cards.
		if (overlay.isVisible()) {
			overlay.paintComponent(g);
		}
	}
	
	/**
	 * Models used for rendering.
	 */
	private static class PaintState {
		
		/**
		 * The owner component supplies the panel width and height that each layoutFor centres on.
		 */
		private JComponent owner;
		
		public HandModel decorator;
		
		public volatile boolean selected = false;
		public volatile boolean dimmed = false;

		public int highlightIndex = -1;
		
		public int cardWidth;
		public int cardHeight;
		public int cardCount;
		public int highlightWidth;
		public int panelWidth;
		public int panelHeight;
		
		public int startX;
		public int startY;
		public int slotWidth;
		public int slotHeight;

		public int slotStep;
		public int stepHeight;
		
		// radi efekat "podignute" karte
		public int gap;
		
		public int cardX;
		public int cardY;
		
		public int boundsX;
		public int boundsY;
		public int innerWidth;
		public int innerHeight;

		public PaintState(JComponent owner) {
			this.owner = owner;
		}
		
		/**
		 * Creates a copy of the original model.
		 * @return A copy of this instance.
		 */
		public synchronized PaintState copy() {
			// The hand model is duplicated through its own copy(), and every layout field is
			// copied one by one. Any new field must be added here, or the snapshot will keep its
			// default value.
			PaintState copy = new PaintState(owner);
			
			copy.decorator = decorator != null ? decorator.copy() : null;
			copy.selected = selected;
			copy.dimmed = dimmed;
			copy.highlightIndex = highlightIndex;
			copy.cardWidth = cardWidth;
			copy.cardHeight = cardHeight;
			copy.cardCount = cardCount;
			copy.highlightWidth = highlightWidth;
			copy.panelWidth = panelWidth;
			copy.panelHeight = panelHeight;
			copy.startX = startX;
			copy.startY = startY;
			copy.slotWidth = slotWidth;
			copy.slotHeight = slotHeight;
			copy.slotStep = slotStep;
			copy.stepHeight = stepHeight;
			copy.gap = gap;
			copy.cardX = cardX;
			copy.cardY = cardY;
			copy.boundsX = boundsX;
			copy.boundsY = boundsY;
			copy.innerWidth = innerWidth;
			copy.innerHeight = innerHeight;
			
			return copy;
		}

		public synchronized void layoutFor(LayoutMode mode) {
			// Outside GAME mode the small keyed card images use an 18x33 card and a 2 px raise;
			// GAME mode uses 72x120 and 15 px.
			if (App.mainFrame.mode != GameMode.GAME) {
				cardWidth = 18;
				cardHeight = 33;
				gap = 2;
			} else {
				cardWidth = 72;
				cardHeight = 120;
				gap = 15;
			}
			
			if (decorator != null) {
				cardCount = decorator.size();
			} else {
				cardCount = 0;
			}
			
			// highlightWidth is the card count, with a floor of 2 for empty or single-card hands.
			if (cardCount > 1) {
				highlightWidth = cardCount;
			} else {
				highlightWidth = 2;
			}
			
			panelWidth = owner.getWidth();
			panelHeight = owner.getHeight();
			
			// A negative half size makes the drawing offset centre the card: 72 gives -36.
			cardX = (-cardWidth / 2);
			cardY = (-cardHeight / 2);
			// Each slot adds 2 px of padding on each side, so a 72x120 card gets a 76x124 slot.
			slotWidth = (2 + cardWidth + 2);
			slotStep = slotWidth;
			slotHeight = (2 + cardHeight + 2);
			stepHeight = slotHeight;
			
			double col = 1;
			double row = 1;
			
			// col and row are the number of slots to centre. ONE_LINE uses the card count, and any
			// other mode leaves both at 1.
			if (mode == LayoutMode.ONE_LINE) {
				col = cardCount;
				row = 1.0;
			} else if (mode == LayoutMode.TWO_CARDS) {
				col = 2.0;
				row = 1.0;
			} else if (mode == LayoutMode.WAVE) {
				col = 2.0;
				row = 1.5;
			} else if (mode == LayoutMode.WAVE2) {
				col = 3.0;
				row = 1.5;
			}
			
			// Centres the block of slots. For example, width 400, ONE_LINE, 5 cards and slotWidth
			// 76 give 200-(int)(76*4*0.5)=48. With 0 cards col-1 is -1, so startX moves right by
			// half a slot.
			startX = (panelWidth / 2) - (int) (slotWidth * (col - 1.0) * 0.5);
			startY = (panelHeight / 2) - (int) (slotHeight * (row - 1.0) * 0.5);
			
			// The halving comes after the centring, so WAVE packs cards at half spacing (38 px in
			// GAME mode) from a start computed for full slots. WAVE2 halves only the vertical
			// step.
			if (mode == LayoutMode.WAVE) {
				slotStep /= 2;
				stepHeight /= 2;
			} else if (mode == LayoutMode.WAVE2) {
				stepHeight /= 2;
			}
			
			// The overlay and highlight rectangle leave a 2 px margin. At width 400, innerWidth is
			// 396 and boundsX is 200-198=2.
			innerWidth = (panelWidth - 4);
			innerHeight = (panelHeight - 4);
			boundsX = (panelWidth / 2 - innerWidth / 2);
			boundsY = (panelHeight / 2 - innerHeight / 2);
		}
		
		
	}
}
