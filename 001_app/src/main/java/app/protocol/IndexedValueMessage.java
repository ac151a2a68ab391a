/*
 * A string value tagged with an int index.
 */
package app.protocol;

public class IndexedValueMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int index;
  public String value;
}
