/*
 * Keeps a list of games looked up by ID, where update replaces a matching entry in place or else
 * appends it.
 */
package app.chat;

import app.model.list.ObservableList;
import app.log.Game;

public class GameList extends ObservableList<Game>
{
    public int indexOfGame(int gameID)
    {
        // Probe object carrying only the ID, matched against entries by indexOf.
        Game g = new Game();
        g.gameID = gameID;
        return indexOf(g);
    }

    public Game getGame(int gameID)
    {
        int n = indexOfGame(gameID);
        if(n != -1) return get(n);
        return null;
    }

    public void update(Game game)
    {
        lock();
        int n = indexOf(game);
        if(n != -1) set(n, game);
        else add(game);
        unlock();
    }

    public void clear2()
    {
        replaceAll(new Game[0]);
    }

}
