/*
 * Player index with a list of TripleValue entries that starts empty.
 */
package app.protocol;

import app.log.TripleValue;

import java.util.ArrayList;

public class ValuesMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int player;
  public ArrayList<TripleValue> values = new ArrayList<TripleValue>();
}
