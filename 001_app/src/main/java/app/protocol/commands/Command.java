package app.protocol.commands;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

import app.util.AppConfig;
import app.util.CommonUtils;
import app.util2.Logger;
import app.random.RandomSource;

import java.io.Serializable;

/**
 * Command (base class)
 *
 * Represents a single network Command message.
 *
 * Encoded format:
 *
 *     CMD_NAME + JSON + RANDOM_HEX(8) + CHECKSUM_HEX(8)
 *
 * Example:
 *     DealCardsCommand{...}abcd1234ef567890
 *
 * Properties:
 *  - CMD_NAME maps to Java class via CommandRegistry
 *  - JSON payload = serialized fields of this object
 *  - RANDOM prevents repeated strings
 *  - CHECKSUM verifies corruption (must match VERSION)
 */
public class Command implements Serializable {

    /**
     * Serialized form changes with the class fields; JSON on the wire does not depend on this
     * value.
     */
    private static final long serialVersionUID = 1;

    /** Max allowed encoded Command size (4 MB). */
    public final static int MAX_LENGTH = 4 * 1024 * 1024;

    /**
     * True when this object is a copy (asCopy()).
     */
    public boolean copied = false;

    // -------------------- Copy operations --------------------

    @Override
    public Command clone() {
        try {
            // Deep copy by a JSON round trip. Only fields Gson serializes survive, so transient
            // fields are not copied. The copy keeps the source's copied flag until asCopy sets it.
            return deserialize(serialize(this), this.getClass());
        }
        catch (Exception x) {
            Logger.error("EXCEPTION!", x);
            // Callers get null instead of an exception when the round trip fails.
            return null;
        }
    }

    public Command asCopy() {
        Command copy = clone();
        copy.copied = true;
        return copy;
    }

    // -------------------- JSON serializer --------------------

    /**
     * Returns JSON serializer/deserializer for Command objects.
     */
    private static Gson getFormatter() {
        // Both peers must use this same date pattern, since Date fields travel as text in it.
        return new GsonBuilder().setDateFormat("dd.MM.yyyy HH:mm:ss").create();
    }

    /**
     * Serialize this Command to JSON.
     */
    private static String serialize(Command c) {
        return getFormatter().toJson(c);
    }

    /**
     * Deserialize JSON payload into a Command instance.
     */
    private static Command deserialize(String json, Class<? extends Command> type) {
        return getFormatter().fromJson(json, type);
    }

    // -------------------- Verification --------------------

    /**
     * Compute checksum = hash(data + VERSION) and encode as 8 hex digits.
     */
    private static String computeChecksum(String data) {
        // The version is appended before hashing, so peers on different versions reject each
        // other's commands. Example: input "ab" starts at 2 (its length), then 31*2+97 = 159, then
        // 31*159+98 = 5027, hex 13A3 padded to 8 digits.
        final String version = AppConfig.getVersion();
        String input = data + version;
        int length = input.length();
        // 31-based hash seeded with the input length
        int code = length;
        for (int i = 0; i < length; i++) {
            code = 31 * code + input.charAt(i);
        }
        // Clearing the sign bit keeps the value in 0..7fffffff, which always fits 8 hex digits.
        return CommonUtils.toHexString(code & 0x7fffffff, 8);
    }

    // -------------------- Encode / Decode --------------------

    /**
     * Encodes a Command into the wire format:
     *
     *   CMD_NAME + JSON + RANDOM_HEX + CHECKSUM_HEX
     */
    public static String encode(Command c) throws Exception {

        // Build CMD_NAME + JSON
        String payload = CommandRegistry.findName(c.getClass()) + serialize(c);

        // Add random hex token to avoid duplicates
        payload = payload + CommonUtils.toHexString(RandomSource.create().nextInt() & 0x7fffffff, 8);

        // Add checksum
        payload = payload + computeChecksum(payload);

        // Checked on the finished string, so the 16 suffix chars count too. The limit counts
        // chars, not UTF-8 bytes.
        if (payload.length() >= MAX_LENGTH) {
            throw new Exception("Command string too long!");
        }

        return payload;
    }

    /**
     * Decodes wire string into a Command instance.
     */
    public static Command decode(String s) throws Exception {

        if (s.length() >= MAX_LENGTH) {
            throw new Exception("Command string too long!");
        }
        // At least 20 chars keeps the index length-17 checked below at 3 or more, inside the
        // string.
        if (s.length() < 20) {
            throw new Exception("Command string too short!");
        }

        // JSON must end with '}' before random+checksum
        if (s.charAt(s.length() - 8 - 8 - 1) != '}') {
            throw new Exception("Invalid command suffix: '" + s + "'");
        }

        // Command name = everything before '{'
        int brace = s.indexOf('{');
        // The name ends at the first '{', so registered names must not contain one.
        if (brace == -1) {
            throw new Exception("Invalid command prefix: '" + s + "'");
        }

        String cmdName = s.substring(0, brace);
        // From the first brace up to the last 16 chars; 8 random then 8 checksum chars follow.
        String json = s.substring(brace, s.length() - 8 - 8);

        // Recompute checksum
        String baseStr = cmdName + json + s.substring(s.length() - 8 - 8, s.length() - 8);
        // Exactly the string the sender hashed: name, JSON and random token, without the checksum.
        String checksum = computeChecksum(baseStr);

        // Any changed char, or a peer on another version, gives a different checksum and the
        // packet is rejected.
        if (!checksum.equals(s.substring(s.length() - 8))) {
            throw new Exception("Invalid command: '" + s + "'");
        }

        // Recreate Command
        Class<? extends Command> clazz = CommandRegistry.findClass(cmdName);
        return deserialize(json, clazz);
    }

    // -------------------- Utility --------------------

    public static String abbreviate(String s) {
        String r = s;

        // For logging only: longer strings keep the first and last 128 chars. Example: 1000 chars
        // become 128 + 5 + 128 = 261.
        if (s.length() > 256) {
            r = s.substring(0, 128) + " ... " + s.substring(s.length() - 128);
        }

        return r;
    }
}
