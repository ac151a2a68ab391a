package app.chat;

import app.log.Game;

import java.util.Comparator;

/**
 * Porediva dve partije na osnovu njihovih IDjeva.
 */
public class GameComparator implements Comparator<Game> {

	/**
	 * Implementira metodu iz {@code Comparator } koja poredi dve partije.
	 */
	@Override
	public int compare(Game game1, Game game2) {
		// Null games sort before all non-null ones; otherwise games are ordered by ascending
		// gameID.
		if (game1 == null && game2 == null) {
			return 0;
		} else if (game1 == null) {
			return -1;
		} else if (game2 == null) {
			return 1;
		}
		return game1.gameID - game2.gameID;
	}
}
