/*
 * Runs a background loop for one kind of refresh, 0 to 3. The loop sleeps on the thread's own
 * monitor, then either finishes the owner's pending commands for its kind or does follow-up work.
 * Each kind watches its own slots of owner.pendingCommands: kind 0 watches slots 2 and 3, kind 1
 * slots 1 and 10, kind 2 slot 11 and kind 3 slot 13. wakeIfReady, markPending and shutdown each
 * set the ready, requested or stopped flag under the lock and notify the loop.
 */
package app.ui;

public final class UpdateThread extends Thread
{
    /**
     * In seconds. When ready but not requested, a round lasts at least this long.
     */
    public static float refreshDelay = 5.0F;
    /**
     * Seconds the loop idles when nothing is ready, requested or stopped.
     */
    public static int pollSeconds = 30;
    public static int modeNone = 0;
    private static int typeOne = 1;
    private static int typeTwo = 2;
    private static int typeThree = 3;
    private ChartController owner;
    private boolean ready;
    private boolean requested;
    private boolean stopped;
    private int kind;

    public UpdateThread(ChartController owner, int kind)
    {
        this.owner = owner;
        this.kind = kind;
        stopped = false;
        // Starting with requested set makes the first round skip both waits.
        requested = true;
        wakeIfReady();
    }

    public final void wakeIfReady()
    {
        synchronized(this)
        {
            // ready is set only while every watched slot of this kind is null, and it stays set
            // until the loop clears it.
            if(!ready && (kind == 0 && owner.pendingCommands[3] == null && owner.pendingCommands[2] == null || kind == typeOne && owner.pendingCommands[1] == null && owner.pendingCommands[10] == null || kind == typeTwo && owner.pendingCommands[11] == null || kind == typeThree && owner.pendingCommands[13] == null))
            {
                ready = true;
                notify();
            }
        }
    }

    public final void markPending()
    {
        synchronized(this)
        {
            // requested is set only while it is clear, so repeated calls within one round notify
            // only once.
            if((kind == 0 && owner.pendingCommands[3] == null && owner.pendingCommands[2] == null || kind == typeOne && owner.pendingCommands[1] == null && owner.pendingCommands[10] == null || kind == typeTwo && owner.pendingCommands[11] == null || kind == typeThree && owner.pendingCommands[13] == null) && !requested)
            {
                requested = true;
                notify();
            }
        }
    }

    public final void shutdown()
    {
        synchronized(this)
        {
            if(!stopped)
            {
                stopped = true;
                notify();
            }
        }
    }

    public final void run()
    {
        while(!stopped)
        {
            try
            {
                synchronized(this)
                {
                    long startMillis = System.currentTimeMillis();
                    // In the idle case the loop waits up to pollSeconds * 1000 ms, e.g. 30000 ms,
                    // and any notify ends the wait early.
                    if(!requested && !stopped && !ready)
                    {
                        wait(Math.round(1000 * pollSeconds));
                        BackgroundIndicator pending;
                        if(!requested && !stopped && !ready && owner.pendingCommands[3] != null && (pending = owner.pendingCommands[3]).delay > 0)
                        {
                            BackgroundIndicator pending2;
                            wait(Math.round(1000 * ((pending2 = owner.pendingCommands[3]).delay / 1000)));
                        }
                    }

                    // stagger the threads of each kind by a small extra delay
                    long remaining;
                    // startMillis marks the start of this round. For example, with 1200 ms already
                    // spent, kind 2 waits 5000 - 1200 + 150 = 3950 ms.
                    if(!requested && !stopped && ready && (remaining = Math.round(1000.0F * refreshDelay) - (System.currentTimeMillis() - startMillis)) > 0L)
                    {
                        if(kind == typeOne)
                        {
                            remaining += 100L;
                        }
                        else if(kind == typeTwo)
                        {
                            remaining += 150L;
                        }
                        else if(kind == typeThree)
                        {
                            remaining += 200L;
                        }

                        wait(remaining);
                    }
                }
            }
            catch(InterruptedException ex)
            {
            }

            // requested is read and cleared under the lock, so a markPending that arrives after
            // this point starts another round.
            boolean wasRequested;
            synchronized(this)
            {
                wasRequested = requested;
                requested = false;
            }

            // Checked after the wait so that shutdown ends the loop before any more work is done.
            if(stopped)
            {
                return;
            }

            // While not ready, the kind's slots are finished with null: slot 1 for kind 1, slots 2
            // and 3 for kind 0, slot 11 for kind 2 and slot 13 for kind 3.
            if(!ready)
            {
                if(kind == typeOne)
                {
                    owner.finishCommand(1, null);
                }
                else if(kind == 0)
                {
                    owner.finishCommand(2, null);
                    owner.finishCommand(3, null);
                }
                else if(kind == typeTwo)
                {
                    owner.finishCommand(11, null);
                }
                else if(kind == typeThree)
                {
                    owner.finishCommand(13, null);
                }
            }

            // This branch runs when there was no request, unless the owner is waiting for a
            // session without an idle timeout. It only shows the pause window on an idle timeout
            // and then tries to become ready again.
            if(!wasRequested && (!owner.waitingForSession || owner.isIdleTimeout()))
            {
                if(owner.isIdleTimeout() && !owner.pauseWindow.isShowing())
                {
                    owner.pauseWindow.setVisible(true);
                }

                wakeIfReady();
            }
            else
            {
                // A request, or a session wait, clears ready. Kind 0 then reprocesses loaded
                // models, first polling slot 0 every 200 ms until it is empty, but only when a
                // request came in.
                ready = false;
                if(kind != typeOne)
                {
                    if(kind == 0)
                    {
                        if(wasRequested)
                        {
                            try
                            {
                                // An interrupt only stops this polling, and processLoadedModels
                                // still runs.
                                while(owner.pendingCommands[0] != null)
                                {
                                    sleep(200L);
                                }
                            }
                            catch(InterruptedException ex)
                            {
                            }
                        }

                        owner.processLoadedModels();
                    }
                    else if(kind != typeTwo && kind == typeThree)
                    {
                    }
                }
            }

        }
    }
}
