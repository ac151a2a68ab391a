/*
 * Serializable per-player standing with totals, five per-round values and status bytes, sortable
 * through compareTo.
 */
package app.log;

import app.util.CommonUtils;

import java.io.Serializable;

public class PlayerScore implements Comparable<PlayerScore>, Serializable {
    private static final long serialVersionUID = 1L;

    public String nick = "";
    public double bodovi;
    public int poeni;
    public double[] bodoviKolo = new double[5];
    public byte[] status = new byte[5];
    public int redniBroj_brojIgraca;

    @Override
    public int compareTo(PlayerScore ps) {
        int bdf = CommonUtils.diffRoundedDouble(bodovi, ps.bodovi, 2);
        if( bdf != 0 ) return -bdf;
        else if(poeni < ps.poeni) return -1;
        else if(poeni > ps.poeni) return +1;
        else return 0;
    }
}
