/*
 * Maps the numeric call codes used in bidding to display names and to the Bid each call stands
 * for, through two parallel arrays indexed by the constants below.
 */
package alnovo.state;

public class BidTable {
	
	public static final int DALJE = 0;
	public static final int DVA = 1;
	public static final int TRI = 2;
	public static final int MOJE_TRI = 3;
	public static final int CETIRI = 4;
	public static final int MOJE_CETIRI = 5;
	public static final int PET = 6;
	public static final int MOJE_PET = 7;
	public static final int SEST = 8;
	public static final int MOJE_SEST = 9;
	public static final int SEDAM = 10;
	public static final int IGRA = 11;
	public static final int BETL = 12;
	public static final int SANS = 13;
	
	public static final String [] CALL_NAMES = { "Dalje", "Dva", "Tri",
		"Moje tri", "Četiri", "Moje četiri",
		"Pet", "Moje pet", "Šest", "Moje šest",
		"Sedam", "Igra", "Betl", "Sans"
	};

	/**
	 * Uses the same indexes as CALL_NAMES, e.g. MOJE_TRI (3) maps to KARO, SEDAM (10) to SANS,
	 * IGRA (11) to REFE, and BETL and SANS to their iz ruke bids.
	 */
	public static final Bid [] CALL_SUITS = { Bid.REFE, Bid.PIK, Bid.KARO, Bid.KARO, Bid.HERC, Bid.HERC,
		Bid.TREF, Bid.TREF, Bid.BETL, Bid.BETL, Bid.SANS, Bid.REFE, Bid.BETL_IZ_RUKE, Bid.SANS_IZ_RUKE };

	
	/**
	 * Matches the names above exactly and is case-sensitive; an unknown name yields TRI (2) rather
	 * than a failure value.
	 */
	static public int indexOfCall(String c) {
		for (int i = 0; i < CALL_NAMES.length; i++) {
			if (CALL_NAMES[i].equals(c))
				return i;
		}
		return TRI;
	}
}
