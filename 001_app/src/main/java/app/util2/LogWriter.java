/*
 * Daemon thread that drains a queue of timestamped entries into Logger.writeLine, so callers of
 * enqueue never wait on file output.
 */
package app.util2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogWriter extends Thread {
	private BlockingQueue<LogEntry> queue = new LinkedBlockingQueue<>();

	private static class LogEntry {
		public String timestamp;
		public String message;
		public Throwable throwable;
	}

	public LogWriter() {
		setName("LoggingThread");
		// As a daemon it does not keep the JVM alive, so queued entries can be lost at exit.
		setDaemon(true);
	}

	public void enqueue(String message, Throwable throwable) {
		LogEntry entry = new LogEntry();
		// The timestamp is taken when queued, not when written.
		entry.timestamp = Logger.timestamp();
		entry.message = message;
		entry.throwable = throwable;
		queue.add(entry);
	}

	@Override
	public void run(){
		while(true){
			LogEntry entry = null;

			try {
				// An interrupt leaves entry null, which is skipped, and the loop continues.
				entry = queue.take();
			} catch (InterruptedException e) {}

			try {
				if (entry != null) {
					Logger.writeLine(entry.timestamp, entry.message, entry.throwable);
				}
			} catch(Exception e) {}
		}
	}
}
