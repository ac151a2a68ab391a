package app.protocol;

import app.protocol.commands.Command;

public abstract class MessageBase extends Command {
  private static final long serialVersionUID = 1L;
  
  // Set when the message is created while the counter below is positive
  private boolean nonBufferedExecution; 
  
  /**
   * The flag is read once here, so later counter changes never alter an existing message.
   */
  public MessageBase() {
    nonBufferedExecution = globalNonBufferedExecutionIncCount > 0;
  }
  
  /**
   * @return true if processing for this message should not be buffered 
   */
  public boolean isNonBuffered() {
    return nonBufferedExecution;
  }
  
  /** Messages created while the counter is positive are marked as not to be buffered.
   * 
   * @param adjustNonBufferedExecutionCount true increments the counter, false decrements it
   */
  public static void adjustNonBufferedCount(boolean adjustNonBufferedExecutionCount) {
    // Calls must be paired; an unmatched true marks every later message non-buffered.
    if(adjustNonBufferedExecutionCount) { // add
      globalNonBufferedExecutionIncCount++;
    } else { // remove
      globalNonBufferedExecutionIncCount--;
    }
  }
  
  private static int globalNonBufferedExecutionIncCount = 0;
  
}
