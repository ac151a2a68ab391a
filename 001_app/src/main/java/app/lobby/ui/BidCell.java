/*
 * Shows one score row as a clickable title with a numeric value beside it, both taken from one
 * text string. A click on the title shows the bound ScoreTable in the shared ScrollListPanel and
 * marks this cell as that panel's highlighted cell. bind must run before the first click, because
 * onClick reads group and table.
 */
package app.lobby.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.ui4.ActionFactory;
import app.ui4.AnchorConstraints;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Palette;

public class BidCell extends JPanel {

	private static final long serialVersionUID = 1L;
	JLabel titleLabel = ComponentFactory.createLabel("");
	JLabel valueLabel = ComponentFactory.createLabel("");
	/**
	 * Shared with sibling cells; its chatLog field holds the cell whose title is currently
	 * highlighted.
	 */
	ScrollListPanel group;
	
	ScoreTable selectedTable;
	
	ScoreTable table;
	
	
	public BidCell() {
		buildUi();
	}

	private void buildUi() {
		setLayout(new ConstraintLayout());
		setBackground(Palette.color(2));
		
		// titleLabel
		titleLabel.setForeground(new Color(0, 0, 0));
		titleLabel.setBackground(Palette.color(4));
		titleLabel.setOpaque(true);
		titleLabel.setFont(Palette.getDefaultFont());
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
		titleLabel.addMouseListener(ActionFactory.mouseListener(this::onClick));
		titleLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add(titleLabel, new AnchorConstraints(
				0, 0, 1, -45, 
				0, 0, 1, 0));
		
		// valueLabel
		valueLabel.setForeground(new Color(0, 0, 0));
		valueLabel.setBackground(Palette.color(4));
		valueLabel.setOpaque(true);
		valueLabel.setFont(Palette.getDefaultFont());
		valueLabel.setVerticalAlignment(SwingConstants.CENTER);
		valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
		valueLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
		add(valueLabel, new AnchorConstraints(
				1, -40, 1, 0, 
				0, 0, 1, 0));
	}

	/**
	 * Reacts only to single left clicks. The previously highlighted cell is reset first, so at
	 * most one title stays highlighted. The identity test (==) means the cell bound to
	 * selectedTable shows its table but leaves no cell highlighted.
	 */
	private void onClick(MouseEvent input) {
		if (input.getID() == MouseEvent.MOUSE_CLICKED && input.getButton() == MouseEvent.BUTTON1 && input.getClickCount() == 1) {
			group.setItems(table);
			group.scrollToEnd();
			if (group.chatLog!=null) {
				group.chatLog.titleLabel.setBackground(Palette.color(4));
			}
			if (table==selectedTable) {
				
				group.chatLog = null;
			}
			else {
				group.chatLog = this;
				
				titleLabel.setBackground(Palette.color(0));
				titleLabel.setBackground(Color.WHITE);
			}
		}
	}

	/**
	 * Called before the cell is used, since onClick reads all three fields without null checks.
	 */
	public void bind(ScrollListPanel group, ScoreTable table, ScoreTable selectedTable) {
		this.group = group;
		this.table = table;
		this.selectedTable = selectedTable;
	}

	/**
	 * Collapses every "   |   " to "  |  ", then splits at five spaces plus '[': "A  |  B
	 * [12]" gives title "A  |  B" and value "12". Without that marker the whole text is the title
	 * and the value is "0"; null text leaves both labels empty.
	 */
	public void setCellText(String text) {
		String title = "";
		String value = "";
		
		// nadji series i ako je vise od 2 razmaka onda skrati u 2 razmaka
		if (text!=null) {
			int p;
			// Repeats until no match is left, because each replacement can reveal another
			// occurrence.
			do {
				p = text.indexOf("   |   ");
				if (p>=0) {
					text = text.substring(0, p) + "  |  " + text.substring(p+7);
				}
			} while (p>=0);
			
			int p0 = text.indexOf("     [");
			if (p0>=0) {
				title = text.substring(0, p0);
				int p1 = text.indexOf(']', p0+6);
				value = text.substring(p0+6, p1);
			} else {
				title = text;
				value = "0"; 
			}
		}
		titleLabel.setText(title.trim());
		valueLabel.setText(value.trim());
		
	}

	@Override
	public Dimension getPreferredSize() {
		// Keeps whatever width the layout gives and fixes the height at 20 pixels.
		return new Dimension(getWidth(), 20);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

}
