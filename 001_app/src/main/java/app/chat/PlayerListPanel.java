/*
 * Shows the lobby's member list with a count of members in the club, pause, private-game and
 * show-all checkboxes, and a JList of User rows backed by App.playerModel(). Presses on the list
 * keep each User's own selected flag in step with the JList selection. A popup trigger over a row
 * builds a context menu whose entries depend on whether the row is the current user and on the
 * current user's admin, moderator and superadmin flags. The menu actions read contextPlayer, which
 * is captured on the right-button press, and most of them send a slash command through
 * App.sendCommand, while checkbox changes send a GameFlagsUpdateMessage. The nested renderer
 * colours and annotates each row from the same User fields and indexes the static rankIcons array,
 * which shows icons only once loadRankIcons has filled it.
 */
package app.chat;

import app.util.AppConfig;
import app.protocol.GameFlagsUpdateMessage;
import app.protocol.SoundMessage;
import app.log.ScreenType;
import app.log.SpectatingMode;
import app.log.User;
import app.ui4.ActionFactory;
import app.ui.App;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.Dialogs;
import app.ui.MainFrame;
import app.ui4.Palette;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.LineBorder;

public class PlayerListPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    // Components
    public JLabel clubCountLabel;
    public JCheckBox pauseCheckBox;
    public JCheckBox privateGameCheckBox;
    public JCheckBox showAllCheckBox;
    public JScrollPane playerScrollPane;
    /**
     * Rows are User objects from the shared App.playerModel() model. Their User.selected flags,
     * not the JList selection model, drive both the renderer colours and getSelectedPlayers.
     */
    public JList<User> playerList;
    public JMenu signalsMenu;

    // Context
    private User clickedPlayer;
    /**
     * Both fields are reset on every mouse press. contextPlayer is set only by a right-button
     * press over a row, and every private action reads it and returns without doing anything when
     * it is null.
     */
    private User contextPlayer;

    // Actions
    private Action addFriendAction = ActionFactory.action("Dodaj u Prijatelje", () -> updateFriendship(1, -1));
    /**
     * The two arguments of updateFriendship are changes to the friend and ignore lists: positive
     * adds, negative removes and zero leaves the list alone. For example, addIgnoreAction passes
     * (-1, 1), so it takes the nick out of friends and puts it into ignored.
     */
    private Action removeFriendAction = ActionFactory.action("Izbaci iz Prijatelja", () -> updateFriendship(-1, 0));
    private Action addIgnoreAction = ActionFactory.action("Dodaj u Ignorisane", () -> updateFriendship(-1, 1));
    private Action removeIgnoreAction = ActionFactory.action("Izbaci iz Ignorisanih", () -> updateFriendship(0, -1));
    private Action aboutMeAction = ActionFactory.action("O meni", this::editAboutMe);
    private Action changePasswordAction = ActionFactory.action("Promeni šifru", this::changePassword);
    private Action pingAction = ActionFactory.action("Ping", this::sendPing);
    private Action ipAction = ActionFactory.action("IP", this::sendIpRequest);
    private Action loginsAction = ActionFactory.action("Logini", this::sendLogins);
    private Action approveNickAction = ActionFactory.action("Odobri nick", this::approveNick);
    private Action rejectNickAction = ActionFactory.action("Odbij nick", this::rejectNick);
    private Action chipBalanceAction = ActionFactory.action("Stanje žetona", this::sendChipBalance);
    /**
     * The argument is appended directly to the target nick in the /poruka command, so the admin
     * variant sends "nick*" where the plain one sends "nick".
     */
    private Action sendMessageAction = ActionFactory.action("Pošalji poruku", () -> sendMessage(""));
    private Action sendMessageAsAdminAction = ActionFactory.action("Pošalji poruku kao admin", () -> sendMessage("*"));
    private Action duplicateNicksAction = ActionFactory.action("Dupli nikovi", this::sendDuplicateNicks);
    private Action banListAction = ActionFactory.action("Ban lista", this::sendBanList);
    private Action publicBanAction = ActionFactory.action("Banuj sa javnog", this::publicBan);
    private Action publicUnbanAction = ActionFactory.action("Skini ban sa javnog", this::publicUnban);

    // State
    public boolean updatingPause = false;
    /**
     * While updatingPause or updatingPrivateGame is true, the matching checkbox handler returns
     * without sending, so setting it before changing a checkbox from code keeps that change from
     * going to the server.
     */
    public boolean updatingPrivateGame = false;
    /**
     * The show-all checkbox uses this listener, so toggling it re-runs the member filter.
     */
    public PlayerFilterListener filterListener = new PlayerFilterListener();
    /**
     * Incremented once per group chat started from this panel, so chat names built from the same
     * nick get distinct suffixes such as "-1" and "-2".
     */
    private int groupChatCounter = 0;

    // Cell renderer
    private PlayerCellRenderer cellRenderer = new PlayerCellRenderer();

    // Rank icons
    public static final ImageIcon[] rankIcons = new ImageIcon[18];

    /**
     * Reads App.mainFrame.newGameButton and enterButton and iterates App.members(), so
     * App.mainFrame and the member list must exist before this panel is built.
     */
    public PlayerListPanel()
    {
        clubCountLabel = ComponentFactory.createLabel("");
        clubCountLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        updateClubCount();

        pauseCheckBox = ComponentFactory.createCheckBox("Pauziram");
        // The item listener is attached after setSelected, so the initial state is not sent to the
        // server.
        pauseCheckBox.setSelected(true);
        pauseCheckBox.setToolTipText("Kada ste na pauzi, ne možete da igrate partije.");
        pauseCheckBox.addItemListener(ActionFactory.createItemListener(e -> onPauseChanged()));

        privateGameCheckBox = ComponentFactory.createCheckBox("Prijateljske");
        privateGameCheckBox.setSelected(false);
        privateGameCheckBox.setToolTipText(" Odaberite ovu opciju ukoliko želite da igrate prijateljske partije.\nPrijateljske partije ne ulaze u računicu za ligu i ne menjaju rejting.\nDogovori vezani za prijateljske partije se obavljaju u privatnom i grupnom četu.");
        privateGameCheckBox.addItemListener(ActionFactory.createItemListener(e -> onPrivateGameChanged()));

        showAllCheckBox = ComponentFactory.createCheckBox("Svi");
        showAllCheckBox.setSelected(false);
        showAllCheckBox.setToolTipText("Da li da se prikazuju i igrači koji igraju.");
        showAllCheckBox.addItemListener(filterListener);

        playerList = new JList<>(App.playerModel().getModel());
        playerList.addMouseListener(ActionFactory.mouseListener(this::handlePlayerListMouse));
        playerList.setCellRenderer(cellRenderer);
        // The panel takes the list's colours so the area around the list matches it.
        setBackground(playerList.getBackground());
        setForeground(playerList.getForeground());

        playerScrollPane = ComponentFactory.createScrollPane(playerList);
        playerScrollPane.setBorder(null);
        playerScrollPane.setBackground(playerList.getBackground());

        // Layout
        setLayout(new GridBagLayout());
        setBorder(new LineBorder(Color.black, 1));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0; c.gridwidth = 1; c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 2;
        add(clubCountLabel, c);

        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 1; c4.gridy = 0; c4.gridwidth = 1; c4.fill = GridBagConstraints.HORIZONTAL; c4.weightx = 2; c4.insets = new Insets(1, 0, 0, 1);
        add(App.mainFrame.newGameButton, c4);

        GridBagConstraints c9 = new GridBagConstraints();
        c9.gridx = 1; c9.gridy = 0; c9.gridwidth = 1; c9.fill = GridBagConstraints.HORIZONTAL; c9.weightx = 2; c9.insets = new Insets(1, 0, 0, 0);
        add(App.mainFrame.enterButton, c9);

        GridBagConstraints c5 = new GridBagConstraints();
        // The show-all and private-game checkboxes share row 1 across both columns, one anchored
        // WEST and the other EAST, so they sit at opposite ends of the same row.
        c5.gridx = 0; c5.gridy = 1; c5.gridwidth = 2; c5.anchor = GridBagConstraints.WEST;
        add(showAllCheckBox, c5);

        GridBagConstraints c8 = new GridBagConstraints();
        c8.gridx = 0; c8.gridy = 1; c8.gridwidth = 2; c8.anchor = GridBagConstraints.EAST;
        add(privateGameCheckBox, c8);

        GridBagConstraints c6 = new GridBagConstraints();
        c6.gridx = 0; c6.gridy = 2; c6.gridwidth = 2; c6.fill = GridBagConstraints.HORIZONTAL; c6.weightx = 2;
        add(pauseCheckBox, c6);

        GridBagConstraints c7 = new GridBagConstraints();
        // The scroll pane is the only component with a non-zero weighty, so it receives all the
        // extra vertical space.
        c7.gridx = 0; c7.gridy = 3; c7.gridwidth = 2; c7.fill = GridBagConstraints.BOTH; c7.weightx = 3; c7.weighty = 1;
        add(playerScrollPane, c7);

        // Signals menu
        signalsMenu = ComponentFactory.createMenu("Zvučni signali");
        // The menu is built once and reused by every popup. A Swing component has one parent, so
        // adding it to a new popup moves it there. Its sound actions read contextPlayer at the
        // moment they are chosen.
        signalsMenu.add(createSoundAction("Aplauz", "applause"));
        signalsMenu.add(createSoundAction("Smeh", "laugh"));
        signalsMenu.add(createSoundAction("Vrisak", "yell"));
        signalsMenu.add(createSoundAction("Poljubac", "kiss"));
    }

    // ========== Pause / Private Game / Selection ==========

    public synchronized void onPauseChanged()
    {
        // Skipped while updatingPause is set, so programmatic changes are not echoed to the
        // server.
        if (updatingPause) return;
        // Both handlers send the full flag set read from both checkboxes, so each message carries
        // the current pause and private-game state, and invisible is sent as false.
        GameFlagsUpdateMessage m = new GameFlagsUpdateMessage();
        m.pausing = pauseCheckBox.isSelected();
        m.invisible = false;
        m.privateGame = privateGameCheckBox.isSelected();
        App.getConnection().send(m);

        User u = App.currentUser;
        // Only the flag that changed is copied onto the local User, and the control panel is
        // refreshed so it reflects the change without waiting for the server.
        if (u != null) { u.pausing = m.pausing; Browser.refresh(App.mainFrame.controlPanel); }
    }

    /**
     * Mirrors onPauseChanged but guards on updatingPrivateGame and copies privateGame onto the
     * local User.
     */
    public synchronized void onPrivateGameChanged()
    {
        if (updatingPrivateGame) return;
        GameFlagsUpdateMessage m = new GameFlagsUpdateMessage();
        m.pausing = pauseCheckBox.isSelected();
        m.invisible = false;
        m.privateGame = privateGameCheckBox.isSelected();
        App.getConnection().send(m);

        User u = App.currentUser;
        if (u != null) { u.privateGame = m.privateGame; Browser.refresh(App.mainFrame.controlPanel); }
    }

    /**
     * Collects rows in model order by their User.selected flag and returns an empty list when none
     * are flagged.
     */
    public List<User> getSelectedPlayers()
    {
        List<User> selected = new ArrayList<>();
        ListModel<User> model = playerList.getModel();
        for (int i = 0; i < model.getSize(); i++)
        {
            User u = model.getElementAt(i);
            if (u.selected) selected.add(u);
        }
        return selected;
    }

    // ========== Context menu ==========

    private void handlePlayerListMouse(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            // locationToIndex returns the nearest cell even for points below the last row, so the
            // bounds check turns a press on empty space into -1, meaning no row.
            int idx = playerList.locationToIndex(e.getPoint());
            if (idx >= 0 && !playerList.getCellBounds(idx, idx).contains(e.getPoint()))
                idx = -1;

            // Finds the current user's row by nick. This requires App.currentUser to be non-null
            // whenever the list is pressed.
            int myIdx = -1;
            ListModel<User> model = playerList.getModel();
            for (int i = 0; i < model.getSize(); i++)
                if (model.getElementAt(i).nick.equals(App.currentUser.nick)) { myIdx = i; break; }

            // Both fields are reset on every press, so a left press clears any earlier
            // contextPlayer and the release that follows will not open a menu.
            clickedPlayer = null;
            contextPlayer = null;
            if (idx >= 0)
            {
                clickedPlayer = model.getElementAt(idx);

                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    // A left press on your own row clears every selection flag and the JList
                    // selection together.
                    if (idx == myIdx)
                    {
                        for (int i = 0; i < model.getSize(); i++) model.getElementAt(i).selected = false;
                        playerList.clearSelection();
                    }
                    else
                    {
                        // Before toggling another row, your own row is unflagged, so the current
                        // user is not part of a selection of other players.
                        User me = model.getElementAt(myIdx);
                        if (me != null)
                        {
                            me.selected = false;
                            playerList.removeSelectionInterval(myIdx, myIdx);
                        }
                        // Toggles the pressed row and leaves the other rows as they are. For
                        // example, with A selected, pressing B selects both, and pressing A again
                        // leaves only B.
                        if (clickedPlayer.selected)
                        {
                            clickedPlayer.selected = false;
                            playerList.removeSelectionInterval(idx, idx);
                        }
                        else
                        {
                            clickedPlayer.selected = true;
                            playerList.addSelectionInterval(idx, idx);
                        }
                    }
                    // The renderer colours rows from User.selected, which the JList does not
                    // track, so a repaint is needed after the flags change.
                    playerList.repaint();
                }
                else if (e.getButton() == MouseEvent.BUTTON3)
                {
                    // A right press on an unselected row replaces the selection with that row. On
                    // an already selected row it keeps the multi-selection so that "Grupni čet"
                    // can use it.
                    if (!clickedPlayer.selected)
                    {
                        for (int i = 0; i < model.getSize(); i++) model.getElementAt(i).selected = false;
                        playerList.clearSelection();
                        clickedPlayer.selected = true;
                        playerList.addSelectionInterval(idx, idx);
                    }
                    contextPlayer = clickedPlayer;
                }
            }
        }

        // Both press and release are checked because isPopupTrigger is true on the press on some
        // platforms and on the release on others.
        if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            if (contextPlayer == null) return;
            if (!e.isPopupTrigger()) return;

            boolean isMe = contextPlayer.nick.equals(App.currentUser.nick);
            boolean isFriend = App.friendList().indexOf(contextPlayer.nick) != -1;
            boolean isIgnored = App.ignored().indexOf(contextPlayer.nick) != -1;
            // Counts the flagged rows. This count decides whether the group-chat entry is offered.
            int selectedCount = getSelectedPlayers().size();

            JPopupMenu menu = ComponentFactory.createPopupMenu();

            menu.add(ActionFactory.action("Statistika člana", this::sendStatistics));
            if (isMe && App.currentUser.odobren) menu.add(aboutMeAction);
            if (!isMe) menu.add(ActionFactory.action("Notes", this::editNotes));
            if (!isMe && selectedCount >= 1) menu.add(ActionFactory.action("Grupni čet", this::sendGroupChat));
            if (isMe) menu.add(changePasswordAction);
            menu.add(new JSeparator());
            menu.add(pingAction);

            // The admin submenu is built only for admins and moderators, and the checks inside it
            // narrow each entry further.
            if (App.currentUser.isAdmin || App.currentUser.isModerator)
            {
                JMenu admin = ComponentFactory.createMenu("Administracija");
                if (App.currentUser.isAdmin)
                {
                    // When an admin opens another member's row, changePassword adds that member's
                    // nick to the command.
                    if (!isMe) admin.add(changePasswordAction);
                    admin.add(ipAction);
                    admin.add(loginsAction);
                    admin.add(duplicateNicksAction);
                    admin.add(banListAction);
                }
                if (App.currentUser.isAdmin && !isMe && !contextPlayer.isAdmin)
                {
                    if (contextPlayer.cannotCallJudge)
                        admin.add(ActionFactory.action("Dozvoli zvanje sudije", this::allowJudgeCall));
                    else
                        admin.add(ActionFactory.action("Zabrani zvanje sudije", this::forbidJudgeCall));
                }
                if ((App.currentUser.isAdmin || App.currentUser.isModerator) && !isMe && !contextPlayer.isAdmin)
                {
                    // Offers unban when banJavni is positive, or when it is zero and the target
                    // has no rank, and offers ban otherwise. For example, banJavni 0 with hasRank
                    // true gives the ban entry, and banJavni 0 with hasRank false gives unban.
                    if (contextPlayer.banJavni > 0 || (contextPlayer.banJavni == 0 && !contextPlayer.hasRank))
                        admin.add(publicUnbanAction);
                    else
                        admin.add(publicBanAction);
                }
                if (App.currentUser.isSuperAdmin && !isMe)
                {
                    if (contextPlayer.blockPayment)
                        admin.add(ActionFactory.action("Dozvoli prijavu uplate", this::sendAllowPayment));
                    else
                        admin.add(ActionFactory.action("Zabrani prijavu uplate", this::sendBlockPayment));
                }
                // The nick approve and reject entries go into the top-level menu, not the admin
                // submenu, and only for a target whose odobren flag is false.
                if ((App.currentUser.isAdmin || App.currentUser.isModerator) && !isMe && !contextPlayer.odobren)
                {
                    menu.add(approveNickAction);
                    menu.add(rejectNickAction);
                }
                menu.add(admin);
            }

            // Vs menu
            menu.add(new JSeparator());
            JMenu vs = ComponentFactory.createMenu("Dueli");
            // These lambdas read contextPlayer when the item is chosen, not when the menu is
            // built. "Svi" passes an empty second nick.
            if (!isMe) vs.add(ActionFactory.action("Sa mnom", () -> App.mainFrame.openDuel(App.currentUser.nick, contextPlayer.nick)));
            vs.add(ActionFactory.action("Sa članom...", () -> App.mainFrame.openDuelWith(contextPlayer.nick)));
            vs.add(ActionFactory.action("Svi", () -> App.mainFrame.openDuel(contextPlayer.nick, "")));
            menu.add(vs);

            if (!isMe)
            {
                menu.add(new JSeparator());
                // Messaging is hidden for ignored targets, and sendMessage checks the ignore list
                // again for non-admins.
                if (!isIgnored) menu.add(sendMessageAction);
                if (App.currentUser.isSuperAdmin) menu.add(sendMessageAsAdminAction);
                if (App.currentUser.isAdmin)
                    menu.add(App.mainFrame.new DirectMessageAction("Direktna poruka", contextPlayer.nick));
            }

            // Tokens
            menu.add(new JSeparator());
            if (isMe || App.currentUser.isAdmin) menu.add(chipBalanceAction);
            if (!isMe)
            {
                // The third argument tags the gift: "" for a normal gift, "*" to gift as admin and
                // "#" to approve a payment, the last two for superadmins only.
                menu.add(new MainFrame.GiftTokenAction("Pokloni žetone", contextPlayer.nick, ""));
                if (App.currentUser.isSuperAdmin)
                {
                    menu.add(new MainFrame.GiftTokenAction("Pokloni žetone kao admin", contextPlayer.nick, "*"));
                    menu.add(new MainFrame.GiftTokenAction("Odobri uplatu", contextPlayer.nick, "#"));
                }
            }

            menu.add(new JSeparator());
            // A friend gets "remove friend" and "ignore". An ignored member gets "add friend" and
            // "remove ignore". Anyone else except yourself gets "add friend" and "ignore", and
            // your own row gets neither. Choosing "ignore" on a friend also removes them from
            // friends, because addIgnoreAction passes -1 for the friend list.
            if (isFriend) { menu.add(removeFriendAction); menu.add(addIgnoreAction); }
            else if (isIgnored) { menu.add(addFriendAction); menu.add(removeIgnoreAction); }
            else if (!isMe) { menu.add(addFriendAction); menu.add(addIgnoreAction); }

            menu.add(new JSeparator());
            if (!isMe) menu.add(signalsMenu);

            // Converts the event point from list coordinates to main-frame coordinates through
            // screen positions. For example, with the list at screen (300,200), the frame at
            // (100,50) and a click at (10,20), the menu shows at (210,170).
            Point sp = e.getComponent().getLocationOnScreen();
            Point ap = App.mainFrame.getLocationOnScreen();
            menu.show(App.mainFrame, sp.x + e.getX() - ap.x, sp.y + e.getY() - ap.y);
        }

        // MOUSE_CLICKED follows the press handled above, so clickedPlayer is the row under that
        // press, and a double-click opens a chat named after that single nick.
        if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2 && clickedPlayer != null)
        {
            e.consume();
            openGroupChat(clickedPlayer.nick);
        }
    }

    // ========== Private actions ==========

    private void updateFriendship(int friendChange, int ignoreChange)
    {
        // Additions skip your own nick, but removals do not check it. Each list is saved to the
        // server only when its argument is non-zero, and the filter is refreshed once at the end
        // if either list changed.
        User p = contextPlayer;
        if (p == null) return;
        if (friendChange > 0) { if (!p.nick.equals(App.currentUser.nick)) App.friendList().addName(p.nick); }
        else if (friendChange < 0) { App.friendList().removeName(p.nick); }
        if (friendChange != 0) App.friendList().saveToServer();
        if (ignoreChange > 0) { if (!p.nick.equals(App.currentUser.nick)) App.ignored().addName(p.nick); }
        else if (ignoreChange < 0) { App.ignored().removeName(p.nick); }
        if (ignoreChange != 0) App.ignored().saveToServer();
        if (friendChange != 0 || ignoreChange != 0) App.filter().refresh();
    }

    /**
     * Each of these one-line actions sends a fixed command followed by a space and the context
     * player's nick.
     */
    private void forbidJudgeCall() { User p = contextPlayer; if (p == null) return; App.sendCommand("/zabranipozivsudije " + p.nick); }
    private void allowJudgeCall() { User p = contextPlayer; if (p == null) return; App.sendCommand("/dozvolipozivsudije " + p.nick); }
    private void sendBlockPayment() { User p = contextPlayer; if (p == null) return; App.sendCommand("/zabraniuplate " + p.nick); }
    private void sendAllowPayment() { User p = contextPlayer; if (p == null) return; App.sendCommand("/dozvoliuplate " + p.nick); }
    private void sendStatistics() { User p = contextPlayer; if (p == null) return; App.sendCommand("/statistika " + p.nick); }

    private void editAboutMe()
    {
        User p = contextPlayer; if (p == null) return;
        String current = Dialogs.input(App.mainFrame, "O meni", p.aboutMe);
        // A null result from the dialog ends the action without sending, but an empty string is
        // still sent.
        if (current == null) return;
        App.sendCommand("/omeni " + current);
    }

    private void editNotes()
    {
        User p = contextPlayer; if (p == null) return;
        String notes = "";
        // Prefills the dialog with any note already stored locally for this nick, and otherwise
        // with an empty string.
        if (App.notes.containsKey(p.nick)) notes = App.notes.get(p.nick);
        String newMsg = Dialogs.input(App.mainFrame, "Notes o članu " + App.displayNameFor(p), notes);
        if (newMsg == null) return;
        App.sendCommand("/notes " + p.nick + " " + newMsg);
    }

    private void sendGroupChat()
    {
        // Takes at most five flagged nicks in model order, sorts them and builds
        // "owner-counter:nick,nick". For example, with your nick "me", the counter becoming 3 and
        // "nickB" and "nickA" selected, the result is "me-3:nickA,nickB".
        if (contextPlayer == null) return;
        List<String> nicks = new ArrayList<>();
        ListModel<User> model = playerList.getModel();
        for (int i = 0; i < model.getSize(); i++)
        {
            User u = model.getElementAt(i);
            if (u.selected) { nicks.add(u.nick); if (nicks.size() >= 5) break; }
        }
        Collections.sort(nicks);
        // The counter is incremented before the name is built, so the first group chat from this
        // panel gets suffix 1.
        groupChatCounter++;
        String nickList = "";
        for (int i = 0; i < nicks.size(); i++)
        {
            if (nickList.length() > 0) nickList += ",";
            nickList += nicks.get(i);
        }
        String chatName = App.currentUser.nick + "-" + groupChatCounter;
        String chat = chatName + ":" + nickList;
        openGroupChat(chat);
    }

    private void sendPing()
    {
        User p = contextPlayer; if (p == null) return;
        App.sendCommand("/ping " + p.nick);
    }

    private void changePassword()
    {
        User p = contextPlayer; if (p == null) return;
        String pw = Dialogs.password(App.mainFrame, "Nova šifra za igrača " + App.displayNameFor(p));
        // A cancelled dialog (null) and an empty password both stop without sending.
        if (pw == null || pw.length() == 0) return;
        String command = "/promenisifru";
        // For your own row the nick is left out, giving "/promenisifru pw". For another member it
        // gives "/promenisifru nick pw".
        if (!contextPlayer.nick.equals(App.currentUser.nick)) command += " " + contextPlayer.nick;
        App.sendCommand(command + " " + pw);
    }

    private void sendIpRequest() { User p = contextPlayer; if (p == null) return; App.sendCommand("/ip " + p.nick); }
    private void sendLogins() { User p = contextPlayer; if (p == null) return; App.sendCommand("/logini " + p.nick); }
    private void approveNick() { if (contextPlayer == null) return; App.sendCommand("/odobrinick " + contextPlayer.nick); }
    private void rejectNick()
    {
        if (contextPlayer == null) return;
        // Rejecting a nick asks for confirmation first, and approving does not.
        boolean yes = Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da ODBIJETE nick " + contextPlayer.nick + "?");
        if (!yes) return;
        App.sendCommand("/odbijnick " + contextPlayer.nick);
    }
    private void sendChipBalance() { User p = contextPlayer; if (p == null) return; App.sendCommand("/stanjezetona " + p.nick); }

    public void sendMessage(String admin)
    {
        User p = contextPlayer; if (p == null) return;
        // Non-admins are refused with a warning when the target is on their ignore list, and
        // admins skip this check.
        if (!App.currentUser.isAdmin && App.ignored().indexOf(p.nick) != -1)
        {
            Dialogs.warning(App.mainFrame, "Ne možete da šaljete poruke igračima koji su vam na ignore!");
            return;
        }
        String pm = Dialogs.askLongText(App.mainFrame, "Poruka za igrača " + App.displayNameFor(p));
        if (pm == null) return;
        // The admin suffix is joined to the nick with no space, so the text is "/poruka nick*
        // hello" for the admin variant.
        App.sendCommand("/poruka " + p.nick + admin + " " + pm);
    }

    private void sendDuplicateNicks() { User p = contextPlayer; if (p == null) return; App.sendCommand("/duplinikovi " + p.nick); }
    private void sendBanList() { User p = contextPlayer; if (p == null) return; App.sendCommand("/banlist " + p.nick); }

    private void publicBan()
    {
        User p = contextPlayer; if (p == null) return;
        // Ban and unban both require confirmation before the command is sent.
        boolean yes = Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da banujete člana " + p.nick + " sa javnog četa?");
        if (!yes) return;
        App.sendCommand("/banjavni " + p.nick);
    }

    private void publicUnban()
    {
        User p = contextPlayer; if (p == null) return;
        boolean yes = Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da članu " + p.nick + " skinete ban sa javnog četa?");
        if (!yes) return;
        App.sendCommand("/skinibanjavni " + p.nick);
    }

    private Action createSoundAction(String caption, String soundName)
    {
        // The lambda captures the caption and the sound name. The caption is shown in the menu and
        // also sent as the message text.
        return ActionFactory.action(caption, () -> sendSound(caption, soundName));
    }

    private void sendSound(String soundCaption, String soundName)
    {
        User p = contextPlayer; if (p == null) return;
        // Sends nothing when the context row is your own.
        if (p.nick.equals(App.currentUser.nick)) return;
        SoundMessage m = new SoundMessage();
        m.sender = p.nick;
        m.text = soundCaption;
        m.sound = soundName;
        App.getConnection().send(m);
        Browser.refresh(this);
        // Echoes a confirmation into the lobby chat, using the lobby id for both chat arguments.
        App.mainFrame.chatView.displayMessage(AppConfig.lobbyChatId(), AppConfig.lobbyChatId(), "", "Poslali ste zvuk " + soundCaption + " članu " + App.displayNameFor(p));
    }

    public void openGroupChat(String chat)
    {
        // Returns at once when given only your own nick. Otherwise the text after the first ':' is
        // treated as a comma-separated nick list.
        if (chat.equals(App.currentUser.nick)) return;
        String namesOnly = chat;
        int idx = namesOnly.indexOf(':');
        if (idx != -1) namesOnly = namesOnly.substring(idx + 1);
        List<String> players = new ArrayList<>();
        int start = 0;
        int k = 0;
        // Splits the names at commas. For "me-3:nickA,nickB" it checks "nickA" and then "nickB",
        // and k jumps to each comma until it reaches the end. An empty name list skips the loop
        // and the chat still opens.
        while (k < namesOnly.length())
        {
            int comma = namesOnly.indexOf(',', start);
            if (comma == -1) comma = namesOnly.length();
            User u = new User();
            u.nick = namesOnly.substring(start, comma);
            // Each name is wrapped in a fresh User that has only its nick set. Any name
            // App.filter().indexOf does not find stops the method before the chat opens.
            if (App.filter().indexOf(u) == -1) return;
            players.add(u.nick);
            start = comma + 1;
            k = comma;
        }
        App.mainFrame.chatView.openChat(chat);
        Browser.refresh(this);
    }

    public void updateClubCount()
    {
        // Counts connected members only. Invisible ones count when there is no current user, when
        // the member is the current user, or when the current user is an admin.
        int numPlayers = 0;
        for (User u : App.members())
        {
            boolean accept = false;
            if (u.connected)
            {
                if (!u.invisible) accept = true;
                else if (App.currentUser == null || u.nick.equals(App.currentUser.nick) || App.currentUser.isAdmin)
                    accept = true;
            }
            if (accept) numPlayers++;
        }
        clubCountLabel.setText(" U klubu: " + numPlayers);
    }

    // ========== Rank icons ==========

    public static void loadRankIcons()
    {
        // Each file is named by the hex form of its index, so index 10 loads "a.png" and index 17
        // loads "11.png", filling all 18 slots.
        for (int i = 0; i < rankIcons.length; i++)
        {
            String id = Integer.toHexString(i);
            URL url = AppConfig.class.getClassLoader().getResource("resources/images/rank/" + id + ".png");
            Image image = Browser.loadCompatibleImage(url);
            rankIcons[i] = new ImageIcon(image);
        }
    }

    // ========== Inner classes ==========

    public class PlayerFilterListener implements ItemListener
    {
        @Override
        public synchronized void itemStateChanged(ItemEvent e)
        {
            // Ignores the event details, so selecting and deselecting both re-run the filter and
            // then refresh the control panel.
            App.filter().refresh();
            Browser.refresh(App.mainFrame.controlPanel);
        }
    }

    /** Custom cell renderer for the player list */
    private static class PlayerCellRenderer extends JLabel implements ListCellRenderer<User>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Turning opacity on makes the JLabel paint the background colour it is given for each
         * row.
         */
        public PlayerCellRenderer()
        {
            setOpaque(true);
        }

        /**
         * One label instance is reused for every row, so each call sets the background, icon,
         * foreground, font, text and tooltip again to avoid carrying values over from the previous
         * row.
         */
        @Override
        public Component getListCellRendererComponent(JList<? extends User> list, User value, int index,
                                                       boolean isSelected, boolean cellHasFocus)
        {
            User user = value;

            // Your own row gets a fixed highlight regardless of selection. Other rows follow
            // User.selected, and the isSelected parameter is not used.
            if (user.nick.equals(App.currentUser.nick))
                setBackground(new Color(250, 240, 180));
            else if (user.selected)
                setBackground(Palette.color(9));
            else
                setBackground(list.getBackground());

            setIcon(getRankIcon(user.rank));

            // The first matching state wins: disconnected, then ignored, then in a game, then
            // pausing, then invisible, then unranked. For example, an ignored member who is in a
            // game is drawn in the ignored colour.
            if (!user.connected)
                setForeground(new Color(155, 155, 155));
            else if (App.ignored().indexOf(user.nick) != -1)
                setForeground(new Color(200, 50, 50));
            else if (user.status == ScreenType.GAME)
                setForeground(new Color(0, 0, 200));
            else if (user.pausing)
            {
                Color col1 = new Color(155, 155, 155);
                Color col2 = new Color(120, 180, 120);
                // Pausing ranked members share the grey of disconnected rows, while pausing
                // unranked members get a green tint.
                setForeground(user.hasRank ? col1 : col2);
            }
            else if (user.invisible)
                setForeground(new Color(230, 130, 80));
            else if (!user.hasRank)
                setForeground(new Color(0, 150, 0));
            else
                setForeground(Color.BLACK);

            // Bold italic marks members for whom all three credit flags are false.
            if (!user.hasCreditsForGame && !user.hasCreditsForDay && !user.isDayCreditActive)
                setFont(Palette.getDefaultFont().deriveFont(Font.BOLD | Font.ITALIC));
            else
                setFont(Palette.getDefaultFont());

            String text = App.displayNameFor(user);
            // Friends get a trailing "*" and members in private-game mode get " ●".
            if (App.friendList().indexOf(user.nick) != -1)
                text += "*";
            if (user.privateGame)
                text += " ●";

            // Tournament indices come in groups of three: (index-1)/3 gives the group and index%3
            // the position. A tag appears only for the same group at a different position. For
            // example, with you at 4 and the member at 6, both give group 1, the positions are 1
            // and 0, and (6-4+3)%3 gives "  E2".
            if (App.currentUser.teamTournamentIndex != 0 && user.teamTournamentIndex != 0 &&
                (App.currentUser.teamTournamentIndex - 1) / 3 == (user.teamTournamentIndex - 1) / 3 &&
                App.currentUser.teamTournamentIndex % 3 != user.teamTournamentIndex % 3)
            {
                int col2 = (user.teamTournamentIndex - App.currentUser.teamTournamentIndex + 3) % 3;
                text += "  E" + col2;
            }

            if (App.currentUser.individualTournamentIndex != 0 && user.individualTournamentIndex != 0 &&
                (App.currentUser.individualTournamentIndex - 1) / 3 == (user.individualTournamentIndex - 1) / 3 &&
                App.currentUser.individualTournamentIndex % 3 != user.individualTournamentIndex % 3)
            {
                // The same group-of-three test applies to the individual tournament index, with
                // the tag prefixed "P".
                int col2 = (user.individualTournamentIndex - App.currentUser.individualTournamentIndex + 3) % 3;
                text += "  P" + col2;
            }

            // Admins also see the raw tournament indices for every member who has one.
            if (App.currentUser.isAdmin)
            {
                if (user.teamTournamentIndex != 0)
                    text += "  (E" + user.teamTournamentIndex + ")";
                if (user.individualTournamentIndex != 0)
                    text += "  (P" + user.individualTournamentIndex + ")";
            }

            setText(text);

            String notes = "";
            if (App.notes.containsKey(user.nick))
                notes = App.notes.get(user.nick);
            String tip = "" + App.displayNameFor(user);
            if (user.status == ScreenType.GAME)
                tip += " (igra u partiji " + user.gameID + ")";
            // Spectators are mentioned only in NORMAL spectating mode, and judging is shown only
            // to admins and judges.
            if (user.status == ScreenType.SPECTATE && user.spectatingMode == SpectatingMode.NORMAL)
                tip += " (kibicuje u partiji " + user.gameID + ")";
            if (user.status == ScreenType.JUDGE && (App.currentUser.isAdmin || App.currentUser.isJudge))
                tip += " (sudi u partiji " + user.gameID + ")";
            if (App.ignored().indexOf(user.nick) != -1)
                tip += "\n(ignorisan!)";
            if (user.aboutMe.length() > 0)
                tip += "\n\nO sebi:\n" + user.aboutMe;
            // Appends any locally stored note after the member's own "about me" text.
            if (notes.length() > 0)
                tip += "\n\nMoj notes o članu " + App.displayNameFor(user) + ":\n" + notes;
            setToolTipText(tip);

            return this;
        }

        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
        }

        private Icon getRankIcon(int rank)
        {
            // Negative ranks map to slot 16 and ranks of 18 or more map to slot 0. For example,
            // rank -1 shows icon 16 and rank 20 shows icon 0.
            int icon = rank;
            if (icon < 0) icon = 16;
            if (icon >= PlayerListPanel.rankIcons.length) icon = 0;
            return PlayerListPanel.rankIcons[icon];
        }
    }
}
