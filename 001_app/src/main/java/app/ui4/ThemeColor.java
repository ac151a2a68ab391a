package app.ui4;

/**
 * Application theme color palette.
 */
public enum ThemeColor {
    
    /** Null color. */
    NULL,
    
    /** Black. */
    BLACK,
    
    /** White. */
    WHITE,
    
    /** Light-gray. */
    LIGHT_GRAY,
    
    /** Gray. */
    GRAY,
    
    /** Dark-gray. */
    DARK_GRAY,
    
    /** Light-blue. */
    LIGHT_BLUE,
    
    /** Blue. */
    BLUE,
    
    /** Dark-blue. */
    DARK_BLUE,
    
}
