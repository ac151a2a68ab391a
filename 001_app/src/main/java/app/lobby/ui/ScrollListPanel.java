package app.lobby.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.ui4.ActionFactory;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Palette;

/**
 * Panel sa listom koja se moze skrolovati.
 *
 */
public class ScrollListPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	// unutrasnja lista
	private TableView listView;
	
	// panel koji sadrzi unutrasnju listu
	private JScrollPane scrollPane;
	
	public BidCell chatLog = null;

	/**
	 * Konstruise novi ScrollListPanel.
	 */
	public ScrollListPanel() {
		buildLayout();
		// The list starts with no model until setItems is called with one.
		setItems(null);
		// The small preferred size leaves sizing to the parent layout rather than to the list's
		// content.
		setPreferredSize(new Dimension(10, 10));
	}

	/**
	 * Daje model liste.
	 * 
	 * @return Model koji se koristi za listu igraca.
	 */
	public ScoreTable getItems() {
		return listView.getItems();
	}

	/**
	 * Postavlja trenutni model liste.
	 * 
	 * @param model Novi model.
	 */
	public void setItems(ScoreTable model) {
		listView.setItems(model);
	}

	// gradi layout, rasporedivanje komponenti.
	private void buildLayout() {
		listView = new TableView();
		scrollPane = ComponentFactory.createScrollPane(listView);
		setLayout(new ConstraintLayout());
		setOpaque(false);
		setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
		scrollPane.setBackground(Palette.color(4));
		scrollPane.setBorder(null);
		add(scrollPane);
		addComponentListener(ActionFactory.componentListener(e -> {
			if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
				// The inner list follows the panel's size, 4 px narrower and 4 px shorter, on
				// every resize.
				listView.setSize(getWidth() - 4, getHeight() - 4);
			}
		}));
		ActionFactory.createScrollTracker(scrollPane, null);
	}
	
	/**
	 * Pomera na kraj skrolne liste.
	 */
	public void scrollToEnd() {
		// The scroll pane's own helper does the scrolling, so it works whatever list model is set.
		ActionFactory.scrollToBottom(scrollPane);
	}
}
