package app.lobby.ui;

import java.util.function.Predicate;

/**
 * Poziv koji ceka odgovor igraca: rukovalac dobija true kada je igrac odgovorio,
 * a false kada se cekanje prekida; dok vraca false, poziv ostaje otvoren.
 */
public class Callback {
	
	private Predicate<Boolean> handler;
	
	public void setHandler(Predicate<Boolean> handler) {
		this.handler = handler;
	}
	
	/**
	 * Igrac je odgovorio.
	 */
	public void fire() {
		finish(true);
	}
	
	/**
	 * Prekida cekanje.
	 */
	public void clear() {
		finish(false);
	}
	
	private void finish(boolean completed) {
		Predicate<Boolean> current = handler;
		// The handler is cleared only when it returns true and did not install another handler
		// while it ran; otherwise a handler set during the call stays.
		if (current != null && current.test(completed) && handler == current) {
			handler = null;
		}
	}
}
