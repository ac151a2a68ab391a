package app.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.plaf.InsetsUIResource;

/**
 * Application look and feel, color palettes and window placement helpers.
 */
public
abstract class Theme
{
	/**
	 * Graphics configuration.
	 */
	private static GraphicsConfiguration graphicsConfig = null;

	/**
	 * Default theme variant (index into each palette entry).
	 */
	public static int defaultVariant = 1;

	/**
	 * Current theme variant.
	 */
	public static int variant = defaultVariant;

	/**
	 * Known available theme names.
	 */
	public static String[] themeNames = {
		"Stara tema",
		"Nova tema"
	};

	/**
	 * Theme color palettes.
	 */
	private static List<Color[]> palettes = new ArrayList<Color[]>(); static {
		// Each entry holds one colour per theme variant, indexed by variant, so variant must be 0
		// or 1, matching themeNames. Entry 0 is never applied through setPaletteIndex, because
		// index 0 clears the background instead.
		palettes.add(new Color[]{Color.BLACK, Color.BLACK});
		palettes.add(new Color[]{new Color(175, 200, 170), new Color(205, 200, 200)});
		palettes.add(new Color[]{new Color(130, 170, 130), new Color(145, 140, 130)});
		palettes.add(new Color[]{new Color(180, 50, 50), new Color(180, 50, 50)});
		palettes.add(new Color[]{new Color(245, 230, 145), new Color(225, 220, 220)});
		palettes.add(new Color[]{new Color(50, 140, 60), new Color(70, 140, 50)});
		palettes.add(new Color[]{new Color(230, 230, 235), new Color(230, 230, 230)});
		palettes.add(new Color[]{new Color(245, 245, 250), new Color(250, 245, 245)});
		palettes.add(new Color[]{new Color(180, 185, 210), new Color(210, 200, 200)});
		palettes.add(new Color[]{new Color(215, 240, 210), new Color(210, 200, 200)});
		palettes.add(new Color[]{new Color(245, 200, 170), new Color(210, 200, 200)});
		palettes.add(new Color[]{new Color(250, 250, 240), new Color(255, 255, 255)});
		palettes.add(new Color[]{new Color(245, 255, 240), new Color(255, 255, 255)});
		palettes.add(new Color[]{new Color(245, 240, 240), new Color(255, 255, 255)});
		palettes.add(new Color[]{new Color(190, 220, 190), new Color(225, 220, 220)});
	}

	/**
	 * Default font.
	 */
	private static Font font = new Font("Arial", Font.BOLD, 12);

	/**
	 * Components registered per palette index.
	 */
	public static final List<List<Component>> componentsByPalette = new ArrayList<List<Component>>();

	// Positions a window centered over its parent.
	public static void centerOnParent(Window window)
	{
		Container parent = window.getParent();

		if (parent != null)
			centerOnContainer(window, parent);
		else
			centerOnScreen(window);
	}

	// Positions a window centered over the given container's position.
	public static void centerOnContainer(Window window, Container container)
	{
		Dimension windowSize, containerSize;

		windowSize = window.getSize();
		containerSize = container.getSize();

		// The left and top corners are placed one window size before the container, so half of the
		// combined size lands on the centred position. For example, a container at x 100 and width
		// 400 with a window width of 200 gives left -100, total 600, and a centre of 200, which is
		// 100 + (400 - 200) / 2.
		int left = container.getX() - windowSize.width;
		int top = container.getY() - windowSize.height;

		int totalWidth = windowSize.width + containerSize.width;
		int totalHeight = windowSize.height + containerSize.height;

		// Center of the rectangle for left and top corner
		int centerOfWindowRectangleX = left + (int)(totalWidth * 0.5);
		int centerOfWindowRectangleY = top + (int)(totalHeight * 0.5);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// min keeps the right and bottom edges on screen, and max then keeps the left and top at 0
		// or more; a window larger than the screen is placed at 0.
		window.setBounds( // This ensures that the frame can only be on the screen
			Math.max(Math.min(centerOfWindowRectangleX, screenSize.width - windowSize.width), 0),
			Math.max(Math.min(centerOfWindowRectangleY, screenSize.height - windowSize.height), 0),
			windowSize.width,
			windowSize.height
		);
	}

	// Positions a window at the center of the screen.
	public static void centerOnScreen(Window window)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = window.getSize();

		// For example, a 1920-wide screen and a 260-wide window give x 830; a window wider than
		// the screen gets 0.
		window.setBounds(
			(int)(0.5 * (Math.max(screenSize.width - windowSize.width, 0))),
			(int)(0.5 * (Math.max(screenSize.height - windowSize.height, 0))),
			windowSize.width,
			windowSize.height
		);
	}

	// Repaints an element later on the AWT event thread.
	public static void repaintLater(final Component component)
	{
		EventQueue.invokeLater(() -> component.repaint());
	}

	// Loader function that attempts to load a transparent image to a graphics
	// adapter's memory, making it easier to render the image.
	public static BufferedImage loadCompatibleImage(URL url)
	{
		BufferedImage image = null, aux;

		try {
			// This is a global ImageIO setting: it disables disk cache files for every later
			// ImageIO read in the process.
			ImageIO.setUseCache(false);

			aux = ImageIO.read(url);

			// Looked up once and kept in a static field for later loads.
			if (graphicsConfig == null) {
				graphicsConfig = GraphicsEnvironment
					.getLocalGraphicsEnvironment()
					.getDefaultScreenDevice()
					.getDefaultConfiguration();
			}
			image = graphicsConfig.createCompatibleImage(
				aux.getWidth(), aux.getHeight(), aux.getTransparency());
			Graphics g = image.getGraphics();
			g.drawImage(aux, 0, 0, null);
			g.dispose();
		}  
		catch (Exception e) {} // Do not notify for any failure

		// null on any failure, including a missing resource URL, so logoImage() can return null.
		return image;
	}

	// Opens the given URL in the default web browser.
	public static void openInBrowser(String url)
	{
		if (!Desktop.isDesktopSupported())
			return;
		
		Desktop desktop = Desktop.getDesktop();
		
		if (!desktop.isSupported(Desktop.Action.BROWSE))
			return;

		try {
			desktop.browse(new URI(url));
		}
		catch(Exception e) {} // Do not notify for any failure
	}

	// Loads the program logo raster image.
	public static BufferedImage logoImage()
	{
		return loadCompatibleImage(logoUrl());
	}

	// Loads the program logo as an icon.
	public static Icon logoIcon()
	{
		return new ImageIcon(logoUrl());
	}

	private static URL logoUrl()
	{
		// Resolved through AppConfig's class loader; returns null when the resource is absent.
		return AppConfig.class.getClassLoader().getResource("resources/images/logo/logo_24.png");
	}

	// Applies the default application theme as evoked on application startup.
	public static void applyLookAndFeel()
	{
		// Disable look-and-feel window decorations
		JFrame.setDefaultLookAndFeelDecorated(false);
		// Affects only frames and dialogs created after this call, so it must run before any
		// window is built.
		JDialog.setDefaultLookAndFeelDecorated(false);

		// Apply default theme
		install();
	}

	// Returns a color from the given palette for the current variant.
	public static Color getPalette(int index)
	{
		// Out-of-range indexes fall back to black.
		if (index < 0 || index >= palettes.size())
			return Color.BLACK;

		// variant selects the column in the palette entry; any value other than 0 or 1 is out of
		// range.
		return palettes.get(index)[variant];
	}

	// Applies the current theme as well as various program-resource-related
	// theme configurations.
	public static void install()
	{
		// The look and feel is set first; the UIManager defaults that follow apply to components
		// whose UI is installed afterwards, and recolorComponents updates components that are
		// already registered.
		setSystemLookAndFeel();
		applyIconDefaults();
		applyFontDefaults();
		applyColorDefaults();
		recolorComponents();
	}

	private static void setSystemLookAndFeel()
	{
		// Use the operating system's look and feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());			
		}
		catch (Exception e) {
			CommonUtils.sendErrorReport("Error setting Look & Feel", e);
		}
	}
  
	private static void applyIconDefaults()
	{
		UIManager.put("Button.textIconGap", 0);
		UIManager.put("Button.margin", new InsetsUIResource(2, 2, 2, 2));
		UIManager.put("CheckBox.textIconGap", 0);
		UIManager.put("List.lockToPositionOnScroll", Boolean.FALSE);
		// All option pane message types show the program logo instead of the look-and-feel icons.
		UIManager.put("OptionPane.errorIcon", Theme.logoIcon());
		UIManager.put("OptionPane.informationIcon", Theme.logoIcon());
		UIManager.put("OptionPane.warningIcon", Theme.logoIcon());
		UIManager.put("OptionPane.questionIcon", Theme.logoIcon());
		UIManager.put("RadioButton.textIconGap", 0);
		UIManager.put("ToggleButton.textIconGap", 0);
	}

	public static Font getFont()
	{
		return font;
	}

	private static void applyFontDefaults()
	{		
		try {
			UIManager.put("Button.font", getFont());
			UIManager.put("ToggleButton.font", getFont());
			UIManager.put("RadioButton.font", getFont());
			UIManager.put("CheckBox.font", getFont());
			UIManager.put("ColorChooser.font", getFont());
			UIManager.put("ComboBox.font", getFont());
			UIManager.put("Label.font", getFont());
			UIManager.put("List.font", getFont());
			UIManager.put("MenuBar.font", getFont());
			UIManager.put("MenuItem.font", getFont());
			UIManager.put("RadioButtonMenuItem.font", getFont());
			UIManager.put("CheckBoxMenuItem.font", getFont());
			UIManager.put("Menu.font", getFont());
			UIManager.put("PopupMenu.font", getFont());
			UIManager.put("OptionPane.font", getFont());
			UIManager.put("Panel.font", getFont());
			UIManager.put("ProgressBar.font", getFont());
			UIManager.put("ScrollPane.font", getFont());
			UIManager.put("Viewport.font", getFont());
			UIManager.put("TabbedPane.font", getFont());
			UIManager.put("Table.font", getFont());
			UIManager.put("TableHeader.font", getFont());
			UIManager.put("TextField.font", getFont());
			UIManager.put("PasswordField.font", getFont());
			UIManager.put("TextArea.font", getFont());
			UIManager.put("TextPane.font", getFont());
			UIManager.put("EditorPane.font", getFont());
			UIManager.put("TitledBorder.font", getFont());
			UIManager.put("ToolBar.font", getFont());
			UIManager.put("ToolTip.font", getFont());
			UIManager.put("Tree.font", getFont());
		}
		catch (Exception e) {} // Do not notify for any failure
	}

	private static void applyColorDefaults()
	{
		try {
			// The colours are read using the variant current at install time, so changing variant
			// takes effect only after install() runs again.
			UIManager.put("Button.background", getPalette(6));
			UIManager.put("CheckBox.background", getPalette(6));
			UIManager.put("CheckBoxMenuItem.background", getPalette(6));
			UIManager.put("ColorChooser.background", getPalette(6));
			UIManager.put("ComboBox.selectionBackground", getPalette(8));
			UIManager.put("ComboBox.selectionForeground", Color.BLACK);
			UIManager.put("Label.background", getPalette(6));
			UIManager.put("List.selectionBackground", getPalette(9));
			UIManager.put("List.selectionForeground", Color.BLACK);
			UIManager.put("MenuBar.background", getPalette(6));
			UIManager.put("MenuItem.background", getPalette(6));
			UIManager.put("OptionPane.background", getPalette(6));
			UIManager.put("PopupMenu.background", getPalette(6));
			UIManager.put("ProgressBar.background", getPalette(6));
			UIManager.put("PasswordField.selectionBackground", getPalette(10));
			UIManager.put("PasswordField.selectionForeground", Color.BLACK);
			UIManager.put("RadioButton.background", getPalette(6));
			UIManager.put("RadioButtonMenuItem.background", getPalette(6));
			UIManager.put("ScrollBar.background", getPalette(6));
			UIManager.put("Separator.background", getPalette(6));
			UIManager.put("Slider.background", getPalette(6));
			UIManager.put("Spinner.background", getPalette(6));
			UIManager.put("SplitPane.background", getPalette(6));
			UIManager.put("TabbedPane.background", getPalette(6));
			UIManager.put("Table.background", getPalette(6));
			UIManager.put("Table.selectionBackground", getPalette(8));
			UIManager.put("Table.selectionForeground", Color.BLACK);
			UIManager.put("TableHeader.background", getPalette(6));
			UIManager.put("TextArea.selectionBackground", getPalette(10));
			UIManager.put("TextArea.selectionForeground", Color.BLACK);
			UIManager.put("TextField.selectionBackground", getPalette(10));
			UIManager.put("TextField.selectionForeground", Color.BLACK);
			UIManager.put("TextPane.selectionBackground", getPalette(10));
			UIManager.put("TextPane.selectionForeground", Color.BLACK);
			UIManager.put("ToggleButton.background", getPalette(6));
			UIManager.put("ToolBar.background", getPalette(6));
			UIManager.put("Tree.background", getPalette(6));
			UIManager.put("Viewport.background", getPalette(6));
			UIManager.put("Menu.selectionBackground", getPalette(8));
			UIManager.put("Menu.selectionForeground", Color.BLACK);
			UIManager.put("MenuItem.selectionBackground", getPalette(8));
			UIManager.put("MenuItem.selectionForeground", Color.BLACK);
			UIManager.put("CheckBoxMenuItem.selectionBackground", getPalette(8));
			UIManager.put("CheckBoxMenuItem.selectionForeground", Color.BLACK);
			UIManager.put("RadioButtonMenuItem.selectionBackground", getPalette(8));
			UIManager.put("RadioButtonMenuItem.selectionForeground", Color.BLACK);
		}
		catch (Exception e) {} // Do not notify for any failure
	}

	// Recolor all components already set to a custom background color.
	private static void recolorComponents()
	{
		Color color;
		// Starts at 1 because index 0 never has registered components.
		for (int i = 1; i < palettes.size(); i++) {
			color = getPalette(i);
			for (Component component : componentsFor(i))
				component.setBackground(color);
		}
	}

	private static List<Component> componentsFor(int index)
	{
		// Pads the list with nulls so that the index is valid; e.g. size 2 and index 5 add four
		// nulls.
		while (componentsByPalette.size() <= index)
			componentsByPalette.add(null);
		if (componentsByPalette.get(index) == null)
			componentsByPalette.set(index, new ArrayList<Component>());
		return componentsByPalette.get(index);
	}

	// Sets a component's background from the given palette and keeps track of
	// components using this color palette, so as to properly recolour
	// the GUI on change of theme. Index 0 clears the background.
	public static void setPaletteIndex(Component component, int index)
	{
		// Removing the component from every list first keeps it in at most one list, so
		// registering it again moves it.
		for (List<Component> list : componentsByPalette) {
			if (list != null)
				list.remove(component);
		}
		if (index == 0) {
			// A null background makes the component use its parent's background.
			component.setBackground(null);
		} else {
			// An out-of-range index yields black but is still registered, so recolouring keeps it
			// black.
			component.setBackground(getPalette(index));
			componentsFor(index).add(component);
		}
	}
}
