/*
 * Titled list of RoundResult entries; the title stays null until set.
 */
package app.protocol;

import app.log.RoundResult;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class TitleListMessage extends Command {
  private static final long serialVersionUID = 1L;
  public String title;
  public ArrayList<RoundResult> list = new ArrayList<RoundResult>();
}
