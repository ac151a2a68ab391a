/*
 * Mouse listener for a JTextPane that treats runs of text carrying an HTML HREF attribute as
 * links. Moving the mouse maps the pointer to a document offset, stores the link under it in
 * currentLink and switches between the hand and default cursors. A left click reads the link again
 * and either opens an http address in the browser or, for a "game:number/page" reference, opens a
 * history dialog on that game. Press and release events go to an optional second handler.
 * MarkupRenderer.setup registers it as both mouse and motion listener.
 */
package app.ui3;

import app.ui.App;
import app.ui2.GameHistoryDialog;
import app.ui4.ActionFactory;
import app.ui4.Browser;
import app.util2.Values;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class LinkMouseHandler extends MouseAdapter {
	private ActionFactory.MouseHandler handler;
	public String currentLink;
	private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private JTextPane tp;

	public LinkMouseHandler(JTextPane p, ActionFactory.MouseHandler mouseHandler) {
		this.tp = p;
		this.handler = mouseHandler;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Cleared first, so it stays null whenever the pointer is not over a link, including when
		// it is outside any text.
		this.currentLink = null;
		Point pt = new Point(e.getX(), e.getY());
		// viewToModel2D gives -1 when the point maps to no document position.
		int pos = tp.viewToModel2D(pt);
		if (pos >= 0) {
			Document doc = tp.getDocument();
			// Only styled documents carry per-character attributes to inspect; other document
			// kinds get no link handling.
			if (doc instanceof DefaultStyledDocument) {
				DefaultStyledDocument hdoc = (DefaultStyledDocument) doc;
				Element el = hdoc.getCharacterElement(pos);
				AttributeSet a = el.getAttributes();
				String url = (String) a.getAttribute(HTML.Attribute.HREF);
				if (url != null) {
					this.currentLink = url;
					// Sets the cursor only when it differs, so not every movement triggers a
					// setCursor call.
					if (tp.getCursor().getType() != Cursor.HAND_CURSOR) {
						tp.setCursor(this.handCursor);
					}
				} else {
					if (tp.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
						tp.setCursor(this.defaultCursor);
					}
				}
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			Point pt = new Point(e.getX(), e.getY());
			int pos = tp.viewToModel2D(pt);
			if (pos >= 0) {
				Document doc = tp.getDocument();
				if (doc instanceof DefaultStyledDocument) {
					DefaultStyledDocument hdoc = (DefaultStyledDocument) doc;
					Element el = hdoc.getCharacterElement(pos);
					AttributeSet a = el.getAttributes();
					String url = (String) a.getAttribute(HTML.Attribute.HREF);
					if (url != null) {
						// The "http" prefix also covers "https" addresses.
						if (url.startsWith("http")) {
							Browser.openInBrowser(url);
						}
						if (url.startsWith("game:")) {
							// Looks for '/' after the five-character "game:" prefix; for example,
							// "game:123/2" gives i = 8, number 123 and page 2.
							int i = url.indexOf('/', 5);
							if (i != -1) {
								int number = Values.parseIntOrDefault(url.substring(5, i), 0);
								int page = Values.parseIntOrDefault(url.substring(i + 1), 0);
								// A zero number opens nothing.
								if (number > 0) {
									if (App.mainFrame.tableFrame != null) {
										// The main frame keeps one such dialog; an open one is
										// disposed before the new one replaces it.
										App.mainFrame.tableFrame.dispose();
									}
									App.mainFrame.tableFrame = new GameHistoryDialog(App.mainFrame, GameHistoryDialog.MODE_WIDE, number);
									App.mainFrame.tableFrame.setVisible(true);
									App.mainFrame.tableFrame.firstTab.loadGame(number);
									App.mainFrame.tableFrame.secondTab.requestHands(number, page);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Press and release play no part in link handling and go only to the handler given at
	 * construction, if there is one.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (this.handler != null) {
			this.handler.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (this.handler != null) {
			this.handler.mouseReleased(e);
		}
	}
}
