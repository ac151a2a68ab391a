/*
 * A Swing action tied to one text component that performs cut, copy or paste according to the CUT,
 * COPY or PASTE code given at construction; any other code makes it do nothing.
 */
package app.ui3;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

public class TextEditAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public static final int CUT = 1;
	public static final int COPY = 2;
	public static final int PASTE = 3;

	private JTextComponent component;
	private int action;

	public TextEditAction(JTextComponent component, String name, int action) {
		super(name);
		this.component = component;
		this.action = action;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		switch (this.action) {
		case CUT:
			this.component.cut();
			break;
		case COPY:
			this.component.copy();
			break;
		case PASTE:
			this.component.paste();
			break;
		}
	}
}
