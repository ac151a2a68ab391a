/*
 * Builds a table of text rows, each a TournamentEntry with a naziv label, three igrac cells and a
 * kup cell; the add methods format numbers through sratunj and append rows in call order.
 */
package app.protocol;

import app.log.TournamentEntry;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class TournamentTableMessage extends Command {
  private static final long serialVersionUID = 1L;
  public int gameID; 
  public boolean kup; 
  public String igrac[] = {"", "", ""};

  public ArrayList<TournamentEntry> list = new ArrayList<TournamentEntry>();
  
  public void addEntry(String naziv, String igrac1, String igrac2, String igrac3,
      String kup) {
    TournamentEntry f = new TournamentEntry();
    f.naziv = naziv;
    f.igrac[0] = igrac1;
    f.igrac[1] = igrac2;
    f.igrac[2] = igrac3;
    f.kup = kup;
    list.add(f);
  }
    
  // Empty for negative numbers; with a total, also the share in percent
  public String sratunj(int number, int total) {
    if(number < 0) {
      return "";
    }    
    if(total == 0) {
      return " " + number;
    }
    return String.format(" %d   (%.2f%%)", number, number * 100f / total);
  }
  
  public void addScoreLine(String text, int gameScores[], int matchScore) {
    addEntry(text, sratunj(gameScores[0], matchScore), sratunj(gameScores[1], matchScore),
    sratunj(gameScores[2], matchScore), "");
  }
  
  /**
   * Each column gets its own divisor from wonScores; both arrays need at least three elements.
   */
  public void addScoreLineRatio(String text, int gameScores[], int wonScores[]) {
    addEntry(text, sratunj(gameScores[0], wonScores[0]), sratunj(gameScores[1], wonScores[1]),
    sratunj(gameScores[2], wonScores[2]), "");
  }

  /**
   * Passing total 0 gives plain numbers with no percentage.
   */
  public void addScoreLinePlain(String text, int gameScores[]) {
    addEntry(text, sratunj(gameScores[0], 0), sratunj(gameScores[1], 0),
    sratunj(gameScores[2], 0), "");
  }
  
  /**
   * The fourth value fills the kup column, which the other add methods leave empty.
   */
  public void addCountsLine(String text, int v1, int v2, int v3, int v4, int total) {
    addEntry(text, sratunj(v1, total), sratunj(v2, total), sratunj(v3, total),
    sratunj(v4, total));
  }
  
}
