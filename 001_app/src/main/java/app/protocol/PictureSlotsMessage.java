/*
 * Image ints for a given index; images starts as an int array of length three.
 */
package app.protocol;

public class PictureSlotsMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public int index;
  public int images[] = new int[3];
}
