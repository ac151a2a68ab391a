/*
 * Non-modal dialog of tabs for past games, hands and scores, sized and placed according to its
 * mode. The games tab is added only in MODE_WIDE; any other mode shows just hands and scores.
 * Closing only hides the dialog, so the same instance and its tabs can be shown again.
 */
package app.ui2;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.GameMode;
import app.ui4.Palette;
import app.ui.App;

public class GameHistoryDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  public int mode;
  public static final int MODE_WIDE = 1, MODE_NARROW = 2;

  public int gameId;
  public JTabbedPane tabs = ComponentFactory.createTabbedPane();
  public GamesTab firstTab = new GamesTab(this);
  public HandsPanel secondTab = new HandsPanel(this);
  public ScoresTab thirdTab = new ScoresTab(this);

  private JFrame owner;

  public GameHistoryDialog(JFrame owner, int mode, int gameId) {
    // A gameId of 0 gives the "Partije" title and any other id "Prethodne ruke". The false
    // argument makes the dialog non-modal.
    super(owner, gameId == 0 ? "Partije" : "Prethodne ruke", false);
    this.owner = owner;
    this.mode = mode;
    this.gameId = gameId;
    layoutDialog();
  }

  private void layoutDialog() {
    setLayout(new ConstraintLayout());
    setBackground(Palette.color(1));

    tabs.setBorder(BorderFactory.createEmptyBorder());
    tabs.setBackground(Palette.color(1));

    if (mode == MODE_WIDE) {
      tabs.add(firstTab, firstTab.getTitle());
      firstTab.setBackground(Palette.color(1));
    }

    tabs.add(secondTab, secondTab.getTitle());
    secondTab.setBackground(Palette.color(1));
    
    tabs.add(thirdTab, thirdTab.getTitle());
    thirdTab.setBackground(Palette.color(1));

    add(tabs);
    if (mode == MODE_WIDE) {
      setSize(1000, 400);
      Browser.place(this);
    } else {
      // Narrow dialogs are 800 wide. When spectating or judging they sit at the top centre of the
      // owner: an owner at x 100 with width 1200 puts the dialog at 100 + 600 - 400 = 300. In
      // other modes they sit in the owner's bottom-right corner.
      setSize(800, 285);

      if (App.mainFrame.mode == GameMode.SPECTATE || App.mainFrame.mode == GameMode.JUDGE) {
        setLocation(owner.getX() + owner.getWidth() / 2 - getWidth() / 2, owner.getY());
      } else {
        setLocation(owner.getX() + owner.getWidth() - getWidth(),
            owner.getY() + owner.getHeight() - getHeight());
      }
    }

    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
  }

  public void selectPreviousTab() {
    int index = tabs.getSelectedIndex();
    // Stops at the first tab; an index of -1, meaning no selection, also returns here.
    if (index < 1)
      return;
    tabs.setSelectedIndex(index - 1);
  }

  public void selectNextTab() {
    int index = tabs.getSelectedIndex();
    // Stops at the last tab, so the index never passes the tab count.
    if (index >= tabs.getTabCount() - 1)
      return;
    tabs.setSelectedIndex(index + 1);
  }
}
