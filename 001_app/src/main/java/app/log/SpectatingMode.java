/*
 * Enumerates how a user spectates, from none through normal, delayed and invisible.
 */
package app.log;

public enum SpectatingMode {
    NONE,
    NORMAL,
    DELAYED,
    INVISIBLE
}
