/*
 * Logs every message to standard output with its level and the simple name of the source class.
 * Info, warn and error messages are then passed to every registered listener in turn; debug
 * messages are only printed. All state is static, and the private constructor keeps the class from
 * being created.
 */
package cz.melderio.cvut.pro.logger;

import cz.melderio.cvut.pro.interfaces.LoggingListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logger of the whole application. Every line is printed; info, warn and error lines also reach
 * every registered listener.
 */
public class SystemLogger {

	/**
	 * Copy-on-write lets listeners be added while a message is being passed on; each loop reads a
	 * snapshot.
	 */
	private static final List<LoggingListener> listeners = new CopyOnWriteArrayList<LoggingListener>();

	private SystemLogger() {
	}

	public static void addLoggingListener(LoggingListener listener) {
		listeners.add(listener);
	}

	/**
	 * Printed only; listeners have no debug method.
	 */
	public static void logDebug(String message, Class<?> source) {
		print("DEBUG", message, source);
	}

	public static void logInfo(String message, Class<?> source) {
		print("INFO", message, source);
		for (LoggingListener listener : listeners) {
			listener.logInfoMessage(message);
		}
	}

	public static void logWarn(String message, Class<?> source) {
		print("WARN", message, source);
		for (LoggingListener listener : listeners) {
			listener.logWarnMessage(message);
		}
	}

	public static void logError(String message, Class<?> source) {
		print("ERROR", message, source);
		for (LoggingListener listener : listeners) {
			listener.logErrorMessage(message);
		}
	}

	private static void print(String level, String message, Class<?> source) {
		// Example: logError("Page x cannot be saved.", SessionService.class) prints "(ERROR)
		// SessionService: Page x cannot be saved.".
		System.out.println("(" + level + ") " + source.getSimpleName() + ": " + message);
	}
}
