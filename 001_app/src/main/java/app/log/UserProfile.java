/*
 * Pairs a nick with raw image bytes and builds an ImageIcon avatar from those bytes on first
 * request, caching it until new bytes are set.
 */
package app.log;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nick;
    private byte[] bytes;
    private ImageIcon avatar;

    public void setNick(final String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(final byte[] bytes) {
        this.bytes = bytes;
        // Drops the cached icon so the next getAvatar builds one from the new bytes.
        avatar = null;
    }

    public ImageIcon getAvatar() {
        // The icon is built only when none is cached, so repeated calls return the same object.
        if( avatar == null ) {
            avatar = new ImageIcon(bytes);
        }
        return avatar;
    }
}
