package app.chat;

import app.log.User;
import app.ui.App;
import app.ui4.GameMode;
import app.model.list.FilterList;

/**
 * Filter for the main player list. Determines if a player should be visible or
 * not based on whether the player is on the ignore list and how the user has
 * the ignore list options configured.
 */
public class PlayerFilter implements FilterList.ElementFilter<User> {

	/**
	 * Returns true for players to hide, the inverse of isVisible.
	 */
	@Override
	public boolean test(User player) {
		return !isVisible(player);
	}

	/**
	 * Determines if a player is visible or not.
	 */
	private boolean isVisible(User player) {
		if (!player.connected) {
			return false;
		}
		if (player.invisible) {
			return (App.currentUser == null || player.nick.equals(App.currentUser.nick) || App.currentUser.isAdmin);
		}
		// Stays true unless the player is ignored and the show-ignores option, which defaults to
		// true, is off.
		var ignore = true;
		if (App.ignored().indexOf(player.nick) >= 0) {
			ignore = App.settings().getBoolean("options.showignores", true);
		}
		switch (player.status) {
		case GAME:
			if (App.mainFrame.mode == GameMode.GAME) {
				return ignore && App.mainFrame.gameBoard.sideChatVisible;
			}
			// Outside game mode, players in a game follow only the show-all checkbox, and the
			// ignore list is not applied.
			return App.mainFrame.controlPanel.showAllCheckBox.isSelected();
		case CHAT:
			return ignore;
		case SPECTATE:
			return ignore;
		case JUDGE:
			return ignore;
		default:
			return false;
		}
	}
}
