package app.core;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils
{
    /** A callback used for cancel operation */
    @FunctionalInterface
    public interface ProgressCallback
    {
        /**
         * When results is true, operation can continue, otherwise operation should stop*/
        boolean onProgress(int read, int length);
    }

    public static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    public static DecimalFormat decimalFormat = new DecimalFormat("#########0.00");

    private static char[] hexDigits = new char[] {
        '0',    '1',    '2',    '3',
        '4',    '5',    '6',    '7',
        '8',    '9',    'A',    'B',
        'C',    'D',    'E',    'F'
    };
    private static char[] decimalDigits = new char[] {
        '0',    '1',    '2',    '3',
        '4',    '5',    '6',    '7',
        '8',    '9'
    };

    public static String toPaddedHex(int value, int digits)
    {
        return encodeDigits(value, digits, hexDigits);
    }

    public static String toPaddedDecimal(int value, int digits)
    {
        return encodeDigits(value, digits, decimalDigits);
    }

    private static String encodeDigits(int value, int digits, char[] table)
    {
        char[] chars = new char[digits];
        int i = chars.length - 1;
        int t = value;
        while (i >= 0) // fills from the least significant digit
        {
            // Unsigned math encodes negatives as two's complement, so toPaddedHex(-1, 8) is
            // "FFFFFFFF". Extra digits pad with '0' and too few drop the high digits:
            // toPaddedHex(0x1234, 2) is "34", and toPaddedDecimal(42, 5) is "00042".
            chars[i] = table[Integer.remainderUnsigned(t, table.length)];
            i--;
            t = Integer.divideUnsigned(t, table.length);
        }
        return new String(chars);
    }

    /**
     * Executes on the event dispatch thread and waits for completion
     * @param runnable request to execute on dispatch thread
     */
    public static void runOnEventThread(Runnable runnable)
    {
        // invokeAndWait may not be called from the dispatch thread, so calls made there run
        // inline.
        if (EventQueue.isDispatchThread())
        {
            runnable.run();
        }
        else
        {
            try {
                EventQueue.invokeAndWait(runnable);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that the wait cleared, so callers up the stack still
                // see it.
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException e) {
                // Rethrows the runnable's own failure unchecked, unwrapped from the invocation
                // wrapper.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /**
     * @param millis pause
     */
    public static void pause(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            // Keeps the interrupt flag set; the pause simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param bytes an array or null
     * @return String or null
     */
    public static String bytesToString(byte[] bytes)
    {
        if(bytes != null) return new String(bytes);
        return null;
    }

    public static byte[] httpPost(String url, String data, ProgressCallback progress)
    {
        return httpRequest(url, data, progress, "POST");
    }

    public static byte[] httpGet(String url, ProgressCallback progress)
    {
        return httpRequest(url, null, progress, "GET");
    }

    /**
     * Returns the body bytes, or an empty array when the URL is not HTTP, or null on any
     * exception. Only POST sends data; GET ignores it.
     */
    public static byte[] httpRequest(String url, String data, ProgressCallback progress, String method)
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(buffer));
            try
            {
                URLConnection connection = new URL(url).openConnection();
                if (connection instanceof HttpURLConnection)
                {
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    // Only connecting is limited to 10 seconds; no read timeout is set here.
                    httpConnection.setConnectTimeout(10000);
                    httpConnection.setRequestMethod(method);
                    if (method.equals("POST") && data != null)
                    {
                        byte[] body = data.getBytes();
                        httpConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded" );
                        httpConnection.setRequestProperty("Content-Length", "" + body.length);
                        httpConnection.setUseCaches(false);
                        httpConnection.setDoInput(true);
                        httpConnection.setDoOutput(true);
                        httpConnection.getOutputStream().write(body);
                        httpConnection.getOutputStream().flush();
                    }
                    InputStream inputStream = httpConnection.getInputStream();
                    try (DataInputStream inputDataStream = new DataInputStream(new BufferedInputStream(inputStream)))
                    {
                        int fileSize = httpConnection.getContentLength();
                        byte[] chunk = new byte[1024*64];
                        int read = 0;
                        // A callback that returns false stops reading, and the bytes read so far
                        // are still returned. fileSize is -1 when the server sends no length.
                        do
                        {
                            // The check runs before the read, so at end of stream the callback
                            // still sees read = -1 once, and the loop stops on the next pass.
                            if (read < 0) break;
                            read = inputDataStream.read(chunk);
                            if (read > 0) outputStream.write(chunk, 0, read);
                        }
                        while (progress == null || progress.onProgress(read, fileSize));
                    }
                }
            }
            finally { outputStream.close(); }
            return buffer.toByteArray();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a message together with the stack trace of this call
     * @param message
     */
    public static void reportStackTrace(String message)
    {
        try
        {
            // Throwing here records the caller's stack in the exception that gets reported.
            throw new Exception();
        }
        catch (Exception exception)
        {
            sendErrorReport(message, exception);
        }
    }

    public static void sendErrorReport(String message, Throwable caught)
    {
        StringWriter writer = new StringWriter();
        writer.append(message);
        writer.append("\n\n\n");
        try
        {
            caught.printStackTrace(new PrintWriter(writer));
        }
        catch (Exception ignore)
        {

        }
        String errorReport = writer.getBuffer().toString();
        // Posts synchronously, so the caller waits for the request; failures are only printed.
        httpPost(AppConfig.getServerUrl() + "/report.php", errorReport, null);
    }

    /**
     * Creates a list with single element
     * @param item an objet
     * @return a list 
     */
    public static <T> List<T> listOf(T item)
    {
        List<T> list = new ArrayList<T>();
        list.add(item);
        return list;
    }

    /**
     * Creates a list from array
     * @param e an array of elements
     * @param <T> an array element type
     * @return a list with same elemants
     */
    public static <T> List<T> arrayToList(T[] e)
    {
        List<T> list = new ArrayList<T>();
        for (T arg : e)
        {
            list.add(arg);
        }
        return list;
    }

    /**
     * Creates an array with a single element
     * @param item an element
     * @param <T> a common class
     * @return an array of elements
     */
    public static <T> T[] arrayOf(T item)
    {
        // The array type is the item's runtime class, so later storing another subtype throws
        // ArrayStoreException. A null item gives an Object array.
        T[] array = (T[])(item == null ? new Object[1] : java.lang.reflect.Array.newInstance(item.getClass(), 1));
        array[0] = item;
        return array;
    }

    /**
     * A cast. Just to avoid a great warning.
     * @param value a value to cast
     * @param <T> a type to cast
     * @return the value casted to desired type
     */
    public static <T> T cast(Object value)
    {
        return (T)value;
    }
}
