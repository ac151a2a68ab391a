/*
 * Writes log lines to the console and, through one lazily started LogWriter thread, to a per-day
 * file under logDir; nothing reaches the file until setLogDir is called. writeLine reopens that
 * file when the date changes or the writer reports an error. appendRecord separately appends UTF-8
 * lines to record files named from a title.
 */
package app.util2;

import app.util.CommonUtils;
import app.log.Game;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Logger {
	private static String logDir = null;
	private static String currentDay = "";
	private static PrintWriter writer = null;

	private static LogWriter logThread;

	/**
	 * "1" =>> "01", "59" =>> "59", "101" =>> "101"
	 */
	public static String pad(int i, int digits) {
		String s = ("" + i).trim();
		while (s.length() < digits) {
			s = "0" + s;
		}
		return s;
	}

	public static String timestamp() {
		Calendar c = Calendar.getInstance();

		// Calendar months start at zero, hence the +1 so January prints as 01.
		String ret =
			pad(c.get(Calendar.YEAR), 4) + "-" +
			pad(c.get(Calendar.MONTH) + 1, 2) + "-" +
			pad(c.get(Calendar.DATE), 2) + " " +

			pad(c.get(Calendar.HOUR_OF_DAY), 2) + ":" +
			pad(c.get(Calendar.MINUTE), 2) + ":" +
			pad(c.get(Calendar.SECOND), 2);

		return ret;
	}

	/**
	 * Keeps text after the first colon, strips brackets, appends the day when recurring, and
	 * prefixes "Grupni_" if the original title has a comma; "x:[a,b]" gives "Grupni_a,b".
	 */
	public static String fileName(String title, boolean recurring, Iterable<Game> bonusGames) {
		String fileName = title;
		int colonIndex = fileName.indexOf(':');
		if (colonIndex != -1) {
			fileName = fileName.substring(colonIndex + 1);
		}
		fileName = fileName
			.replace("[", "")
			.replace("]", "")
			.replace("<", "")
			.replace(">", "");

		if (recurring) {
			Calendar c = Calendar.getInstance();
			String time =
				pad(c.get(Calendar.YEAR), 4) + "-" +
				pad(c.get(Calendar.MONTH) + 1, 2) + "-" +
				pad(c.get(Calendar.DATE), 2);
			fileName += "_" + time;
		}

		if (title.indexOf(',') != -1) {
			fileName = "Grupni_" + fileName;
		}

		return fileName;
	}

	public static void setLogDir(String dir) {
		logDir = dir;
	}

	private static PrintWriter openWriter() {
		if (logDir == null) return null;
		// The first ten characters of the timestamp are the date, compared to detect a new day.
		String day = timestamp().substring(0, "0000-00-00".length());
		if (writer != null) {
			if (!currentDay.equals(day) || writer.checkError()) {
				writer.flush();
				writer.close();
				writer = null;
			}
		}
		if (writer == null) {
			currentDay = day;

			try {
				new File(logDir).mkdirs();
				String fileDay = day.replace(' ', '-').replace(':', '-');
				// Append mode lets restarts on the same day extend the file; if opening fails,
				// writer stays null and the line is dropped.
				writer = new PrintWriter(new FileOutputStream(logDir + "/" + fileDay + ".txt", true));
			} catch (FileNotFoundException e) {}
		}
		return writer;
	}

	public static void info(String text) {
		System.out.println(text);
		getLogThread().enqueue(text, null);
	}

	public static void error(String text, Throwable e) {
		if (e == null) {
			try { throw new Exception(); }
			catch (Exception trace) {
				// hack to grab stack trace for this thread, if none was given
				e = trace;
			}
		}
		// The exception message joins the text for both console and file.
		if (e.getMessage() != null) text = text + "\n" + e.getMessage();

		System.out.println(text);
		e.printStackTrace();

		getLogThread().enqueue(text, e);

		CommonUtils.reportException(text, e);
	}

	/**
	 * Synchronized so only one log thread is created when several threads log at once.
	 */
	private static synchronized LogWriter getLogThread() {
		if (logThread == null) {
			logThread = new LogWriter();
			logThread.start();
		}
		return logThread;
	}

	/**
	 * Synchronized so concurrent lines do not interleave and writer and currentDay change
	 * together.
	 */
	synchronized public static void writeLine(String timestamp, String text, Throwable throwable) {
		PrintWriter writer = openWriter();
		if (writer != null) {
			try {
				String s = "";
				// Non-ASCII characters become '?', so "é" is written as "?".
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c < 128) {
						s += c;
					} else {
						s += '?';
					}
				}
				writer.println("["+timestamp+"] " + s);

				if (throwable != null) {
					throwable.printStackTrace(writer);
				}
			} catch (Exception e) {}
			// Flushing each line puts it on disk even if the process ends while the thread waits.
			writer.flush();
		}
	}

	/**
	 * Scope 0 writes one file per title, 1 adds the day to the name, and 2 also adds a year-month
	 * subfolder.
	 */
	public static void appendRecord(String path, String title, int scope, String nick, String text, boolean writeTimestamp, Iterable<Game> bonusGames) {

		if (scope == 2) {
			Calendar c = Calendar.getInstance();
			String time = pad(c.get(Calendar.YEAR), 4) + "-" + pad(c.get(Calendar.MONTH)+1, 2);
			path += "/" + time;
		}

		File dir = new File(path);
		dir.mkdirs();

		try {
			String filePath = fileName(title, scope != 0, bonusGames);
			File file = new File(dir.getAbsolutePath() + "/" + filePath + ".txt");
			// Checked before opening, because append mode creates the file.
			boolean exists = file.exists();

			try (FileOutputStream f = new FileOutputStream(file, true)) {
				if (!exists) {
					// write UTF-8 BOM if the log file is new
					f.write(0xEF);
					f.write(0xBB);
					f.write(0xBF);
				}

				String line = nick + ": " + text + "\r\n";
				if (writeTimestamp) {
					line = "[" + timestamp() + "] " + line;
				}
				f.write(line.getBytes("UTF-8"));
			}
		} catch (IOException e) {}
	}

	public static Map<String, String> cache = new HashMap<>();
}
