/*
 * Holds a member's profile, session state and permission flags, and identifies the user only by
 * nick for equality and hashing, so a null nick breaks both. Display helpers hide an unapproved
 * member's nick from ordinary viewers, and a static helper returns a hex SHA-256 digest of a
 * string.
 */
package app.log;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;

    public String nick = "";
    public ScreenType status;
    public boolean odobren;
    public SpectatingMode spectatingMode;
    public boolean invisible, pausing, privateGame, connected, female, hasRank;
    public int rank, gameID;
    public boolean	isAdmin,
                isSuperAdmin,
                isJudge,
                isModerator,
                wantsToQuitGame,
                hasCreditsForGame,
                hasCreditsForDay,
                isDayCreditActive;
    public int teamTournamentIndex, individualTournamentIndex;
    public String aboutMe = "";
    public int banJavni;
    public boolean cannotCallJudge, blockPayment;

    public boolean selected;

    @Override
    public boolean equals(Object s) {	//objects are equal if contain equal nick
        if( s instanceof User ) {
            User u = (User) s;
            return nick.equals(u.nick);
        }
        else return false;
    }

    @Override
    public int hashCode() {
        return nick.hashCode();
    }

    @Override
    public String toString() {
        // Unapproved users print as "nov-član" instead of their nick.
        return odobren ? nick : "nov-član";
    }

    public String displayNameFor(User viewer) {
        return displayName(nick, odobren, viewer);
    }

    /**
     * The nick is returned as it stands when the member is approved, when viewer is null, or when
     * viewers look at themselves; otherwise admins and moderators see it with " (nov)" appended
     * and everyone else sees "nov-član".
     */
    public static String displayName(String nick, boolean approved, User viewer) {
        String name = nick;
        if( !approved && viewer != null && !nick.equals(viewer.nick) ) {
            if( viewer.isAdmin || viewer.isModerator ) name += " (nov)";
            else name = "nov-član";
        }
        return name;
    }

    public static String sha256Hex(String original) {
        // Hashes the input with its length appended in decimal, so "abc" is hashed as "abc3" in
        // UTF-8.
        byte[] bytes = (original + original.length()).getBytes(StandardCharsets.UTF_8);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < digest.length; i++) {
                // Each byte becomes two lowercase hex digits, zero-padded, giving 64 characters;
                // null is returned only when SHA-256 is unavailable.
                String hx = Integer.toHexString(0xff & digest[i]);
                if(hx.length() == 1) sb.append("0");
                sb.append(hx);
            }
            return sb.toString();
        }
        catch(NoSuchAlgorithmException e) {}
        return null;
    }
}
