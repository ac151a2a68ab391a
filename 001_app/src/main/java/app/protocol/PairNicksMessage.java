package app.protocol;

/**
 * Info query naming two nicks, both starting as empty strings.
 */
public class PairNicksMessage extends BaseInfoMessage {
  private static final long serialVersionUID = 1L;
  public String nick1 = "", nick2 = "";
}
