package app.ui;

import java.awt.EventQueue;

import app.log.ScreenType;
import app.log.User;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AppListsTest {

    private static User member(String nick) {
        User user = new User();
        user.nick = nick;
        user.connected = true;
        user.odobren = true;
        user.status = ScreenType.CHAT;
        return user;
    }

    private static String[] shown() throws Exception {
        // Three empty rounds on the event queue let the list model catch up.
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> {});
        String[] nicks = new String[App.playerModel().getModel().getSize()];
        for (int i = 0; i < nicks.length; i++) nicks[i] = App.playerModel().getModel().getElementAt(i).nick;
        return nicks;
    }

    @Test
    void memberListShowsMeFirstThenFriendsAndHidesIgnored() throws Exception {
        // A unique nick keeps this member apart from any left by another test.
        App.currentUser = member("testmika" + System.nanoTime());
        App.settings().setBoolean("options.showignores", false);
        User invisible = member("vesna");
        invisible.invisible = true;
        User away = member("zoran");
        away.connected = false;
        App.members().replaceAll(new User[] {member("ana"), member("pera"), App.currentUser, member("zika"), invisible, away});
        App.friendList().replaceAll(new String[] {"zika"});
        App.ignored().replaceAll(new String[] {"pera"});
        // Me first, then friends, then the rest; pera is ignored, vesna invisible and zoran
        // disconnected.
        assertArrayEquals(new String[] {App.currentUser.nick, "zika", "ana"}, shown());

        App.settings().setBoolean("options.showignores", true);
        // The filter is refreshed by hand, since a changed setting alone does not reorder the
        // list.
        App.filter().refresh();
        assertArrayEquals(new String[] {App.currentUser.nick, "zika", "ana", "pera"}, shown());

        App.members().removeAt(App.members().indexOfNick("ana"));
        assertArrayEquals(new String[] {App.currentUser.nick, "zika", "pera"}, shown());
    }
}
