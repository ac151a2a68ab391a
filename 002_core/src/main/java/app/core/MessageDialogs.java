package app.core;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A set of common message dialog boxes
 */
public class MessageDialogs
{
    /** Array with only one option: Ok */
    private static final String[] okOption = {"   Ok   "};

    /** Array with options: Yes, No */
    private static final String[] yesNoOptions = {"Da", "Ne"};

    /**
     * Walks the whole component tree: buttons are made unfocusable and every JPanel gets palette
     * index 1.
     */
    private static void prepareComponents(Component[] components)
    {
        for (Component component : components)
        {
            if (component instanceof JPanel)
            {
                Theme.setPaletteIndex(component, 1);
            }
            if (component instanceof Container)
            {
                prepareComponents(((Container)component).getComponents());
            }
            if (component instanceof JButton)
            {
                component.setFocusable(false);
            }
        }
    }

    private static void showDialog(JOptionPane option, JDialog dialog)
    {
        // Any failure while showing is swallowed, so callers get no exception.
        try
        {
            prepareComponents(dialog.getComponents());
            Theme.setPaletteIndex(option, 1);
            dialog.setVisible(true);
            dialog.dispose();
            // The dialog is modal, so this runs after it closes. It drops the dialog's components
            // from each palette list so they do not stay referenced there.
            for (List<Component> list : Theme.componentsByPalette)
                if (list != null) list.removeIf(component -> SwingUtilities.isDescendingFrom(component, dialog));
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * Displays a plain message dialog
     * @param parent  parent window or component. May be null
     * @param message the text of the message
     */
    public static void showInfo(Component parent, String message)
    {
        JOptionPane option = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE);
        option.setOptions(okOption);
        option.setInitialValue(okOption[0]);
        showDialog(option, option.createDialog(parent, "Poruka"));
    }

    /**
     * Displays a warning message dialog
     * @param parent  parent window or component. May be null
     * @param message the text of the message
     */
    public static void showWarning(Component parent, String message)
    {
        JOptionPane option = new JOptionPane(message, JOptionPane.WARNING_MESSAGE);
        option.setOptions(okOption);
        option.setInitialValue(okOption[0]);
        showDialog(option, option.createDialog(parent, "Upozorenje"));
    }

    /**
     * Displays a error message dialog
     * @param parent  parent window or component. May be null
     * @param message the text of the message
     */
    public static void showError(Component parent, String message)
    {
        JOptionPane option = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
        option.setOptions(okOption);
        option.setInitialValue(okOption[0]);
        showDialog(option, option.createDialog(parent, "Greška"));
    }

    /**
     * Displays a confirm dialog with "Yes" and "No" options
     * @param parent  parent window or component. May be null
     * @param message the text of the message
     * @return true when use selects "Yes" option, otherwise false
     */
    public static boolean showConfirm(Component parent, String message)
    {
        // Unlike the single-option dialogs, no initial value is set here. Index 0 of the options
        // is taken as Yes.
        JOptionPane option = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE);
        option.setOptions(yesNoOptions);
        showDialog(option, option.createDialog(parent, "Pitanje"));
        Object result = option.getValue();
        // Null means the window was closed without a choice, which counts as No.
        if (result == null) return false;
        // A value the pane never set counts as Yes.
        if (result.equals(JOptionPane.UNINITIALIZED_VALUE)) result = yesNoOptions[0];
        return yesNoOptions[0].equals(result);
    }
}
