package stub;

import app.log.PlayerStats;
import app.log.ScreenType;
import app.log.User;

import java.util.HashMap;
import java.util.Map;

/** A member of the club as the stand-in keeps it for the run. */
class Member {
    final User user = new User();
    String passwordHash;
    String friends = "";
    String ignored = "";
    final Map<String, String> notes = new HashMap<>();
    ClientConnection connection;
    boolean firstLogin = true;
    boolean robot = false;
    int forumSeen = 0;
    int tokens = 0;
    final int[] places = new int[3];
    String computer;
    int logins = 0;
    final PlayerStats stats = new PlayerStats();
    java.time.LocalDate creditDay;

    Member(String nick, String passwordHash) {
        user.nick = nick;
        user.status = ScreenType.CHAT;
        stats.nick = nick;
        this.passwordHash = passwordHash;
    }

    String nick() {
        return user.nick;
    }

    boolean online() {
        return connection != null;
    }

    /** The credit fields of the member list follow the balance of tokens and the day's credit. */
    void credits() {
        user.hasCreditsForGame = user.hasCreditsForDay = tokens > 0;
        user.isDayCreditActive = java.time.LocalDate.now().equals(creditDay);
    }

    /** Whether the other member sees this one in the member list. */
    boolean shownTo(Member other) {
        return user.connected && (!user.invisible || other == this || other.user.isAdmin);
    }
}
