/*
 * Settings tab for game preferences, with one control per grid row in the order the controls are
 * added. Most controls only set a changed flag; save later writes their settings, or sends the
 * gender change to the server. The madjarice, reverse-sort and overlay controls instead write
 * their setting and re-sort the shown hands at once, so the change is visible before saving. load
 * reads the stored values into the controls and clears every flag last, because setting a control
 * can fire its listener.
 */
package app.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import app.ui4.ActionFactory;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.GameMode;
import app.ui4.Palette;
import app.lobby.ui.CardOverlay;
import app.lobby.ui.SeatPanel;
import app.ui.App;

public class GameOptionsPanel extends SettingsTab {
  private static final long serialVersionUID = 1L;

  private JComboBox<String> genderBox = new JComboBox<String>(new String[] { "Muški", "Ženski" });
  private JCheckBox soundEffectsBox = ComponentFactory.createCheckBox("Zvučni efekti");
  private JCheckBox showIgnoresBox = ComponentFactory.createCheckBox("Prikaži ignorisane");
  private JCheckBox logChatsBox = ComponentFactory.createCheckBox("Logovanje četova");
  private JCheckBox doubleClickBox = ComponentFactory.createCheckBox("Dupli klik");
  private JCheckBox confirmContractBox = ComponentFactory.createCheckBox("Potvrda kontrakta");
  private JCheckBox gameChatBox = ComponentFactory.createCheckBox("Čet u partiji");
  private JCheckBox madjariceBox = ComponentFactory.createCheckBox("Mađarice");
  private JCheckBox reverseSortBox = ComponentFactory.createCheckBox("Obrnuto sortiranje karata");
  private JComboBox<String> overlayIndexBox = new JComboBox<String>(CardOverlay.NAMES);
  private JCheckBox endTurnViewCardsBox = ComponentFactory.createCheckBox("Tuđe karte na kraju ruke");
  private JCheckBox noFollowOtherCardsBox = ComponentFactory.createCheckBox("Tuđe karte kada ne pratim");
  private JCheckBox noFallTakeAllBox = ComponentFactory.createCheckBox("Poruka o mojoj ponudi");

  /**
   * The next free grid row. Each add helper places its control here and advances it, so the call
   * order in initComponents is the order on screen.
   */
  private int nextRow = 0;
  private boolean genderChanged;
  private boolean showIgnoresChanged;
  private boolean optionsChanged;
  private boolean madjariceChanged;

  /**
   * Flags that tell save which groups of settings to write; each of these listeners only raises
   * its own flag.
   */
  private ItemListener genderListener = ActionFactory.createItemListener(e -> genderChanged = true);
  private ItemListener showIgnoresListener = ActionFactory.createItemListener(e -> showIgnoresChanged = true);
  private ItemListener optionsListener = ActionFactory.createItemListener(e -> optionsChanged = true);

  /**
   * Takes effect at once: it stores the choice, refreshes the game and re-sorts the hands, then
   * marks the change for save.
   */
  private ItemListener madjariceListener = ActionFactory.createItemListener(e -> {
    App.settings().setBoolean("options.madjarice", madjariceBox.isSelected());
    App.refreshGame();
    applySortOptions();
    madjariceChanged = true;
  });

  /**
   * Shared by the reverse-sort box and the overlay combo, so a change to either stores both values
   * together.
   */
  private ItemListener reverseSortListener = ActionFactory.createItemListener(e -> {
    App.settings().setBoolean("options.reversesort", reverseSortBox.isSelected());
    App.settings().setInt("options.overlayindex", overlayIndexBox.getSelectedIndex());
    applySortOptions();
    optionsChanged = true;
  });

  public GameOptionsPanel() {
    super("Igra");
    initComponents();
  }

  private void initComponents() {
    setBackground(Palette.color(1));
    setLayout(new GridBagLayout());

    // Add controls to panel
    addComboBox(genderBox, genderListener);
    addCheckBox(soundEffectsBox, optionsListener);
    addCheckBox(showIgnoresBox, showIgnoresListener);
    addCheckBox(logChatsBox, optionsListener);
    addCheckBox(doubleClickBox, optionsListener);
    addCheckBox(confirmContractBox, optionsListener);
    addCheckBox(gameChatBox, optionsListener);
    addCheckBox(madjariceBox, madjariceListener);
    addCheckBox(reverseSortBox, reverseSortListener);
    addComboBox(overlayIndexBox, reverseSortListener);
    addCheckBox(endTurnViewCardsBox, optionsListener);
    addCheckBox(noFollowOtherCardsBox, optionsListener);
    addCheckBox(noFallTakeAllBox, optionsListener);
  }

  private void addCheckBox(JCheckBox box, ItemListener listener) {
    box.addItemListener(listener);
    box.setBackground(Palette.color(1));
    add(box, createRowConstraints(nextRow));
    nextRow++;
  }

  private void addComboBox(JComboBox<String> box, ItemListener listener) {
    box.setFocusable(false);
    box.addItemListener(listener);
    box.setBackground(Palette.color(1));
    add(box, createRowConstraints(nextRow));
    nextRow++;
  }

  /**
   * Each control fills the whole width of its row, with a 1-pixel inset on every side.
   */
  private GridBagConstraints createRowConstraints(int row) {
    GridBagConstraints s = new GridBagConstraints();
    s.gridx = 0;
    s.gridy = row;
    s.fill = GridBagConstraints.HORIZONTAL;
    s.weightx = 1.0d;
    s.insets = new Insets(1, 1, 1, 1);
    return s;
  }

  @Override
  public void load() {
    // With no current user, the box shows the first choice.
    genderBox.setSelectedIndex(App.currentUser != null && App.currentUser.female ? 1 : 0);
    soundEffectsBox.setSelected(App.settings().getBoolean("options.soundeffects", true));
    showIgnoresBox.setSelected(App.settings().getBoolean("options.showignores", true));
    logChatsBox.setSelected(App.settings().getBoolean("options.logchats", true));
    doubleClickBox.setSelected(App.settings().getBoolean("options.doubleclick", false));
    confirmContractBox.setSelected(App.settings().getBoolean("options.confirmcontract", false));
    gameChatBox.setSelected(App.settings().getBoolean("options.gamechat", true));
    madjariceBox.setSelected(App.settings().getBoolean("options.madjarice", false));
    // The stored overlay index is read before the reverse-sort box is set, because that box's
    // listener writes the combo's current index over the stored setting.
    int overlayIndex = App.settings().getInt("options.overlayindex", 0);
    reverseSortBox.setSelected(App.settings().getBoolean("options.reversesort", false));
    overlayIndexBox.setSelectedIndex(overlayIndex);
    endTurnViewCardsBox.setSelected(App.settings().getBoolean("options.endturnviewcards", true));
    noFollowOtherCardsBox.setSelected(App.settings().getBoolean("options.nofollowothercards", true));
    noFallTakeAllBox.setSelected(App.settings().getBoolean("options.noFallTakeAllMessage", false));
    // Cleared last because the setSelected calls above can fire listeners that raise these flags.
    genderChanged = showIgnoresChanged = optionsChanged = madjariceChanged = false;
  }

  @Override
  public void save() {
    // Updates the local user and sends the selected index to the server.
    if (genderChanged) {
      App.currentUser.female = genderBox.getSelectedIndex() == 1;
      App.sendCommand("/promenipol " + genderBox.getSelectedIndex());
      genderChanged = false;
    }

    // One flag covers all the plain options, so a change to any of them rewrites every one.
    if (optionsChanged) {
      App.settings().setBoolean("options.soundeffects", soundEffectsBox.isSelected());
      App.settings().setBoolean("options.logchats", logChatsBox.isSelected());
      App.settings().setBoolean("options.doubleclick", doubleClickBox.isSelected());
      App.settings().setBoolean("options.confirmcontract", confirmContractBox.isSelected());
      App.settings().setBoolean("options.gamechat", gameChatBox.isSelected());
      App.settings().setBoolean("options.reversesort", reverseSortBox.isSelected());
      App.settings().setInt("options.overlayindex", overlayIndexBox.getSelectedIndex());
      App.settings().setBoolean("options.endturnviewcards", endTurnViewCardsBox.isSelected());
      App.settings().setBoolean("options.nofollowothercards", noFollowOtherCardsBox.isSelected());
      App.settings().setBoolean("options.noFallTakeAllMessage", noFallTakeAllBox.isSelected());
      optionsChanged = false;
    }

    // Showing or hiding ignored members needs the filter and the control panel refreshed.
    if (showIgnoresChanged) {
      App.settings().setBoolean("options.showignores", showIgnoresBox.isSelected());
      App.filter().refresh();
      Browser.refresh(App.mainFrame.controlPanel);
      showIgnoresChanged = false;
    }

    if (madjariceChanged) {
      App.settings().setBoolean("options.madjarice", madjariceBox.isSelected());
      madjariceChanged = false;
      App.refreshGame();
    }
    // Hands are re-sorted on every save, whether or not anything changed.
    applySortOptions();
  }

  /**
   * Acts only in game, spectate or judge mode. It sorts each seat's cards using the stored
   * reverse-sort flag, then refreshes the board.
   */
  private void applySortOptions() {
    if (App.mainFrame.mode == GameMode.GAME || App.mainFrame.mode == GameMode.SPECTATE
        || App.mainFrame.mode == GameMode.JUDGE) {
      for (SeatPanel p : App.mainFrame.gameBoard.getSeats()) {
        p.player.cardList.sort(App.settings().getBoolean("options.reversesort", false), true);
      }

      Browser.refresh(App.mainFrame.gameBoard);
    }
  }
}
