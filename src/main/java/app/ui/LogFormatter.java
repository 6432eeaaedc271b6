package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Returns a formatter to display logs more readable
 */
public final class LogFormatter extends Formatter {
    // log formatter
    private static java.util.logging.Formatter instance = null;
    /**
     * The pattern gives an eight-digit day, then a 24-hour time with seconds, with no zone or
     * milliseconds. The instance is shared by every format call.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    /**
     * A single Date is reused and reset by setTime for each record.
     */
    private Date date = new Date();

    /**
     * Return a unique instance of the log formatter
     *
     * @return Formatter
     */
    public static synchronized Formatter getInstance() {
        // Build the formatter instance
        if (instance == null) {
            // Created lazily under the class lock, so every caller gets the same formatter.
            instance = new LogFormatter();
        }

        return instance;
    }

    /**
     * Hidden constructor.
     */
    private LogFormatter() {
    }

    /**
     * Format a log record into a text string
     *
     * @param record LogRecord
     * @return String
     */
    public String format(final LogRecord record) {
        final StringBuffer sb = new StringBuffer();
        // clockOffset is added to the record's milliseconds, so it is in milliseconds too.
        date.setTime(record.getMillis() + DateUtils.clockOffset); // apply clock offset
        sb.append(dateFormat.format(date)).append(" ");
        sb.append(record.getLevel().toString()).append(" ");
        sb.append(record.getLoggerName()).append(" : ");
        // getMessage returns the raw text, so parameter placeholders are not filled in. Each
        // record ends with a newline.
        sb.append(record.getMessage()).append("\n");

        return sb.toString();
    }
}
