package app.lobby.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import app.ui4.Palette;

/**
 * Dugmad sa ponudjenim opcijama, iscrtana preko karata u CardRowComponent.
 * Vertikalni polozaj dugmadi odredjuje alignmentY.
 */
public class ChoicePanel extends JComponent implements MouseListener, MouseMotionListener {
	
	private static final long serialVersionUID = 1L;
	
	private static final int BUTTON_HEIGHT = 22;
	private static final int GAP = 4;
	
	private CardRowComponent owner;
	private String[] options = new String[0];
	private Callback callback;
	private int selectedIndex = -1;
	private int hoverIndex = -1;
	private int pressedIndex = -1;
	
	public ChoicePanel(CardRowComponent owner) {
		this.owner = owner;
		// Starts hidden.
		setVisible(false);
	}
	
	public void setOptions(String[] options) {
		this.options = options;
		selectedIndex = -1;
		hoverIndex = -1;
		// The buttons are drawn over the owner's cards, so the owner is repainted. pressedIndex is
		// kept.
		owner.repaint();
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * @return Izabrana opcija, ili -1.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		owner.repaint();
	}
	
	// polozaj dugmeta sa zadatim indeksom
	private Rectangle buttonAt(int index) {
		// More than 6 options use two columns, filled column by column. For 7 options, rows = 4,
		// and index 5 lands in column 1, row 1.
		int columns = options.length > 6 ? 2 : 1;
		int rows = (options.length + columns - 1) / columns;
		// Each button is at most 120 wide.
		int width = Math.min(120, (getWidth() - GAP) / columns - GAP);
		int height = rows * (BUTTON_HEIGHT + GAP);
		// Offset by the panel's own x and y. alignmentY 0 puts the block at the top and 1 at the
		// bottom; larger values count as 1.
		int top = getY() + (int) ((getHeight() - height) * Math.min(getAlignmentY(), 1f));
		int left = getX() + (getWidth() - columns * (width + GAP)) / 2;
		return new Rectangle(left + (index / rows) * (width + GAP), top + (index % rows) * (BUTTON_HEIGHT + GAP), width, BUTTON_HEIGHT);
	}
	
	private int indexAt(MouseEvent e) {
		for (int i = 0; i < options.length; i++) {
			if (buttonAt(i).contains(e.getPoint())) return i;
		}
		return -1;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		FontMetrics metrics = g.getFontMetrics(Palette.getDefaultFont());
		g.setFont(Palette.getDefaultFont());
		for (int i = 0; i < options.length; i++) {
			Rectangle r = buttonAt(i);
			g.setColor(i == hoverIndex ? Color.WHITE : Palette.color(4));
			g.fillRoundRect(r.x, r.y, r.width, r.height, 6, 6);
			g.setColor(Color.BLACK);
			g.drawRoundRect(r.x, r.y, r.width, r.height, 6, 6);
			// The text is centered horizontally and set 2 pixels above the vertical center.
			g.drawString(options[i], r.x + (r.width - metrics.stringWidth(options[i])) / 2, r.y + (r.height + metrics.getAscent()) / 2 - 2);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		pressedIndex = indexAt(e);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		int index = indexAt(e);
		// Chooses only when the press and the release hit the same button; with no callback,
		// nothing is chosen.
		if (index != -1 && index == pressedIndex && callback != null) {
			selectedIndex = index;
			callback.fire();
		}
		pressedIndex = -1;
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		int index = indexAt(e);
		if (index != hoverIndex) {
			hoverIndex = index;
			owner.repaint();
		}
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		hoverIndex = -1;
		owner.repaint();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
}
