/*
 * Command carrying one text string.
 */
package app.protocol;

import app.protocol.commands.Command;

public class TextMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String message = "";
  
  // Constructor

  public TextMessage() {
  }

  /**
   * Stores the given string as it is, so a null argument replaces the empty default.
   */
  public TextMessage(String message) {
    this.message = message;
  }
}
