/*
 * Background thread that opens a controller's queued charts one at a time. It marks the frame
 * title as loading, waits ten seconds, then every four seconds opens the next GraphPanel from a
 * clone of initialCharts once loadState is ready. It stops when the list empties or stopRequested
 * is set, then restores the title and clears chartWindow.loadThread.
 */
package app.ui;

import General.TextsManager;

public final class QueuedLoadThread extends Thread
{
  private ChartController chartWindow;
  public boolean stopRequested;

  public QueuedLoadThread(ChartController Controller)
  {
    chartWindow = Controller;
    stopRequested = false;
  }

  public final void run()
  {
    GraphPanel NextGraph;
    long Elapsed = 0;
    chartWindow.frame.setTitle(chartWindow.frame.getName() + " : " +
      TextsManager.getString("common.loadingtitle"));
    try
    {
      Thread.sleep(10000);
    }
    catch(InterruptedException LocalInterruptedException)
    {

    }
    ListStack WorkingStack;
    WorkingStack = (ListStack)chartWindow.initialCharts.clone();
    while(!stopRequested && !WorkingStack.isEmpty())
    {
      try
      {
        Thread.sleep(4000);
        // Elapsed grows only after an uninterrupted wait and resets whenever a chart opens; once
        // it passes 60 seconds, a pending first command still in state 2 is finished.
        Elapsed += 4000;
      }
      catch(InterruptedException LocalInterruptedException)
      {

      }
      if((chartWindow.loadState.ready))
      {
        Elapsed = 0;
        NextGraph = (GraphPanel)WorkingStack.get(0);
        WorkingStack.remove(0);
        chartWindow.openStockCharts(NextGraph.instruments, NextGraph.instrumentSlots, NextGraph.pendingLayout,
          NextGraph.pendingRepaint, NextGraph, null, true, false, 2, null);
      }
      else if((Elapsed > 60000))
      {
        // give up on a command that has been loading for too long
        if(chartWindow.pendingCommands[0] != null &&
          chartWindow.pendingCommands[0].state == 2)
          chartWindow.finishCommand(0, null);
      }
    }
    chartWindow.frame.setTitle(chartWindow.frame.getName());
    chartWindow.loadThread = null;
  }
}
