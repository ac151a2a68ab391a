package app.ui;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import app.log.Game;
import app.log.Hand;
import app.log.ScreenType;
import app.log.User;
import app.protocol.ChatMessage;
import app.protocol.EmptyNoticeMessage;
import app.protocol.GameHistoryMessage;
import app.protocol.GameIdAckMessage;
import app.protocol.GameIdMessage;
import app.protocol.GameListReplyMessage;
import app.protocol.GameStateMessage;
import app.protocol.GameUpdateMessage;
import app.protocol.HandInfoMessage;
import app.protocol.HandShowMessage;
import app.protocol.PaymentMessage;
import app.protocol.TournamentRequestMessage;
import app.ui4.GameMode;
import app.util.AppConfig;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static app.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** The lobby's ways to a game: invitations, spectating and the history of games. */
class LobbyGamesTest {

    private MainFrame frame;

    @BeforeEach
    void open() throws Exception {
        openMainWindow("pera");
        frame = App.mainFrame;
        // The players of game() must be known members before games name them.
        for (String nick : new String[] {"ana", "mika", "zika"}) {
            User user = new User();
            user.nick = nick;
            user.connected = user.odobren = true;
            user.status = ScreenType.CHAT;
            App.members().updatePlayer(user);
        }
    }

    private static Game game(int id) {
        Game game = new Game();
        game.gameID = id;
        game.players = new String[] {"ana", "mika", "zika"};
        game.handsCount = 2;
        return game;
    }

    /**
     * Depth-first search of the menu tree by exact item text.
     */
    private static JMenuItem menuItem(MenuElement parent, String text) {
        for (MenuElement element : parent.getSubElements()) {
            if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())) return (JMenuItem) element;
            JMenuItem found = menuItem(element, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void invitationIsAcceptedWithItsButtonAndDeclinedWhenAnInviterIsIgnored() throws Exception {
        TournamentRequestMessage invitation = new TournamentRequestMessage();
        invitation.players = new String[] {"ana", "mika"};
        invitation.bule = 30;
        invitation.refe = 2;
        receive(invitation);
        assertTrue(frame.acceptButton.isVisible());
        EventQueue.invokeAndWait(frame.acceptButton::doClick);
        // Accepting sends a payment reply with payPerGame false and hides the button.
        assertFalse(sent(PaymentMessage.class).payPerGame);
        assertFalse(frame.acceptButton.isVisible());

        User newMember = new User();
        newMember.nick = "novak";
        newMember.connected = true;
        newMember.status = ScreenType.CHAT;
        App.members().updatePlayer(newMember);
        // An ignored inviter makes the client decline at once with an EmptyNoticeMessage.
        App.ignored().replaceAll(new String[] {"novak"});
        invitation.players[1] = "novak";
        try {
            receive(invitation);
            sent(EmptyNoticeMessage.class);
            assertFalse(frame.acceptButton.isVisible());
        } finally {
            // Restored so later tests see no ignored members.
            App.ignored().replaceAll(new String[0]);
        }
    }

    // whether a chat pane shows the text
    private boolean chatShows(String text) {
        return find(frame.chatView, JTextPane.class, pane -> pane.getText().contains(text)) != null;
    }

    private static ChatMessage say(String chat, String text) {
        ChatMessage message = new ChatMessage();
        message.chatID = chat;
        message.sender = "ana";
        message.text = text;
        return message;
    }

    @Test
    void chatShowsMarkupAndAGroupChatLeftCanBeOpenedAgain() throws Exception {
        receive(say(AppConfig.lobbyChatId(), "prazno{}posle{G}kraj"));
        // "{}" shows as nothing and "{G}" as a space.
        assertTrue(chatShows("praznoposle kraj"));

        String group = "ana,pera";
        EventQueue.invokeAndWait(() -> frame.chatView.openChat(group));
        // A closed group chat drops its messages until it is opened again.
        EventQueue.invokeAndWait(frame.chatView.closeButton::doClick);
        receive(say(group, "ostavljen"));
        assertFalse(chatShows("ostavljen"));
        EventQueue.invokeAndWait(() -> frame.chatView.openChat(group));
        receive(say(group, "ponovo"));
        assertTrue(chatShows("ponovo"));
    }

    // presses the right mouse button at a height of a list and lets it go
    private static MenuElement[] rightClick(JList<?> list, int y) throws Exception {
        EventQueue.invokeAndWait(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // The press is the popup trigger; the release must not close the menu.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                list.dispatchEvent(new MouseEvent(list, id, 0, 0, 5, y, 1, id == MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3));
        });
        // Empty when no popup opened.
        return MenuSelectionManager.defaultManager().getSelectedPath();
    }

    @Test
    void menusOfTheListsActOnlyOnWhatWasClicked() throws Exception {
        JList<User> members = frame.controlPanel.playerList;
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> {});
        // Two pixels into row 1, so the click lands on a member.
        assertTrue(rightClick(members, members.getCellBounds(1, 1).y + 2).length > 0);
        // Below the last row no member is under the mouse, so no menu may open.
        assertEquals(0, rightClick(members, members.getHeight() - 2).length, "no member under the mouse");

        GameUpdateMessage update = new GameUpdateMessage();
        update.game = game(7);
        receive(update);
        JList<?> games = find(frame.gameListPanel, JList.class, any -> true);
        // First selects the game, then opens the menu on empty space; the menu must not act on
        // that earlier selection.
        rightClick(games, games.getCellBounds(0, 0).y + 2);
        MenuElement[] menu = rightClick(games, games.getHeight() - 2);
        sent.clear();
        EventQueue.invokeAndWait(() -> menuItem(menu[0], "Statistika partije").doClick());
        EventQueue.invokeAndWait(MenuSelectionManager.defaultManager()::clearSelectedPath);
        // Half a second with nothing sent means the item acted on no game.
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS), "no game under the mouse");
    }

    @Test
    void spectatingShowsTheTableUntilItStops() throws Exception {
        GameStateMessage start = new GameStateMessage();
        start.gameInfo = game(9);
        // Players are added to the list the message already holds.
        start.players.addAll(List.of(start.gameInfo.players));
        receive(start);
        assertEquals(GameMode.SPECTATE, frame.mode);
        assertTrue(frame.gameBoard.isShowing());

        GameIdAckMessage stop = new GameIdAckMessage();
        stop.gameID = 9;
        receive(stop);
        assertEquals(GameMode.CHAT, frame.mode);
        assertFalse(frame.gameBoard.isShowing());
    }

    @Test
    void gameListAddsNewGamesReplacesKnownOnesAndDropsFinishedOnes() throws Exception {
        // Empties the list so earlier tests' games do not count.
        App.games().clear2();
        // Game 7 arrives twice; the second, with state 1, replaces the first.
        for (int[] idAndState : new int[][] {{7, 0}, {8, 0}, {7, 1}}) {
            GameUpdateMessage update = new GameUpdateMessage();
            update.game = game(idAndState[0]);
            update.game.state = idAndState[1];
            receive(update);
        }
        assertEquals(2, App.games().size());
        assertEquals(1, App.games().getGame(7).state);

        GameIdMessage finished = new GameIdMessage();
        finished.gameID = 7;
        receive(finished);
        assertNull(App.games().getGame(7));
        assertEquals(1, App.games().size());
    }

    @Test
    void historyFindsAGameAndListsItsHands() throws Exception {
        EventQueue.invokeAndWait(() -> menuItem(frame.getJMenuBar(), "Partije").doClick());
        JDialog earlier = frame.tableFrame;
        EventQueue.invokeAndWait(() -> menuItem(frame.getJMenuBar(), "Partije").doClick());
        // Opening the history again disposes of the previous window.
        assertFalse(earlier.isDisplayable(), "the window it replaces is let go");
        EventQueue.invokeAndWait(() -> frame.tableFrame.firstTab.loadGame(7));
        assertEquals(7, sent(GameHistoryMessage.class).gameID);

        GameListReplyMessage games = new GameListReplyMessage();
        games.games.add(game(7));
        receive(games);
        var gameRows = frame.tableFrame.firstTab.tablePanel;
        // Cells start with a space; column 3 holds the third player.
        assertEquals(" zika", gameRows.model.getValueAt(0, 3));
        EventQueue.invokeAndWait(() -> {
            gameRows.table.setRowSelectionInterval(0, 0);
            // Click count 2 makes this a double click on the selected row.
            gameRows.table.dispatchEvent(new MouseEvent(gameRows.table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        HandShowMessage request = sent(HandShowMessage.class);
        assertEquals(7, request.gameID);

        HandInfoMessage hands = new HandInfoMessage();
        // The reply carries the request's frame type back.
        hands.frameType = request.frameType;
        hands.gameInfo = game(7);
        Hand hand = new Hand();
        hand.handID = 1;
        hand.players = hands.gameInfo.players;
        hand.lider = 0;
        // a picture cut short after the first player's result
        hand.picture = new byte[] {12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2};
        hands.handInfos.add(hand);
        receive(hands);
        var handRows = frame.tableFrame.secondTab.tablePanel;
        assertEquals(" 1", handRows.model.getValueAt(0, 0));
        assertEquals(" ana", handRows.model.getValueAt(0, 1));
        assertNull(handRows.model.getCellColor(0, 2), "nothing is read from a broken picture");
        // One row for each played hand plus one more.
        assertEquals(hands.gameInfo.playedHands() + 1, handRows.model.getRowCount());
    }
}
