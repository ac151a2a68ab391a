/*
 * Orders users for display: nulls first, then the current user, then nicks in the friend list,
 * then the rest by nick.
 */
package app.chat;

import app.log.User;
import app.ui.App;
import app.ui2.NameList;

import java.util.Comparator;

public class PlayerComparator implements Comparator<User>
{
    private NameList friendList;
    
    public PlayerComparator(NameList friends)
    {
        friendList = friends;
    }

    @Override
    public int compare(User o1, User o2)
    {
        if(o1 == null && o2 == null) return 0;
        if(o1 == null) return -1;
        if(o2 == null) return 1;
        if(o1.nick.equals(App.currentUser.nick)) return -1;
        if(o2.nick.equals(App.currentUser.nick)) return 1;
        // Friend status means the nick appears in the list passed to the constructor.
        boolean f1 = friendList.indexOf(o1.nick) != -1;
        boolean f2 = friendList.indexOf(o2.nick) != -1;
        if(f1 && !f2) return -1;
        if(!f1 && f2) return 1;
        // Equal friend status falls back to case-sensitive String order, so "Zed" sorts before
        // "amy".
        return o1.nick.compareTo(o2.nick);
    }

}
