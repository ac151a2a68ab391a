/*
 * Settings tab for editing the friends and ignored lists side by side. Each list is a NameList
 * shown directly through a JList. The Dodaj and Izbaci buttons edit these local copies and set
 * that list's changed flag. load copies both lists from App and clears the flags; save writes back
 * only the flagged lists, sends each to the server and refreshes the control panel. Adding a name
 * to one list also removes it from the other.
 */
package app.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.ui4.ActionFactory;
import app.ui4.AnchorConstraints;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Dialogs;
import app.ui4.Palette;
import app.ui.App;

public class FriendsIgnorePanel extends SettingsTab {
  private static final long serialVersionUID = 1L;

  private NameList friends = new NameList("friends");

  private JPanel friendsPanel;
  private JList<String> friendsList;
  private JScrollPane friendsScroll;

  private JButton addFriendButton;
  private JButton removeFriendButton;

  private NameList ignored = new NameList("ignored");

  private JPanel ignoredPanel;
  private JList<String> ignoredList;
  private JScrollPane ignoredScroll;

  private JButton addIgnoredButton;
  private JButton removeIgnoredButton;

  /**
   * Set by addName and removeSelected, cleared by load and save. They decide which lists save
   * sends to the server.
   */
  private boolean friendsChanged, ignoredChanged;

  /*================================*
   *       Construction             *
   *================================*/

  public FriendsIgnorePanel() {
    super("Prijatelji/Ignore");
    initLayout();
  }

  /*================================*
   *           Layout               *
   *================================*/

  private void initLayout() {
    setLayout(new ConstraintLayout());

    // The list fills row 0 across both columns and takes all spare space. The two buttons share
    // row 1 equally and stretch only horizontally.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0d;
    gbc.weighty = 1.0d;
    gbc.insets = new Insets(0, 6, 5, 5);
    gbc.gridwidth = 2;

    GridBagConstraints bbc1 = new GridBagConstraints();
    bbc1.gridx = 0;
    bbc1.gridy = 1;
    bbc1.fill = GridBagConstraints.HORIZONTAL;
    bbc1.weightx = 0.5d;
    bbc1.insets = new Insets(0, 6, 5, 5);

    GridBagConstraints bbc2 = new GridBagConstraints();
    bbc2.gridx = 1;
    bbc2.gridy = 1;
    bbc2.fill = GridBagConstraints.HORIZONTAL;
    bbc2.weightx = 0.5d;
    bbc2.anchor = GridBagConstraints.CENTER;
    bbc2.insets = new Insets(0, 6, 5, 5);

    GridBagConstraints bbcx = new GridBagConstraints();
    bbcx.gridx = 0;
    bbcx.gridy = 99;
    bbcx.fill = GridBagConstraints.VERTICAL;
    bbcx.weighty = 1.0d;

    {
      friendsList = new JList<String>(friends.getModel());
      friendsScroll = ComponentFactory.createScrollPane(friendsList);

      addFriendButton = ComponentFactory.createButton(ActionFactory.action("Dodaj", () -> addName(friends)));
      addFriendButton.setFocusable(false);

      removeFriendButton = ComponentFactory.createButton(
          ActionFactory.action("Izbaci", () -> removeSelected(friends)));
      removeFriendButton.setFocusable(false);

      friendsPanel = new JPanel();
      friendsPanel.setLayout(new GridBagLayout());

      friendsPanel.add(friendsScroll, gbc);
      friendsPanel.add(addFriendButton, bbc1);
      friendsPanel.add(removeFriendButton, bbc2);

      friendsPanel.setBorder(BorderFactory.createTitledBorder(" Prijatelji "));
      friendsPanel.setBackground(Palette.color(1));

      // Friends get vertical anchors 0.0 to 0.5 and ignored names 0.5 to 1.0; both span 0.0 to 1.0
      // horizontally.
      add(friendsPanel, createWeights(0.0d, 0.5d, 0.0d, 1.0d));
    }

    {
      ignoredList = new JList<String>(ignored.getModel());
      ignoredScroll = ComponentFactory.createScrollPane(ignoredList);

      addIgnoredButton = ComponentFactory.createButton(ActionFactory.action("Dodaj", () -> addName(ignored)));
      addIgnoredButton.setFocusable(false);

      removeIgnoredButton = ComponentFactory.createButton(
          ActionFactory.action("Izbaci", () -> removeSelected(ignored)));
      removeIgnoredButton.setFocusable(false);

      ignoredPanel = new JPanel();
      ignoredPanel.setLayout(new GridBagLayout());

      ignoredPanel.add(ignoredScroll, gbc);
      ignoredPanel.add(addIgnoredButton, bbc1);
      ignoredPanel.add(removeIgnoredButton, bbc2);

      ignoredPanel.setBorder(BorderFactory.createTitledBorder(" Ignorisani "));
      ignoredPanel.setBackground(Palette.color(1));

      add(ignoredPanel, createWeights(0.5d, 1.0d, 0.0d, 1.0d));
    }
  }

  /**
   * Maps the arguments onto the anchors in the order top, bottom, left, right. Both callers pass
   * values between 0.0 and 1.0.
   */
  private AnchorConstraints createWeights(double minY, double maxY, double minX, double maxX) {
    AnchorConstraints b = new AnchorConstraints();
    b.topAnchor = minY;
    b.bottomAnchor = maxY;

    b.leftAnchor = minX;
    b.rightAnchor = maxX;

    return b;
  }

  /*================================*
   *            Models              *
   *================================*/

  private void addName(NameList model) {
    // A null result from the prompt leaves both lists and flags unchanged.
    String nick = Dialogs.input(this, "Ime člana", "");
    if (nick == null)
      return;

    // The user's own nick is not added to the list.
    if (!nick.equals(App.currentUser.nick)) {
      model.addName(nick);
    }

    NameList other;
    if (model == friends) {
      other = ignored;
      friendsChanged = true;
    } else {
      other = friends;
      ignoredChanged = true;
    }

    // If the other list held the name, both lists change, so both flags are set before the name is
    // removed from there.
    if (other.indexOf(nick) != -1)
      friendsChanged = ignoredChanged = true;
    other.removeName(nick);
  }

  /**
   * Removes the name selected in the matching JList; with no selection it does nothing.
   */
  private void removeSelected(NameList model) {
    String nick;
    if (model == friends) {
      nick = friendsList.getSelectedValue();
    } else {
      nick = ignoredList.getSelectedValue();
    }

    if (nick == null)
      return;

    model.removeName(nick);
    if (model == friends)
      friendsChanged = true;
    else
      ignoredChanged = true;
  }

  /*================================*
   *        SettingsTab Hooks       *
   *================================*/

  @Override
  public void load() {
    // Fills the working copies from the app's lists and clears the flags, which discards any
    // unsaved edits.
    friends.replaceAll(App.friendList().toArray(new String[App.friendList().size()]));
    friendsChanged = false;

    ignored.replaceAll(App.ignored().toArray(new String[App.ignored().size()]));
    ignoredChanged = false;
  }

  @Override
  public void save() {
    // Only a changed list is copied back and sent to the server; the control panel is refreshed
    // either way.
    if (friendsChanged) {
      App.friendList().replaceAll(friends.toArray(new String[friends.size()]));
      App.friendList().saveToServer();
      friendsChanged = false;
    }

    if (ignoredChanged) {
      App.ignored().replaceAll(ignored.toArray(new String[ignored.size()]));
      App.ignored().saveToServer();
      ignoredChanged = false;
    }

    Browser.refresh(App.mainFrame.controlPanel);
  }
}
