package app.protocol;

import app.protocol.commands.Command;

/**
 * Data only; this class has no behaviour of its own.
 */
public class AddJudgementCommand extends Command {
  private static final long serialVersionUID = 1L;
  public int gameID;
  public int handID;
  public int[] values;
  public int[] left;
  public int[] right;
  public boolean[] refe;
  public String comment;
}
