/*
 * Serializable tournament entry with a name, three player names and a cup value.
 */
package app.log;

import java.io.Serializable;

public class TournamentEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public String naziv;
    public String[] igrac = new String[3];
    public String kup;
}
