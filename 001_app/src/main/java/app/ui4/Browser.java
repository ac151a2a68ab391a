package app.ui4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;

import app.util.AppConfig;

/** Provides UI utility methods: window placement, images, icons and opening content in the browser. */
public abstract class Browser {
    
    /** Cache for screen configuration. */
    private static GraphicsConfiguration screenConfig = null;
    
    /** Centers the specified window horizontally and vertically. */
    public static void place(Window window) {
        // A window with a parent is centered over that parent. A window without one is centered on
        // the screen.
        Container parent = window.getParent();
        if (parent != null)
            placeOver(window, parent);
        else
            centerOnScreen(window);
    }
    /** Centers the specified window horizontally and vertically on the specified container. */
    public static void placeOver(Window window, Container container) {
        Dimension dim = window.getSize();
        Dimension dimC = container.getSize();
        int diffX = container.getX() - dim.width;
        int diffY = container.getY() - dim.height;
        // The net result is container.x + (containerWidth - windowWidth) / 2. For example, a
        // 400-wide window over an 800-wide container at x=100 gets x=300.
        int newX = diffX + (int) (0.5 * (dim.width + dimC.width));
        int newY = diffY + (int) (0.5 * (dim.height + dimC.height));
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The clamp keeps the window on the primary screen. The upper bound keeps the right and
        // bottom edges inside, and 0 wins when the window is larger than the screen.
        window.setBounds(Math.max(Math.min(newX, screenSize.width - dim.width), 0), Math.max(Math.min(newY, screenSize.height - dim.height), 0), dim.width, dim.height);
    }
    /** Centers the specified window horizontally and vertically on screen. */
    public static void centerOnScreen(Window window) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dim = window.getSize();
        // For example, a 400-wide window on a 1920-wide screen gets x=760. A window wider than the
        // screen gets x=0.
        window.setBounds((int) (0.5 * Math.max(screenSize.width - dim.width, 0)), (int) (0.5 * Math.max(screenSize.height - dim.height, 0)), dim.width, dim.height);
    }
    /** Asynchronously repaints the specified component. */
    public static void refresh(Component comp) {
        // The repaint is queued on the event dispatch thread, so callers on any thread can use
        // this.
        EventQueue.invokeLater(() -> comp.repaint());
    }
    
    /** Opens the specified URI in current browser if supported. */
    public static void openInBrowser(String uriString) {
        if (!Desktop.isDesktopSupported())
            return;
        
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE))
            return;
        
        // Invalid URI syntax and browse failures are ignored, and nothing reaches the caller.
        try {
            desktop.browse(new URI(uriString));
        } catch (Exception e) {
            return;
        }
    }
    
    /** Loads the image and copies it into a screen-compatible image; returns null on failure. */
    public static BufferedImage loadCompatibleImage(URL url) {
        BufferedImage result = null;
        try {
            // This turns off ImageIO's disk-based cache. It is a global ImageIO setting and
            // affects every later read.
            ImageIO.setUseCache(false);
            
            BufferedImage image = ImageIO.read(url);
            
            // The screen configuration is looked up once and reused for all later loads.
            if (screenConfig == null)
                screenConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            
            // ImageIO.read returns null when no reader fits the data, and a null URL makes read
            // throw. Both end in the catch and a null result. Copying into a screen-compatible
            // image avoids format conversion on each draw.
            result = screenConfig.createCompatibleImage(image.getWidth(), image.getHeight(), image.getTransparency());
            Graphics g = result.getGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
    
    /** Getter for 1st logo image. */
    public static BufferedImage appIcon() {
        return Browser.loadCompatibleImage(findLogo24Url());
    }
    /** Getter for 1st logo icon. */
    public static Icon getLogo24Icon() {
        return new ImageIcon(findLogo24Url());
    }
    /** Finds URL for 1st logo image file. */
    private static URL findLogo24Url() {
        return AppConfig.class.getClassLoader().getResource("resources/images/logo/logo_24.png");
    }
    /** Getter for 2nd logo image. */
    public static BufferedImage getLogo128Image() {
        return Browser.loadCompatibleImage(findLogo128Url());
    }
    /** Getter for 2nd logo icon. */
    public static Icon getLogo128Icon() {
        return new ImageIcon(findLogo128Url());
    }
    /** Finds URL for 2nd logo image file. */
    private static URL findLogo128Url() {
        return AppConfig.class.getClassLoader().getResource("resources/images/logo/logo_128.png");
    }
    /** Getter for 3rd logo image. */
    public static BufferedImage getLogo1024Image() {
        return Browser.loadCompatibleImage(findLogo1024Url());
    }
    /** Getter for 3rd logo icon. */
    public static Icon getLogo1024Icon() {
        return new ImageIcon(findLogo1024Url());
    }
    /** Finds URL for 3rd logo image file. */
    private static URL findLogo1024Url() {
        return AppConfig.class.getClassLoader().getResource("resources/images/logo/logo_1024.png");
    }
    /** Getter for GUI icon by icon image file name. */
    public static Icon getGuiIcon(String iconFileName) {
        return new ImageIcon(findGuiUrl(iconFileName));
    }
    /** Finds URL for GUI icon image file by icon image file name. */
    private static URL findGuiUrl(String iconFileName) {
        return AppConfig.class.getClassLoader().getResource("resources/images/gui/" + iconFileName);
    }
    
    /** Initializes GUI. */
    public static void initUi() {
        // These settings affect only frames and dialogs created afterwards, so this must run
        // before any window is built.
        JFrame.setDefaultLookAndFeelDecorated(false);
        JDialog.setDefaultLookAndFeelDecorated(false);
        // Tooltips stay up for 30 seconds, since the value is in milliseconds.
        ToolTipManager.sharedInstance().setDismissDelay(30 * 1000);
        
        AppSetup.setup();

        // Change locale to (Latin) Serbian.
        Locale.setDefault(Locale.forLanguageTag("sr-Latn-RS"));
        
        // Components created before this call keep the previous look-and-feel defaults.
        Palette.applyTheme();
    }
}
