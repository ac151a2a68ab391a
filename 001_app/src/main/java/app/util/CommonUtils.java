/*
 * Collects static helpers: shared date, time and number formats, zero-padded radix and hex
 * conversions, rounded differences, and small list and array builders. HTTP requests run on their
 * own thread and hand the body to a callback. Error reports are built as text and posted, without
 * waiting, to report.php on the server URL from AppConfig. The format objects are static fields
 * shared by all callers.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    @FunctionalInterface
    public interface ResultCallback {
        /**
         * Receives the whole body, an empty array when the connection is not HTTP, or null after
         * any exception.
         */
        void onResult(byte[] result);
    }

    @FunctionalInterface
    public interface ProgressListener {
        /**
         * Called after each read with that read's byte count, -1 once the stream ends, and the
         * Content-Length, -1 when unknown. Returning false stops reading, and the bytes read so
         * far are still delivered.
         */
        boolean onProgress(int count, int total);
    }

    public static final String DATE_PATTERN = "dd.MM.yyyy";

    public static DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

    /**
     * Formats a Calendar through dateFormat as dd.MM.yyyy; any other object leaves the buffer
     * unchanged, and parsing always yields null.
     */
    public static Format calendarFormat = new Format() {

        private static final long serialVersionUID = 1L;

        @Override
        public final StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            if (obj instanceof Calendar) {
                Calendar cal = (Calendar)obj;
                return dateFormat.format(new Date(cal.getTimeInMillis()), toAppendTo, pos);
            }
            return toAppendTo;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            return null;
        }
    };


    public static final String TIME_PATTERN = "HH:mm:ss";
    public static DateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN);

    public static final String DATE_TIME_PATTERN = DATE_PATTERN + " " + TIME_PATTERN;
    public static DateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN);

    /**
     * Prints at least one integer digit and exactly two decimals, e.g. 3.5 as "3.50", with the
     * default locale's decimal separator.
     */
    public static DecimalFormat numberFormat = new DecimalFormat("#########0.00");

    public static Charset utf8 = Charset.forName("UTF-8");


    public static String toHexString(int value, int paddedSize) {
        return CommonUtils.toPaddedRadix(value, 16, paddedSize);
    }

    public static String toDecimalPadded(int val, int size) {
        return CommonUtils.toPaddedRadix(val, 10, size);
    }

    /**
     * Left-pads with zeros up to minSize and never truncates: toHexString(255, 4) gives "00FF",
     * and toHexString(70000, 2) gives "11170".
     */
    private static String toPaddedRadix(int val, int radix, int minSize) {
        String inp = Integer.toString(val, radix).toUpperCase();
        while (inp.length() < minSize) {
            inp = "0" + inp;
        }
        return inp;
    }

    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers still see the
            // interruption; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void postRequest(String urlString, String params,
        ProgressListener progressListener, final ResultCallback callback)
    {
        request("POST", urlString, params, progressListener, callback);
    }

    public static void getRequest(String urlString, ProgressListener progressListener, final ResultCallback callback)
    {
        request("GET", urlString, null, progressListener, callback);
    }

    /**
     * Returns at once; the work and the callback both run on a new thread, not the caller's.
     */
    public static void request(final String method, final String urlString,
        final String params, final ProgressListener progressListener, final ResultCallback callback)
    {
        Runnable run = () -> {
            try {
                final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // Closing this stream at the end of the block flushes its buffer into byteStream,
                // which is why the bytes are taken only after the block.
                try (final DataOutputStream output = new DataOutputStream(new BufferedOutputStream(byteStream))) {
                    URLConnection c = new URL(urlString).openConnection();
                    // A non-HTTP connection is never read, so the callback gets an empty array.
                    if (c instanceof HttpURLConnection) {
                        HttpURLConnection uc = (HttpURLConnection)c;
                        uc.setConnectTimeout(10000);
                        uc.setRequestMethod(method);

                        if (method.equals("POST") && params != null) {
                            // The body uses the platform default charset; a POST without params
                            // sends no body.
                            byte[] paramsBytes = params.getBytes();
                            uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            uc.setRequestProperty("Content-Length", "" + paramsBytes.length);
                            uc.setUseCaches(false);
                            uc.setDoInput(true);
                            uc.setDoOutput(true);
                            // Send the request data
                            uc.getOutputStream().write(paramsBytes);
                            uc.getOutputStream().flush();
                        }

                        // For error statuses HttpURLConnection throws here, which leads to the
                        // null callback below.
                        InputStream responseStream = uc.getInputStream();
                        try (DataInputStream input = new DataInputStream(new BufferedInputStream(responseStream))) {
                            int progressTotal = uc.getContentLength();
                            byte[] buffer = new byte[64 * 1024];;
                            int count = 0;
                            while (count >= 0) {
                                count = input.read(buffer);
                                if (count > 0) {
                                    output.write(buffer, 0, count);
                                }
                                // The listener also sees the final -1 read, after which the loop
                                // ends by itself.
                                if (progressListener != null && !progressListener.onProgress(count, progressTotal)) {
                                    break;
                                }
                            }
                        }
                    }
                }
                byte[] data = byteStream.toByteArray();
                if (callback != null) {
                    callback.onResult(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Null marks failure, as distinct from an empty successful body.
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        };

        new Thread(run).start();
    }

    /**
     * Puts the info, a blank line and the stack trace into one report of type "exception". A
     * failure while printing the trace is ignored, so the report is still sent.
     */
    public static void reportException(String info, Throwable exc) {
        final StringWriter writer = new StringWriter();
        writer.append(info);
        writer.append("\n\n");
        try {
            exc.printStackTrace(new PrintWriter(writer));
        }
        catch (Exception ex) {
            // ignore
        }
        sendReport("exception", writer.getBuffer().toString());
    }

    public static void sendReport(String type, String info) {
        String debugInfo = "Application: " + AppConfig.getDisplayFullName() + "\n"
            + "Type: " + type + "\n"
            + info
        ;

        // No listener or callback is given, so the outcome is never seen and errors only show as a
        // printed stack trace.
        postRequest(AppConfig.siteUrl() + "/report.php", debugInfo, null, null);
    }

    public static String stackTraceToString(Exception exc) {
        Exception stack = exc;
        // Without an exception, one is created here to capture the current call stack, so the
        // trace starts in this method.
        if (stack == null) {
            try {
                throw new Exception();
            }
            catch (Exception e) {
                stack = e;
            }
        }
        final StringWriter writer = new StringWriter();
        try {
            stack.printStackTrace(new PrintWriter(writer));
        }
        catch (Exception ex) {
            // ignore
        }
        return writer.getBuffer().toString();
    }

    public static <T> List<T> listOf(T item) {
        final List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static <T> List<T> listOfArray(T[] items) {
        final List<T> list = new ArrayList<>();
        for (T x : items) {
            list.add(x);
        }
        return list;
    }

    public static <T> T[] arrayOf(T item) {
        // The array's component type is the item's runtime class, so an Integer gives an
        // Integer[], and null gives an Object[] holding null.
        T[] a = (T[])(item == null ? new Object[1] : java.lang.reflect.Array.newInstance(item.getClass(), 1));
        a[0] = item;
        return a;
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object item) {
        // Nothing is checked here; a wrong type fails only where the result is used as T.
        return (T)item;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Writes two uppercase digits per byte. Masking after the shift removes sign extension, so
        // (byte)0xA0, which is -96, gives 'A' then '0'.
        char[] c = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            c[i * 2] = hexDigits[(bytes[i] >> 4) & 0xf];
            c[i * 2 + 1] = hexDigits[bytes[i] & 0xf];
        }
        return new String(c);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return new byte[0];
        }
        // An odd trailing character is ignored, and invalid digits count as 0 through
        // hexDigitValue, so "0fA" gives the single byte 0x0F.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)((hexDigitValue(hex.charAt(i * 2)) * 16 + hexDigitValue(hex.charAt(i * 2 + 1))) & 0xff);
        }
        return bytes;
    }

    public static int hexDigitValue(char x) {
        if (x >= '0' && x <= '9') {
            return x - '0';
        } else if (x >= 'A' && x <= 'F') {
            return x - 'A' + 10;
        } else if (x >= 'a' && x <= 'f') {
            return x - 'a' + 10;
        }
        return 0;
    }

    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Scales both values by 10^signs, rounds each to a long and returns their difference narrowed
     * to int. For example, diffRoundedDouble(1.236, 1.23, 2) rounds 123.6 to 124 and 123 to 123,
     * giving 1. A negative signs rounds to coarser units, so diffRoundedInt(1234, 1200, -2) gives
     * 12 - 12 = 0.
     */
    public static int diffRoundedInt(int val1, int val2, int signs) {
        double divider = Math.pow(10, signs);
        long rounded1 = Math.round(val1 * divider);
        long rounded2 = Math.round(val2 * divider);
        return (int)(rounded1 - rounded2);
    }

    /**
     * Same scaling and rounding as diffRoundedInt, applied to long inputs.
     */
    public static int diffRoundedLong(long val1, long val2, int signs) {
        double divider = Math.pow(10, signs);
        long rounded1 = Math.round(val1 * divider);
        long rounded2 = Math.round(val2 * divider);
        return (int)(rounded1 - rounded2);
    }

    public static int diffRoundedDouble(double val1, double val2, int signs) {
        double divider = Math.pow(10, signs);
        long rounded1 = Math.round(val1 * divider);
        long rounded2 = Math.round(val2 * divider);
        return (int)(rounded1 - rounded2);
    }

}
