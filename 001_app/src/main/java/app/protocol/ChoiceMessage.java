/*
 * Choice among options of one GameEventType, answered through responseID; options starts empty.
 */
package app.protocol;

import app.log.GameEventType;

public class ChoiceMessage extends MessageBase {
  private static final long serialVersionUID = 1L;
  public String options[] = {};
  public GameEventType choiceType;
  public int responseID;
}
