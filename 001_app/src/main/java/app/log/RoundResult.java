/*
 * Serializable result of one game within a round, holding three nicks with their points.
 */
package app.log;

import java.io.Serializable;

public class RoundResult implements Comparable<RoundResult>, Serializable {
	private static final long serialVersionUID = 1L;

	public String[] nick = {"","",""};
    public double[] bodovi = new double[3];
    public int[] bodoviPartije = new int[3];
    public int kolo;
    public int partija_id;

    @Override
    public int compareTo(RoundResult rr) {
        int d;
        if( (d = kolo - rr.kolo) != 0 ) return d;
        else if( (d = partija_id - rr.partija_id) != 0 ) return d;
        else return 0;
    }
}
