package app.lobby.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.ui4.Palette;

/**
 * Kolone tabele rezultata, jedna za svakog igraca.
 */
public class TableView extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private ScoreTable items;
	
	public TableView() {
		// One row with any number of columns gives one column of equal width per player.
		setLayout(new GridLayout(1, 0));
		setBackground(Palette.color(4));
	}
	
	public ScoreTable getItems() {
		return items;
	}
	
	/**
	 * Prikazuje zadatu tabelu, ili nista.
	 */
	public void setItems(ScoreTable items) {
		this.items = items;
		// Old columns are dropped on every call, so null leaves the view empty.
		removeAll();
		if (items != null) {
			// Names and models are matched by position; names needs at least as many entries as
			// models.
			for (int i = 0; i < items.models.size(); i++) {
				JPanel column = new JPanel(new BorderLayout());
				column.setOpaque(false);
				JLabel name = new JLabel(items.names.get(i), SwingConstants.CENTER);
				name.setFont(Palette.getDefaultFont());
				column.add(name, BorderLayout.NORTH);
				JList<Object> list = new JList<>(items.models.get(i));
				// Disabled so it only displays, with the background of the table.
				list.setEnabled(false);
				list.setBackground(getBackground());
				column.add(list, BorderLayout.CENTER);
				add(column);
			}
		}
		revalidate();
		repaint();
	}
}
