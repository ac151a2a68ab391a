package app.ui4;

import app.util.AppConfig;
import app.util2.Logger;

/** Sets up the application before its user interface starts. */
public abstract class AppSetup {
    
    /** Points the log at the application's data directory. */
    public static void setup() {
        // Runs before the user interface starts, so later log entries go to this folder.
        Logger.setLogDir(AppConfig.getDataDir() + "/logs");
    }
    
}
