package app.ui.ClientWindows;

import app.ui.App;
import app.ui.MainFrame;

/**
 * Opens the client's windows.
 */
public class ScreenManager {

    /**
     * Builds and shows the main window of the logged in member.
     */
    public static void showMainWindow() {
        // App.mainFrame is set before buildUi runs, so it already refers to this frame while the
        // frame builds.
        App.mainFrame = new MainFrame();
        App.mainFrame.buildUi();
        App.mainFrame.setVisible(true);
    }
}
