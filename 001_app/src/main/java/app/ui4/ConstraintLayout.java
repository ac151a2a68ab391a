package app.ui4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/** 
 * Lays out each child by its AnchorConstraints; a child without constraints
 * fills the parent. A content size above 0 is the size of the parent on that
 * axis; without one, the parent prefers the size that its children need.
 */
public class ConstraintLayout implements LayoutManager2 {
    
    /** Content width, 0 for none. */
    private int contentWidth;
    
    /** Content height, 0 for none. */
    public int rowHeight;
    
    /** Constraints by component. */
    private Map<Component, AnchorConstraints> constraints = new HashMap<>();
    
    /** Constructor for ConstraintLayout with no content size. */
    public ConstraintLayout() {
    }
    
    /** Constructor for ConstraintLayout with the specified content size. */
    public ConstraintLayout(int width, int height) {
        setContentSize(width, height);
    }
    
    /** Sets the content size; 0 leaves an axis free. */
    public void setContentSize(int width, int height) {
        contentWidth = width;
        rowHeight = height;
    }
    
    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        // Any other constraint, null included, drops earlier AnchorConstraints, so the child fills
        // the parent again.
        if (constraint instanceof AnchorConstraints)
            constraints.put(comp, (AnchorConstraints) constraint);
        else
            constraints.remove(comp);
    }
    
    @Override
    public void addLayoutComponent(String name, Component comp) {
        constraints.remove(comp);
    }
    
    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }
    
    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int height = parent.getHeight() - in.top - in.bottom;
        for (Component comp : parent.getComponents()) {
            // A default constraint fills the inner area between the insets.
            AnchorConstraints c = constraints.getOrDefault(comp, new AnchorConstraints());
            // Anchor 0.25 and offset 5 in an inner width of 400 give x1 = in.left + 100 + 5; the
            // cast truncates the fraction.
            int x1 = in.left + (int) (c.leftAnchor * width) + c.leftOffset;
            int x2 = in.left + (int) (c.rightAnchor * width) + c.rightOffset;
            int y1 = in.top + (int) (c.topAnchor * height) + c.topOffset;
            int y2 = in.top + (int) (c.bottomAnchor * height) + c.bottomOffset;
            // When an edge crosses its opposite, the size clamps to 0 rather than turning
            // negative.
            comp.setBounds(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        }
    }
    
    /** The content size; on an axis without one, the least size that gives each child its preferred size within the parent. */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int width = contentWidth, height = rowHeight;
        for (Component comp : parent.getComponents()) {
            AnchorConstraints c = constraints.getOrDefault(comp, new AnchorConstraints());
            Dimension size = comp.getPreferredSize();
            // An axis with a content size keeps it, whatever the children prefer.
            if (contentWidth == 0)
                width = Math.max(width, span(c.leftAnchor, c.leftOffset, c.rightAnchor, c.rightOffset, size.width));
            if (rowHeight == 0)
                height = Math.max(height, span(c.topAnchor, c.topOffset, c.bottomAnchor, c.bottomOffset, size.height));
        }
        Insets in = parent.getInsets();
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }
    
    /** The least size of the parent along an axis that gives a child its preferred size within the parent. */
    private static int span(double anchor1, int offset1, double anchor2, int offset2, int preferred) {
        // A child's size is (anchor2 - anchor1) * S + offset2 - offset1. For example, anchors 0
        // and 1 with offsets 10 and -10 and a preferred size of 80 need S = 100.
        double size = 0;
        // With equal anchors the child's size does not depend on the parent's, so only the edge
        // bounds below apply.
        if (anchor2 > anchor1)
            size = (preferred - offset2 + offset1) / (anchor2 - anchor1);
        // The far edge anchor2 * S + offset2 must stay within S.
        if (anchor2 < 1)
            size = Math.max(size, offset2 / (1 - anchor2));
        // The near edge anchor1 * S + offset1 must not go below 0.
        if (anchor1 > 0)
            size = Math.max(size, -offset1 / anchor1);
        // Rounded up so that the result never falls below the bound.
        return (int) Math.ceil(size);
    }
    
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        // The minimum is the content size alone; an axis without one may shrink to just the
        // insets.
        return new Dimension(contentWidth + in.left + in.right, rowHeight + in.top + in.bottom);
    }
    
    @Override
    public Dimension maximumLayoutSize(Container parent) {
        Dimension size = minimumLayoutSize(parent);
        // An axis with a content size is fixed, and one without it may grow without limit.
        return new Dimension(contentWidth > 0 ? size.width : Integer.MAX_VALUE, rowHeight > 0 ? size.height : Integer.MAX_VALUE);
    }
    
    @Override
    public float getLayoutAlignmentX(Container parent) {
        return 0.5f;
    }
    
    @Override
    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }
    
    /**
     * The layout caches no computed sizes, so there is nothing to reset.
     */
    @Override
    public void invalidateLayout(Container parent) {
    }
    
}
