/*
 * Titled list of PrivateMessage items with vrsta, an admin flag and block; the list starts empty
 * and the strings start null.
 */
package app.protocol;

import app.log.PrivateMessage;
import app.protocol.commands.Command;

import java.util.ArrayList;

public class GroupListMessage extends Command {
    private static final long serialVersionUID = 1L;

    public String title, vrsta;
    public boolean isAdmin;
    public int block;
    public ArrayList<PrivateMessage> list = new ArrayList<PrivateMessage>();
}
