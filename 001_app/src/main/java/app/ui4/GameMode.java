package app.ui4;

/** Represents the game mode: log in, game, game judging */
public enum GameMode {
    
    /** When waiting for login info. */
    LOGIN,
    
    /** When in log-in and chat mode. */
    CHAT,
    
    /** When in game watching or playing mode. */
    GAME,
    
    /** When watching a game other than currently played game. */
    SPECTATE,
    
    /** When player is in game judging mode. */
    JUDGE,
    
}
