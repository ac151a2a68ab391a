package app.ui4;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/** 
 * A base Dialog implementation for application-specific additions to generic 
 * JDialog.
 */
public class BaseDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    
    /** Constructor for BaseDialog. */
    public BaseDialog(boolean disposeOnEscape) throws HeadlessException {
        super();
        
        // Binding runs after super() so the root pane exists. Every constructor ends with this
        // call, so ESCAPE is handled however the dialog is built.
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Dialog owner, boolean disposeOnEscape) throws HeadlessException {
        super(owner);
        
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Dialog owner, boolean modal, boolean disposeOnEscape) throws HeadlessException {
        super(owner, modal);
        
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Frame owner, boolean disposeOnEscape) throws HeadlessException {
        super(owner);
        
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Frame owner, boolean modal, boolean disposeOnEscape) throws HeadlessException {
        super(owner, modal);
        
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Dialog owner, String title, boolean disposeOnEscape) throws HeadlessException {
        super(owner, title);
        
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Dialog owner, String title, boolean modal, boolean disposeOnEscape) throws HeadlessException {
        super(owner, title, modal);
        
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Frame owner, String title, boolean disposeOnEscape) throws HeadlessException {
        super(owner, title);
        
        bindEscapeKey(disposeOnEscape);
    }
    /** Constructor for BaseDialog. */
    public BaseDialog(Frame owner, String title, boolean modal, boolean disposeOnEscape) throws HeadlessException {
        super(owner, title, modal);
        
        bindEscapeKey(disposeOnEscape);
    }
    
    /** Binds the ESCAPE key to the root pane for this dialog. */
    private void bindEscapeKey(boolean disposeOnEscape) {
        // WHEN_IN_FOCUSED_WINDOW makes ESCAPE fire while any component inside the dialog has
        // focus. A focused child with its own WHEN_FOCUSED binding for ESCAPE takes precedence.
        JRootPane rootPane = getRootPane();
        KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
        Action action = null;
        // Disposing releases the native window resources. Hiding keeps the dialog and its state so
        // it can be shown again.
        if (disposeOnEscape)
            action = new DisposeOnEscape(this);
        else
            action = new HideOnEscape(this);
        // The key "ESCAPE" links this input map entry to the action map entry, so both must use
        // the same key. A subclass can replace the action by putting another one under that key.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", action);
    }
    
    /** An Action to dispose the specified dialog on ESCAPE key. */
    public static class DisposeOnEscape extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private JDialog dialog;
        /** Constructor for DisposeOnEscape. */
        public DisposeOnEscape(JDialog dialog) {
            this.dialog = dialog;
        }
        /** actionPerformed override. */
        @Override
        public void actionPerformed(ActionEvent e) {
            this.dialog.dispose();
        }
    }
    /** An Action to hide the specified dialog on ESCAPE key. */
    public static class HideOnEscape extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private JDialog dialog;
        /** Constructor for HideOnEscape. */
        public HideOnEscape(JDialog dialog) {
            this.dialog = dialog;
        }
        /** actionPerformed override. */
        @Override
        public void actionPerformed(ActionEvent e) {
            this.dialog.setVisible(false);
        }
    }
    
}
