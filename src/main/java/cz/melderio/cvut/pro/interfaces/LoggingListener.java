/*
 * Receives the logger's info, warn and error messages; debug messages never reach it.
 */
package cz.melderio.cvut.pro.interfaces;

/**
 * Receives the info, warn and error lines of the system logger.
 */
public interface LoggingListener {

	void logInfoMessage(String message);

	void logWarnMessage(String message);

	void logErrorMessage(String message);
}
