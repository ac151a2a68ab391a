/*
 * Holds the player list and finds entries by nick using a probe User that carries only the nick,
 * so lookups rely on User equality matching on nick. updatePlayer swaps in a fresh record under
 * the list lock, keeps the old entry's selection, and removes players that should not be shown.
 */
package app.chat;

import app.log.ScreenType;
import app.log.User;
import app.ui.App;
import app.model.list.ObservableList;

public class PlayerList extends ObservableList<User> {

	public int indexOfNick(String nick) {
		var player = new User();
		player.nick = nick;
		return indexOf(player);
	}

	public User findByNick(String nick) {
		var index = indexOfNick(nick);
		if (index != -1) {
			return get(index);
		}
		return null;
	}

	public void updatePlayer(User newPlayer) {
		lock();
		var index = indexOf(newPlayer);
		User oldPlayer = null;
		if (index != -1) {
			oldPlayer = get(index);
		}
		var ourSelf = newPlayer.nick.equals(App.currentUser.nick);
		if (ourSelf) {
			App.currentUser = newPlayer;
		}
		// Disconnected players stay only while their status is GAME; invisible players stay only
		// when they are the current user or the current user is an admin.
		var showPlayer = true;
		if (!newPlayer.connected) {
			showPlayer = newPlayer.status == ScreenType.GAME;
		} else if (newPlayer.invisible) {
			if (ourSelf) {
				showPlayer = true;
			} else if (App.currentUser != null && App.currentUser.isAdmin) {
				showPlayer = true;
			} else {
				showPlayer = false;
			}
		}
		if (showPlayer) {
			if (oldPlayer == null) {
				add(newPlayer);
			} else {
				newPlayer.selected = oldPlayer.selected;
				set(index, newPlayer);
			}
		} else {
			if (oldPlayer != null) {
				removeAt(index);
			}
		}
		unlock();
	}
}
