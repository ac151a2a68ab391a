/*
 * Keeps a settings file as an in-memory list of raw "key=value" lines, read whole when the store
 * is built and written back only when save is called. The typed getters and setters for colors,
 * booleans, ints and string arrays all convert to and from text and go through getString and
 * setString, which find a key with findLine. Lines that match no requested key, including blank
 * lines or lines without '=', stay in place and are written back unchanged, so the file keeps its
 * order.
 */
package app.settings;

import app.util.AppConfig;
import app.util2.Logger;
import app.util2.Values;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class SettingsStore {
	private File settingsDir = null;
	private File settingsFile = null;
	private List<String> lines = new ArrayList<String>();

	/**
	 * A null name leaves both file fields null, so load() and save() do nothing and the store
	 * lives only in memory.
	 */
	public SettingsStore(String settingsName) {
		if (settingsName != null) {
			this.settingsDir = new File(AppConfig.getDataDir());
			this.settingsFile = new File(this.settingsDir, settingsName + ".settings");
			this.load();
		}
	}

	/**
	 * Scans from the end, so if the file holds the same key twice the later line wins. The
	 * appended "=" keeps key "size" from matching "sizeX=1". Returns -1 when the key is absent.
	 */
	private int findLine(String key) {
		for (int i = lines.size() - 1; i >= 0; i--) {
			String s = lines.get(i);
			if (s.startsWith(key + "=")) {
				return i;
			}
		}
		return -1;
	}

	public String getString(String key, String defaultValue) {
		int i = this.findLine(key);
		if (i == -1) {
			return defaultValue;
		}
		// Skips the key and its '=' sign; for example, "width=640" read with key "width" yields
		// "640".
		return this.lines.get(i).substring(key.length() + 1);
	}

	public void setString(String key, String value) {
		int i = this.findLine(key);
		// A null value removes an existing line. A new key is appended at the end of the file.
		// Removing an absent key changes nothing.
		if ((i != -1) && (value != null)) {
			this.lines.set(i, key + "=" + value);
		} else if (i != -1) {
			this.lines.remove(i);
		} else if (value != null) {
			this.lines.add(key + "=" + value);
		}
	}

	public void save(File f) {
		try (Writer of = new FileWriter(f)) {
			this.writeLines(of);
		} catch (IOException ex) {
			Logger.error("Settings not saved to " + f, ex);
		}
	}

	/**
	 * If the file cannot be opened, the lines stay as they were. If reading fails partway, the
	 * lines hold only what was read before the failure.
	 */
	public void load(File f) {
		try (BufferedReader rd = new BufferedReader(new FileReader(f))) {
			readLines(rd);
		} catch (Exception ex) {
		}
	}

	public void writeLines(Writer of) throws IOException {
		for (String s : this.lines) {
			of.write(s);
			// Every line ends with CRLF; readLine accepts that ending when the file is loaded
			// again.
			of.write("\r\n");
		}
	}

	public void readLines(BufferedReader rd) throws IOException {
		// Loading replaces the whole content rather than merging with keys set earlier.
		this.lines.clear();
		for (;;) {
			String s = rd.readLine();
			if (s == null) {
				break;
			}
			this.lines.add(s);
		}
	}

	public void save() {
		if (this.settingsFile != null) {
			// Creates the data directory first, so that FileWriter can create the file on the
			// first save.
			this.settingsDir.mkdirs();
			this.save(this.settingsFile);
		}
	}

	public void load() {
		if (this.settingsFile != null) {
			this.load(this.settingsFile);
		}
	}

	// Convert Color to a hexadecimal number...
	private String colorToHex(Color c) {
		if (c == null) {
			return null;
		}
		// getRGB carries alpha in the top byte, so an opaque color is a negative int and gives a
		// signed hex string; for example, opaque red 0xFFFF0000 is -65536, written as "-10000".
		return Integer.toString(c.getRGB(), 16);
	}

	// Convert hexadecimal number to Color...
	private Color hexToColor(String s) {
		if (s == null) {
			return null;
		}
		int i = Integer.parseInt(s, 16);
		// parseInt accepts the sign and turns "-10000" back into 0xFFFF0000. Alpha bits are used
		// only when the top byte is not 0xff; otherwise Color treats the value as opaque.
		return new Color(i, ((i & 0xff000000) != 0xff000000));
	}

	public Color getColor(String key, Color defaultValue) {
		String s = this.getString(key, null);
		if (s == null) {
			return defaultValue;
		}
		return this.hexToColor(s);
	}

	public void setColor(String key, Color value) {
		this.setString(key, this.colorToHex(value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String s = this.getString(key, null);
		if (s == null) {
			return defaultValue;
		}
		// Only "No" and "False", in any case, read as false; any other stored text, even "0",
		// reads as true.
		if (s.equalsIgnoreCase("No") || s.equalsIgnoreCase("False")) {
			return false;
		}
		return true;
	}

	public void setBoolean(String key, boolean value) {
		if (value) {
			this.setString(key, "Yes");
		} else {
			this.setString(key, "No");
		}
	}

	public int getInt(String key, int defaultValue) {
		String s = this.getString(key, null);
		if (s == null) {
			return defaultValue;
		}
		return Values.parseIntOrDefault(s, defaultValue);
	}

	public void setInt(String key, int value) {
		this.setString(key, Integer.toString(value));
	}

	public String[] getStringArray(String key, String[] defaultValue) {
		String s = this.getString(key, null);
		// An empty stored value returns the default rather than a one-element array. split drops
		// trailing empty parts, so "a,," gives {"a"}.
		if ((s == null) || s.equals("")) {
			return defaultValue;
		}
		return s.split(",");
	}

	public void setStringArray(String key, String[] value) {
		this.setString(key, Values.joinCommas(value));
	}
}
