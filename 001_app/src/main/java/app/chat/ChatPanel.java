package app.chat;

import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ActionFactory;
import app.ui4.AnchorConstraints;
import app.ui4.ConstraintLayout;
import app.ui4.GameMode;
import app.ui4.Palette;
import app.ui.MainFrame;
import app.ui.App;
import app.log.Game;
import app.log.ScreenType;
import app.log.User;
import app.ui3.TextEditAction;
import app.util.AppConfig;
import app.util2.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the chat tabs above an input bar. Tabs are keyed by chat name in tabsByName. Names
 * starting with "[" are logs, names starting with "<" are games, and names containing a comma are
 * group chats. Only the lobby id is exempt from closing.
 */
public class ChatPanel extends JPanel implements ChangeListener
{
    private static final long serialVersionUID = 1L;
    public JComponent container = new JPanel(new BorderLayout());
    public JPanel tabArea;
    public JTabbedPane tabs;
    public JPanel inputBar;
    public JTextArea input;
    public JScrollPane inputScroll;
    public KeyListener keyHandler = new KeyHandler(this::handleKey);
    public JButton sendToFansButton;
    public JButton newMessageButton;
    public JButton newAdminMessageButton;
    public JButton newPaymentButton;
    public Box buttonBox;
    public JButton predefinedButton;
    public JButton closeButton;
    
    private Set<String> groupChats = new HashSet<String>();
    
    private JComponent sidePanel = null;
    
    private Map<String, ChatTab> tabsByName = new HashMap<String, ChatTab>();
    
    public ChatPanel()
    {
        buildUi();
    }
    
    /**
     * ofs is appended to the chat name to form the destination, so "K" routes the text to fans.
     * This locks on the panel, the same lock displayMessage takes. Text that is blank after
     * trimming is dropped, and so is text when no tab is selected. Among "[" chats only the lobby
     * accepts input, and game chats are refused while the user status is CHAT.
     */
    private void sendMessage(String toChat, String ofs)
    {
        synchronized(this) {
            String text = toChat.trim();
            if(text.length() == 0) return;
            
            String currentChat = getSelectedChat();
            if(currentChat == null) return;
            
            User user = App.currentUser;
            
            if(currentChat.startsWith("[")) // log
            {
                if(!currentChat.equals(AppConfig.lobbyChatId()))
                {
                    // not allowed to send any chats to other logs
                    return;
                }
            }
            else if(currentChat.startsWith("<")) // game
            {
                if(user.status == ScreenType.CHAT)
                {
                    // not allowed to send any game chats when idle
                    return;
                }
            }
            
            // the input is shifted by two characters before comparing it to the hidden command
            String flipped = "";
            // Every character is shifted up by two before the comparison. Input that matches only
            // triggers setAutoChoose and is never passed to sendCommand, although it is still
            // echoed and kept in history below.
            for(int i=0; i<text.length(); i++) flipped += (char)(text.charAt(i) + 2);
            if(flipped.equals("1cwvqrnc{"))
            {
                App.mainFrame.gameBoard.setAutoChoose();
            }
            else
            {
                App.sendCommand(currentChat + ofs, text);
            }
            
            // A null from maskWords falls back to the raw text. Text starting with "/" is sent but
            // not echoed locally. The history keeps the unmasked text.
            String message = AppConfig.maskWords(text, App.badWords);
            if(message == null) message = text;
            if(!message.startsWith("/")) displayMessage(currentChat + ofs, currentChat, App.currentUser.nick, message);

            // A null title makes openTab a pure lookup, so no tab is created here.
            ChatTab tab = openTab(currentChat, null);
            if(tab != null) tab.addToHistory(text);
            input.setText("");
            input.requestFocus();
        }
    }
    
    /**
     * Because keyHandler is installed on input, an event re-dispatched to input comes back through
     * this method. If Ctrl was the only modifier, it then matches the unmodified branch, so
     * Ctrl+Enter sends and Ctrl+Up/Down walk the history. Keys with other modifiers, such as
     * Shift+Enter, are left unconsumed for the text area.
     */
    private void handleKey(KeyEvent e)
    {
        int k = e.getKeyCode();
        if(k == KeyEvent.VK_ENTER)
        {
            if(e.isControlDown())
            {
                // resend the key without the Ctrl modifier
                e.consume();
                input.dispatchEvent(new KeyEvent(e.getComponent(), e.getID(), e.getWhen(),
                        e.getModifiersEx() & ~KeyEvent.CTRL_DOWN_MASK, e.getKeyCode(), e.getKeyChar()));
            }
            else if(e.getModifiersEx() == 0)
            {
                e.consume();
                sendMessage(input.getText(), "");
            }
        }
        if(k == KeyEvent.VK_UP)
        {
            if(e.isControlDown())
            {
                // resend the key without the Ctrl modifier
                e.consume();
                input.dispatchEvent(new KeyEvent(e.getComponent(), e.getID(), e.getWhen(),
                        e.getModifiersEx() & ~KeyEvent.CTRL_DOWN_MASK, e.getKeyCode(), e.getKeyChar()));
            }
            else if(e.getModifiersEx() == 0)
            {
                e.consume();
                ChatTab chat = openTab(getSelectedChat(), null);
                if(chat != null)
                {
                    // Moves one entry back, then reads the entry at the new position.
                    chat.moveHistory(-1);
                    input.setText(chat.getHistoryEntry());
                }
            }
        }
        if(k == KeyEvent.VK_DOWN)
        {
            if(e.isControlDown())
            {
                e.consume();
                input.dispatchEvent(new KeyEvent(e.getComponent(), e.getID(), e.getWhen(),
                        e.getModifiersEx() & ~KeyEvent.CTRL_DOWN_MASK, e.getKeyCode(), e.getKeyChar()));
            }
            else if(e.getModifiersEx() == 0)
            {
                e.consume();
                ChatTab chat = openTab(getSelectedChat(), null);
                if(chat != null)
                {
                    chat.moveHistory(1);
                    input.setText(chat.getHistoryEntry());
                }
            }
        }
    }
    
    /**
     * The "K" suffix makes the destination end in ">K" for game chats, which displayMessage strips
     * again for the local echo.
     */
    private void sendAsFan()
    {
        sendMessage(input.getText(), "K");
    }
    
    /**
     * The flag is cleared before the selection check, so the button hides even when no chat is
     * selected and nothing is sent.
     */
    private void viewMessages()
    {
        App.hasNewMessage = false;
        updateButtons();
        String currentChat = getSelectedChat();
        if(currentChat == null) return;
        App.sendCommand("/pregledporuka pr 0");
    }

    private void viewAdminMessages()
    {
        App.hasNewAdminMessage = false;
        updateButtons();
        String currentChat = getSelectedChat();
        if(currentChat == null) return;
        App.sendCommand("/pregledporuka pr* 0");
    }

    private void viewPayments()
    {
        App.hasNewPayment = false;
        updateButtons();
        String currentChat = getSelectedChat();
        if(currentChat == null) return;
        App.sendCommand("/pregleduplata 0");
    }

    /**
     * Only the first "[K]" is removed, and it switches the message to fans. For example,
     * "Bravo[K]!" becomes "Bravo!" with ofs "K".
     */
    private void sendPredefined(String msg)
    {
        String ofs = "";
        String message = msg;
        int pos = message.indexOf("[K]");
        if(pos != -1)
        {
            ofs = "K";
            message = message.substring(0, pos) + message.substring(pos + 3);
        }
        sendMessage(message, ofs);
    }

    /**
     * The popup opens at the right edge of the button, with coordinates relative to the main
     * frame. Any exception, such as getLocationOnScreen on a component that is not showing, just
     * means no menu appears.
     */
    private void showPredefinedMenu()
    {
        try
        {
            JPopupMenu menu = ComponentFactory.createPopupMenu();
            
            for(String msg: App.presetTexts)
                menu.add(ActionFactory.action(msg, () -> sendPredefined(msg)));

            Point pos = predefinedButton.getLocationOnScreen();
            Point ofs = App.mainFrame.getLocationOnScreen();
            menu.show(App.mainFrame, pos.x - ofs.x + predefinedButton.getWidth(), pos.y - ofs.y);
        }
        catch(Exception e) {}
    }

    /**
     * The lobby and the tab of the game currently on the board cannot be closed.
     */
    private void leaveGroup()
    {
        String currentChat = getSelectedChat();
        if(currentChat == null || currentChat.equals(AppConfig.lobbyChatId())) return;
        if(currentChat.startsWith("<")) // game
        {
            if(AppConfig.decodeTag(currentChat) == App.mainFrame.gameBoard.gameInfo.gameID)
                return; // cannot close the tab for the current game
        }
        if(currentChat.indexOf(',') != -1)
        {
            // group chat
            groupChats.add(currentChat);
            sendMessage("`" + App.currentUser.nick + " izlazi iz grupnog četa", "");
        }
        
        App.mainFrame.chatView.closeChat(currentChat);
        Browser.refresh(App.mainFrame.controlPanel);
    }
    
    /**
     * Localized text starting with "/" is a command and is never shown. When the tag is empty, the
     * sender is read from the join, leave and connection notices. 15 is the length of "Veza sa
     * članom ".
     */
    public void addChatMessage(String destination, String tag, String message)
    {
        String text = App.localize(message);
        if(text.startsWith("/"))
        {
            // command
            App.mainFrame.handleChatCommand(text, destination);
            return;
        }
        
        boolean ignore = false;
        boolean adminTag = false;
        
        String user = tag;
        if(user.length() == 0)
        {
            if(text.endsWith(" dolazi u klub"))
                user = text.substring(0, text.indexOf(' '));
            else if(text.endsWith(" odlazi iz kluba"))
                user = text.substring(0, text.indexOf(' '));
            else if(text.startsWith("Veza sa članom "))
                user = text.substring(15, text.indexOf(' ', 15));
        }

        // Only the first word of the sender is used as the nick.
        int pos = user.indexOf(' ');
        if(pos >= 0) user = user.substring(0, pos);
        
        if(user.length() != 0)
        {
            // Admins never ignore anyone. adminTag below also overrides ignoring, so admin and
            // judge messages get through.
            if(!App.currentUser.isAdmin)
            {
                if(App.ignored().indexOf(user) != -1)
                {
                    ignore = true;
                }
            }
            
            User u = App.findUser(user);
            if(u != null)
            {
                if(u.isAdmin)
                {
                    adminTag = true;
                }
                else
                {
                    // A result of 0 is treated as "not a game chat".
                    int game = AppConfig.decodeTag(destination);
                    if(game != 0)
                    {
                        Game g = App.games().getGame(game);
                        if(g != null && g.judge != null)
                        {
                            if(App.currentUser.nick.equals(g.judge))
                            {
                                // anything said in a game where this user is judge
                                adminTag = true;
                            }
                            else if(user.equals(g.judge))
                            {
                                // anything that the judge of the game says
                                adminTag = true;
                            }
                        }
                    }
                }
            }
        }
    
        // A group the user has left wins over everything. adminTag is cleared so even admin
        // messages are dropped.
        if(destination.indexOf(',') != -1)
        {
            // group chat
            if(groupChats.contains(destination))
            {
                // group chat in which the user has left
                ignore = true;
                adminTag = false;
            }
        }
        
        if(!ignore || adminTag)
            displayMessage(destination, destination, tag, text);
    }
    
    /**
     * Clears the red highlight that displayMessage puts on unread tabs.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        int selected = tabs.getSelectedIndex();
        if(selected == -1) return;
        
        tabs.setForegroundAt(selected, UIManager.getColor("controlText"));
        updateButtons();
        input.requestFocus();
    }
    
    /**
     * Must run after buildUi, because it touches every button. The corner box is re-added with a
     * width of 18 px per visible button. For example, both buttons give a left offset of -36 and a
     * height of 18. Z-order 0 keeps it drawn above the tabs.
     */
    public void updateButtons()
    {
        boolean showSendToFans = false;
        boolean showNewMessage = false;
        boolean showNewAdminMessage = false;
        boolean showNewPayment = false;
        boolean showPredefined = false;
        boolean showClose = false;
        
        String currentChat = getSelectedChat();
        if(currentChat != null)
        {
            if(currentChat.startsWith("<") && currentChat.endsWith(">")) // game
            {
                if(App.mainFrame.gameBoard.gameInfo.gameID != 0)
                {
                    // hide buttons when there is no game going
                    showSendToFans = true;
                    showPredefined = true;
                }
                
                if(AppConfig.decodeTag(currentChat) != App.mainFrame.gameBoard.gameInfo.gameID)
                    showClose = true;
            }
            else if(!currentChat.equals(AppConfig.lobbyChatId()))
            {
                showClose = true;
            }

            if(App.hasNewMessage) showNewMessage = true;

            if(App.hasNewAdminMessage)
            {
                // New admin messages and payments are shown only to super admins or the nick
                // "admin".
                if(App.currentUser.isSuperAdmin || App.currentUser.nick.equals("admin"))
                    showNewAdminMessage = true;
            }

            if(App.hasNewPayment)
            {
                if(App.currentUser.isSuperAdmin || App.currentUser.nick.equals("admin"))
                    showNewPayment = true;
            }
        }
        
        sendToFansButton.setVisible(showSendToFans);
        newMessageButton.setVisible(showNewMessage);
        newAdminMessageButton.setVisible(showNewAdminMessage);
        newPaymentButton.setVisible(showNewPayment);
        predefinedButton.setVisible(showPredefined);
        closeButton.setVisible(showClose);

        int n = 0;
        if(showPredefined) n++;
        if(showClose) n++;
        if(n > 0)
        {
            buttonBox.setVisible(true);
            AnchorConstraints c2 = new AnchorConstraints();
            c2.leftAnchor = 1.0;
            c2.leftOffset = -18 * n;
            c2.rightAnchor = 1.0;
            c2.rightOffset = 0;
            c2.topAnchor = 0.0;
            c2.topOffset = 0;
            c2.bottomAnchor = 0.0;
            c2.bottomOffset = 18;
            tabArea.add(buttonBox, c2);
            tabArea.setComponentZOrder(buttonBox, 0);
        }
        else
        {
            buttonBox.setVisible(false);
        }

    }

    public void buildUi()
    {
        tabArea = new JPanel();
        tabArea.setBackground(Palette.color(1));
        tabArea.setLayout(new ConstraintLayout());
        tabArea.setBorder(new EmptyBorder(0, 0, 0, 0));
        container.add(tabArea, BorderLayout.CENTER);
        container.setBackground(Palette.color(1));
        
        tabs = ComponentFactory.createTabbedPane();
        tabs.addChangeListener(this);
        tabArea.add(tabs);
        
        predefinedButton = ComponentFactory.createButton(ActionFactory.action(">", this::showPredefinedMenu));
        predefinedButton.setToolTipText("Predefinisane poruke");
        predefinedButton.setFocusable(false);
        closeButton = ComponentFactory.createButton(ActionFactory.action("×", this::leaveGroup));
        closeButton.setFont(closeButton.getFont().deriveFont(16f));
        closeButton.setToolTipText("Zatvori");
        closeButton.setFocusable(false);
        buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(predefinedButton);
        buttonBox.add(closeButton);

        input = ComponentFactory.textArea(1, 150);
        input.addKeyListener(keyHandler);
        input.setWrapStyleWord(true);
        input.setLineWrap(true);
        input.setBorder(new EmptyBorder(2, 2, 2, 2));

        JPopupMenu m = ComponentFactory.createPopupMenu();
        m.add(new TextEditAction(input, "Cut", TextEditAction.CUT));
        m.add(new TextEditAction(input, "Copy", TextEditAction.COPY));
        m.add(new TextEditAction(input, "Paste", TextEditAction.PASTE));
        input.addMouseListener(new ActionFactory.MouseHandler(App.mainFrame, m, null));

        inputScroll = ComponentFactory.createScrollPane(input);
        inputScroll.setMinimumSize(new Dimension(0, 21));
        inputScroll.setBorder(new LineBorder(Color.DARK_GRAY, 1, true));
        
        inputBar = new JPanel();
        inputBar.setBackground(Palette.color(1));
        inputBar.setLayout(new GridBagLayout());
        inputBar.setBorder(new EmptyBorder(2, 0, 0, 0));
        container.add(inputBar, BorderLayout.SOUTH);
        
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.weightx = 1.0;
        c1.fill = GridBagConstraints.BOTH;
        inputBar.add(inputScroll, c1);

        sendToFansButton = ComponentFactory.createButton(ActionFactory.action("K", this::sendAsFan));
        sendToFansButton.setToolTipText("Pošalji kibicerima");
        sendToFansButton.setFocusable(false);

        newMessageButton = ComponentFactory.createButton(ActionFactory.action("Nova poruka", this::viewMessages));
        newMessageButton.setForeground(Color.RED);
        newMessageButton.setToolTipText("Dobili ste poruku");
        newMessageButton.setFocusable(false);

        newAdminMessageButton = ComponentFactory.createButton(ActionFactory.action("Nova admin poruka", this::viewAdminMessages));
        newAdminMessageButton.setForeground(Color.RED);
        newAdminMessageButton.setToolTipText("Dobili ste admin poruku");
        newAdminMessageButton.setFocusable(false);

        newPaymentButton = ComponentFactory.createButton(ActionFactory.action("Nova uplata!", this::viewPayments));
        newPaymentButton.setForeground(Color.BLUE);
        newPaymentButton.setToolTipText("Prijavljena je nova uplata");
        newPaymentButton.setFocusable(false);

        // This local box holds the input-bar buttons and shadows the field, which holds the
        // tab-corner buttons.
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(sendToFansButton);
        buttonBox.add(newMessageButton);
        buttonBox.add(newAdminMessageButton);
        buttonBox.add(newPaymentButton);

        c1 = new GridBagConstraints();
        c1.gridx = 1;
        c1.gridy = 0;
        c1.fill = GridBagConstraints.NONE;
        inputBar.add(buttonBox, c1);

        setBorder(null);
        setLayout(new ConstraintLayout());
        add(container);
        
        // The buttons are created above, so their visibility can only be set now.
        updateButtons();
        Browser.refresh(tabArea);
    }

    /**
     * Passing the current panel does nothing, and null just removes the existing one.
     */
    public void setSidePanel(JComponent panel)
    {
        if(panel == sidePanel) return;
        if(sidePanel != null) {
            remove(sidePanel);
            sidePanel = null;
        }
        if(panel != null) {
            add(panel, BorderLayout.WEST);
            sidePanel = panel;
        }
    }
    
    public Collection<String> getTabNames()
    {
        return tabsByName.keySet();
    }
        
    /**
     * A null title means lookup only, returning null when the tab is absent. The label is the text
     * after the first ':'. For example, "x:Lobby" gives "Lobby", and a title with no colon is used
     * whole.
     */
    public ChatTab openTab(String name, String title)
    {
        ChatTab tab = tabsByName.get(name);
        if(tab == null && title != null)
        {
            tab = new ChatTab(name);
            tabsByName.put(name, tab);
            int p = title.indexOf(':');
            tabs.add(tab, title.substring(p + 1));
        }
        return tab;
    }
    
    public void openChat(String name)
    {
        String title = AppConfig.stripTagFlag(name);
        groupChats.remove(title);
        ChatTab tab = openTab(title, title);
        if(tab != null) tabs.setSelectedComponent(tab);
        updateButtons();
        input.requestFocus();
    }
    
    /**
     * groupChats is left untouched, so a group left through leaveGroup stays ignored.
     */
    public void closeChat(String name)
    {
        String title = AppConfig.stripTagFlag(name);
        ChatTab tab = tabsByName.get(title);
        if(tab != null)
        {
            tabsByName.remove(title);
            tabs.remove(tab);
        }
    }
    
    /**
     * A nick prefixed with "~~~~~" marks a tagged message, which is always displayed. A following
     * "?" makes it an admin message that is neither logged nor allowed to create a tab. Tabs are
     * created only for non-game chats and tagged non-admin messages. Other game messages appear
     * only in a tab that already exists.
     */
    public void displayMessage(String dest, String tag, String user, String text)
    {
        synchronized(this)
        {
            String destination = dest;
            boolean display = false;
            boolean adminTag = false;
            boolean isGame = false;
            boolean useTag2 = false;
            boolean isSponsor = false;
            String nick = user;

            ChatTab chat = null;
            
            if(nick.startsWith("~~~~~"))
            {
                // tagged message
                nick = nick.substring(5);
                display = true;
                if(nick.startsWith("?"))
                {
                    nick = nick.substring(1);
                    adminTag = true;
                }
                else
                {
                    isSponsor = true;
                }
            }
            else
            {
                if(!dest.startsWith("<"))
                {
                    // normal chat
                    display = true;
                    isSponsor = true;
                }
                else if(App.mainFrame.mode == GameMode.SPECTATE)
                {
                    // spectated game
                    display = true;
                }
                else if(App.mainFrame.mode == GameMode.JUDGE)
                {
                    // judge screen
                    display = true;
                }
                else if(App.mainFrame.mode == GameMode.GAME)
                {
                    // this user's game
                    isGame = true;
                    if(App.settings().getBoolean("options.gamechat", true))
                    {
                        // game chat is enabled
                        display = true;
                        // A fan message is shown in the plain game tab, and its nick is drawn
                        // green.
                        if(destination.endsWith(">K"))
                        {
                            // fan message
                            destination = destination.substring(0, destination.length() - 1);
                            useTag2 = true;
                        }
                    }
                }
            }
            
            if(display)
            {
                // chat
                chat = openTab(destination, isSponsor ? tag : null);
                if(chat != null)
                {
                    Color nickColor = Color.BLACK;
                    if(nick.length() != 0 && isGame && useTag2)
                        nickColor = new Color(0, 160, 0);
                    chat.appendMessage(nick, text, nickColor);
                }
            }

            // Tagged messages are never logged. The lobby is logged with 2, everything else with
            // 0.
            if(App.settings().getBoolean("options.logchats", true))
            {
                if(!adminTag && !user.startsWith("~~~~~"))
                {
                    Logger.appendRecord(AppConfig.getDataDir() + "/chats/" + App.currentUser.nick,
                            destination, destination.equals(AppConfig.lobbyChatId()) ? 2 : 0,
                            nick, text, true, App.games());
                }
            }
            
            // Sound applies only to private and group chats that carry a nick.
            boolean flashGreen = (nick.length() > 0) && !nick.startsWith("~~~") && !dest.equals(AppConfig.lobbyChatId()) && !dest.startsWith("<");

            if(chat != null)
            {
                Component[] components = tabs.getComponents();
                for(int i=0; i<components.length; i++)
                {
                    if(chat.equals(components[i]))
                    {
                        // An unselected tab other than the lobby turns red. At most one sound
                        // plays: here when a window is active, or below when none is.
                        if((tabs.getSelectedIndex() != i) && !chat.getChatName().equals(AppConfig.lobbyChatId()))
                        {
                            Color nextColor = new Color(230, 0, 0);
                            tabs.setForegroundAt(i, nextColor);
                            if(flashGreen && App.mainFrame.isAnyWindowActive())
                                MainFrame.playSoundFile("plink", true);
                        }
                    }
                }
                if(flashGreen && !App.mainFrame.isAnyWindowActive())
                    MainFrame.playSoundFile("plink", true);
            }           
        }
    }
    
    /**
     * A reverse lookup by identity. Returns null when nothing is selected or the selected
     * component is not in tabsByName.
     */
    public String getSelectedChat()
    {
        ChatTab chat = (ChatTab)tabs.getSelectedComponent();
        for(Map.Entry<String, ChatTab> entry : tabsByName.entrySet())
        {
            if(entry.getValue() == chat)
                return entry.getKey();
        }
        return null;
    }

    /**
     * Only keyPressed is forwarded; typed and released events are ignored.
     */
    private static class KeyHandler implements KeyListener
    {
        private Consumer<KeyEvent> handler;
        
        public KeyHandler(Consumer<KeyEvent> handler)
        {
            this.handler = handler;
        }
        
        @Override
        public void keyTyped(KeyEvent e) {}
        
        @Override
        public void keyPressed(KeyEvent e)
        {
            handler.accept(e);
        }

        @Override
        public void keyReleased(KeyEvent e) {}
    }
}
