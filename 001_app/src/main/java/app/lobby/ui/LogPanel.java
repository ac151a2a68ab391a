/*
 * Shows a read-only scrolling chat log backed by an ObservableList of strings, in which one
 * optional current line is kept as the last entry and drawn in red. append inserts new messages
 * before that line so it stays at the bottom, and setCurrent replaces it. One shared SuitTextRow
 * renders every row, splitting text at diamond and heart symbols and drawing those symbols red.
 */
package app.lobby.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import app.model.list.ObservableList;
import app.ui4.ActionFactory;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Palette;

public class LogPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JList<String> list;
	
	private ObservableList<String> log;

	private JScrollPane scroll;	

	private String current_text;

	public static final Color RED = new Color(230, 0, 0);
	
	private LogCellRenderer renderer = new LogCellRenderer(this::getCurrent);

	public LogPanel() {
		buildUi();
	}

	public void buildUi() {
		this.log = new ObservableList<String>();
		this.list = new JList<String>();
		list.setModel(log.getModel());
		// Disabled so rows cannot be selected.
		list.setEnabled(false);
		list.setCellRenderer(renderer);
		list.setBorder(null);
		list.setBackground(Palette.color(14));
		this.scroll = ComponentFactory.createScrollPane(list);
		scroll.setBorder(null);
		scroll.setBackground(list.getBackground());
		
		setLayout(new ConstraintLayout());
		add(scroll);
		
		ActionFactory.createScrollTracker(scroll, null);
		
		setBorder(null);

		clear();
	}

	public void clear() {
		log.clear();
		current_text = null;
	}
	
	/**
	 * Drops all messages and keeps only the current line.
	 */
	public void refresh() {
		log.clear();
		if (current_text != null) {
			log.add(current_text);
		}
	}

	/**
	 * An empty nick gives just the message; nick "p1" with "hi" gives "p1: hi\n". With a current
	 * line present, insertion at size-1 keeps it last.
	 */
	public void append(String nick, String message) {
		String text = message + "\n";
		if (nick.length() > 0) {
			text = nick + ": " + text;
		}

		if (current_text != null) {
			log.insert(log.size()-1, text);
		}
		else {
			log.add(text);
		}
	}

	/**
	 * The current line is always the last entry, so removing the last element removes it; an empty
	 * list makes the removal fail silently. Null or empty text leaves no current line.
	 */
	public void setCurrent(String text) {
		// remove current_text
		if (current_text != null) {
			try {
				log.removeAt(log.size()-1);
			} catch (Exception ex) {
			}
			current_text = null;
		}

		// store new current_text
		if (text != null && text.length() > 0) {
			current_text = text;
			log.add(current_text);
		}
	}
	
	/**
	 * The renderer compares against this by reference, so only this exact string instance is drawn
	 * red, not an equal message.
	 */
	public String getCurrent() {
		return current_text;
	}
	
	
	/* ===== SuitTextRow and LogCellRenderer ===== */

	private static class SuitTextRow extends JPanel {

		private static final long serialVersionUID = 1L;

		protected List<JLabel> labels = new ArrayList<JLabel>();

		public SuitTextRow() {
			setLayout(new GridBagLayout());

			// add a spacer label in the 1st cell
			JLabel icon = ComponentFactory.createLabel("");
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			icon.setText(" ");
			add(icon, c);

			// add text cells
			for (int i=1; i<=5; i++) {
				JLabel label = ComponentFactory.createLabel("");
				label.setOpaque(true);
				label.setHorizontalAlignment(SwingConstants.LEFT);
				label.setVerticalAlignment(SwingConstants.CENTER);
				c = new GridBagConstraints();
				c.gridx = i;
				c.gridy = 0;
				c.weightx = 0;
				add(label, c);
				labels.add(label);
			}

			// add fill placeholder in the last cell
			JLabel filler = ComponentFactory.createLabel("");
			c = new GridBagConstraints();
			c.gridx = 99;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			add(filler, c);
		}

		@Override
		public void setForeground(Color fg) {
			super.setForeground(fg);
			if (labels != null) {
				for (JLabel label : labels) {
					label.setForeground(fg);
				}
			}
		}

		@Override
		public void setBackground(Color bg) {
			super.setBackground(bg);
			if (labels != null) {
				for (JLabel label : labels) {
					label.setBackground(bg);
				}
			}
		}

		public void setSuitText(String text) {
			int l = 0, p = 0, last=0;
			for (; l<labels.size()-1 && p<text.length(); p++) {
				char c = text.charAt(p);
				if (c == '\u2666' ||  c == '\u2665') {
					setLabelText(l, text.substring(last, p));	// text before Diamond / Heart
					l++;
					setLabelText(l, text.substring(p, p+1));		// Diamond / Heart
					labels.get(l).setForeground(RED);
					l++;
					last = p+1;
				}
			}
			if (l < labels.size()) {
				setLabelText(l, text.substring(last));	// rest of the text
				l++;
			}
			while (l < labels.size()) {
				setLabelText(l, "");	// clear remaining labels
				l++;
			}
		}

		private void setLabelText(int index, String text) {
			labels.get(index).setText(text);
		}
	}

	private static class LogCellRenderer extends SuitTextRow implements ListCellRenderer<String> {

		private static final long serialVersionUID = 1L;

		private Supplier<String> current_text;

		public LogCellRenderer(Supplier<String> current_text) {
			this.current_text = current_text;
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
			// Foreground is reset for every label before setSuitText, which clears the red left on
			// symbol labels by an earlier row.
			setBackground(list.getBackground());
			if (value == current_text.get()) {
				setForeground(RED);
			}
			else {
				setForeground(Color.BLACK);
			}
			setSuitText(value);
			return this;
		}
	}

}
