/*
 * A dialog holding one TablePanel that fills its center, built from the given table model, titles
 * and search-panel flag, and sized to the given width and height.
 */
package app.ui3;

import app.ui4.Palette;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class DetailDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public TablePanel panel;

	public DetailDialog(JFrame owner, boolean modal, int width, int height, String title, String searchTitle,
			RecordTableModel recordTableModel, boolean hasSearchPanel) {
		super(owner, title, modal);
		this.setLayout(new BorderLayout());
		this.setBackground(Palette.color(1));
		this.panel = new TablePanel(title, searchTitle, recordTableModel, hasSearchPanel);
		this.add(this.panel, BorderLayout.CENTER);
		this.setSize(width, height);
	}
}
