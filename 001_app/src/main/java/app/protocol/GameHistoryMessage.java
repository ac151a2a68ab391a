/*
 * History query with three player names that default to empty, a date range, a game id and an
 * unfinished flag.
 */
package app.protocol;

public class GameHistoryMessage extends BaseInfoMessage {
  private static final long serialVersionUID = 1L;
  public String players[] = {"", "", ""};
  public long fromDate, toDate;
  public int gameID;
  public boolean unfinished;
}
