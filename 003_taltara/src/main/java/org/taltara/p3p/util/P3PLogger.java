package org.taltara.p3p.util;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Class for logging messages from the P4PP/P3P API via log4j.
 */
public class P3PLogger {

	/** default logging category */
	private static final String DEFAULT_LOGGING_CATEGORY = "org.taltara.p3p";

	/** the logger used for the org.taltara.p3p Java API */
	static Logger p3pLogger = Logger.getLogger(DEFAULT_LOGGING_CATEGORY);
	
	/** the location of the log4j configuration file */
	private static final String LOG4J_CONFIG_FILE="org/taltara/log4j.properties";

	static {
		// Reset any existing configuration which may have been set before this static block,
		// especially when other applications using log4j are running in the same VM.
		BasicConfigurator.resetConfiguration();
		// Now configure log4j
		PropertyConfigurator.configure(ClassLoader.getSystemResource(LOG4J_CONFIG_FILE));
	}

	/**
	 * Logs a message with dbeug priority.
	 * @param message An Object containing the debugging message.
	 */
	public static void debug(Object message) {
		p3pLogger.debug(message);
	}

	/**
	 * Logs a message with info priority.
	 * @param message An Object containing the message logged.
	 */
	public static void info(Object message) {
		p3pLogger.info(message);
	}

	/**
	 * Logs a message with info priority.
	 * @param message An Object containing the message logged.
	 * @param exception A Throwable object containing the exception logged.
	 */
	public static void info(Object message, 
	Throwable exception) {
		p3pLogger.info(message, exception);
	}

	/**
	 * Logs a message with warn priority.
	 * @param message An Object containing the message logged.
	 */
	public static void warn(Object message) {
		p3pLogger.warn(message);
	}

	/**
	 * Logs a message with error priority.
	 * @param message An Object containing the message logged.
	 */
	public static void error(Object message) {
		p3pLogger.error(message);
	}

	/**
	 * Logs a message with error priority.
	 * @param message An Object containing the message logged.
	 * @param exception A Throwable object containing the exception logged.
	 */
	public static void error(Object message, Throwable exception) {
		p3pLogger.error(message, exception);
	}
	/**
	 * Logs a message with fatal priority.
	 * @param message An Object containing the message logged.
	 */
	public static void fatal(Object message) {
		p3pLogger.fatal(message);
	}

	/**
	 * Logs a message with fatal priority.
	 * @param message An Object containing the message logged.
	 * @param exception A Throwable object containing the exception logged.
	 */
	public static void fatal(Object message,
	Throwable exception) {
		p3pLogger.fatal(message, exception);
	}

	/**
	 * Checks wheather a Logger is configured to process Loggings with debug priority.
	 * @return Returns true if a Logger is configured to process Loggings with debug priority, otherwise false is returned.
	 */
	public static boolean isDebugEnabled() {
		return p3pLogger.isDebugEnabled();
	}
	/**
	 * Checks wheather a Logger is configured to process Loggings with info priority.
	 * @return Returns true if a Logger is configured to process Loggings with info priority, otherwise false is returned.
	 */
	public static boolean isInfoEnabled() {
		return p3pLogger.isInfoEnabled();
	}	

	public static  void setWarn() {
		setLevel(Level.WARN);
	}

	public static  void setInfo() {
		setLevel(Level.INFO);
	}
	
	public static  void setDebug() {
		setLevel(Level.DEBUG);
	}		

	/**
	 * Sets the priority for this Logger.
	 * @param level The newly to be set Priority.
	 */
	private static void setLevel(Level level) {
		p3pLogger.setLevel(level);
	}

}
