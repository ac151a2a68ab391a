/*
 * A table cell renderer that draws each value's toString on palette entry 1 as background, and
 * applies no selection or focus styling.
 */
package app.ui3;

import app.ui4.Palette;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.AbstractBorder;
import javax.swing.table.TableCellRenderer;

public class PlainCellRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public PlainCellRenderer() {
		this.setOpaque(true);
		this.setBackground(Palette.color(1));
		// Draws only the bottom and right edges in gray, so neighboring cells together form a
		// grid, and pads every side by 3 pixels.
		this.setBorder(new AbstractBorder() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				g.setColor(Color.GRAY);
				g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
				g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
			}

			@Override
			public Insets getBorderInsets(Component c, Insets insets) {
				int i = 3;
				insets.set(i, i, i, i);
				return insets;
			}

		});
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus,
			int row, int column) {
		this.setText(value.toString());
		return this;
	}
}
