package app.ui4;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Creates the Swing components of the application; callers style them further. */
public abstract class ComponentFactory {
    
    /** Creates a label with the specified text. */
    public static JLabel createLabel(String text) {
        return new JLabel(text);
    }
    
    /** Creates a text field. */
    public static JTextField createTextField() {
        // Components come with Swing defaults; callers set columns, opacity and the like
        // themselves, as GamesTab does.
        return new JTextField();
    }
    
    /** Creates a password field. */
    public static JPasswordField createPasswordField() {
        // The text is read through getPassword, which returns a char array.
        return new JPasswordField();
    }
    
    /** Creates a multi-line text area with the specified rows and columns. */
    public static JTextArea textArea(int rows, int columns) {
        return new JTextArea(rows, columns);
    }
    
    /** Creates a check box with the specified text. */
    public static JCheckBox createCheckBox(String text) {
        return new JCheckBox(text);
    }
    
    /** Creates a button for the specified action. */
    public static JButton createButton(Action action) {
        // The button takes its text and enabled state from the action.
        return new JButton(action);
    }
    
    /** Creates a popup menu. */
    public static JPopupMenu createPopupMenu() {
        return new JPopupMenu();
    }
    
    /** Creates a menu with the specified text. */
    public static JMenu createMenu(String text) {
        return new JMenu(text);
    }
    
    /** Creates a scroll pane around the specified view, which may be null. */
    public static JScrollPane createScrollPane(Component view) {
        // JScrollPane accepts a null view, and a view can be set later.
        return new JScrollPane(view);
    }
    
    /** Creates a tabbed pane. */
    public static JTabbedPane createTabbedPane() {
        return new JTabbedPane();
    }
    
}
