package app.lobby.ui;

/**
 * Kako se karte prikazuju jedna preko druge (podesavanje options.overlayindex).
 */
public class CardOverlay {
	
	// nazivi nacina prikaza, redom po indeksu
	public static final String[] NAMES = {"Karte jedna preko druge"};
}
