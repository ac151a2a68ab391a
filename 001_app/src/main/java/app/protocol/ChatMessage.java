/*
 * Chat line whose chatID decides its kind: a leading "<" means system chat, the lobby id means
 * broadcast, a comma means several recipients, and anything else is private.
 */
package app.protocol;

import app.protocol.commands.Command;
import app.util.AppConfig;

import java.util.List;

public class ChatMessage extends Command {
  private static final long serialVersionUID = 1L;

  public String chatID = "", sender = "", text = "";
  
  /**
   * Private only when none of the other three tests match, so "<a,b" counts as system and not as
   * private.
   */
  public boolean isPrivateChat() {
    return !isSystemChat() && !isBroadcastChat() && !isMultiRecipient();
  }
  
  public boolean isSystemChat() {
    return chatID.startsWith("<");
  }
  
  public boolean isSystemMarker() {
    return chatID.startsWith("<") && chatID.endsWith(">K");
  }
  
  public boolean isBroadcastChat() {
    return chatID.equals(AppConfig.lobbyChatId());
  }
  
  public boolean isMultiRecipient() {
    return chatID.indexOf(',') >= 0;
  }
  
  /**
   * Joins the names other than mine with commas, then adds prefix in front; names [a, me, b] with
   * mine "me" and prefix "p" give "pa,b".
   */
  public void setRecipients(String prefix, List<String> names, String mine) {
  	chatID = "";
  	for(int i = 0; i < names.size(); i++) {
  	  String s = names.get(i);
  	  if(!s.equals(mine)) {
  	    if(chatID.length() > 0) {
  	      chatID += ",";
  	    }
  	    chatID += s;
  	  }
  	}
    chatID = prefix + chatID; 
  }
}
