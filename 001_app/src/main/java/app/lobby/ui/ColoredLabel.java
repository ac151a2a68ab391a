package app.lobby.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

import app.log.Game;

/**
 * Labela koja iscrtava partiju: ispunu u boji i tekst partije u svojoj boji.
 */
public class ColoredLabel extends JLabel {
	
	private static final long serialVersionUID = 1L;
	
	private Color fillColor = Color.WHITE;
	private Color textColor = Color.BLACK;
	private Game game;
	
	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
	
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	
	/**
	 * Postavlja partiju: njen broj i igrace.
	 */
	public void setGame(Game game) {
		this.game = game;
		// Players that are null are skipped. The separating spaces leave two spaces before the
		// first player. A null game throws.
		String text = game.toString() + " ";
		for (String player : game.players) {
			if (player != null) text += " " + player;
		}
		setText(text);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// The full background is filled only when opaque; the rounded fill is inset by 1 pixel.
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setColor(fillColor);
		g.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 8, 8);
		// Text is drawn only after setGame; a plain setText alone shows nothing.
		if (game != null) {
			g.setColor(textColor);
			g.setFont(getFont());
			g.drawString(getText(), 4, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 1);
		}
	}
}
