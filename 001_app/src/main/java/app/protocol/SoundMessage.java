/*
 * Command with sender, text and sound strings, all empty by default.
 */
package app.protocol;

import app.protocol.commands.Command;

public class SoundMessage extends Command {
	private static final long serialVersionUID = 1L;
  public String sender = "", text = "", sound = "";  
}
