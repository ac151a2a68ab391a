/*
 * Enumerates the screen kinds a user's status can take: chat, game, spectating or judging.
 */
package app.log;

public enum ScreenType {
    CHAT, GAME, SPECTATE, JUDGE
}
