package app.ui4;

/** 
 * The card image set for French cards.
 */
public class FrancuskeDeck extends CardImageSet {
    
    /** Constructor for FrancuskeDeck. */
    public FrancuskeDeck() {
        // The trailing slash is required because image names are appended directly to this folder.
        super("resources/images/cards/francuske/");
    }
    
    /** toString override. */
    @Override
    public String toString() {
        return "Francuske";
    }
    
}
