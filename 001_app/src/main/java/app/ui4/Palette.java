/*
 * Holds the application's shared look: a numbered list of plain colors, a map from ThemeColor to
 * colors, and one default font. All of it is static and filled once when the class loads.
 * applyTheme is the single entry point that writes this state into Swing's UIManager. It sets the
 * system look and feel first, then component, font and color entries, so later color(int) lookups
 * feed the color keys. It should run before the components that read these defaults are built.
 */
package app.ui4;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.plaf.InsetsUIResource;

import app.util2.Logger;

/** 
 * Application color palette, default font and Swing defaults.
 */
public class Palette {
    
    /** Application default font. */
    private static Font defaultFont = new Font("Arial", Font.BOLD, 12);
    
    /** Plain color palette. */
    private static List<Color> palette = new ArrayList<>();
    
    /** Theme color palette. */
    private static Map<ThemeColor, Color> themeColors = new HashMap<>();
    
    
    static {
        
        // Plain color palette
        palette.add(Color.BLACK);                    //  0
        // Entries follow the index written beside them, so inserting or removing one shifts every
        // later index that putColorDefaults asks for. Index 0 is stored but color(int) never
        // returns it.
        palette.add(new Color(205, 200, 200));       //  1
        palette.add(new Color(145, 140, 130));       //  2
        palette.add(new Color(180,  50,  50));       //  3
        palette.add(new Color(225, 220, 220));       //  4
        palette.add(new Color( 70, 140,  50));       //  5
        palette.add(new Color(230, 230, 230));       //  6
        palette.add(new Color(250, 245, 245));       //  7
        palette.add(new Color(210, 200, 200));       //  8
        palette.add(new Color(210, 200, 200));       //  9
        palette.add(new Color(210, 200, 200));       // 10
        palette.add(new Color(255, 255, 255));       // 11
        palette.add(new Color(255, 255, 255));       // 12
        palette.add(new Color(255, 255, 255));       // 13
        palette.add(new Color(225, 220, 220));       // 14
        
        // Theme color palette
        themeColors.put(ThemeColor.BLACK,      new Color(  0,   0,   0));
        // Every ThemeColor constant except NULL gets an entry here, so getThemeColor only returns
        // null for NULL.
        themeColors.put(ThemeColor.WHITE,      new Color(255, 255, 255));
        themeColors.put(ThemeColor.LIGHT_GRAY, new Color(230, 230, 230));
        themeColors.put(ThemeColor.GRAY,       new Color(200, 200, 200));
        themeColors.put(ThemeColor.DARK_GRAY,  new Color(  0,   0,   0));
        themeColors.put(ThemeColor.LIGHT_BLUE, new Color(150, 200, 250));
        themeColors.put(ThemeColor.BLUE,       new Color( 20, 100, 200));
        themeColors.put(ThemeColor.DARK_BLUE,  new Color(  0,  60, 150));
        
    }
    
    /** Getter for plain color by index. */
    public static Color color(int index) {
        // Valid indices run from 1 to size minus 1, which is 1 to 14 with the fifteen entries
        // added above. 0, negatives and 15 or more give null instead of throwing. For example,
        // color(6) gives (230, 230, 230) and color(15) gives null.
        if (index <= 0 || index >= Palette.palette.size())
            return null;
        return Palette.palette.get(index);
    }
    /** Getter for theme color by type. */
    public static Color getThemeColor(ThemeColor themeColor) {
        // NULL is answered without touching the map and means "no color". Any other constant is
        // looked up in themeColors.
        if (themeColor != ThemeColor.NULL)
            return Palette.themeColors.get(themeColor);
        return null;
    }
    
    /** Applies application's Swing look and feel, component, font and color defaults. */
    public static void applyTheme() {
        // The look and feel is set first, then the three groups of UIManager entries. None of the
        // four steps returns a value or rolls back an earlier one.
        setSystemLookAndFeel();
        putComponentDefaults();
        putFontDefaults();
        putColorDefaults();
    }
    /** Sets the JVM's look and feel to match the OS'. */
    private static void setSystemLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // A failure is only logged, and applyTheme still goes on to put its defaults over
            // whatever look and feel was already active.
            Logger.error("Error setting Look & Feel", e);
        }
    }
    
    /** Put component defaults in the UIManager. */
    private static void putComponentDefaults() {
        UIManager.put("Button.textIconGap", 0);
        // InsetsUIResource marks this margin as a look-and-feel default, so Swing may replace it
        // on a button when the look and feel is updated. It does not overwrite a margin the code
        // sets itself.
        UIManager.put("Button.margin", new InsetsUIResource(2, 2, 2, 2));
        UIManager.put("CheckBox.textIconGap", 0);
        UIManager.put("CheckBox.shadow", Color.DARK_GRAY);
        
        UIManager.put("List.lockToPositionOnScroll", Boolean.FALSE);
        
        // All four message types show the same 24-pixel logo. Each call builds a new ImageIcon
        // from the classpath resource.
        UIManager.put("OptionPane.errorIcon", Browser.getLogo24Icon());
        UIManager.put("OptionPane.informationIcon", Browser.getLogo24Icon());
        UIManager.put("OptionPane.warningIcon", Browser.getLogo24Icon());
        UIManager.put("OptionPane.questionIcon", Browser.getLogo24Icon());
        
        UIManager.put("RadioButton.textIconGap", 0);
        
        // Width is in pixels. 12 gives narrower scroll bars than most system looks.
        UIManager.put("ScrollBar.width", 12);
        
        // Zero insets on all sides, together with no label shift, keep tab labels and content
        // flush against the tab area.
        UIManager.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
        UIManager.put("TabbedPane.labelShift", 0);
        UIManager.put("TabbedPane.selectedLabelShift", 0);
        UIManager.put("TabbedPane.selectedTabPadInsets", new Insets(0, 0, 0, 0));
        UIManager.put("TabbedPane.tabAreaInsets", new Insets(0, 0, 0, 0));
        UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.TRUE);
        
        UIManager.put("ToggleButton.textIconGap", 0);
    }
    
    /** Getter for application default font. */
    public static Font getDefaultFont() {
        // One shared Font instance, bold Arial at size 12, is handed out to every caller and every
        // font key below. Font objects are immutable, so sharing is harmless.
        return defaultFont;
    }
    
    /** Put font defaults in the UIManager. */
    private static void putFontDefaults() {
        // Each key gets the same font object, so changing defaultFont before applyTheme runs
        // changes the text of all 31 component types at once.
        UIManager.put("Button.font",                 getDefaultFont());
        UIManager.put("CheckBox.font",               getDefaultFont());
        UIManager.put("CheckBoxMenuItem.font",       getDefaultFont());
        UIManager.put("ColorChooser.font",           getDefaultFont());
        UIManager.put("ComboBox.font",               getDefaultFont());
        UIManager.put("EditorPane.font",             getDefaultFont());
        UIManager.put("Label.font",                  getDefaultFont());
        UIManager.put("List.font",                   getDefaultFont());
        UIManager.put("Menu.font",                   getDefaultFont());
        UIManager.put("MenuBar.font",                getDefaultFont());
        UIManager.put("MenuItem.font",               getDefaultFont());
        UIManager.put("OptionPane.font",             getDefaultFont());
        UIManager.put("Panel.font",                  getDefaultFont());
        UIManager.put("PasswordField.font",          getDefaultFont());
        UIManager.put("PopupMenu.font",              getDefaultFont());
        UIManager.put("ProgressBar.font",            getDefaultFont());
        UIManager.put("RadioButton.font",            getDefaultFont());
        UIManager.put("RadioButtonMenuItem.font",    getDefaultFont());
        UIManager.put("ScrollPane.font",             getDefaultFont());
        UIManager.put("TabbedPane.font",             getDefaultFont());
        UIManager.put("Table.font",                  getDefaultFont());
        UIManager.put("TableHeader.font",            getDefaultFont());
        UIManager.put("TextArea.font",               getDefaultFont());
        UIManager.put("TextField.font",              getDefaultFont());
        UIManager.put("TextPane.font",               getDefaultFont());
        UIManager.put("TitledBorder.font",           getDefaultFont());
        UIManager.put("ToggleButton.font",           getDefaultFont());
        UIManager.put("ToolBar.font",                getDefaultFont());
        UIManager.put("ToolTip.font",                getDefaultFont());
        UIManager.put("Tree.font",                   getDefaultFont());
        UIManager.put("Viewport.font",               getDefaultFont());
    }
    
    /** Put colors in the UIManager. */
    private static void putColorDefaults() {
        // Plain colors
        
        UIManager.put("Button.background",                     color( 6));
        // Index 6, (230, 230, 230), is the common background for most components. Selection
        // foregrounds are set to plain black rather than a palette entry.
        UIManager.put("CheckBox.background",                   color( 6));
        UIManager.put("CheckBoxMenuItem.background",           color( 6));
        UIManager.put("CheckBoxMenuItem.selectionBackground",  color( 8));
        UIManager.put("CheckBoxMenuItem.selectionForeground",  Color.BLACK);
        UIManager.put("ColorChooser.background",               color( 6));
        UIManager.put("ComboBox.selectionBackground",          color( 8));
        UIManager.put("ComboBox.selectionForeground",          Color.BLACK);
        UIManager.put("Label.background",                      color( 6));
        // Indices 8, 9 and 10 hold the same color (210, 200, 200). Menus and tables use 8, lists 9
        // and text fields 10, so all their selections look alike unless one entry is changed.
        UIManager.put("List.selectionBackground",              color( 9));
        UIManager.put("List.selectionForeground",              Color.BLACK);
        UIManager.put("Menu.background",                       color( 6));
        UIManager.put("Menu.selectionBackground",              color( 8));
        UIManager.put("Menu.selectionForeground",              Color.BLACK);
        UIManager.put("MenuBar.background",                    color( 6));
        UIManager.put("MenuItem.background",                   color( 6));
        UIManager.put("MenuItem.selectionBackground",          color( 8));
        UIManager.put("MenuItem.selectionForeground",          Color.BLACK);
        UIManager.put("OptionPane.background",                 color( 6));
        UIManager.put("PasswordField.selectionBackground",     color(10));
        UIManager.put("PasswordField.selectionForeground",     Color.BLACK);
        UIManager.put("PopupMenu.background",                  color( 6));
        UIManager.put("ProgressBar.background",                color( 6));
        UIManager.put("RadioButton.background",                color( 6));
        UIManager.put("RadioButtonMenuItem.background",        color( 6));
        UIManager.put("RadioButtonMenuItem.selectionBackground", color( 8));
        UIManager.put("RadioButtonMenuItem.selectionForeground", Color.BLACK);
        UIManager.put("ScrollBar.background",                  color( 6));
        UIManager.put("Separator.background",                  color( 6));
        UIManager.put("Slider.background",                     color( 6));
        UIManager.put("Spinner.background",                    color( 6));
        UIManager.put("SplitPane.background",                  color( 6));
        // Unselected tabs use index 1, (205, 200, 200). The selected tab uses index 6, (230, 230,
        // 230), so the active tab stands out lighter by 25 to 30 per channel.
        UIManager.put("TabbedPane.background",                 color( 1));
        UIManager.put("TabbedPane.selected",                   color( 6));
        UIManager.put("Table.background",                      color( 6));
        UIManager.put("Table.selectionBackground",             color( 8));
        UIManager.put("Table.selectionForeground",             Color.BLACK);
        UIManager.put("TableHeader.background",                color( 6));
        UIManager.put("TextArea.selectionBackground",          color(10));
        UIManager.put("TextArea.selectionForeground",          Color.BLACK);
        UIManager.put("TextField.selectionBackground",         color(10));
        UIManager.put("TextField.selectionForeground",         Color.BLACK);
        UIManager.put("TextPane.selectionBackground",          color(10));
        UIManager.put("TextPane.selectionForeground",          Color.BLACK);
        UIManager.put("ToggleButton.background",               color( 6));
        UIManager.put("ToolBar.background",                    color( 6));
        UIManager.put("Tree.background",                       color( 6));
        UIManager.put("Viewport.background",                   color( 6));
    }
    
}
