package app.core;

/**
 * Provides conversion methods for use in a single place
 */
public class ValueConverter
{
    /**
     * Parses String value as integer or returns default value when input is wrong
     * @param value string to parse
     * @param defaultValue default value to return
     * @return parsed value or default when input is missing or wrong
     */
    public static int parseIntOrDefault(String value, int defaultValue)
    {
        if (value == null) return defaultValue;
        try
        {
            // Empty text, surrounding spaces and values outside int range such as "3000000000" all
            // give the default.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException exception)
        {
            return defaultValue;
        }
    }

    /**
     * Parses String value as long or returns default value when input is wrong
     * @param value string to parse
     * @param defaultValue default value to return
     * @return parsed value or default when input is missing or wrong
     */
    public static long parseLongOrDefault(String value, long defaultValue)
    {
        if (value == null) return defaultValue;
        try
        {
            // As for int, but with long range: "9223372036854775808" gives the default.
            return Long.parseLong(value);
        }
        catch (NumberFormatException exception)
        {
            return defaultValue;
        }
    }

    /**
     * Parses String value as double or returns default value when input is wrong
     * @param value string to parse
     * @param defaultValue default value to return
     * @return parsed value or default when input is missing or wrong
     */
    public static double parseDoubleOrDefault(String value, double defaultValue)
    {
        if (value == null) return defaultValue;
        try
        {
            // Double.parseDouble ignores surrounding whitespace, so " 1.5 " parses; "NaN" and
            // "Infinity" parse too.
            return Double.parseDouble(value);
        }
        catch (NumberFormatException exception)
        {
            return defaultValue;
        }
    }

    /**
     * Parses String value as boolean or returns default value when input is wrong
     * @param value string to parse
     * @param defaultValue default value to return
     * @return parsed value or default when input is missing or wrong
     */
    public static boolean parseBooleanOrDefault(String value, boolean defaultValue)
    {
        if (value == null) return defaultValue;
        try
        {
            // Only "true" or "false", in any case, are accepted; "yes" or "1" give the default.
            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) return defaultValue;
            return Boolean.parseBoolean(value);
        }
        catch (NumberFormatException exception)
        {
            return defaultValue;
        }
    }

    /**
     * In a better world returns its argument unchanged. Returns empty string when argument is null
     * @param value string to return
     * @return string
     */
    public static String nullToEmpty(String value)
    {
        if (value == null) return "";
        return value;
    }

    /**
     * A primitive field deserializer. Splits argument string into array of strings using default separator "|"
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @return array of strings or new array with specified length when value is null
     */
    public static String[] splitToStrings(String value, int defaultLength)
    {
        // The separator is a regex, hence the escaped pipe; the join methods take "|" literally.
        return splitToStringsBy(value, defaultLength, "\\|");
    }

    /**
     * A primitive field deserializer. Splits argument string into array of strings.
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @param separator regex expression
     * @return array of strings or new array with specified length when value is null
     */
    public static String[] splitToStringsBy(String value, int defaultLength, String separator)
    {
        // Only null yields defaultLength entries, all null; any other input sizes the array by its
        // content.
        if (value == null) return new String[defaultLength];
        // A value with no separator gives one element. Leading empties are kept: "|a" gives ["",
        // "a"].
        return value.split(separator);
    }

    /**
     * A primitive field deserializer. Splits argument string into array of integers using default separator "|"
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @return array of ints or new array with specified length when value is null
     */
    public static int[] splitToInts(String value, int defaultLength)
    {
        return splitToIntsBy(value, defaultLength, "\\|");
    }

    /**
     * A primitive field deserializer. Splits argument string into array of integers.
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @param separator regex expression
     * @return array of ints or new array with specified length when value is null
     */
    public static int[] splitToIntsBy(String value, int defaultLength, String separator)
    {
        // Null gives defaultLength zeros.
        if (value == null) return new int[defaultLength];
        try
        {
            // The result length follows the text, not defaultLength. String.split drops trailing
            // empties, so "1|2||" gives two elements and "" gives one element, 0.
            String[] elements = value.split(separator);
            int[] result = new int[elements.length];
            for (int i = 0; i < result.length; i++)
            {
                // A bad element becomes 0 instead of failing the whole array: "1|x|3" gives [1, 0,
                // 3].
                result[i] = ValueConverter.parseIntOrDefault(elements[i], 0);
            }
            return result;
        }
        catch (NumberFormatException exception)
        {
            return new int[defaultLength];
        }
    }

    /**
     * A primitive field deserializer. Splits argument string into array of longs using default separator "|"
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @return array of longs or new array with specified length when value is null
     */
    public static long[] splitToLongs(String value, int defaultLength)
    {
        return splitToLongsBy(value, defaultLength, "\\|");
    }

    /**
     * A primitive field deserializer. Splits argument string into array of longs.
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @param separator regex expression
     * @return array of longs or new array with specified length when value is null
     */
    public static long[] splitToLongsBy(String value, int defaultLength, String separator)
    {
        if (value == null) return new long[defaultLength];
        try
        {
            // Same length rules as splitToIntsBy; bad elements become 0.
            String[] elements = value.split(separator);
            long[] result = new long[elements.length];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = ValueConverter.parseLongOrDefault(elements[i], 0);
            }
            return result;
        }
        catch (NumberFormatException exception)
        {
            return new long[defaultLength];
        }
    }

    /**
     * A primitive field deserializer. Splits argument string into array of doubles using default separator "|"
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @return array of doubles or new array with specified length when value is null
     */
    public static double[] splitToDoubles(String value, int defaultLength)
    {
        return splitToDoublesBy(value, defaultLength, "\\|");
    }

    /**
     * A primitive field deserializer. Splits argument string into array of doubles.
     * @param value string to convert, may be null
     * @param defaultLength expected length of array to return
     * @param separator regex expression
     * @return array of doubles or new array with specified length when value is null
     */
    public static double[] splitToDoublesBy(String value, int defaultLength, String separator)
    {
        if (value == null) return new double[defaultLength];
        try
        {
            // Same length rules as splitToIntsBy; bad elements become 0.0.
            String[] elements = value.split(separator);
            double[] result = new double[elements.length];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = ValueConverter.parseDoubleOrDefault(elements[i], 0);
            }
            return result;
        }
        catch (NumberFormatException exception)
        {
            return new double[defaultLength];
        }
    }

    /**
     * A primitive field serializer. Converts int to string.
     * @param value int to convert
     * @return string
     */
    public static String intToString(int value)
    {
        return Integer.toString(value);
    }

    /**
     * A primitive field serializer. Converts long to string.
     * @param value long to convert
     * @return string
     */
    public static String longToString(long value)
    {
        return Long.toString(value);
    }

    /**
     * A primitive field serializer. Converts double to string.
     * @param value double to convert
     * @return string
     */
    public static String doubleToString(double value)
    {
        return Double.toString(value);
    }

    /**
     * A primitive field serializer. Converts boolean to string.
     * @param value boolean to convert
     * @return string
     */
    public static String booleanToString(boolean value)
    {
        return Boolean.toString(value);
    }

    public static String joinInts(int[] values)
    {
        return joinIntsBy(values, "|");
    }

    public static String joinIntsBy(int[] value, String separator)
    {
        if (value == null) return null;
        // Null and empty arrays both give null, so after a round trip through splitToInts they
        // come back as defaultLength zeros. Example: {1, 2, 3} gives "1|2|3".
        if (value.length == 0) return null;
        StringBuilder buffer = new StringBuilder();
        buffer.append(intToString(value[0]));
        for (int i = 1; i < value.length; i++)
        {
            buffer.append(separator);
            buffer.append(intToString(value[i]));
        }
        return buffer.toString();
    }

    public static String joinLongs(long[] values)
    {
        return joinLongsBy(values, "|");
    }

    public static String joinLongsBy(long[] value, String separator)
    {
        if (value == null) return null;
        // Same null and empty rule as joinIntsBy.
        if (value.length == 0) return null;
        StringBuilder buffer = new StringBuilder();
        buffer.append(longToString(value[0]));
        for (int i = 1; i < value.length; i++)
        {
            buffer.append(separator);
            buffer.append(longToString(value[i]));
        }
        return buffer.toString();
    }

    public static String joinDoubles(double[] values)
    {
        return joinDoublesBy(values, "|");
    }

    public static String joinDoublesBy(double[] value, String separator)
    {
        if (value == null) return null;
        if (value.length == 0) return null;
        StringBuilder buffer = new StringBuilder();
        // Double.toString keeps a fraction, so 1.0 becomes "1.0", which parseDouble reads back
        // exactly.
        buffer.append(doubleToString(value[0]));
        for (int i = 1; i < value.length; i++)
        {
            buffer.append(separator);
            buffer.append(doubleToString(value[i]));
        }
        return buffer.toString();
    }

    public static String joinBooleans(boolean[] values)
    {
        return joinBooleansBy(values, "|");
    }

    public static String joinBooleansBy(boolean[] value, String separator)
    {
        if (value == null) return null;
        if (value.length == 0) return null;
        StringBuilder buffer = new StringBuilder();
        // Writes "true" or "false", the only forms parseBooleanOrDefault accepts.
        buffer.append(booleanToString(value[0]));
        for (int i = 1; i < value.length; i++)
        {
            buffer.append(separator);
            buffer.append(booleanToString(value[i]));
        }
        return buffer.toString();
    }
}
