/*
 * Shows one chat channel as a read-only styled text pane inside a scroll pane, and keeps the
 * messages sent on that channel. appendMessage prefixes each line with markup and passes it to
 * MarkupRenderer. Before inserting, it records in the shared scroll tracker whether the view was
 * at the bottom. addToHistory, moveHistory and getHistoryEntry work together as a cursor over the
 * last 50 sent lines.
 */
package app.chat;

import app.util.AppConfig;
import app.ui.App;
import app.ui4.ActionFactory;
import app.ui4.ComponentFactory;
import app.ui4.Palette;
import app.ui3.MarkupRenderer;
import app.ui3.TextEditAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/**
 * Panel with a read-only chat text area and a history of sent messages.
 */
public class ChatTab extends JPanel {

	private static final long serialVersionUID = 1L;

	private JScrollPane scrollPane;

	private String name;

	private JTextPane textPane;

	private ActionFactory.ScrollTracker scrollTracker;

	private List<String> history = new ArrayList<>();

	/**
	 * Cursor into history. A value of history.size() points past the newest entry, and there
	 * getHistoryEntry returns an empty string.
	 */
	private int historyIndex = 0;

	public ChatTab(String name) {
		this.name = name;
		final var scroll = ComponentFactory.createScrollPane((JComponent) null);
		textPane = new JTextPane() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				// Paints the background only over the visible slice, scaling scroll-bar units to
				// pane pixels: height 1000, value 200, maximum 1000 and visible 300 give a band
				// from y 200 to y 500.
				var y = 0;
				var height = getHeight();
				var width = getWidth();
				var bar = scroll.getVerticalScrollBar();
				if (bar != null) {
					var position = bar.getValue();
					var length = bar.getMaximum();
					var amount = bar.getVisibleAmount();
					if (amount < length) {
						y = height * position / length;
						height = height * amount / length;
					}
				}
				g.setColor(getBackground());
				g.fillRect(0, y, width, height);
				super.paintComponent(g);
			}
		};
		textPane.setEditable(false);
		// The background takes one of three palette colors: one for the lobby, one for names
		// starting with "<", and one for every other channel.
		if (name.equals(AppConfig.lobbyChatId())) {
			textPane.setBackground(Palette.color(11));
		} else if (name.startsWith("<")) {
			textPane.setBackground(Palette.color(12));
		} else {
			textPane.setBackground(Palette.color(13));
		}
		{
			var menu = ComponentFactory.createPopupMenu();
			menu.add(new TextEditAction(textPane, "Copy", TextEditAction.COPY));
			var mouseHandler = new ActionFactory.MouseHandler(App.mainFrame, menu, null);
			MarkupRenderer.setup(textPane, mouseHandler);
		}
		{
			scrollPane = scroll;
			scrollPane.setViewportView(textPane);
			scrollTracker = ActionFactory.createScrollTracker(scrollPane, textPane);
		}
		setOpaque(false);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	public String getChatName() {
		return name;
	}

	public void appendMessage(String nick, String message, Color color) {
		// a message of only tildes clears the panel
		if (message.equals("~~~~~")) {
			var doc = textPane.getDocument();
			try {
				doc.remove(0, doc.getLength());
			} catch (BadLocationException e) {
				return;
			}
			return;
		}
		var bar = scrollPane.getVerticalScrollBar();
		if (bar != null) {
			var pos = bar.getValue();
			var len = bar.getMaximum();
			var amo = bar.getVisibleAmount();
			// Taken before inserting, because the insert grows the maximum. Being within 5 units
			// counts as the bottom: value 695, visible 300 and maximum 1000 give 995 >= 995.
			scrollTracker.atBottom = (pos + amo) >= (len - 5);
			if (nick.length() > 0) {
				message = "{C009000}" + nick + ":{c} " + message;
			} else {
				message = "{S}" + message;
			}
			// Adds the newline only between messages, so the pane never starts with a blank line.
			if (textPane.getDocument().getLength() > 0) {
				message = "\n" + message;
			}
			MarkupRenderer.insertMarkup(textPane, message, color, 0);
		}
	}

	/**
	 * Adds a message to the history list.
	 */
	public void addToHistory(String message) {
		// Caps the history at 50 by dropping the oldest entry, then parks the cursor past the
		// newest one.
		if (history.size() == 50) {
			history.remove(0);
		}
		history.add(message);
		historyIndex = history.size();
	}

	/**
	 * Moves to the given offset in the history.
	 */
	public void moveHistory(int offset) {
		historyIndex += offset;
		historyIndex = Math.max(0, historyIndex);
		// Clamps the cursor to 0..size. With 3 entries and the cursor at 3, -1 gives the newest
		// entry, while +5 stays at 3 and yields an empty string.
		historyIndex = Math.min(history.size(), historyIndex);
	}

	/**
	 * Returns the current history entry from the list.
	 */
	public String getHistoryEntry() {
		if (historyIndex >= 0 && historyIndex < history.size()) {
			return history.get(historyIndex);
		}
		return "";
	}
}
