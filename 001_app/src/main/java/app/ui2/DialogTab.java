/*
 * Base for the tabs of GameHistoryDialog: it keeps the owning dialog for subclasses and makes each
 * subclass supply its tab title.
 */
package app.ui2;

import javax.swing.JPanel;

public abstract class DialogTab extends JPanel {
  private static final long serialVersionUID = 1L;

  protected GameHistoryDialog parentDialog;

  public DialogTab(GameHistoryDialog gameHistoryDialog) {
    this.parentDialog = gameHistoryDialog;
  }

  public abstract String getTitle();
}
