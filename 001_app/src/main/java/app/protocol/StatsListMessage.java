package app.protocol;

import app.protocol.log.StatsEntry;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class StatsListMessage extends Command {
  private static final long serialVersionUID = 1L;
  public ArrayList<StatsEntry> list = new ArrayList<StatsEntry>();
}
