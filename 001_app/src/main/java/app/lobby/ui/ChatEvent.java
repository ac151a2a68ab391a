package app.lobby.ui;

import java.util.EventObject;

/**
 * Promena teksta igraca: 0 je poruka iznad igraca, 1 je naslov njegove liste.
 */
public class ChatEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private String text;
	
	public ChatEvent(Object source, int kind, String text) {
		super(source);
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
}
