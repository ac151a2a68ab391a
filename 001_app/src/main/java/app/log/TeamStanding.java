/*
 * Serializable team standing with name, captain, members, points and a sequence number.
 */
package app.log;

import app.util.CommonUtils;

import java.io.Serializable;

public class TeamStanding implements Comparable<TeamStanding>, Serializable {
	private static final long serialVersionUID = 1L;

	public String ime;
    public String kapiten;
    public String clanovi;
    public double bodovi;
    public int redniBroj;

    @Override
    public int compareTo(TeamStanding ps) {
        int bdf = CommonUtils.diffRoundedDouble(bodovi, ps.bodovi, 2);
        if( bdf != 0 ) return -bdf;
        else if(redniBroj < ps.redniBroj) return -1;
        else if(redniBroj > ps.redniBroj) return +1;
        else return 0;
    }
}
