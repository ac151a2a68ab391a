/*
 * Draws a row of face-down card groups from a CardRow model, with a hover highlight and, for one
 * chosen group, its face cards fanned out above the backs. The view registers as the model's
 * listener and repaints on every card event, while mouse listeners are attached only while the
 * model is interactive. layoutCells recomputes all geometry from the current size and card count,
 * and both hit testing and painting rely on those values. pressedIndex, or forcedIndex when it is
 * not -1, picks the group whose faces are shown.
 */
package app.lobby.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import app.ui.App;
import app.ui4.Browser;
import app.util.card.CardEvent;
import app.common.cards.CardGroup;
import app.common.cards.CardRow;
import app.util.card.CardRowListener;

public class CardRowView extends JComponent implements MouseListener, MouseMotionListener, CardRowListener {

	private static final long serialVersionUID = 1L;

	private CardRow model;
	
	/**
	 * Lower bound on the slot count used for spacing, so a short row keeps the spacing of a fuller
	 * one.
	 */
	public int minSlots = 0;
	public boolean alwaysShow = false;
	/**
	 * When not -1, overrides the pressed group as the one whose faces are drawn.
	 */
	public int forcedIndex = -1;
	
	private int hoverIndex = -1;
	private int pressedIndex = -1;

	private Insets insets;
	private int cardWidth, cardHeight;
	private int cardCount, baseSize;
	private int viewWidth, viewHeight;
	private int startX, startY;
	private int spacing;

	private Rectangle rect = new Rectangle();

	public CardRowView() {
		this(null);
	}

	public CardRowView(CardRow model) {
		setModel(model);
		init();
	}

	public CardRow getModel() {
		return model;
	}

	/**
	 * Detaches mouse listeners from the old model only if it was interactive at that moment, then
	 * wires the new one. Synchronized together with paintComponent.
	 */
	public synchronized void setModel(CardRow model) {
		if (this.model != null) {
			if (this.model.isInteractive()) {
				removeMouseListener(this);
				removeMouseMotionListener(this);
			}
			this.model.removeListener(this);
		}

		this.model = model;

		if (model != null) {
			model.addListener(this);
			if (model.isInteractive()) {
				addMouseListener(this);
				addMouseMotionListener(this);
			}
		}

		Browser.refresh(this);
	}

	/**
	 * Follows the model's interactive flag by attaching or detaching the mouse listeners.
	 */
	@Override
	public void modeChanged(CardEvent e) {
		if (model != null) {
			if (model.isInteractive()) {
				addMouseListener(this);
				addMouseMotionListener(this);
			}
			else {
				removeMouseListener(this);
				removeMouseMotionListener(this);
			}
		}
	}

	@Override
	public void cardAdded(CardEvent e) {
		Browser.refresh(this);
	}

	@Override
	public void cardMoved(CardEvent e) {
		Browser.refresh(this);
	}

	@Override
	public void cardRemoved(CardEvent e) {
		Browser.refresh(this);
	}

	@Override
	public void cardChanged(CardEvent e) {
		Browser.refresh(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// Faces of the hovered group are shown only while the button is held.
			pressedIndex = hoverIndex;
			Browser.refresh(this);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			pressedIndex = -1;
			Browser.refresh(this);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hoverIndex = -1;
		Browser.refresh(this);
	}

	/**
	 * Card i is drawn at startX + spacing*(i+1), so scanning starts at the last card and moves
	 * left. Because later cards overlap earlier ones, the topmost card under the pointer wins; -1
	 * means no card.
	 */
	private int cellAt(int mx, int my) {
		int x = startX + spacing * cardCount;
		for (int i=cardCount-1; i>=0; i--) {
			rect.setBounds(x, startY, cardWidth, cardHeight);
			if (rect.contains(mx, my)) {
				return i;
			}
			x -= spacing;
		}
		return -1;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		hoverIndex = cellAt(e.getX(), e.getY());
		Browser.refresh(this);
	}

	private void init() {
		setOpaque(false);
		layoutCells();
	}

	@Override
	public Dimension getPreferredSize() {
		// Refreshes spacing first, so the width (one card plus nine spacings) uses current values.
		layoutCells();
		Insets insets = getInsets();
		int w = insets.left + cardWidth + spacing * 9 + insets.right;
		int h = insets.top + cardHeight + insets.bottom;
		return new Dimension(w, h);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Example: width 300, no insets, 5 cards: spacing = (300-54)/6 = 41, capped at 9+18 = 27;
	 * startX = (300-18-162)/2 = 60; a height of 40 gives startY = 3.
	 */
	protected void layoutCells() {
		insets = getInsets();
		cardWidth = 18;
		cardHeight = 33;

		// column count
		if (model != null) {
			cardCount = model.size();
		}
		else {
			cardCount = 0;
		}

		baseSize = cardWidth;
		viewWidth = getWidth();
		viewHeight = getHeight();

		// leave room for three extra card widths, at least minSlots columns
		int slotCount = Math.max(cardCount, minSlots);
		spacing = (viewWidth - insets.left - insets.right - cardWidth * 3) / (slotCount+1);
		spacing = Math.min(spacing, cardWidth/2 + baseSize);

		// center the row horizontally and vertically
		startX = insets.left + (viewWidth - insets.left - insets.right - cardWidth - (slotCount+1)*spacing) / 2;
		startY = insets.top + (viewHeight - insets.top - insets.bottom - cardHeight) / 2;
	}

	@Override
	protected synchronized void paintComponent(Graphics g0) {
		// background
		if (isOpaque()) {
			g0.setColor(getBackground());
			g0.fillRect(0, 0, getWidth(), getHeight());
		}

		Graphics2D g = (Graphics2D) g0.create();
		if (model != null) {
			// Holding the model lock keeps the card count and group contents fixed while the row
			// is laid out and painted.
			synchronized (model) {
				layoutCells();

				int x = startX+spacing;

				int y_index = 2;
				boolean is_interactive = model.isInteractive();
				Image imgBack = App.cardImages().getKeyedBackImage();
				Image imgHighlight = App.cardImages().getKeyedOverImage();
				Image imgSelect = App.cardImages().getKeyedSelectImage();
				Rectangle clip = g.getClipBounds();
				int g_index = pressedIndex;
				if (forcedIndex != -1) {
					g_index = forcedIndex;
				}
				int face_x = 0;

				// show card groups
				for (int i=0; i<cardCount; i++) {
					if (g_index == i) {
						// Remembers the x of the chosen group so its faces can be centred on it.
						face_x = x;
					}
					rect.setBounds(x, startY, cardWidth, cardHeight);

					// draw back
					if (rect.intersects(clip)) {
						// back
						if (imgBack != null) {
							g.drawImage(imgBack, rect.x, rect.y, cardWidth, cardHeight, null);
						}
						// selected
						if (model.get(i).isRevealed() && imgSelect != null) {
							g.drawImage(imgSelect, rect.x, rect.y, cardWidth, cardHeight, null);
						}
						// highlight
						if (i == hoverIndex && is_interactive) {
							if (imgHighlight != null) {
								g.drawImage(imgHighlight, rect.x, rect.y, cardWidth, cardHeight, null);
							}
						}
					}

					// next group
					x += spacing;
					y_index = -y_index;
				}

				// show faces, if any and if allowed
				if (g_index >= 0 && g_index < model.size() && (alwaysShow || model.get(g_index).isRevealed())) {
					CardGroup group = model.get(g_index);
					int group_count = group.size();
					// Centres the fan on the group: 3 cards at face_x 87 start at 87-18 = 69,
					// giving 69, 87, 105. The loop runs j downward, so the group's last card is
					// leftmost.
					int group_x = face_x - (cardWidth * (group_count-1)/2);
					for (int j=group_count - 1; j>=0; j--) {
						rect.setBounds(group_x, startY, cardWidth, cardHeight);

						// draw faces of all cards in this group
						if (rect.intersects(clip)) {
							Image imgFace = App.cardImages().getKeyedCardImage( group.get(j) );
							if (imgFace != null) {
								g.drawImage(imgFace, rect.x, rect.y, cardWidth, cardHeight, null);
							}
						}

						// next card in group
						group_x += cardWidth;
					}
				}
			}
		}

		g.dispose();
	}

}
