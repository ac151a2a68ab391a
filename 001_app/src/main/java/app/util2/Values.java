/*
 * Converts strings to primitives, falling back to a default on null or unparsable input, and
 * splits or joins pipe-separated lists. Split methods parse each piece with the matching OrDefault
 * parser; join methods write each value with the matching toString helper.
 */
package app.util2;

public class Values {
	/**
	 * Integer.parseInt rejects surrounding spaces, so " 5" returns def.
	 */
	public static int parseIntOrDefault(String s, int def) {
		if(s == null) return def;

		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long parseLongOrDefault(String s, long def) {
		if(s == null) return def;

		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The parsed float is widened to the double return type.
	 */
	public static double parseFloatOrDefault(String s, float def) {
		if(s == null) return def;

		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseDoubleOrDefault(String s, double def) {
		if(s == null) return def;

		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Boolean.parseBoolean never throws and returns false for anything but "true" in any case, so
	 * def only applies to null.
	 */
	public static boolean parseBooleanOrDefault(String s, boolean def) {
		if(s == null) return def;

		try {
			return Boolean.parseBoolean(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String nonNull(String s) {
		if (s == null) return "";
		return s;
	}

	/**
	 * The separator is a regex, hence the escaped pipe; split drops trailing empty pieces, so
	 * "a|b||" gives two elements.
	 */
	public static String[] splitStrings(String s, int defaultCount) {
		return splitStringsBy(s, defaultCount,"\\|");
	}

	public static String[] splitStringsBy(String s, int defaultCount, String splitter) {
		// Null input gives defaultCount null entries rather than an empty array.
		if (s == null) return new String[defaultCount];
		return s.split(splitter);
	}

	public static int[] splitInts(String s, int defaultCount) {
		return splitIntsBy(s, defaultCount, "\\|");
	}

	public static int[] splitIntsBy(String s, int defaultCount, String splitter) {
		// Null input gives defaultCount zeros.
		if (s == null) return new int[defaultCount];

		try {
			// Unparsable pieces become 0: "3|x|5" gives {3, 0, 5}, and "" gives {0}.
			String[] numbers = s.split(splitter);
			int[] ret = new int[numbers.length];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = parseIntOrDefault(numbers[i], 0);
			}
			return ret;
		} catch (NumberFormatException e) {
			return new int[defaultCount];
		}
	}

	public static long[] splitLongs(String s, int defaultCount) {
		return splitLongsBy(s, defaultCount, "\\|");
	}

	public static long[] splitLongsBy(String s, int defaultCount, String splitter) {
		if (s == null) return new long[defaultCount];

		try {
			String[] numbers = s.split(splitter);
			long[] ret = new long[numbers.length];
			for (int i = 0; i < ret.length; i++) {
				// Unparsable pieces become 0L, as in splitIntsBy.
				ret[i] = parseLongOrDefault(numbers[i], 0);
			}
			return ret;
		} catch (NumberFormatException e) {
			return new long[defaultCount];
		}
	}

	public static double[] splitDoubles(String s, int defaultCount) {
		return splitDoublesBy(s, defaultCount, "\\|");
	}

	public static double[] splitDoublesBy(String s, int defaultCount, String splitter) {
		if (s == null) return new double[defaultCount];

		try {
			String[] numbers = s.split(splitter);
			double[] ret = new double[numbers.length];
			for (int i = 0; i < ret.length; i++) {
				// Unparsable pieces become 0.0; text such as "NaN" or "1e3" parses as Double
				// allows.
				ret[i] = parseDoubleOrDefault(numbers[i], 0);
			}
			return ret;
		} catch (NumberFormatException e) {
			return new double[defaultCount];
		}
	}

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	public static String longToString(long value) {
		return Long.toString(value);
	}

	public static String doubleToString(double value) {
		return Double.toString(value);
	}

	public static String booleanToString(boolean value) {
		return Boolean.toString(value);
	}

	public static String joinInts(int[] values) {
		return joinIntsBy(values, "|");
	}

	/**
	 * Null or empty arrays give null, not ""; {1, 2, 3} gives "1|2|3".
	 */
	public static String joinIntsBy(int[] values, String joiner) {
		if (values == null) return null;
		if (values.length == 0) return null;

		StringBuilder b = new StringBuilder();
		// Writing the first value before the loop puts the joiner only between values.
		b.append(intToString(values[0]));
		for (int i = 1; i < values.length; i++) {
			b.append(joiner);
			b.append(intToString(values[i]));
		}
		return b.toString();
	}

	public static String joinLongs(long[] values) {
		return joinLongsBy(values, "|");
	}

	/**
	 * Same null result for null or empty arrays as joinIntsBy.
	 */
	public static String joinLongsBy(long[] values, String joiner) {
		if (values == null) return null;
		if (values.length == 0) return null;

		StringBuilder b = new StringBuilder();
		b.append(longToString(values[0]));
		for (int i = 1; i < values.length; i++) {
			b.append(joiner);
			b.append(longToString(values[i]));
		}
		return b.toString();
	}

	public static String joinDoubles(double[] values) {
		return joinDoublesBy(values, "|");
	}

	/**
	 * Double.toString writes 2 as "2.0", which splitDoubles reads back.
	 */
	public static String joinDoublesBy(double[] values, String joiner) {
		if (values == null) return null;
		if (values.length == 0) return null;

		StringBuilder b = new StringBuilder();
		b.append(doubleToString(values[0]));
		for (int i = 1; i < values.length; i++) {
			b.append(joiner);
			b.append(doubleToString(values[i]));
		}
		return b.toString();
	}

	public static String joinBooleans(boolean[] values) {
		return joinBooleansBy(values, "|");
	}

	/**
	 * Produces text like "true|false"; null for null or empty arrays.
	 */
	public static String joinBooleansBy(boolean[] values, String joiner) {
		if (values == null) return null;
		if (values.length == 0) return null;

		StringBuilder b = new StringBuilder();
		b.append(booleanToString(values[0]));
		for (int i = 1; i < values.length; i++) {
			b.append(joiner);
			b.append(booleanToString(values[i]));
		}
		return b.toString();
	}

	public static String charsToString(char[] values) {
		// Unlike the join methods, null gives an empty string.
		if (values == null) return "";
		return new String(values);
	}

	/**
	 * The list must be non-null; an empty array gives "", and {"a", "b"} gives "a,b".
	 */
	public static String joinCommas(String[] list) {
		StringBuilder b = new StringBuilder();
		if (list.length > 0) {
			b.append(list[0]);
			for (int i = 1; i < list.length; i++) {
				b.append(',');
				b.append(list[i]);
			}
		}
		return b.toString();
	}
}
