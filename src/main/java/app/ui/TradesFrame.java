/*
 * Builds a window around a TimeSeriesIndicator table, registers it with the controller, and loads
 * one instrument's trades through a DataFetcher. Received ticks enter through showTrades, and the
 * table is updated only while an instrument is set. dispose unregisters the window so it stops
 * being refreshed.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;

/**
 * Tick-by-tick window of one instrument: the trades table (time, price, volume). It stays in
 * ChartController.tradesFrames while it is open, so the data commands refresh it.
 */
public class TradesFrame extends ManagedWindow {

    /** The instrument shown, as the chart entry its trades are loaded for. */
    public IndicatorBase2 stock;
    public Instrument2 instrument;
    public TimeSeriesIndicator table;

    public TradesFrame(ChartController context, Instrument2 instrument) {
        super(context, false);
        table = new TimeSeriesIndicator(context, 0, false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, table.getPanel());
        savedSize = new java.awt.Dimension(300, 400);
        setSize(savedSize);
        // Registration happens before setInstrument, so the window is already listed when its
        // first fetch starts.
        context.tradesFrames.add(this);
        setInstrument(instrument);
    }

    /** Shows the trades of another instrument and asks the server for them. */
    public final void setInstrument(Instrument2 instrument) {
        this.instrument = instrument;
        // A null instrument clears the entry and shows the bare title. No fetch is started, and
        // showTrades then ignores incoming ticks.
        if (instrument == null) {
            stock = null;
            setTitle(TextsManager.getString("common.ticktitle"));
            return;
        }
        stock = context.getEntry(instrument);
        // decimals is copied before the fetch, so the table already uses this instrument's
        // decimals when ticks arrive.
        table.decimals = instrument.decimals;
        setTitle(instrument.name + " - " + TextsManager.getString("common.ticktitle"));
        ListStack stocks = new ListStack();
        stocks.add(stock);
        DataFetcher command = context.createCommand();
        command.load(stocks, new ListStack(), false, 0);
        // trades is set before start so the command can hand its result to this window.
        command.trades = this;
        command.start();
    }

    /** Shows the trades received for the instrument. */
    public final void showTrades(ListStack ticks) {
        if (instrument != null) {
            table.updateWithData(instrument, ticks);
        }
    }

    public void dispose() {
        // The window is unregistered before super.dispose, so the data commands stop refreshing a
        // closed window.
        context.tradesFrames.remove(this);
        super.dispose();
    }
}
