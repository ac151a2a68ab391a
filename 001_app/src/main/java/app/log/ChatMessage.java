/*
 * Serializable chat message whose chat id, sender and text start as empty strings instead of null.
 */
package app.log;

import java.io.Serializable;

public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String chatID;
    public String sender;
    public String text;

    public ChatMessage() { chatID = ""; sender = ""; text = ""; }
}
