package app.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Progress indicator window shown on application startup.
 */
public
class ProgressDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shows the current status message.
	 */
	private JLabel messageLabel;
	
	public
	ProgressDialog() {
	    // No owner frame, and non-modal so that showing it does not block the launcher thread.
	    super((Frame) null, AppConfig.getFullDisplayName(), false);
	    setIconImage(Theme.logoImage());
	    // Registers the content pane under palette 1, so a theme change recolours it.
	    Theme.setPaletteIndex(getContentPane(), 1);
	    setPreferredSize(new Dimension(260, 150));
	    setLayout(new BorderLayout());

	    messageLabel = new JLabel();
	    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
	    messageLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
	    add(messageLabel, BorderLayout.CENTER);
	    // Disposing makes isVisible() false, which Launcher treats as a cancel.
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    setResizable(false);
	    pack();

	    setLocationRelativeTo(null);
	}
	
    /**
     * Updates dialog status message on the GUI thread. Involves
     * repainting the element for the printed message to be visible.
     */
    public
    void setMessage(final String message) {
        // Callable from any thread; the label is only changed on the event thread.
        EventQueue.invokeLater(() -> {
            messageLabel.setText(message);
            Theme.repaintLater(this);
        });
    }
}
