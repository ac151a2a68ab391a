package app.chat;

import java.awt.EventQueue;

import app.log.Game;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GameListTest {

    private static Game game(int id, int state) {
        Game game = new Game();
        game.gameID = id;
        game.state = state;
        return game;
    }

    @Test
    void updateAddsNewGamesAndReplacesKnownOnes() throws Exception {
        GameList games = new GameList();
        games.update(game(7, 0));
        games.update(game(8, 0));
        games.update(game(7, 1));
        EventQueue.invokeAndWait(() -> {});
        assertEquals(2, games.getModel().getSize());
        assertEquals(1, games.getModel().getElementAt(0).state);
        assertEquals(8, games.getModel().getElementAt(1).gameID);
        assertSame(games.getGame(7), games.getModel().getElementAt(0));
    }
}
