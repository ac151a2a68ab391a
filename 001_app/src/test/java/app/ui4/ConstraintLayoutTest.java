package app.ui4;

import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConstraintLayoutTest {

    @Test
    void childrenStandWhereTheirAnchorsPutThem() {
        // the login dialog's title, logo and a child without constraints
        JPanel dialog = new JPanel(new ConstraintLayout());
        JLabel title = new JLabel(), logo = new JLabel(), back = new JLabel();
        // Anchors pair a fraction of the panel with a pixel offset, for left, right, top and
        // bottom. The title spans 0 to 1×600, and 30 to 55 down, which gives (0, 30, 600, 25).
        dialog.add(title, new AnchorConstraints(0, 0, 1, 0, 0, 30, 0, 55));
        // The logo is measured from the right edge: 600−74 = 526 to 600−10 = 590, and 10 to 74
        // down, which gives a 64×64 box.
        dialog.add(logo, new AnchorConstraints(1, -74, 1, -10, 0, 10, 0, 74));
        dialog.add(back);
        dialog.setSize(600, 450);
        // The panel is never shown, so the layout is run by hand.
        dialog.doLayout();
        assertEquals(new Rectangle(0, 30, 600, 25), title.getBounds());
        assertEquals(new Rectangle(526, 10, 64, 64), logo.getBounds());
        assertEquals(new Rectangle(0, 0, 600, 450), back.getBounds());
    }

    @Test
    void contentSizeKeepsRowsOfASeatFixed() {
        // a seat: top and bottom rows of fixed height, the hand between them takes the rest
        JPanel seat = new JPanel();
        seat.setLayout(new BoxLayout(seat, BoxLayout.Y_AXIS));
        // The top and bottom rows keep 44 and 22, so the content gets 250 − 44 − 22 = 184.
        JPanel top = new JPanel(new ConstraintLayout(0, 44)), content = new JPanel(new ConstraintLayout()), bottom = new JPanel(new ConstraintLayout(0, 22));
        seat.add(top);
        seat.add(content);
        seat.add(bottom);
        seat.setSize(300, 250);
        seat.doLayout();
        assertEquals(44, top.getHeight());
        assertEquals(184, content.getHeight());
        assertEquals(22, bottom.getHeight());
        assertEquals(300, content.getWidth());
    }
}
