/*
 * Defines the contract kinds of the game, each with a point value, a suit multiplier and a display
 * label that fromLabel parses back. The plain contracts come first, then the Igra variants and the
 * two iz ruke contracts. isGame picks these out by ordinal range, so the declaration order must
 * not change.
 */
package alnovo.state;

public enum Bid {
	REFE,
	PIK,
	KARO,
	HERC,
	TREF,
	BETL,
	SANS,
	IGRA_PIK,
	IGRA_KARO,
	IGRA_HERC,
	IGRA_TREF,
	BETL_IZ_RUKE,
	SANS_IZ_RUKE,
	AGAIN;
	
	/**
	 * The range runs by declaration order from IGRA_PIK through SANS_IZ_RUKE, so it also covers
	 * BETL_IZ_RUKE and SANS_IZ_RUKE but never AGAIN.
	 */
	public boolean isGame() {
		return (ordinal() >= IGRA_PIK.ordinal()) && (ordinal() <= SANS_IZ_RUKE.ordinal());
	}
	
	public boolean isBetl() {
		return (this == BETL) || (this == BETL_IZ_RUKE);
	}
	
	public boolean isSans() {
		return (this == SANS) || (this == SANS_IZ_RUKE);
	}
	
	/**
	 * Each Igra variant is worth two more than its plain suit, e.g. PIK 4 against IGRA_PIK 6;
	 * AGAIN falls through the switch and yields 0, like REFE.
	 */
	public int getPoints() {
		int x = 0;
		switch (this) {
		case REFE: x = 0; break;
		case PIK: x = 4; break;
		case KARO: x = 6; break;
		case HERC: x = 8; break;
		case TREF: x = 10; break;
		case BETL: x = 12; break;
		case SANS: x = 14; break;
		case IGRA_PIK: x = 6; break;
		case IGRA_KARO: x = 8; break;
		case IGRA_HERC: x = 10; break;
		case IGRA_TREF: x = 12; break;
		case BETL_IZ_RUKE: x = 14; break;
		case SANS_IZ_RUKE: x = 16; break;
		}
		return x;
	}
	
	/**
	 * REFE and AGAIN match no case and return the initial value.
	 */
	public String toString() {
		String s = "";
		switch (this) {
		case PIK:
			s = "{Pik}";
			break;
		case KARO:
			s = "{Karo}";
			break;
		case HERC:
			s = "{Herc}";
			break;
		case TREF:
			s = "{Tref}";
			break;
		case BETL:
			s = "{Betl}";
			break;
		case SANS:
			s = "{Sans}";
			break;
		case IGRA_PIK:
			s = "Igra {Pik}";
			break;
		case IGRA_KARO:
			s = "Igra {Karo}";
			break;
		case IGRA_HERC:
			s = "Igra {Herc}";
			break;
		case IGRA_TREF:
			s = "Igra {Tref}";
			break;
		case BETL_IZ_RUKE:
			s = "{Betl} iz ruke";
			break;
		case SANS_IZ_RUKE:
			s = "{Sans} iz ruke";
			break;
		}
		return s;
	}
	
	/**
	 * Reverses toString for the twelve labelled constants; any other text maps to REFE, and a null
	 * argument throws NullPointerException.
	 */
	public static Bid fromLabel(String s) {
		if (s.equals("{Pik}")) return PIK;
		if (s.equals("{Karo}")) return KARO;
		if (s.equals("{Herc}")) return HERC;
		if (s.equals("{Tref}")) return TREF;
		if (s.equals("{Betl}")) return BETL;
		if (s.equals("{Sans}")) return SANS;
		if (s.equals("Igra {Pik}")) return IGRA_PIK;
		if (s.equals("Igra {Karo}")) return IGRA_KARO;
		if (s.equals("Igra {Herc}")) return IGRA_HERC;
		if (s.equals("Igra {Tref}")) return IGRA_TREF;
		if (s.equals("{Betl} iz ruke")) return BETL_IZ_RUKE;
		if (s.equals("{Sans} iz ruke")) return SANS_IZ_RUKE;
		return REFE;
	}
	
	/**
	 * Herc gets 4 and Tref 3, for both plain and Igra bids; betl, sans, REFE and AGAIN yield 0.
	 */
	public int getMultiplier() {
		int r = 0;
		switch (this) {
		case PIK:
			r = 1;
			break;
		case KARO:
			r = 2;
			break;
		case HERC:
			r = 4;
			break;
		case TREF:
			r = 3;
			break;
		case IGRA_PIK:
			r = 1;
			break;
		case IGRA_KARO:
			r = 2;
			break;
		case IGRA_HERC:
			r = 4;
			break;
		case IGRA_TREF:
			r = 3;
			break;
		}
		return r;
	}
}
