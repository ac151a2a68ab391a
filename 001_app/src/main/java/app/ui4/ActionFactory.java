package app.ui4;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Creates actions and listeners from lambdas, popup menu handlers and scroll helpers. */
public abstract class ActionFactory {
    
    /** Creates an action with the specified name that runs the specified task. */
    public static Action action(String name, Runnable task) {
        return new AbstractAction(name) {
            private static final long serialVersionUID = 1L;
            
            @Override
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
    }
    
    /** Creates a mouse listener that hands every mouse event to the specified handler. */
    public static MouseListener mouseListener(Consumer<MouseEvent> handler) {
        // The handler gets presses, releases, clicks, entries and exits alike and must tell them
        // apart by the event ID; drags and moves are not forwarded.
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handler.accept(e);
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                handler.accept(e);
            }
            @Override
            public void mouseClicked(MouseEvent e) {
                handler.accept(e);
            }
            @Override
            public void mouseEntered(MouseEvent e) {
                handler.accept(e);
            }
            @Override
            public void mouseExited(MouseEvent e) {
                handler.accept(e);
            }
        };
    }
    
    /** Creates a component listener that hands every component event to the specified handler. */
    public static ComponentListener componentListener(Consumer<ComponentEvent> handler) {
        return new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                handler.accept(e);
            }
            @Override
            public void componentMoved(ComponentEvent e) {
                handler.accept(e);
            }
            @Override
            public void componentShown(ComponentEvent e) {
                handler.accept(e);
            }
            @Override
            public void componentHidden(ComponentEvent e) {
                handler.accept(e);
            }
        };
    }
    
    /** Creates a focus listener that hands focus gained and lost events to the specified handler. */
    public static FocusListener createFocusListener(Consumer<FocusEvent> handler) {
        return new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                handler.accept(e);
            }
            @Override
            public void focusLost(FocusEvent e) {
                handler.accept(e);
            }
        };
    }
    
    /** Creates an item listener from the specified handler. */
    public static ItemListener createItemListener(Consumer<ItemEvent> handler) {
        // ItemListener has a single method, so the handler's accept can serve as it directly.
        return handler::accept;
    }
    
    /** Creates a key listener that hands the typed keys to the specified handler. */
    public static KeyListener keyListener(Consumer<KeyEvent> handler) {
        // Only typed keys are forwarded; presses and releases are not.
        return new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                handler.accept(e);
            }
        };
    }
    
    /** Scrolls the specified scroll pane to its bottom. */
    public static void scrollToBottom(JScrollPane scrollPane) {
        JScrollBar bar = scrollPane.getVerticalScrollBar();
        // Setting the maximum is enough, because the model clamps the value to maximum minus
        // extent.
        bar.setValue(bar.getMaximum());
    }
    
    /** Keeps the specified scroll pane at its bottom while its content grows, unless scrolled up. */
    public static ScrollTracker createScrollTracker(JScrollPane scrollPane, JComponent view) {
        ScrollTracker tracker = new ScrollTracker();
        scrollPane.getVerticalScrollBar().getModel().addChangeListener(tracker);
        return tracker;
    }
    
    /** Follows a vertical scroll bar: whether it stands at the bottom of the content. */
    public static class ScrollTracker implements ChangeListener {
        
        /** True while the view follows the bottom of the content. */
        public boolean atBottom = true;
        
        /** The content height last seen. */
        private int maximum;
        
        /** stateChanged override. */
        @Override
        public void stateChanged(ChangeEvent e) {
            // A new maximum means the content changed size. Any other change is a scroll, and it
            // decides whether the view still follows the bottom.
            BoundedRangeModel model = (BoundedRangeModel) e.getSource();
            if (model.getMaximum() != maximum) {
                maximum = model.getMaximum();
                if (atBottom)
                    model.setValue(maximum - model.getExtent());
            } else {
                // With maximum 500 and extent 100, value 400 counts as the bottom, but value 390
                // does not.
                atBottom = model.getValue() + model.getExtent() >= maximum;
            }
        }
    }
    
    /** Supplies a popup menu built at the moment it is shown. */
    public interface PopupMenuProvider {
        JPopupMenu createPopup();
    }
    
    /** Shows a popup menu, given or supplied, on the popup trigger of the mouse. */
    public static class MouseHandler extends MouseAdapter {
        
        private JPopupMenu menu;
        private PopupMenuProvider provider;
        
        /** Constructor for MouseHandler, for the specified owner window. */
        public MouseHandler(Component owner, JPopupMenu menu, PopupMenuProvider provider) {
            this.menu = menu;
            this.provider = provider;
        }
        
        /** mousePressed override. */
        @Override
        public void mousePressed(MouseEvent e) {
            // Checked on both press and release, because platforms differ on which of the two is
            // the popup trigger.
            showPopup(e);
        }
        
        /** mouseReleased override. */
        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
        
        /** Shows the popup menu at the mouse if the event is a popup trigger. */
        private void showPopup(MouseEvent e) {
            if (!e.isPopupTrigger())
                return;
            // A fixed menu comes first; otherwise the provider builds a new menu on each trigger.
            // One of the two must be non-null.
            JPopupMenu popup = (menu != null) ? menu : provider.createPopup();
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
}
