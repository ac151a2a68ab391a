package app.ui3;

import app.ui.App;
import app.ui4.ActionFactory;
import app.ui4.Emoticons;
import app.util.CommonUtils;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

public class MarkupRenderer {
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	public static void setup(JTextPane tc, ActionFactory.MouseHandler mouseHandler) {
		LinkMouseHandler handler = new LinkMouseHandler(tc, mouseHandler);
		tc.addMouseListener(handler);
		tc.addMouseMotionListener(handler);
	}

	// Appends text with {tag} markup, links, game references and emoticons to the document.
	public static void insertMarkup(JTextComponent tc, String s, Color defaultColor, int imgId) {
		try {
			Document doc = tc.getDocument();
			Color color = defaultColor;
			Color bg = null;
			// Text starts bold; a {b} tag turns bold off.
			boolean bold = true;
			boolean ital = false;
			boolean uline = false;
			// Localization runs before parsing, so markup inside the translated text is also
			// interpreted.
			s = App.localize(s);
			int start = 0;
			// start marks the first character not yet written. Each recognized item flushes
			// s[start, i) with the current attributes, writes itself, and moves start past itself.
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				String s2;
				int x;
				if (c == '{') {
					x = s.indexOf('}', i + 1); // Search for '}' after the tag opening.
					if (i < x) { // Make sure we found closing tag.
						if (start < i) { // Text behind the previous tag, before this tag?
							SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, uline);
							doc.insertString(doc.getLength(), s.substring(start, i), attr);
						}
						int y = s.indexOf('|', i + 1);
						if ((i < y) && (y < x)) {
							String tag = s.substring(y + 1, x);
							String link = s.substring(i + 1, y);
							SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, true);
							attr.addAttribute(HTML.Attribute.HREF, link);
							doc.insertString(doc.getLength(), tag, attr);
						} else {
							String tag = s.substring(i + 1, x);
							// Named colors match in any case. Any other tag is decided by its
							// first character: uppercase sets a style and lowercase resets it.
							if (tag.toUpperCase().equals("RED")) {
								color = Color.RED;
							} else if (tag.toUpperCase().equals("GREEN")) {
								color = Color.GREEN;
							} else if (tag.toUpperCase().equals("BLUE")) {
								color = Color.BLUE;
							} else if (tag.toUpperCase().equals("BLACK")) {
								color = Color.BLACK;
							} else if (tag.toUpperCase().equals("WHITE")) {
								color = Color.WHITE;
							} else if (!tag.isEmpty()) {
								switch (tag.charAt(0)) {
								case 'B':
									bold = true;
									break;
								case 'b':
									bold = false;
									break;
								case 'U':
									uline = true;
									break;
								case 'u':
									uline = false;
									break;
								case 'I':
									ital = true;
									break;
								case 'i':
									ital = false;
									break;
								case 'C':
									// The rest of the tag is hex; for example, "{CFF0000}" gives
									// RGB 255,0,0.
									color = parseColor(tag.substring(1).toUpperCase());
									break;
								case 'c':
									color = defaultColor;
									break;
								case 'L':
								case 'S':
									// L and S both set the same fixed color, and l and s both
									// return to the default color.
									color = new Color(220, 20, 0);
									break;
								case 'l':
								case 's':
									color = defaultColor;
									break;
								case 'O':
									bg = parseColor(tag.substring(1).toUpperCase());
									break;
								case 'o':
									bg = null;
									break;
								case 'G':
									// "{G?}" inserts a text placeholder carrying imgId instead of
									// an image.
									if (tag.startsWith("?", 1)) {
										SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, uline);
										doc.insertString(doc.getLength(), "{slika:" + imgId + "}", attr);
									} else {
										if (doc instanceof StyledDocument) {
											StyledDocument sdoc = (StyledDocument) doc;
											Style style = sdoc.addStyle("IMAGE_" + imgId, null);
											// The rest of the tag is hex-encoded image bytes,
											// shown as an icon on a style named after imgId. The
											// single inserted space is the character that carries
											// the icon.
											byte[] imgData = CommonUtils.hexToBytes(tag.substring(1).toUpperCase());
											ImageIcon icon = new ImageIcon(imgData);
											StyleConstants.setIcon(style, icon);
											doc.insertString(doc.getLength(), " ", style);
										}
									}
									break;
								}
							}
						}
						// Jumps to the '}'; the loop increment then resumes just after it. A '{'
						// with no later '}' falls through and stays in the plain text.
						i = x;
						start = i + 1;
						continue;
					}
				} else if ((c == ':') && (start < i) && (i + 2 < s.length()) && (s.charAt(i + 1) == '/')
						&& (s.charAt(i + 2) == '/')) {
					int j = i;
					while ((j > start) && (s.charAt(j - 1) >= 'a') && (s.charAt(j - 1) <= 'z')) {
						j--;
					}
					x = j;
					int y = j;
					while (x < s.length()) {
						char c1 = s.charAt(x);
						if (c1 > ' ') {
							x++;
						} else {
							break;
						}
					}
					if (x > y) {
						if (start < y) {
							s2 = s.substring(start, y);
							SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, uline);
							doc.insertString(doc.getLength(), s2, attr);
						}
						s2 = s.substring(y, x);
						SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, true);
						attr.addAttribute(HTML.Attribute.HREF, s2);
						doc.insertString(doc.getLength(), s2, attr);
						// start = x keeps the whitespace that ended the address in the next plain
						// run, even though the loop steps past it.
						i = x;
						start = i;
						continue;
					}
				} else if ((c == 'w') && (i + 3 < s.length()) && (s.charAt(i + 1) == 'w') && (s.charAt(i + 2) == 'w')
						&& (s.charAt(i + 3) == '.')) {
					x = i;
					int y = i;
					while (x < s.length()) {
						char c1 = s.charAt(x);
						if (c1 > ' ') {
							x++;
						} else {
							break;
						}
					}
					if (x > y) {
						if (start < y) {
							s2 = s.substring(start, y);
							SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, uline);
							doc.insertString(doc.getLength(), s2, attr);
						}
						s2 = s.substring(y, x);
						SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, true);
						attr.addAttribute(HTML.Attribute.HREF, "http://" + s2);
						doc.insertString(doc.getLength(), s2, attr);
						i = x;
						start = i;
						continue;
					}
				} else if ((c == 'P') || (c == 'p')) {
					// Counts only at the string start or after whitespace. "P123/4" gives HREF
					// "game:123/4"; "P123" gives page -1, so "game:123/-1"; "Player" and "P/4"
					// have number 0 and stay plain text.
					if ((i == 0) || (s.charAt(i - 1) <= ' ')) {
						int number = 0;
						int page = -1;
						int y = i + 1;
						while (y < s.length()) {
							char c1 = s.charAt(y);
							if ((c1 >= '0') && (c1 <= '9')) {
								number = (number * 10) + (c1 - '0');
								y++;
							} else {
								break;
							}
						}
						if (y < s.length()) {
							char c1 = s.charAt(y);
							if (c1 == '/') {
								page = 0;
								y++;
								while (y < s.length()) {
									c1 = s.charAt(y);
									if ((c1 >= '0') && (c1 <= '9')) {
										page = (page * 10) + (c1 - '0');
										y++;
									} else {
										break;
									}
								}
							}
						}
						if (number > 0) {
							if (start < i) {
								s2 = s.substring(start, i);
								SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, uline);
								doc.insertString(doc.getLength(), s2, attr);
							}
							s2 = s.substring(i, y);
							SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, true);
							attr.addAttribute(HTML.Attribute.HREF, "game:" + number + "/" + page);
							doc.insertString(doc.getLength(), s2, attr);
							// y - 1 plus the loop increment resumes at y, the first character
							// after the reference.
							i = y - 1;
							start = y;
							continue;
						}
					}
				} else if ((c == ':') || (c == ';')) {
					Emoticons em = App.getEmoticons();
					if (doc instanceof StyledDocument) {
						StyledDocument sdoc = (StyledDocument) doc;
						// Entries alternate emoticon text and icon index. The first match in array
						// order wins, so an entry that is a prefix of a later one hides that later
						// one.
						for (int k = 0; k < em.entries.length; k += 2) {
							Object e = em.entries[k];
							if (e instanceof String) {
								String emoticonText = (String) e;
								int y = i + emoticonText.length();
								if (y <= s.length()) {
									s2 = s.substring(i, y);
									if (s2.equals(emoticonText)) {
										// Print text before the emoticon...
										if (start < i) {
											SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, uline);
											doc.insertString(doc.getLength(), s.substring(start, i), attr);
										}
										// Find the style of the emoticon or create it...
										Style style = sdoc.getStyle(emoticonText);
										if (style == null) {
											style = sdoc.addStyle(emoticonText, null);
											e = em.entries[k + 1];
											if (e instanceof Integer) {
												int u = (Integer) e;
												if ((u >= 0) && (u < em.icons.length)) {
													ImageIcon icon = em.icons[u];
													if (icon != null) {
														StyleConstants.setIcon(style, icon);
													}
												}
											}
										}
										// Print emoticon...
										doc.insertString(doc.getLength(), " ", style);
										i = y - 1;
										start = y;
										// Leaves only the emoticon loop. i = y - 1 together with
										// the outer increment resumes after the emoticon.
										break;
									}
								}
							}
						}
					}
				}
			}
			// Writes any text left after the last recognized item.
			if (start < s.length()) {
				SimpleAttributeSet attr = createAttributes(color, bg, bold, ital, uline);
				doc.insertString(doc.getLength(), s.substring(start, s.length()), attr);
			}
		} catch (BadLocationException ex) {
		}
	}

	private static SimpleAttributeSet createAttributes(Color fg, Color bg, boolean bold, boolean italic,
			boolean underline) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		if (fg != null) {
			StyleConstants.setForeground(attr, fg);
		}
		if (bg != null) {
			StyleConstants.setBackground(attr, bg);
		}
		StyleConstants.setBold(attr, bold);
		StyleConstants.setUnderline(attr, underline);
		StyleConstants.setItalic(attr, italic);
		return attr;
	}

	/**
	 * Matches uppercase digits only, so callers uppercase the tag text first; any other character
	 * counts as 0.
	 */
	private static int hexValue(char c) {
		for (int i = 0; i < HEX_DIGITS.length(); i++) {
			if (c == HEX_DIGITS.charAt(i)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Builds an opaque RGB value; "FF8000" gives 255,128,0. Color(int) keeps only the low 24 bits,
	 * so with more than six digits only the last six decide the color, and an empty string gives
	 * black.
	 */
	private static Color parseColor(String s) {
		int v = 0;
		for (int i = 0; i < s.length(); i++) {
			v = (v * 16) + hexValue(s.charAt(i));
		}
		return new Color(v);
	}
}
