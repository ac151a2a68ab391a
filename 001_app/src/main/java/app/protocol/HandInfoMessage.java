/*
 * A Game with a list of Hand entries plus frameType and showHandID ints; the list starts empty.
 */
package app.protocol;

import app.log.Game;
import app.log.Hand;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class HandInfoMessage extends Command {
  private static final long serialVersionUID = 1L;
  public Game gameInfo;
  public ArrayList<Hand> handInfos = new ArrayList<Hand>();
  public int frameType;
  public int showHandID;
}
