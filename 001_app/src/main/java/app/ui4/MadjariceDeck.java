package app.ui4;

/** 
 * The card image set for Madjarice cards.
 */
public class MadjariceDeck extends CardImageSet {
    
    /** Constructor for MadjariceDeck. */
    public MadjariceDeck() {
        // The trailing slash is required because image names are appended directly to this folder.
        super("resources/images/cards/madjarice/");
    }
    
    /** toString override. */
    @Override
    public String toString() {
        return "Madjarice";
    }
    
}
