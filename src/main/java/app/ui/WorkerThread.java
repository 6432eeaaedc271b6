package app.ui;

// Thread that calls refresh() on a ChartPanel2.
/**
 * Background thread whose only task is to call {@code refresh()} on its owner.
 */
final class WorkerThread extends Thread {

    /** The ChartPanel2 whose refresh() method this thread calls. */
    private final ChartPanel2 owner;

    /**
     * Creates the thread for the given owner.  The thread is not started here;
     * callers must call {@link #start()} to launch it.
     *
     * @param owner the ChartPanel2 to refresh
     */
    WorkerThread(ChartPanel2 owner) {
        super();
        this.owner = owner;
    }

    /**
     * Thread entry point: delegates immediately to {@link ChartPanel2#refresh()}.
     */
    @Override
    public final void run() {
        // refresh runs on this thread, not the Swing event thread; as with any Thread, an instance
        // can be started only once.
        owner.refresh();
    }
}
