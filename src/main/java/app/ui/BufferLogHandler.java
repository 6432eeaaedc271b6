/*
 * Routes logging records to a console dialog. Until attachSink is called, publish queues each
 * record; attachSink then replays the queue oldest first through the formatter. Later records are
 * formatted and appended directly.
 */
package app.ui;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public final class BufferLogHandler extends Handler {
    static BufferLogHandler instance;
    private Formatter formatter;
    private List pendingRecords=new LinkedList();
    private ConsoleDialog sink;
    public BufferLogHandler() {}
    public BufferLogHandler(final Formatter formatter) {
        this();
        this.formatter=formatter;
    }
    public final void close() {}
    public final void flush() {}
    /**
     * A formatter must already be set, by the one-argument constructor or setFormatter, once a
     * sink is attached, because both this method and attachSink format with it directly.
     */
    public final void publish(final LogRecord record) {
        if(sink==null) {
            pendingRecords.add(record);
        }
        else {
            sink.append2(formatter.format(record));
        }
    }
    public final void attachSink(final ConsoleDialog console) {
        sink=console;
        // Flush the records buffered before a console was attached
        while(!pendingRecords.isEmpty()) {
            console.append2(formatter.format((LogRecord)pendingRecords.remove(0)));
        }
    }
    public final Formatter getFormatter() {
        return formatter;
    }
    public final void setFormatter(final Formatter f) {
        formatter=f;
    }
}
