/*
 * A thread that calls the canvas's refresh once and then ends.
 */
package app.ui;

final class RefreshThread extends Thread
{
    private final ScaleCanvas worker;

    RefreshThread(ScaleCanvas worker)
    {
        this.worker = worker;
    }

    public final void run()
    {
        worker.refresh();
    }
}
