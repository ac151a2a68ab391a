package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application configuration read from bundled properties files
 */
public class AppConfig
{
    /** A custom suffix appended to names */
    private static String nameSuffix = "";

    /** A server address */
    private static String serverUrl = "https://www.app-server.example";

    /** A server host */
    private static String serverHost = "www.app-server.example";

    /** A server port */
    private static int serverPort = 21201;

    /** App name */
    private static String appName = "App";

    /** App display name */
    private static String displayName = "App";

    /** App publisher */
    private static String publisher = "Dev";

    /** Major version */
    private static int majorVersion = 0;

    /** Minor version */
    private static int minorVersion = 0;

    /** Micro version */
    private static int microVersion = 0;

    /** Revision */
    private static int revision = 0;

    /** Data directory */
    private static String dataDir = "";

    /**
     * Declared above the static block so its null initializer runs before the block fills it, not
     * after.
     */
    private static Properties localProps = null;

    /**
     * Loads config/local.properties on first call only. A missing file or read error leaves the
     * set empty, so every later lookup returns its default.
     */
    public static String readLocalProperty(String prop, String defaultValue)
    {
        if (localProps == null) {
            localProps = new Properties();
            InputStream stream = AppConfig.class.getClassLoader()
                    .getResourceAsStream("config/local.properties");
            if (stream != null)
                try (stream) {
                    localProps.load(stream);
                }
                catch (IOException e) {
                }
        }
        String result = localProps.getProperty(prop);
        return result != null ? result : defaultValue;
    }

    private static Properties appProps = null;

    /**
     * Same load-once rule as readLocalProperty, for config/app.properties.
     */
    private static String readAppProperty(String prop, String defaultValue)
    {
        if (appProps == null) {
            appProps = new Properties();
            InputStream stream = AppConfig.class.getClassLoader()
                    .getResourceAsStream("config/app.properties");
            if (stream != null)
                try (stream) {
                    appProps.load(stream);
                }
                catch (IOException e) {
                }
        }
        String result = appProps.getProperty(prop);
        return result != null ? result : defaultValue;
    }

    /**
     * name_suffix
     * server_url
     * server_host
     * server_port
     * name
     * display_name
     * publisher
     * major_version
     * minor_version
     * micro_version
     * revision
     */
    static
    {
        nameSuffix = readLocalProperty("name_suffix", "");
        serverUrl = readLocalProperty("server_url", serverUrl);
        serverHost = readLocalProperty("server_host", serverHost);
        // A missing key yields "", which fails to parse and keeps the port at 21201.
        serverPort = ValueConverter.parseIntOrDefault(readLocalProperty("server_port", ""), serverPort);

        appName = readAppProperty("name", appName);
        displayName = readAppProperty("display_name", displayName);
        publisher = readAppProperty("publisher", publisher);
        majorVersion = ValueConverter.parseIntOrDefault(readAppProperty("major_version", ""), majorVersion);
        minorVersion = ValueConverter.parseIntOrDefault(readAppProperty("minor_version", ""), minorVersion);
        microVersion = ValueConverter.parseIntOrDefault(readAppProperty("micro_version", ""), microVersion);
        revision = ValueConverter.parseIntOrDefault(readAppProperty("revision", ""), revision);

        // Runs last because the path is built from publisher, displayName and nameSuffix; run
        // earlier, it would use the field defaults.
        dataDir = computeDataDir();
    }

    /**
     * A getter
     * @return name with suffix
     */
    public static String getFullName()
    {
        return appName + nameSuffix;
    }

    public static String getFullDisplayName()
    {
        // With defaults this is "Dev App".
        return publisher + " " + displayName + nameSuffix;
    }

    /**
     * A getter
     * @return local or real server URI
     */
    public static String getServerUrl()
    {
        return serverUrl;
    }

    /**
     * A getter
     * @return local or real server host
     */
    public static String getServerHost()
    {
        return serverHost;
    }

    /**
     * A getter
     * @return local or real server port
     */
    public static int getServerPort()
    {
        return serverPort;
    }

    /**
     * A getter
     * @return application major version
     */
    public static int getMajorVersion()
    {
        return majorVersion;
    }

    /**
     * A getter
     * @return application minor version
     */
    public static int getMinorVersion()
    {
        return minorVersion;
    }

    /**
     * A getter
     * @return application micro version
     */
    public static int getMicroVersion()
    {
        return microVersion;
    }

    /**
     * A getter
     * @return application revision
     */
    public static int getRevision()
    {
        return revision;
    }

    /**
     * A getter
     * @return application version string ex 1.2.1.3
     */
    public static String getVersionString()
    {
        // The leading "" makes this string concatenation; without it, majorVersion + '.' adds the
        // char code as an int. Example: 1.2.1.3.
        return "" + majorVersion + '.' + minorVersion + '.' + microVersion + '.' + revision;
    }

    /**
     * A getter
     * @return application data directory
     */
    public static String getDataDir()
    {
        return dataDir;
    }

    /**
     * Nothing recomputes the directory afterwards; this value holds until set again.
     */
    public static void setDataDir(String newDir)
    {
        dataDir = newDir;
    }

    /**
     * Examples with defaults: home /home/u gives "/home/u/Dev/App", and on macOS
     * "/Users/u/Library/Application Support/Dev/App".
     */
    private static String computeDataDir()
    {
        String result = System.getProperty("user.home");
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win"))
        {
            result = System.getenv("LOCALAPPDATA");
            result = result.replaceAll("\\\\", "/");
        }
        else if (os.contains("mac"))
        {
            result += "/Library/Application Support/";
        }
        if (!result.endsWith("/")) result += "/";
        result += publisher; result += "/";
        result += displayName;
        result += nameSuffix;
        return result;

    }
}
