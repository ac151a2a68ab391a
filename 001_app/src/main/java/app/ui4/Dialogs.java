package app.ui4;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import app.util.CommonUtils;

/** The message dialogs and the prompts of the application. */
public abstract class Dialogs {
    
    /** Array with only one option: Ok. */
    private static final String[] okOption = {"   Ok   "};
    
    /** Array with options: Yes, No. */
    private static final String[] yesNoOptions = {"Da", "Ne"};
    
    /** Array with options: Ok, Cancel. */
    private static final String[] okCancelOptions = {"   Ok   ", "Odustani"};
    
    /** Colors the panels of a dialog and keeps its buttons out of the focus. */
    private static void prepareComponents(Component[] components) {
        // Walks the whole component tree: every nested panel gets the palette colour, and buttons
        // drop out of keyboard focus.
        for (Component component : components) {
            if (component instanceof JPanel)
                component.setBackground(Palette.color(1));
            if (component instanceof Container)
                prepareComponents(((Container) component).getComponents());
            if (component instanceof JButton)
                component.setFocusable(false);
        }
    }
    
    /** Shows the dialog of the specified option pane, focused on a component if given, and returns the option chosen. */
    private static Object showDialog(Component parent, JOptionPane option, String title, Component focus) {
        JDialog dialog = option.createDialog(parent, title);
        if (focus != null) {
            // Focus is requested each time the window gains focus, both when the dialog first
            // shows and when the user returns to it.
            dialog.addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowGainedFocus(WindowEvent e) {
                    focus.requestFocusInWindow();
                }
            });
        }
        // Any exception while showing is swallowed; the dialog is still disposed and its value
        // read.
        try {
            prepareComponents(dialog.getComponents());
            option.setBackground(Palette.color(1));
            dialog.setVisible(true);
        } catch (Exception ignore) {
        }
        dialog.dispose();
        // Null when the window was closed without choosing, and UNINITIALIZED_VALUE when no option
        // was set.
        return option.getValue();
    }
    
    /** Shows a message with the Ok button. */
    private static void showMessage(Component parent, String message, int type, String title) {
        JOptionPane option = new JOptionPane(message, type);
        option.setOptions(okOption);
        option.setInitialValue(okOption[0]);
        showDialog(parent, option, title, null);
    }
    
    /** Displays an error message dialog. */
    public static void showError(Component parent, String message) {
        showMessage(parent, message, JOptionPane.ERROR_MESSAGE, "Greška");
    }
    
    /** Displays a warning message dialog. */
    public static void warning(Component parent, String message) {
        showMessage(parent, message, JOptionPane.WARNING_MESSAGE, "Upozorenje");
    }
    
    /** Displays a plain message dialog. */
    public static void info(Component parent, String message) {
        showMessage(parent, message, JOptionPane.PLAIN_MESSAGE, "Poruka");
    }
    
    /** Displays a confirm dialog; true when the user selects "Yes". */
    public static boolean confirm(Component parent, String message) {
        JOptionPane option = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE);
        option.setOptions(yesNoOptions);
        Object result = showDialog(parent, option, "Pitanje", null);
        // Closing the window counts as No.
        if (result == null)
            return false;
        // A value left unset counts as Yes.
        if (result.equals(JOptionPane.UNINITIALIZED_VALUE))
            result = yesNoOptions[0];
        return yesNoOptions[0].equals(result);
    }
    
    /** Asks for the specified input under a prompt, focused on a component; true when the user confirms with Ok. */
    private static boolean ask(Component parent, String title, Object prompt, Component input, Component focus) {
        JOptionPane option = new JOptionPane(new Object[] {prompt, input}, JOptionPane.PLAIN_MESSAGE);
        option.setOptions(okCancelOptions);
        if (input instanceof JTextField)
            ((JTextField) input).addActionListener(e -> option.setValue(okCancelOptions[0]));
        // Cancel, closing the window or any other value gives false.
        return okCancelOptions[0].equals(showDialog(parent, option, title, focus));
    }
    
    /** Asks for a line of text, starting from the specified value; null when cancelled. */
    public static String input(Component parent, String prompt, String initialValue) {
        JTextField field = new JTextField(initialValue, 30);
        return ask(parent, "Unos", prompt, field, field) ? field.getText() : null;
    }
    
    /** Asks for a password; null when cancelled. */
    public static String password(Component parent, String prompt) {
        JPasswordField field = new JPasswordField(20);
        return ask(parent, "Šifra", prompt, field, field) ? new String(field.getPassword()) : null;
    }
    
    /** Asks for a longer text of several lines; null when cancelled. */
    public static String askLongText(Component parent, String title) {
        JTextArea area = new JTextArea(8, 40);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        // The scroll pane is shown, but focus goes to the text area inside it.
        return ask(parent, title, title, new JScrollPane(area), area) ? area.getText() : null;
    }
    
    /** Asks for a date, of the future or of the past; null when cancelled. */
    public static Date askDate(Component parent, String title, String prompt, boolean future) {
        Date today = new Date();
        // For the future, today is the lower bound with no upper one; otherwise today is the upper
        // bound. The step field is the day of the month.
        SpinnerDateModel model = new SpinnerDateModel(today, future ? today : null, future ? null : today, Calendar.DAY_OF_MONTH);
        JSpinner spinner = new JSpinner(model);
        spinner.setEditor(new JSpinner.DateEditor(spinner, CommonUtils.DATE_PATTERN));
        return ask(parent, title, prompt, spinner, null) ? model.getDate() : null;
    }
    
    /** Asks for a month from the first year on; the month as yyyymm, 0 when cancelled. */
    public static int askMonth(Component parent, String title, String prompt, int firstYear, int lastYear) {
        Calendar now = Calendar.getInstance();
        int thisYear = Math.max(lastYear, now.get(Calendar.YEAR));
        // firstYear must not exceed the later of lastYear and the current year, because
        // SpinnerNumberModel rejects a start value outside its range.
        JSpinner year = new JSpinner(new SpinnerNumberModel(thisYear, firstYear, thisYear, 1));
        year.setEditor(new JSpinner.NumberEditor(year, "#"));
        // Starts at the current month; Calendar counts months from 0, hence the + 1.
        JSpinner month = new JSpinner(new SpinnerNumberModel(now.get(Calendar.MONTH) + 1, 1, 12, 1));
        JPanel panel = new JPanel();
        panel.add(month);
        panel.add(year);
        if (!ask(parent, title, prompt, panel, null))
            return 0;
        // The year times 100 plus the month, so month 7 fills the last two digits as 07.
        return (Integer) year.getValue() * 100 + (Integer) month.getValue();
    }
    
    /** Asks to choose one of the specified options; its index, -1 when cancelled. */
    public static int choose(Component parent, String title, String prompt, String[] options) {
        JComboBox<String> box = new JComboBox<>(options);
        // The result is also -1 when options is empty, since nothing can be selected.
        return ask(parent, title, prompt, box, null) ? box.getSelectedIndex() : -1;
    }
    
}
