package app.lobby.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;

import alnovo.state.GameInfo;

import app.log.ByteId;
import app.log.Card;
import app.log.Game;
import app.log.GameEventType;
import app.log.ScreenType;
import app.log.User;
import app.protocol.CardPlayMessage;
import app.protocol.CardValueMessage;
import app.protocol.CardsDealMessage;
import app.protocol.ChoiceMessage;
import app.protocol.CountMessage;
import app.protocol.EmptyBaseMessage;
import app.protocol.GameIdMessage;
import app.protocol.GameStartMessage;
import app.protocol.IndexedValueMessage;
import app.protocol.IntValueMessage;
import app.protocol.StateMessage;
import app.protocol.TrickMessage;
import app.ui.App;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static app.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

class TablePanelTest {

    /**
     * Ids are distinct across hand and trick cards, since plays are answered by id.
     */
    private static Card card(int id, int suit, int rank) {
        Card card = new Card(suit, rank);
        card.id = new ByteId((byte) id);
        return card;
    }

    @BeforeEach
    void sitDown() throws Exception {
        openMainWindow("pera");
        // The other players are made members before the game start names them.
        for (String nick : new String[] {"ana", "mika"}) {
            User user = new User();
            user.nick = nick;
            user.connected = true;
            user.status = ScreenType.CHAT;
            App.members().updatePlayer(user);
        }
        App.members().updatePlayer(App.currentUser);
        Game game = new Game();
        game.gameID = 5;
        game.players = new String[] {"pera", "ana", "mika"};
        GameStartMessage start = new GameStartMessage();
        start.gameInfo = game;
        start.players = game.players;
        // Seat 0 is this client, so getSeats()[0] below is the member's own hand.
        start.myIndex = 0;
        receive(start);
        receive(new StateMessage());
    }

    @AfterEach
    void leave() throws Exception {
        // Ends game 5, so the next test starts in the same reused window with no game running.
        GameIdMessage finished = new GameIdMessage();
        finished.gameID = 5;
        receive(finished);
    }

    // presses and releases the mouse at a point of a component, as a click does
    private static void click(java.awt.Component c, int x, int y) throws Exception {
        java.awt.EventQueue.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // Button 1, click count 1, at (x, y) of the component, dispatched on the event
                // thread.
                c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    // my hand: two spades and a heart
    private static void dealMine() throws Exception {
        CardsDealMessage deal = new CardsDealMessage();
        deal.player = 0;
        deal.cards = new Card[] {card(1, Card.SuitPik, Card.Rank7), card(2, Card.SuitPik, Card.RankK), card(3, Card.SuitHerc, Card.RankA)};
        receive(deal);
    }

    @Test
    void playsTheChosenCardAndMovesTheTrickToTheWinner() throws Exception {
        dealMine();
        SeatPanel mine = App.mainFrame.gameBoard.getSeats()[0];
        assertEquals(3, mine.player.cardList.size());

        CardPlayMessage lead = new CardPlayMessage();
        lead.player = 0;
        lead.nextPlayer = 1;
        lead.dropToTable = true;
        // Hearts led, so of the two spades and the heart only the heart may be played.
        lead.suit = Card.SuitHerc;
        // The played card must come back with this same response id.
        lead.responseID = 7;
        receive(lead);
        PlayerBoard board = mine.board;
        // the middle card is a spade, which the led suit does not let go; the last one is the heart
        click(board, board.getWidth() / 2, board.getHeight() / 2);
        assertEquals(3, mine.player.cardList.size());
        // Steps left from the right edge by 10 pixels until a click plays a card, so card widths
        // need not be known.
        for (int x = board.getWidth() - 1; x > 0 && mine.player.cardList.size() == 3; x -= 10) click(board, x, board.getHeight() / 2);
        CardValueMessage played = sent(CardValueMessage.class);
        assertEquals(7, played.responseID);
        assertEquals(new ByteId((byte) 3), played.value);
        assertEquals(2, mine.player.cardList.size());

        for (int seat = 1; seat < 3; seat++) {
            TrickMessage trick = new TrickMessage();
            trick.player = seat;
            trick.cardID = new ByteId((byte) (10 + seat));
            // Cards 11 and 12, hearts, come from seats 1 and 2.
            trick.card = card(10 + seat, Card.SuitHerc, Card.Rank7 + seat);
            trick.nextPlayer = (seat + 1) % 3;
            // Only the third card, which closes the trick, names a winner.
            trick.winner = seat == 2 ? 0 : -1;
            trick.trickWinner = 0;
            receive(trick);
        }
        // One trick of three cards taken by seat 0.
        assertEquals(1, mine.player.cardCollection.size());
        assertEquals(3, mine.player.cardCollection.get(0).size());
        assertEquals("1", mine.infoLabel.getText());
    }

    @Test
    void discardCancelledLeavesTheHandAsItWas() throws Exception {
        dealMine();
        CountMessage discard = new CountMessage();
        discard.count = 2;
        receive(discard);
        // The empty message ends the discard, so a later click must select nothing.
        receive(new EmptyBaseMessage());
        SeatPanel mine = App.mainFrame.gameBoard.getSeats()[0];
        click(mine.board, mine.board.getWidth() / 2, mine.board.getHeight() / 2);
        for (int i = 0; i < 3; i++) assertFalse(mine.player.cardList.isSelected(i));
    }

    @Test
    void seatsLayOutTheirHandsAndTheLogShowsAllOfALine() throws Exception {
        SeatPanel[] seats = App.mainFrame.gameBoard.getSeats();
        // Pixel heights for the own seat and a side seat; a layout change must keep them.
        assertEquals(33, seats[0].handView.getHeight());
        assertEquals(68, seats[1].handView.getHeight());

        // the extra info row has no label of its own
        IndexedValueMessage extra = new IndexedValueMessage();
        extra.index = GameInfo.EXTRA;
        extra.value = "Turnir";
        receive(extra);
        RoomModel fields = App.mainFrame.gameBoard.infoPanel.getFields();
        assertEquals("Turnir", fields.get(fields.size() - 1).toString());

        // both red suits and the text after them
        @SuppressWarnings("unchecked")
        JList<String> log = find(App.mainFrame.gameBoard.chatPanel, JList.class, any -> true);
        Container row = (Container) log.getCellRenderer().getListCellRendererComponent(log, "2\u2666 pa 3\u2665 i dalje", 0, false, false);
        StringBuilder shown = new StringBuilder();
        for (Component label : row.getComponents()) shown.append(((JLabel) label).getText());
        // The joined labels keep every character of the line, with one leading space.
        assertEquals(" 2\u2666 pa 3\u2665 i dalje", shown.toString());
    }

    @Test
    void bidChosenOnTheChoicePanelIsSent() throws Exception {
        ChoiceMessage prompt = new ChoiceMessage();
        prompt.options = new String[] {"Dalje", "Dva"};
        prompt.choiceType = GameEventType.LICIT_STEP;
        prompt.responseID = 9;
        receive(prompt);
        CardRowComponent table = App.mainFrame.gameBoard.getHandPanel();
        assertTrue(table.overlay.isVisible());
        // the bids stand at the bottom of the table, the last one lowest
        for (int y = table.getHeight() - 3; y > 0 && table.overlay.isVisible(); y -= 3) click(table, table.getWidth() / 2, y);
        IntValueMessage bid = sent(IntValueMessage.class);
        assertEquals(9, bid.responseID);
        // Value 1 is the index of the last option, "Dva".
        assertEquals(1, bid.value);
        assertFalse(table.overlay.isVisible());
    }
}
