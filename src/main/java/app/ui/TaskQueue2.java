package app.ui;

import java.util.ArrayList;
import java.util.List;

// Thread-safe task queue with a dedicated background worker thread.
// Tasks are enqueued with the enqueue() method and executed in FIFO order.
// The queue wakes the worker as soon as a task is available.

/**
 * Minimal background task queue that runs submitted {@link Runnable} jobs on a single
 * dedicated thread in FIFO order.
 *
 * <p>Tasks are submitted via {@link #enqueue} and consumed by an internal worker
 * {@link Thread} started by {@link #start}.  The worker blocks on the task list's
 * monitor when empty and wakes immediately when a new task is added.
 *
 * <p>After each task completes the worker optionally sleeps for {@link #sleepMillis}
 * milliseconds (set to {@code -1} by default, which disables the sleep).
 *
 * <p>{@link #start} throws when a worker thread has already been set.
 */
public final class TaskQueue2 implements Runnable {

    /**
     * The pending task list.  Additions and removals happen inside a
     * {@code synchronized(tasks)} block.
     */
    public List tasks = new ArrayList();

    /** Name used for the worker thread name and error messages. */
    private String name;

    /** When {@code true}, the worker loop exits at the next iteration. */
    private boolean stopped = false;

    /** The background thread created by {@link #start()}; {@code null} when not running. */
    private Thread worker;

    /**
     * Milliseconds to sleep after each completed task.
     * Set to {@code -1} to disable the sleep (default); any value {@code > 0} enables it.
     */
    public int sleepMillis = -1;

    /**
     * Constructs the task queue with the given thread name.
     *
     * @param threadName name assigned to the internal worker thread
     */
    public TaskQueue2(String threadName) {
        name = threadName;
    }

    /**
     * Appends {@code task} to the end of the pending task list and notifies the worker
     * thread so it wakes up if it was waiting on the list's monitor.
     *
     * @param task the {@link Runnable} to execute
     */
    public final void enqueue(Runnable task) {
        // notifyAll wakes the worker if it is blocked in tasks.wait().
        synchronized (tasks) {
            tasks.add(task);
            tasks.notifyAll();
        }
    }

    /**
     * Returns the number of tasks currently waiting in the queue.
     *
     * @return current queue length
     */
    public final int size() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    /**
     * Returns {@code true} when no tasks are currently waiting.
     *
     * @return {@code true} if the task list is empty
     */
    public final boolean isEmpty() {
        synchronized (tasks) {
            return tasks.isEmpty();
        }
    }

    /**
     * Returns {@code true} when the worker thread has been started and is still alive.
     *
     * @return {@code true} if the worker is active
     */
    public final synchronized boolean isRunning() {
        // Guarded by this, the same lock start and run use for worker, not by tasks.
        return worker != null && worker.isAlive();
    }

    /**
     * Worker loop executed on the background thread.  The loop runs until
     * {@link #stopped} is set to {@code true}.  On each outer iteration it waits
     * until a task is available, then drains the task list in FIFO order, calls
     * {@link Runnable#run()} on each, and optionally sleeps for {@link #sleepMillis}
     * milliseconds after each task.  When the queue is empty again the loop waits
     * again.
     */
    public final void run() {
        while (true) {
            if (stopped) {
                synchronized (this) {
                    // worker is cleared under the same lock as start, so start can launch a new
                    // thread afterwards.
                    worker = null;
                }
                return;
            }
            try {
                // Wait until a task is available.
                synchronized (tasks) {
                    // This is an if, not a while: after a spurious wakeup the drain loop finds the
                    // list empty and the outer loop waits again.
                    if (tasks.isEmpty()) {
                        tasks.wait();
                    }
                }
                // Drain all pending tasks before waiting again.
                while (!tasks.isEmpty()) {
                    Runnable task;
                    // Each task is removed under the lock and run outside it, so enqueue is not
                    // blocked while a task runs.
                    synchronized (tasks) {
                        task = (Runnable) tasks.remove(0);
                    }
                    // A RuntimeException from a task is not caught here; it ends the worker thread
                    // without clearing worker.
                    task.run();
                    if (sleepMillis > 0) {
                        Thread.sleep(sleepMillis);
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Starts the background worker thread.
     *
     * @throws IllegalStateException if a worker thread is already set
     */
    public final synchronized void start() {
        if (worker != null) {
            throw new IllegalStateException(new StringBuffer().append("Thread ").append(name).append(" already running").toString());
        }
        stopped = false;
        // The queue name becomes the thread name.
        worker = new Thread(this, name);
        worker.start();
    }
}
