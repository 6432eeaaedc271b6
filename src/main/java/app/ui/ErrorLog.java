/*
 * Central logging helpers. setLogLevel pushes one level onto the package-level loggers of several
 * application packages. logWarning turns a throwable into a WARNING record attributed to the
 * calling class and method, and adds a record carrying the throwable only when FINE is enabled.
 * Class objects are looked up by name on first use and cached in static fields, so each lookup
 * runs at most once; a class that cannot be found surfaces as NoClassDefFoundError.
 */
package app.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorLog {

	private static Class errorLogClass = null;

	private static Class drawObjectClass = null;

	private static Class chartControllerClass = null;

	private static Class indicatorClass = null;

	private static Class tradeStatisticsClass = null;

	private static Class mainPackageClass = null;

	private static Class bourseTextUiClass = null;

	static {
		// Resolves this class's own logger by name when the class is loaded.
		Logger.getLogger(
				(errorLogClass == null ? (errorLogClass = classForName("app.ui.ErrorLog"))
						: errorLogClass).getName());
	}

	public static final Level[] LEVELS = { Level.INFO, Level.FINE, Level.FINER,
			Level.ALL };

	public static void setLogLevel(Level level) {
		Level logLevel = level;
		// Each logger is named after a class's package, so the level lands on that package logger.
		// With java.util.logging's dotted hierarchy, child loggers that have no level of their own
		// inherit it.
		Logger.getLogger(
				(drawObjectClass == null ? (drawObjectClass = classForName("app.ui.DrawObject"))
						: drawObjectClass).getPackage().getName()).setLevel(
				logLevel);
		Logger.getLogger(
				(chartControllerClass == null ? (chartControllerClass = classForName("app.ui.ChartController"))
						: chartControllerClass).getPackage().getName())
				.setLevel(logLevel);
		Logger.getLogger(
				(indicatorClass == null ? (indicatorClass = classForName("app.ui.Indicator"))
						: indicatorClass).getPackage().getName()).setLevel(
				logLevel);
		Logger
				.getLogger(
						(tradeStatisticsClass == null ? (tradeStatisticsClass = classForName("app.ui.TradeStatistics"))
								: tradeStatisticsClass).getPackage().getName())
				.setLevel(logLevel);
		Logger.getLogger(
				(mainPackageClass == null ? (mainPackageClass = classForName("General.StartApplet"))
						: mainPackageClass).getPackage().getName()).setLevel(logLevel);

		Logger
				.getLogger(
						(bourseTextUiClass == null ? (bourseTextUiClass = classForName("Widgets.BourseTextUI"))
								: bourseTextUiClass).getPackage().getName())
				.setLevel(logLevel);
	}

	public static void logWarning(Logger loggerToUse, String prefix, Throwable t) {
		Logger logger = loggerToUse;
		if (logger.isLoggable(Level.WARNING)) {
			// Element 1 of a freshly created stack trace is the frame one above this method; its
			// class and method become the source of the record.
			StackTraceElement e = new Exception().getStackTrace()[1];
			String string = prefix;
			// A non-blank prefix gets a " - " separator unless it already ends in "- ". For
			// example, "Load" becomes "Load - 1234 - msg", while a blank prefix gives "1234 -
			// msg".
			if (string.trim().length() > 0 && !string.endsWith("- ")) {
				string = string + " - ";
			}
			string = string + t.hashCode() + " - " + t.getMessage();
			logger.logp(Level.WARNING, e.getClassName(), e.getMethodName(),
					string);
			// At FINE or finer, a second WARNING record carries the throwable itself, so its stack
			// trace reaches the log.
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.WARNING, e.getClassName(), e.getMethodName(),
						string + " - additionnal info", t);
			}
		}
	}

	public static void logWarning(Logger logger, Throwable t) {
		logWarning(logger, "", t);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// initCause keeps the ClassNotFoundException as the cause; the cast is needed because
			// initCause is declared to return Throwable.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
