/*
 * Serializable per-player statistics record, ordered by rating and then by nick.
 */
package app.log;

import java.io.Serializable;

public class PlayerStats implements Comparable<PlayerStats>, Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String nick;
    public double rating, rating2K;
    public int partijeZapocete, partijeZavrsene;
    public int rukeOdigrano, rukeLider, rukeLiderUspesno, rukeZaPratnju, rukePratio, rukeZvao, rukeKontre, rukeKontreUspesne;

    @Override
    public int compareTo(PlayerStats ps) {
        int rdf = (int)(rating*100) - (int)(ps.rating*100);
        if( rdf == 0 ) rdf = nick.compareTo(ps.nick);
        return rdf;
    }
}
