package app.ui4;

/** 
 * Constraints of a component in a ConstraintLayout: each edge stands at an
 * anchor, a ratio of the parent's size, plus an offset in pixels.
 */
public class AnchorConstraints {
    
    /**
     * The defaults put the left and top edges at 0 and the right and bottom edges at 1 with no
     * offsets, so the child fills the parent. For example, leftAnchor 0.5 with leftOffset 10 in a
     * 200 px parent puts the left edge at 110.
     */
    public double leftAnchor = 0;
    public int leftOffset = 0;
    public double rightAnchor = 1;
    public int rightOffset = 0;
    public double topAnchor = 0;
    public int topOffset = 0;
    public double bottomAnchor = 1;
    public int bottomOffset = 0;
    
    /** Constructor for AnchorConstraints that fill the parent. */
    public AnchorConstraints() {
    }
    
    /** Constructor for AnchorConstraints with the anchor and offset of each edge. */
    public AnchorConstraints(double leftAnchor, int leftOffset, double rightAnchor, int rightOffset,
            double topAnchor, int topOffset, double bottomAnchor, int bottomOffset) {
        this.leftAnchor = leftAnchor;
        this.leftOffset = leftOffset;
        this.rightAnchor = rightAnchor;
        this.rightOffset = rightOffset;
        this.topAnchor = topAnchor;
        this.topOffset = topOffset;
        this.bottomAnchor = bottomAnchor;
        this.bottomOffset = bottomOffset;
    }
    
}
