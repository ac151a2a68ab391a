package app.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public
class Launcher
{
	private ProgressDialog progressDialog;
	/**
	 * Bytes received so far in the current download; downloadFile resets it to 0 so the percentage
	 * starts over for each file.
	 */
	private int progressDone = 0;

	// Shows download progress on the dialog; returns false once the dialog is hidden.
	private CommonUtils.ProgressCallback progressListener = (size, total) -> {
		// Closing the dialog disposes it, so a hidden dialog means the user cancelled; returning
		// false reports that, and no further progress is counted.
		if (!progressDialog.isVisible())
			return false;
		progressDone += size;
		// Computed in long so 100 * progressDone cannot overflow int on large files; e.g.
		// 5,000,000 of 20,000,000 bytes gives 25%.
		progressDialog.setMessage("Osvežavam verziju programa... " + (100L * progressDone / total) + "%");
		return true;
	};

	public static
	void main(String[] args)
	{
		try {
			new Launcher().launch(args);
		}
		catch (Exception e) {
			CommonUtils.sendErrorReport("_AppStartup", e);
		}
	}
	
	private
	void launch(String[] args)
	{
		Theme.applyLookAndFeel();
		
		// The dialog is built on the event thread while launch keeps running on the calling
		// thread; progressDialog is read below through isVisible().
		CommonUtils.runOnEventThread(() -> { // On startup, show the progress dialog
			progressDialog = new ProgressDialog();
			progressDialog.setMessage("Pokrećem igru...");
			progressDialog.setVisible(true);
		});

		CommonUtils.pause(1000);
		String jarFileName = AppConfig.getFullName() + "_client.jar";
		File jarFile = new File(AppConfig.getDataDir() + "/app/" + jarFileName);
		
		// Read information about current version
		int currentVersion = 0;
		int currentRevision = 0;
		// Any failure here, including a missing jar or a missing properties entry, leaves both
		// values at 0, so any positive server revision triggers a fresh download.
		try {
			if (jarFile.exists()) {
				try (JarFile jar = new JarFile(jarFile)) {
					JarEntry entry = jar.getJarEntry("config/app.properties");
					if (entry != null) {
						InputStream in = jar.getInputStream(entry);
						if (in != null) {
							Properties props = new Properties();
							try {
								props.load(in);
								in.close();
							} catch (IOException ex) {
								// if anything fails at this stage, just proceed on zero values
							}
							currentVersion = ValueConverter.parseIntOrDefault(props.getProperty("major_version"), 0);
							currentRevision = ValueConverter.parseIntOrDefault(props.getProperty("revision"), 0);
						}
					}
				}
			}
		}
		catch (Exception e) {
			// if anything fails at this stage, just proceed on zero values
		}
	
		// Get latest available version number and revision
		int version = 0;
		int revision = 0;
		byte[] downloadData = CommonUtils.httpGet(AppConfig.getServerUrl() + "/app/app.properties", null);
		
		if (downloadData != null) {
			Properties props = new Properties();
			InputStream in = new ByteArrayInputStream(downloadData);
			try {
				props.load(in);
				in.close();
			}
			catch (IOException ex) {}
			version = ValueConverter.parseIntOrDefault(props.getProperty("major_version"), 0);
			revision = ValueConverter.parseIntOrDefault(props.getProperty("revision"), 0);
		}
		
		// Determine whether server errors have occurred
		if (version == 0) {
			showError("Ne postoji veza sa serverom!");
			return;
		}
		
		// Determine whether we are running an obsolete client version
		if (currentVersion > 0 && currentVersion < version) {
			showError("<html>Molimo vas da skinete novu verziju programa sa " + AppConfig.getServerUrl()
				+ "<br>Nakon skidanja programa, pokrenite instalaciju dvoklikom na ikonicu instalacije.<br>Ukoliko Vam je potrebna pomoć, kontaktirajte administratora na admin@support.example</html>");
			return;
		}
		
		// Check if there's a new revision
		if (currentRevision < revision) {
			// A failed download counts as an error only while the dialog is still visible; after a
			// cancel it falls through to the return below.
			if (!downloadFile(AppConfig.getServerUrl() + "/app/" + jarFileName, jarFile, progressListener) && progressDialog.isVisible()) {
				// Problems downloading new revision
				showError("Greška prilikom osvežavanja verzije!");
				return;
			}
		}

		// The user closed the dialog, so the client is not started.
		if (!progressDialog.isVisible())
			return;
		progressDialog.dispose();

		// Start the application from the downloaded client library
		if (jarFile.exists()) {
			try {
				URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{jarFile.toURI().toURL()});

				if (classLoader != null) {
					// See which entry point we have
					URL manifestUrl = classLoader.findResource("META-INF/MANIFEST.MF");
					if (manifestUrl != null) {

						// Extract main startup class
						InputStream in = manifestUrl.openStream();
						Manifest manifest = new Manifest(in);
						in.close();
						Attributes attributes = manifest.getMainAttributes();
						String mainClassName = attributes.getValue("Main-Class");
						
						if (mainClassName != null) {

							// Start main startup class
							Class<?> mainClass = classLoader.loadClass(mainClassName);

							if (mainClass != null) {
								try {
									Method method = mainClass.getMethod("main", String[].class);

									if (method != null) {
										// args is wrapped in an Object[] so invoke passes it as
										// the single String[] parameter instead of spreading it as
										// varargs.
										method.invoke(null, new Object[]{args});
									}
								}
								catch (NoSuchMethodException e) { CommonUtils.sendErrorReport("_AppStartup", e); }
								catch (SecurityException e) { CommonUtils.sendErrorReport("_AppStartup", e); }
								catch (IllegalAccessException e) { CommonUtils.sendErrorReport("_AppStartup", e); }
								catch (IllegalArgumentException e) { CommonUtils.sendErrorReport("_AppStartup", e); }
								catch (InvocationTargetException e) { CommonUtils.sendErrorReport("_AppStartup", e); }
							}
						}
					}
				}
			}
			catch (ClassNotFoundException e) { CommonUtils.sendErrorReport("_AppStartup", e); }
			catch (IOException e) { CommonUtils.sendErrorReport("_AppStartup", e); }
		}
	}

	// Displays an error message and exits the application.
	private
	void showError(String message)
	{
		CommonUtils.runOnEventThread(() -> {
			progressDialog.setVisible(false);
			MessageDialogs.showError(null, message);
		});
		// Exit status 1 marks a failed start.
		System.exit(1);
	}

	// Download a data file from given server URL to a local file.
	private
	boolean downloadFile(String url, File file, CommonUtils.ProgressCallback listener)
	{
		boolean success = false;
		// Counter shared with progressListener; reset so the percentage reflects only this
		// download.
		progressDone = 0;

		// Download file
		byte[] downloadData = CommonUtils.httpGet(url, listener);
		// Returning before any write leaves the existing jar untouched on failure or cancel.
		if (downloadData == null || !progressDialog.isVisible())
			return false; // failed or cancelled: the installed client stays

		// Store downloaded data in file
		try {
			File directory = file.getParentFile();
			if (directory != null) {
				directory.mkdirs();
			}
			// Overwrites the installed jar in place.
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(downloadData);
			}
			success = true;
		}
		catch (Exception e) {
			// Report the failure; the caller informs the user.
			CommonUtils.sendErrorReport("downloadFile", e);
			success = false;
		}

		return success;
	}
}
