package app.ui;

import java.util.TimerTask;

/**
 * <p>
 * This class queues panel refreshes and hands the running indicator to a task thread when its computation lasts more than
 * 500 milliseconds.
 */
public final class TooltipTimer extends TimerTask {
  // queued panels
  private ListStack pending;
  // objects to run the task
  private boolean scheduled;
  /**
   * shown is true once run() has handed the current indicator to a task thread. It limits that
   * hand-over to once per start.
   */
  private boolean shown;
  private Indicator owner;
  private long startTime;
  private ProgressDialog popup;
  private ChartController frame;

  /**
   * Construct the timer thread.
   */
  public TooltipTimer( final ChartController fr ) {
    frame = fr;
    pending = new ListStack();
  }

  /**
   * Check if there are queued panels.
   *
   * @return The flag.
   */
  public synchronized boolean hasPending() {
    if ( pending.size() > 0 )
      return true;
    else
      return false;
  }

  /**
   * Add a panel to the list of queued refreshes. The refresh starts at once if the queue was empty.
   * @param panel
   */
  public synchronized void enqueue( final ChartPanel3 panel ) {
    pending.add( panel );
    // Only the first panel queued starts a thread. The head of the queue is the one refreshing,
    // and the others wait for dequeue.
    if ( pending.size() == 1 ) {
      final TaskThread th = new TaskThread( frame );
      th.startRefresh( panel );
    }
    /* end if */
  }

  /**
   * Remove a panel from the list of queued refreshes and start the next one.
   * @param panel
   */
  public synchronized void dequeue( final ChartPanel3 panel ) {
    // A panel not in the queue is ignored. Otherwise the panel then at the head is started.
    if ( pending.contains( panel ) ) {
      pending.remove( panel );
      if ( pending.size() > 0 ) {
        final TaskThread th = new TaskThread( frame );
        th.startRefresh( ( ChartPanel3 ) pending.get( 0 ) );
      }
      /* end if */
    }
  }

  /**
   * Queue an event for processing in the timer thread
   * @param ind
   * @param pop
   */
  public synchronized void start( final Indicator ind, final ProgressDialog pop ) {
    // No thread is started here. run() hands the indicator over once 500 ms have passed since this
    // call.
    owner = ind;
    popup = pop;
    startTime = System.currentTimeMillis();
    scheduled = true;
    shown = false;
  }

  /**
   * Stop events.
   */
  public void stop( final Indicator ind ) {
    // unschedule
    synchronized ( this ) {
      // Clearing scheduled under the lock keeps a later run() from handing the indicator over. The
      // rest of stop runs outside the lock.
      scheduled = false;
    }

    // hide pop up
    if ( shown ) {
      // wait for the dialog to be ready
      try {
        // The loop polls every 50 ms until the popup is showing before hiding it. Any exception,
        // including an interrupt, ends the wait silently.
        while ( !popup.isShowing() ) {
          Thread.sleep( 50 );
        }
      }
      catch ( final Exception err ) {
      }

      popup.setVisible( false );
      shown = false;
    }

    // display result if success for back tester
    if ( ind.isBacktest && !ind.failed ) {
      // isBacktest is what permits this cast.
      final BacktestPanel bt = ( BacktestPanel ) ind;
      if ( bt.computed ) {
        bt.showTable();
      }
    }
  }

  /**
   * Start the task when idle time expires.
   */
  public void run() {
    synchronized ( this ) {
      // The elapsed time is measured from start(). shown set to true keeps later ticks from
      // starting a second thread.
      if ( scheduled && !shown && ( System.currentTimeMillis() - startTime ) > 500 ) { // show after 500 milliseconds
        // hand the indicator to a task thread
        final TaskThread th = new TaskThread( frame );
        th.startLoadView( owner );
        shown = true;
      }
      /* end if */
    }
  }
}
