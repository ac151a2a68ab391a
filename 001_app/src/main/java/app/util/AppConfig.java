/*
 * Provides application-wide settings as static values. They are read once from two classpath
 * property files: one for local server settings, one for the fixed name and version. Built-in
 * defaults apply when a file or key is absent. Names, title, version strings and the data
 * directory are built from those values, game chat keys are encoded and decoded, and chat text can
 * be masked word by word. Static fields initialize in source order, so each derived value must
 * stay below the fields it reads.
 */
package app.util;

import app.log.Game;
import app.util2.Values;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

    // Local properties (local.properties)

    private static Properties localProps = null;

    // Suffix added to the application's names and to its data directory
    private static String nameSuffix = readLocalProperty("name_suffix", "");

    private static String serverUrl = readLocalProperty("server_url", "https://www.card-club.example");
    private static String serverHost = readLocalProperty("server_host", "www.card-club.example");
    /**
     * When server_port is absent, an empty string is passed to Values.parseIntOrDefault with 21200
     * as the fallback.
     */
    private static int serverPort = Values.parseIntOrDefault(
        readLocalProperty("server_port", ""), 21200
    );

    // Properties fixed in the application (app.properties)

    private static Properties appProps = null;

    private static String name = readAppProperty("name", "App");
    private static String publisher = readAppProperty("publisher", "Dev");
    private static String displayName = readAppProperty("display_name", "App");
    
    /**
     * Major, minor and revision are parsed as integers, while micro_version stays text and can
     * hold any characters.
     */
    private static int majorVersion = Values.parseIntOrDefault(readAppProperty("major_version", "0"), 0);
    private static int minorVersion = Values.parseIntOrDefault(readAppProperty("minor_version", "0"), 0);
    private static String microVersion = readAppProperty("micro_version", "0");
    private static int revision = Values.parseIntOrDefault(readAppProperty("revision", "0"), 0);

    // Other fixed properties of the application

    private static String dataDir = resolveDataDir();

    private static String logPrefix = "[Klub]";

    public static int tournamentBule = 200;
    public static int tournamentRefe = 3;

    /**
     * Loads local.properties on the first call and caches it in localProps for later calls; the
     * null initializer of localProps sits above the first field that calls this, so moving it
     * below would discard the loaded values. The client path is tried before the shared path. If
     * neither exists or loading throws IOException, the cache stays empty or partly filled, and
     * missing keys return defaultValue.
     */
    public static String readLocalProperty(String name, String defaultValue) {
        if (localProps == null) {
            localProps = new Properties();
            InputStream confStream = AppConfig.class.getClassLoader().getResourceAsStream("config/client/local.properties");
            if (confStream == null) {
                confStream = AppConfig.class.getClassLoader().getResourceAsStream("config/local.properties");
            }
            if (confStream != null) {
                try (InputStream in = confStream) {
                    localProps.load(in);
                } catch (IOException ex) {
                    // Ignore
                }
            }
        }
        String value = localProps.getProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Same load-once-and-cache scheme as readLocalProperty, for app.properties, with the same path
     * order and the same silent handling of read errors.
     */
    private static String readAppProperty(String name, String defaultValue) {
        if (appProps == null) {
            appProps = new Properties();
            InputStream confStream = AppConfig.class.getClassLoader().getResourceAsStream("config/client/app.properties");
            if (confStream == null) {
                confStream = AppConfig.class.getClassLoader().getResourceAsStream("config/app.properties");
            }
            if (confStream != null) {
                try (InputStream in = confStream) {
                    appProps.load(in);
                } catch (IOException ex) {
                    // Ignore
                }
            }
        }
        String value = appProps.getProperty(name);
        return value != null ? value : defaultValue;
    }

    /*
     * Application name with the suffix
     */

    public static String getFullName() {
        return name + AppConfig.nameSuffix;
    }

    /*
     * Application display name with the suffix
     */

    public static String getDisplayFullName() {
        return displayName + AppConfig.nameSuffix;
    }

    public static String getNameSuffix() {
        return nameSuffix;
    }

    public static String getFullTitle() {
        // With the defaults and an empty suffix this gives "Dev App".
        return publisher + " " + AppConfig.displayName + AppConfig.nameSuffix;
    }

    public static String siteUrl() {
        return serverUrl;
    }

    public static String getServerHost() {
        return serverHost;
    }

    public static int getServerPort() {
        return serverPort;
    }

    public static int getMajorVersion() {
        return majorVersion;
    }

    public static int getMinorVersion() {
        return minorVersion;
    }

    public static String getMicroVersion() {
        return microVersion;
    }

    public static int getRevision() {
        return revision;
    }

    public static String getVersion() {
        return majorVersion + "." + minorVersion + "." + microVersion;
    }

    public static String getFullVersion() {
        return getVersion() + "." + revision;
    }

    public static String getDataDir() {
        return dataDir;
    }

    /*
     * Directory for the application's data. On Windows it is LocalAppData/Publisher/DisplayName + suffix
     */

    private static String resolveDataDir() {
        // Runs during static initialization and reads publisher, displayName and nameSuffix, so
        // dataDir must stay declared below them. With home "/home/u", publisher "Dev", display
        // name "App" and an empty suffix, a Linux result is "/home/u/Dev/App"; macOS adds
        // "/Library/Application Support/" to the home path, and on Windows the LOCALAPPDATA
        // backslashes become forward slashes. The result has no trailing slash.
        String baseDir = System.getProperty("user.home");
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            // Windows
            baseDir = System.getenv("LOCALAPPDATA").replaceAll("\\\\", "/");
        } else if (os.contains("mac")) {
            // Mac OS X
            baseDir += "/Library/Application Support/";
        }
        if (!baseDir.endsWith("/")) {
            baseDir += "/";
        }
        baseDir += publisher;
        baseDir += "/";
        baseDir += displayName;
        baseDir += nameSuffix;
        return baseDir;
    }

    public static String lobbyChatId() {
        return logPrefix;
    }

    /*
     * Encodes a game number as <id>, with an optional K flag after the closing bracket
     */

    public static String gameChatId(int tag) {
        return spectatorChatId(tag, false);
    }

    /**
     * With fans set, "K" follows the closing bracket; decodeTag still reads such keys because it
     * stops at the first '>'.
     */
    public static String spectatorChatId(int tag, boolean fans) {
        String result = "<" + Game.formatId(tag) + ">";
        if (fans) {
            result += "K";
        }
        return result;
    }

    /**
     * Returns 0 for null or empty input, for keys not starting with "<" and for keys without '>'.
     * Otherwise only the text between "<" and the first '>' goes to Game.parseId, so a trailing K
     * does not change the result.
     */
    public static int decodeTag(String key) {
        if (key == null || key.length() == 0) {
            return 0;
        }
        if (!key.startsWith("<")) {
            return 0;
        }
        int idx = key.indexOf('>');
        if (idx < 0) {
            return 0;
        }
        return Game.parseId(key.substring(1, idx));
    }

    public static String stripTagFlag(String key) {
        // Only a K directly after a final '>' is removed, so "<x>K" becomes "<x>" and other keys
        // are returned unchanged.
        if (key.endsWith(">K")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }


    /**
     * Replaces every case-sensitive occurrence of each non-empty word, widened to the whole run of
     * ASCII letters around it, with "piiip". It returns the new text, or null when nothing
     * matched. For "bad" in "so badly!", the match starts at 3 and its end moves from 6 over "ly"
     * to 8, giving "so piiip!". Letters outside A-Z and a-z stop the widening.
     */
    public static String maskWords(String msgText, String[] wordsToMask) {
        boolean changed = false;

        for (String word : wordsToMask) {
            if (word.length() > 0) {
                int pos = msgText.indexOf(word);
                while (pos >= 0) {
                    int start = pos;
                    pos += word.length();
                    while (start > 0) {
                        char ch = msgText.charAt(start - 1);
                        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                            start--;
                        } else {
                            break;
                        }
                    }
                    while (pos < msgText.length()) {
                        char ch = msgText.charAt(pos);
                        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                            pos++;
                        } else {
                            break;
                        }
                    }
                    msgText = msgText.substring(0, start) + "piiip" + msgText.substring(pos);
                    changed = true;
                    // Continue the search right after the inserted replacement
                    pos = msgText.indexOf(word, start + "piiip".length());
                }
            }
        }
        
        return changed ? msgText : null;
    }
}
