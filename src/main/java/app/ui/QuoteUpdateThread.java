/*
 * Polls every 200 ms, or every 100 ms while idle, for queued trade ticks, order book updates and
 * daily snapshots, takes each queue's contents, and applies them under the frame's update lock.
 * Watched instruments get a pending quote rebuilt from their last quote plus accepted ticks, their
 * bid, ask and book levels updated, and snapshot fields merged. Indicator entries get their ticks
 * handed to their series cache. Each instrument is then advanced and passed to the plug-ins, and
 * all changed instruments and entries go to the frame in one processUpdates call. The thread stops
 * only once stopRequested is set.
 */
package app.ui;

import General.PlugInInterface;
import General.Quote;
import General.Tick;

import java.util.Hashtable;

/**
 * Background thread that periodically drains the queued trade ticks,
 * order book updates and quote snapshots and applies them to the
 * watched instruments and indicators.
 */
public final class QuoteUpdateThread extends Thread {
    /**
     * Checked at the top of each loop, before the sleep, so setting this during a sleep still lets
     * one more pass run.
     */
    boolean stopRequested = false;
    private ChartController frame;
    /**
     * Holds the three input caches keyed by ISIN, for trades, book updates and snapshots, and the
     * two request queues whose items are processed.
     */
    private ChartServices quoteStore;

    public QuoteUpdateThread(ChartController f, ChartServices cx) {
        frame = f;
        quoteStore = cx;
        Hashtable temp = new Hashtable();
    }
    
    /**
     * Combines the packed time of a tick with the current date, shifted by
     * the market's offset, correcting for ticks on the other side of midnight.
     */
    private static long toExchangeTime(int dateInt, long ts, Market mkt) {
        if (mkt != null) {
            int ts0 = mkt.timeScale;
            int exp = ts0;
            // Shifts the current packed time by the market's timeScale before its time of day is
            // read, so the midnight checks below use the shifted clock.
            ts = DateUtils.addTimeSpan(ts, 0, 0, exp);
        }
        long alignedLong = ts;
        // Keeps the low six decimal digits of the packed value as its time-of-day part, the same
        // form getHour reads from the tick's own time.
        int timeInt = (int)(ts % 1000000L);
        long result;
        //quote date is sometimes different from date in Calendar object, up to 1 day;
        if (DateUtils.getHour(dateInt) < 1 && DateUtils.getHour(timeInt) == 23) {
            // The tick is at hour 0 while the shifted clock is at hour 23, so the tick belongs to
            // the next day; for example, now 23:59:50 and a tick at 00:00:02 give the following
            // date at 00:00:02.
            ts = DateUtils.addDays(ts,1);
            result = DateUtils.withTimeOfDay(ts, dateInt);
        } else if (DateUtils.getHour(dateInt) == 23 && DateUtils.getHour(timeInt) < 1) {
            // In the reverse case a tick at 23:59:58 is read just after midnight, for example at
            // 00:00:01, so it is dated the previous day.
            ts = DateUtils.addDays(ts,-1);
            result = DateUtils.withTimeOfDay(ts, dateInt);
        }
        else {
            // On the same day the tick's time of day is placed onto the shifted current date.
            result = DateUtils.withTimeOfDay(ts, dateInt);
        }
        return result;
    }
    
    public final void run() {
        // Normal delay between passes. It drops to 100 ms while all caches are empty and is set
        // back to 200 ms after a processed pass.
        int interval = 200;
        while (!stopRequested) {
            try {
                // An interrupt only shortens this sleep; the loop goes on until stopRequested is
                // set.
                sleep(interval);
            } catch (InterruptedException localInterruptedException) {}
            // Nothing is drained while any of pendingCommands slots 0, 2 or 3 is set. The data
            // stays queued for a later pass and the delay is unchanged.
            if ((frame.pendingCommands[2] == null) && (frame.pendingCommands[3] == null) && (frame.pendingCommands[0] == null)) {
                if ((quoteStore.symbolCache.isEmpty()) && (quoteStore.settingsCache.isEmpty()) && (quoteStore.quoteCache.isEmpty())) {
                    interval = 100;
                } else {
                    
                    Hashtable tradesByCode;   
                    // trade ticks per ISIN
                    synchronized (quoteStore.symbolCache) {
                        // Clone and clear happen under the cache's own lock, so any writer that
                        // also locks the cache cannot add an entry between the copy and the clear.
                        tradesByCode = (Hashtable)quoteStore.symbolCache.clone();
                        quoteStore.symbolCache.clear();
                    }
                    Hashtable updatesByCode;
                    synchronized (quoteStore.settingsCache) {
                        updatesByCode = (Hashtable)quoteStore.settingsCache.clone();
                        quoteStore.settingsCache.clear();
                    }
                    Hashtable snapshotsByCode;
                    synchronized (quoteStore.quoteCache) {
                        snapshotsByCode = (Hashtable)quoteStore.quoteCache.clone();
                        quoteStore.quoteCache.clear();
                    }
                    Hashtable snapshotMap = snapshotsByCode;
                    boolean addExtra = true;
                    Hashtable updateMap = updatesByCode;
                    Hashtable tradeMap = tradesByCode;
                    QuoteUpdateThread this_ = this;
                    
                    // changed collects instruments with any applied update, and changedEntries
                    // collects the indicator entries that received ticks; both go to
                    // processUpdates at the end.
                    ListStack changed = new ListStack();
                    ListStack changedEntries = new ListStack();
                    
                    long nowMillis;
                    synchronized (DateUtils.calendar) {
                        // DateUtils.calendar is shared, so it is read and packed under its lock.
                        // The single nowMillis is then used for every tick and advance in this
                        // pass.
                        DateUtils.currentDate(DateUtils.calendar);
                        nowMillis = DateUtils.packCalendar(DateUtils.calendar);
                    }
                    // All instrument, book and indicator changes of a pass happen under
                    // frame.updateLock, so other code that takes this lock never sees a
                    // half-applied pass.
                    synchronized (this_.frame.updateLock) {
                        ListStack instrumentsCopy;
                        synchronized (this_.quoteStore.requestQueueA) {
                            // The work list is a copy of requestQueueB plus each requestQueueA
                            // instrument not already in it, so an instrument found in both queues
                            // is handled once per pass.
                            instrumentsCopy = (ListStack)this_.quoteStore.requestQueueB.clone();
                            for (int i = 0; i < this_.quoteStore.requestQueueA.size(); i++) {
                                Instrument2 gp = (Instrument2)this_.quoteStore.requestQueueA.get(i);
                                if (!ChartController.containsInstrument(instrumentsCopy, gp, false)) instrumentsCopy.add(gp);
                            }
                        }


                        for (int k = 0; k < instrumentsCopy.size(); k++) {
                            Instrument2 gp = (Instrument2)instrumentsCopy.get(k);
                            addExtra = true;
                            ListStack quoteList;
                            // Building a quote needs a last quote. Without one, the ticks still
                            // reach the tick buffer below, but no pending quote is built from
                            // them.
                            if (((quoteList = (ListStack)tradeMap.get(gp.isin)) != null) && (quoteList.size() > 0)) {
                                if (gp.lastQuote != null) {
                                    // The pending quote restarts from lastQuote on every pass, so
                                    // ticks from earlier passes count only through what lastQuote
                                    // already holds.
                                    gp.pendingQuote = new Quote(gp.lastQuote);
                                    for (int i = 0; i < quoteList.size(); i++) {
                                        TradeTick tick = (TradeTick)quoteList.get(i);
                                        // Prices arrive as scaled integers; for example, price
                                        // 12345 with decimals 2 gives 123.45.
                                        float last = ((float)tick.price / (float)Math.pow(10.0D, gp.decimals));
                                        long exTime;
                                        // A tick is accepted only if it is later than the pending
                                        // quote, or at the same time with a higher sequence than
                                        // gp.seq and than the last tick taken in this pass
                                        // (gp.quoteCount). A rejected tick clears addExtra.
                                        if (((exTime = toExchangeTime(tick.time, nowMillis, gp.contract)) >= gp.pendingQuote.date) && ((exTime != gp.pendingQuote.date) || (tick.serial > Math.max(gp.seq, gp.quoteCount)))) {
                                            // A tick on a later date than the pending quote opens
                                            // a new day. Volume restarts at 0, high, low and open
                                            // become this price, and the change base is set from
                                            // the old last price.
                                            if (DateUtils.toDateInt(exTime) > DateUtils.toDateInt(gp.pendingQuote.date)) {
                                                addExtra = false;
                                                gp.pendingQuote.volume = 0L;
                                                gp.pendingQuote.max = last;
                                                gp.pendingQuote.min = last;
                                                gp.pendingQuote.first = last;
                                                gp.setChange(gp.lastQuote.last);
                                            }
                                            gp.pendingQuote.last = last;
                                            if (gp.pendingQuote.max < last) gp.pendingQuote.max = last;
                                            if (gp.pendingQuote.min > last) gp.pendingQuote.min = last;
                                            gp.pendingQuote.volume += tick.volume;
                                            // Volume is held at 0 for contracts marked refreshed;
                                            // the same rule is applied to tick-buffer volumes,
                                            // indicator tick volumes and snapshot volumes.
                                            if ((gp.contract != null) && (gp.contract.refreshed)) gp.pendingQuote.volume = 0;
                                            gp.pendingQuote.date = exTime;
                                            // Storing the serial means a later tick with the same
                                            // timestamp passes only if its serial is higher.
                                            gp.quoteCount = tick.serial;
                                        } else {
                                            addExtra = false;
                                        }
                                    }
                                }
                                // Every tick in the list goes to the instrument's tick buffer with
                                // its serial, whether or not the pending quote above accepted it.
                                if (this_.frame.tickSeriesByCode.containsKey(gp.isin)) {
                                    TickBuffer ts = (TickBuffer)this_.frame.tickSeriesByCode.get(gp.isin);
                                    for (int i = 0; i < quoteList.size(); i++) {
                                        TradeTick tick = (TradeTick)quoteList.get(i);
                                        float last = ((float)tick.price / (float)Math.pow(10.0D, gp.decimals));
                                        long exTime = toExchangeTime(tick.time, nowMillis, gp.contract);
                                        Tick t = new Tick();
                                        t.price = last;
                                        t.date = exTime;
                                        t.volume = tick.volume;
                                        if ((gp.contract != null) && (gp.contract.refreshed)) t.volume = 0;
                                        ts.addTick(t, tick.serial);
                                    }
                                }
                                // Each instrument is added to changed only once, even when trades,
                                // book updates and a snapshot all touch it.
                                if (!ChartController.containsInstrument(changed, gp, false)) { changed.add(gp);
                                }
                            }
                            if (((quoteList = (ListStack)updateMap.get(gp.isin)) != null) && (quoteList.size() > 0)  && 
                                (gp.contract != null) && (gp.contract.isExpired)) {
                                for (int i = 0; i < quoteList.size(); i++) {
                                    QuoteUpdate su = (QuoteUpdate)quoteList.get(i);
                                    float pr;
                                    // -1 and -2 are special markers and are not scaled
                                    if ((su.rawPrice != -2L) && (su.rawPrice != -1L)) pr = (float)su.rawPrice / (float)Math.pow(10.0D, gp.decimals);
                                    else pr = su.rawPrice;
                                    long exTime = toExchangeTime(su.tickDate, nowMillis, gp.contract);
                                    // Kind 0 is the top of book kept on the instrument itself;
                                    // every kind of 0 or more also updates the buffer levels
                                    // below.
                                    if (su.kind == 0) {
                                        // An update with flags, price and time all zero removes
                                        // that side. In any other update a zero field means
                                        // unchanged, so only non-zero fields overwrite.
                                        if ((su.flags == 0) && (pr == 0.0F) && (su.time == 0L)) {
                                            if ((su.isBid) && (gp.bid != null)) gp.bid = null;
                                            else if ((!su.isBid) && (gp.ask != null)) gp.ask = null;
                                        } else {
                                            if ((su.isBid) && (gp.bid == null)) gp.bid = new PriceTick(pr);
                                            else if ((!su.isBid) && (gp.ask == null)) gp.ask = new PriceTick(pr);
                                            PriceTick pl = su.isBid ? gp.bid : gp.ask;
                                            if (pr != 0) pl.price = pr;
                                            if (su.flags != 0) pl.flags = su.flags;
                                            if (su.time != 0L) pl.time = su.time;
                                        }
                                    }
                                    if (this_.frame.tickSeriesByCode.containsKey(gp.isin)) {
                                        TickBuffer ts = (TickBuffer)this_.frame.tickSeriesByCode.get(gp.isin);
                                        // A kind of 0 or more is the level index into the buffer's
                                        // bid or ask array, and negative kinds are not stored. The
                                        // array is changed under the buffer's own lock.
                                        if (su.kind >= 0) {
                                            ts.lastModified = exTime;
                                            synchronized (ts) {
                                                PriceTick[] levels = su.isBid ? ts.bids : ts.asks;
                                                if ((su.flags == 0) && (pr == 0.0F) && (su.time == 0L)) {
                                                    levels[su.kind] = null;
                                                } else {
                                                    if (levels[su.kind] == null) levels[su.kind] = new PriceTick();
                                                    PriceTick level = levels[su.kind];
                                                    if (pr != 0) level.price = pr;
                                                    if (su.flags != 0) level.flags = su.flags;
                                                    if (su.time != 0L) level.time = su.time;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!ChartController.containsInstrument(changed, gp, false)) { changed.add(gp);
                                }
                            }
                            // addExtra is reset for each instrument. After a rejected or new-day
                            // tick, the snapshot is skipped for that instrument only.
                            if ((addExtra) && (snapshotMap.containsKey(gp.isin)) && ((gp.pendingQuote != null) 
                                || (gp.lastQuote != null))) {
                                DailyStats sn = (DailyStats)snapshotMap.get(gp.isin);
                                // A snapshot can start the pending quote from lastQuote when no
                                // tick did so in this pass.
                                if (gp.pendingQuote == null) gp.pendingQuote = new Quote(gp.lastQuote);
                                // Zero snapshot fields mean not supplied and keep the current
                                // values; for example, high 0 leaves max as the ticks set it.
                                if (sn.volume != 0L) {
                                    gp.pendingQuote.volume = sn.volume;
                                    if ((gp.contract != null) && (gp.contract.refreshed)) gp.pendingQuote.volume = 0;
                                }
                                if (sn.high != 0L) gp.pendingQuote.max = ((float)sn.high / (float)Math.pow(10.0D, gp.decimals));
                                if (sn.low != 0L) gp.pendingQuote.min = ((float)sn.low / (float)Math.pow(10.0D, gp.decimals));
                                if (sn.last != 0L) gp.pendingQuote.last = ((float)sn.last / (float)Math.pow(10.0D, gp.decimals));
                                if (sn.open != 0L) gp.pendingQuote.first = ((float)sn.open / (float)Math.pow(10.0D, gp.decimals));
                                // previous becomes the change base, scaled like the other prices.
                                if (sn.previous != 0L) gp.setChange((float)sn.previous / (float)Math.pow(10.0D, gp.decimals));
                                if (!ChartController.containsInstrument(changed, gp, false)) { changed.add(gp);
                                }
                            }
                            // Every listed instrument is advanced with nowMillis and passed to
                            // each plug-in on every pass, even when no new data arrived for it.
                            gp.advance(nowMillis);
                            for (int i = 0; i < this_.frame.plugIns.size(); i++) { // plugin support
                                ((PlugInInterface)this_.frame.plugIns.get(i)).refreshStock(gp);
                            }
                        }
                        // Indicator entries in requestQueueB take only trade ticks; book updates
                        // and snapshots are not applied to them here.
                        synchronized (this_.quoteStore.requestQueueB) {
                            for (int k = 0; k < this_.quoteStore.requestQueueB.size(); k++) {
                                IndicatorBase2 entry = (IndicatorBase2)this_.quoteStore.requestQueueB.get(k);
                                ListStack quoteList;
                                if (((quoteList = (ListStack)tradeMap.get(entry.isin)) != null) && (quoteList.size() > 0)) {
                                    // ticks and seqs are parallel arrays, so seqs[i] is the serial
                                    // of ticks[i].
                                    Tick[] ticks = new Tick[quoteList.size()];
                                    int[] seqs = new int[quoteList.size()];
                                    for (int i = 0; i < quoteList.size(); i++) {
                                        TradeTick tick = (TradeTick)quoteList.get(i);
                                        float fPrice = ((float)tick.price / (float)Math.pow(10.0D, entry.decimals));
                                        long exTime = toExchangeTime(tick.time, nowMillis, entry.contract);
                                        ticks[i] = new Tick();
                                        ticks[i].date = exTime;
                                        ticks[i].price = fPrice;
                                        ticks[i].volume = tick.volume;
                                        if ((entry.contract != null) && (entry.contract.refreshed)) ticks[i].volume = 0;
                                        long tickDate = DateUtils.toDateInt(ticks[i].date);
                                        WorkspaceSync.verifyExpirationDate(this_.frame, tickDate);
                                        if (tickDate > WorkspaceSync.xorKey(79742233L)) ticks[i].date = 0L;
                                        seqs[i] = tick.serial;
                                    }
                                    // The arrays are placed on the entry's SeriesCache and
                                    // applied, then the latest quote, the advance and the previous
                                    // close follow in that order.
                                    SeriesCache ss = (SeriesCache) entry.logic;
                                    ss.pendingTicks = ticks;
                                    ss.pendingTickSeqs = seqs;
                                    ss.applyAll();
                                    ss.updateLatestQuote();
                                    entry.advance(nowMillis);
                                    ss.updatePrevClose();
                                    for (int i = 0; i < this_.frame.plugIns.size(); i++) { // plugin support
                                        ((PlugInInterface)this_.frame.plugIns.get(i)).refreshStock(entry);
                                    }
                                    changedEntries.add(entry);
                                }
                            }
                        }
                        for (int idx = 0; idx < changedEntries.size(); idx++) {
                            ChartController.containsEntry(changed, (IndicatorBase2)changedEntries.get(idx), true);
                        }
                        // One call reports the whole pass, with changed indicator entries and
                        // changed instruments together.
                        this_.frame.processUpdates(changedEntries, changed, 0, 2, -1);


                        // Only a pass that got as far as processing restores the 200 ms delay.
                        interval = 200;
                    }
                }
            }
        }
    }
}
