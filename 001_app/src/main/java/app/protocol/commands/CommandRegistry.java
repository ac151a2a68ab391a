package app.protocol.commands;

import app.util2.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * CommandRegistry
 *
 * Maps Command name <-> Java class.
 *
 * Example:
 *      "DealCardsCommand" -> CardsDealMessage.class
 *
 * This allows Command.encode() to convert a Command object into its
 * wire-level name and Command.decode() to recreate the correct class.
 */
public class CommandRegistry {

    // Stores mapping: CommandName -> Class<? extends Command>
    private static Map<String, Class<? extends Command>> classesByName =
            new HashMap<String, Class<? extends Command>>();

    // Stores reverse mapping: Class<? extends Command> -> CommandName
    private static Map<Class<? extends Command>, String> namesByClass =
            new HashMap<Class<? extends Command>, String>();

    /**
     * Register a Command class under its wire-level name.
     *
     * Example:
     *     CommandRegistry.register("PingCommand", PingTimeMessage.class);
     */
    public static void register(String commandName, Class<? extends Command> cls) {

        // getConstructor throws NoSuchMethodException when no public no-arg constructor exists, so
        // the catch below handles that case and the class is added to neither map.
        try {
            // Ensure the class provides a no-arg constructor.
            if (cls.getConstructor() == null) {
                throw new Exception("Missing command constructor for class [" + cls.getName() + "]");
            }
        }
        catch (Exception x) {
            Logger.error("ERROR registering command class [" + cls.getName() + "]", x);
            return; // Do not register invalid classes.
        }

        // Register name -> class
        classesByName.put(commandName, cls);

        // Register class -> name
        namesByClass.put(cls, commandName);
    }

    /**
     * Returns the Command class associated with the given command name.
     */
    public static Class<? extends Command> findClass(String commandName) {
        // Null for a name that was never registered.
        return classesByName.get(commandName);
    }

    /**
     * Returns the Command name associated with the given class.
     */
    public static String findName(Class<? extends Command> cls) {
        // Null for an unregistered class, which encode writes as the prefix "null".
        return namesByClass.get(cls);
    }

    /**
     * Returns all registered Command classes.
     *
     * Used by:
     *  - Connection.rebuildHandlerMap()
     */
    public static Collection<Class<? extends Command>> getAllClasses() {
        // Live view of the map values, one entry per registered name; rebuildHandlerMap reads it
        // each time it runs.
        return classesByName.values();
    }
}
