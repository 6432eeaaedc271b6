/*
 * Keeps one instrument's price history at several resolutions (ticks, minute candles, five-minute
 * and hourly candles, daily candles) and folds incoming data into those arrays. Several holding
 * areas (buffer, quoteQueue, newQuotes, rawTicks, pendingTicks) are drained here by flushBuffer,
 * flushNewQuotes, applyPending, mergeTicks and applyAll, which merge through storeQuotes and
 * appendTicks. Each block keeps a last (date, seq) watermark, so later passes skip ticks they
 * already folded in. collectChanged sets flags and watermarks, applyAll consumes pendingTicks for
 * the flagged blocks and then drops them, and layoutWith and handle report and release whole
 * blocks. getCount, getIndices and isVisibleAt map a chart or indicator period to a block number
 * and decide whether that block must be requested again.
 */
package app.ui;

import General.Quote;
import General.Tick;

/**
 * The quote arrays, ticks, active, context, cacheEntries, cachedDay and the build times used below
 * are not declared in this class and come from QuoteSeries or its ancestors.
 */
public final class SeriesCache extends QuoteSeries
{

    /**
     * Intraday quotes waiting for flushBuffer, which groups them into one-minute candles for
     * fiveMinuteQuotes and into hourly candles for hourlyQuotes, then empties it.
     */
    ListStack buffer;
    /**
     * Daily quotes waiting for applyPending, which merges them into dailyQuotes through
     * storeQuotes and then clears the queue; updateLatestQuote reads its peek() element.
     */
    ListStack quoteQueue;
    /**
     * Quotes that flushNewQuotes copies over minuteQuotes as a whole, replacing the array rather
     * than merging into it.
     */
    ListStack newQuotes;
    /**
     * Ticks waiting for mergeTicks, which folds them into minuteQuotes and ticks and then sets
     * this field to null, so a repeat call returns at once.
     */
    Tick[] rawTicks;

    /**
     * Date of the peek() element of quoteQueue when applyPending last drained it;
     * updateLatestQuote uses it to find that quote in dailyQuotes again.
     */
    private long lastQuoteDate;
    Quote lastQuote;

    /**
     * When tickSerial differs from appliedTickSerial, mergeTicks uses its looser date-only cutoff
     * once and then copies tickSerial here.
     */
    private int appliedTickSerial;
    public int tickSerial;

    /**
     * Set by applyPending after a queue drain and cleared by handle for block 3; isVisibleAt asks
     * for a daily reload while it is false.
     */
    private boolean hasPending;
    /**
     * updated, partialUpdate and fullUpdate are raised by flushBuffer, never lowered by it, and
     * reset together by handle for block 2; isVisibleAt reads them for blocks 1 and 2.
     */
    public boolean updated;
    private boolean partialUpdate;
    private boolean fullUpdate;
    /**
     * applyPending copies currentValue here before it merges, and handle for block 3 zeroes it;
     * currentValue itself is not written in this class.
     */
    public int lastValue;
    public int currentValue;

    /**
     * Highest maxFiveMinute passed to flushBuffer; isVisibleAt for block 1 compares it against the
     * requested value.
     */
    private int maxUpdateIndex;
    /**
     * Highest index passed to applyPending while the queue had data; isVisibleAt for block 3
     * compares it against the requested value.
     */
    private int maxBarIndex;
    /**
     * Highest maxDaily passed to flushNewQuotes, raised even when no quotes are waiting.
     */
    private int maxTickIndex;
    
    /**
     * Block update flags set by collectChanged and read by applyAll to choose which arrays take
     * pending ticks; removeUnfinished and handle clear them.
     */
    private boolean hasTickUpdate;
    private boolean hasDailyUpdate;
    private boolean hasIntradayUpdate;
    private boolean hasMinuteUpdate;

    /**
     * Watermarks, as (date, seq) pairs, of the last data each block holds; a pending tick counts
     * as new only with a later date, or the same date and a higher seq.
     */
    long lastTickDate;
    private long lastDailyDate;
    private long lastIntradayDate;
    private long lastMinuteDate;

    int lastTickSeq;
    private int lastDailySeq;
    private int lastIntradaySeq;
    private int lastMinuteSeq;

    
    /**
     * Read as parallel arrays that share an index. The skip loops in applyAll and appendTicks only
     * pass over a leading run of old entries and then take the final entry as the new watermark,
     * so both arrays are expected in ascending (date, seq) order.
     */
    Tick[] pendingTicks;
    int[] pendingTickSeqs;

    public SeriesCache(IndicatorBase2 instr)
    {
        super(instr);
        updated = false;
        hasPending = false;
        lastValue = 0;
        // Seqs start at -1 so a first tick with seq 0 and a date equal to the watermark date still
        // compares as newer.
        lastMinuteSeq = -1;
        lastIntradaySeq = -1;
        lastDailySeq = -1;
        lastTickSeq = -1;
    }

    /**
     * Builds a key from the lower six decimal digits of a watermark date and its seq, as
     * "digits:seq". With ticks only, the tick watermark is used; with minute candles only, the
     * lastDaily pair; with both, the older pair, and on a tie the tick pair. Example: tick
     * watermark (d, 5) and lastDaily (d, 7) give the tick key, because 5 <= 7.
     */
    public final String toKey()
    {
        // Returns null when neither ticks nor minute candles are held.
        if (minuteQuotes == null && ticks == null) { return null; }
        else if (ticks == null)
        {
            return (int) (lastDailyDate % 1000000L) + ":" + lastDailySeq;
        }
        else if (minuteQuotes == null)
        {
            return (int) (this.lastTickDate % 1000000L) + ":" + lastTickSeq;
        }
        else
        {
            if (this.lastTickDate < lastDailyDate || (this.lastTickDate == lastDailyDate && lastTickSeq <= lastDailySeq))
            {
                return (int) (this.lastTickDate % 1000000L) + ":" + lastTickSeq;
            }
            else
            {
                return (int) (lastDailyDate % 1000000L) + ":" + lastDailySeq;
            }
        }
    }

    /**
     * Builds context.pendingQuote from the last day in fiveMinuteQuotes, but only when none exists
     * yet, and sets context.change when it is 0. It copies the last bar, walks back over bars of
     * the same day adding volume and widening max and min, and takes first from the day's earliest
     * bar. Example: bars A (day 1), B (day 2), C (day 2) start from C, merge B, stop at A; first
     * comes from B and change from A.last. When every bar is on one day, index ends at -1, so
     * first and change both come from quotes[0].first.
     */
    public final void updateLastDayQuote(boolean isPlaceholder)
    {
        Quote[] quotes = this.fiveMinuteQuotes;
        if (quotes == null || quotes.length == 0) return;

        boolean isFirst = false;
        // The absence of a pendingQuote is what allows this call to build a new one; an existing
        // one is never changed here.
        if (context.pendingQuote == null)
        {
            isFirst = true;
        }

        int index = quotes.length - 1;
        int day = DateUtils.toDateInt(quotes[index].date);

        if (isFirst)
        {
            context.pendingQuote = new Quote();
            context.pendingQuote.date = quotes[quotes.length - 1].date;
            context.pendingQuote.max = quotes[quotes.length - 1].max;
            context.pendingQuote.min = quotes[quotes.length - 1].min;
            context.pendingQuote.last = quotes[quotes.length - 1].last;
            // This first value is a placeholder; it is overwritten below with the first of the
            // day's earliest bar.
            context.pendingQuote.first = quotes[quotes.length - 1].first;
            context.pendingQuote.volume = quotes[quotes.length - 1].volume;
        }

        // The loop runs even when a pendingQuote already exists, because index must still end on
        // the previous day's last bar (or -1) for the change value below.
        for (index--; index >= 0 && DateUtils.toDateInt(quotes[index].date) == day; index--)
        {
            if (isFirst)
            {
                context.pendingQuote.volume += quotes[index].volume;
                if (quotes[index].max > context.pendingQuote.max) context.pendingQuote.max = quotes[index].max;
                if (quotes[index].min < context.pendingQuote.min) context.pendingQuote.min = quotes[index].min;

            }
        }

        if (isFirst)
        {
            context.pendingQuote.first = quotes[index + 1].first;
        }

        // change is only filled when it is still 0, so a previous close set earlier is kept.
        if (context.change == 0)
        {
            if (index < 0) context.change = quotes[0].first;
            else context.change = quotes[index].last;
        }


    }

    /**
     * Fills context.change only when it is 0: with two or more daily candles it takes the last of
     * the second-to-last one, and with a single candle it takes that candle's first.
     */
    public final void updatePrevClose()
    {
        Quote[] quotes = this.dailyQuotes;
        if (quotes == null || quotes.length == 0) return;


        if (context.change == 0)
        {
            if (quotes.length > 1) context.change = quotes[quotes.length - 2].last;
            else context.change = quotes[0].first;
        }
    }

    /**
     * Returns the date of the newest fiveMinuteQuotes entry, or 0 when the array is missing or
     * empty.
     */
    public final long getLastDate()
    {
        Quote[] arr = fiveMinuteQuotes;

        if (arr == null || arr.length < 1) return 0;
        else return arr[arr.length - 1].date;
    }
    
    
    /**
     * Finds the newest daily quote (the quoteQueue peek() element, or else the dailyQuotes entry
     * dated lastQuoteDate, searched from the end) and assigns it to context.pendingQuote. The
     * assignment happens when there is none, when the found quote falls on a later day, or when it
     * falls on the same day and the lower six digits of its date are not zero.
     */
    public final void updateLatestQuote()
    {
        Quote latestDaily = null;
        // The queue, when not empty, takes priority over the stored array.
        if (quoteQueue != null && quoteQueue.size() > 0) latestDaily = (Quote) quoteQueue.peek();
        else
        {
            if (lastQuoteDate > 0)
            {
                if (dailyQuotes != null && dailyQuotes.length > 0)
                {
                    // Searches from the end because the matching quote is expected near the newest
                    // entries; with no exact date match nothing changes.
                    for (int k = dailyQuotes.length - 1; k >= 0; k--)
                    {
                        if (dailyQuotes[k].date == lastQuoteDate)
                        {
                            latestDaily = dailyQuotes[k];
                            break;
                        }
                    }
                }
            }
        }

        if (latestDaily == null) return;

        if (context.pendingQuote == null
            || DateUtils.toDateInt(context.pendingQuote.date) < DateUtils.toDateInt(latestDaily.date)
            || ((int) (latestDaily.date % 1000000L) != 0 && DateUtils.toDateInt(context.pendingQuote.date) == DateUtils.toDateInt(latestDaily.date)))
        {
            // The quote object itself is assigned, not a copy, so later changes made through
            // either reference show in both.
            context.pendingQuote = latestDaily;
        }

       

    }

    /**
     * Merges daily data into dailyQuotes. pk is a dated copy of the instrument's last quote. When
     * quoteQueue has data, pk is added to the queue if it is newer than the queue's peek() date,
     * the queue goes through storeQuotes, hasDailyVolume is recomputed and the queue is cleared.
     * Otherwise pk replaces the last daily candle when the dates are equal, or is appended when
     * newer. lastQuoteDate only changes in the queue branch.
     */
    public final void applyPending(int index)
    {
        //store previous value
        lastValue = currentValue;

        Quote pk = null;
        if (context.lastQuote != null)
        {
            pk = new Quote(context.lastQuote);
            // pk is a copy of instrument.lastQuote dated to the day reached after shifting by
            // offsets taken from context.contract.position.
            pk.date = DateUtils.truncateToDay(
                DateUtils.addTimeSpan(context.lastQuote.date, (int) (context.contract.position % 100L), DateUtils.getMinute(context.contract.position), DateUtils.getHour(context.contract.position)));
        }

        if (quoteQueue != null && quoteQueue.size() > 0)
        {
            //use quoteQueue
            lastQuoteDate = ((Quote) quoteQueue.peek()).date;
            // pk joins the queue only when it is later than lastQuoteDate, so an instrument quote
            // never replaces a newer queued one.
            if (pk != null && lastQuoteDate < pk.date) quoteQueue.add(pk);

            hasPending = true;
            if (index > maxBarIndex) maxBarIndex = index;
            // The queue size is still at least one here, so storeQuotes always leaves dailyQuotes
            // non-null, which the volume scan below needs.
            if (quoteQueue != null && quoteQueue.size() > 0) storeQuotes(false, false, quoteQueue);
            context.hasDailyVolume = false;
            // hasDailyVolume becomes true as soon as one daily candle has a positive volume, and
            // stays false for an array with none.
            for (int i = 0; i < dailyQuotes.length; i++)
            {
                if (dailyQuotes[i].volume > 0)
                {
                    context.hasDailyVolume = true;
                    break;
                }
            }
            quoteQueue.clear();
        }
        else
        {
            //instrument quote used
            if (pk != null && lastQuoteDate < pk.date)
            {
                // Without existing daily candles the instrument quote is not merged at all; it is
                // only added to a series that already exists.
                if (dailyQuotes == null || dailyQuotes.length <= 0) return;

                // Equal dates mean the same day, so the last candle is replaced rather than
                // duplicated.
                if (dailyQuotes[dailyQuotes.length - 1].date == pk.date)
                {
                    dailyQuotes[dailyQuotes.length - 1] = pk;
                    return;
                }

                // Grows the array by one and appends pk, keeping the existing order.
                int len = dailyQuotes.length + 1;
                Quote[] arr = new Quote[len];

                System.arraycopy(dailyQuotes, 0, arr, 0, dailyQuotes.length);
                arr[dailyQuotes.length] = pk;
                dailyQuotes = arr;
            }
        }
    }

    /**
     * For each stored block, records the instrument's last quote date and seq as the mark the
     * block is current up to. When bit 0 of the instrument's status flags is set, it also raises
     * the block's update flag and queues the instrument once in updCache. minuteQuotes is tracked
     * by hasDailyUpdate and lastDaily*, and dailyQuotes by hasMinuteUpdate and lastMinute*.
     * applyAll, mergeTicks, appendTicks and handle use the same pairing.
     */
    public final void collectChanged(ListStack updCache, ChartServices statusRefs, boolean updIntraday, boolean updDaily, boolean updTick)
    {
        //intraday quotes
        if (updIntraday && fiveMinuteQuotes != null && fiveMinuteQuotes.length > 0)
        {
            // Bit 0 of the instrument's setting decides both the flag and the queuing; contains()
            // keeps the instrument from being queued twice when several blocks match.
            if ((statusRefs.getIntSetting(context.isin) & 1) == 1)
            {
                hasIntradayUpdate = true;
                if (!updCache.contains(context)) updCache.add(context);
            }
            if (context.lastQuote != null)
            {
                this.lastIntradayDate = context.lastQuote.date;
                this.lastIntradaySeq = context.seq;
            }
        }
        //ticks
        if (updTick)
        {
            if ((statusRefs.getIntSetting(context.isin) & 1) == 1)
            {
                hasTickUpdate = true;
                if (!updCache.contains(context)) updCache.add(context);
            }
            if (context.lastQuote != null)
            {
                // Creates an empty tick array so the checks elsewhere that test ticks != null
                // (hasUnsaved, layoutWith, applyAll) see the tick block as present.
                if (ticks == null) ticks = new Tick[0];
                this.lastTickDate = context.lastQuote.date;
                this.lastTickSeq = context.seq;
            }
        }

        //minutes
        if ((updDaily || updTick) && minuteQuotes != null && minuteQuotes.length > 0)
        {
            // This minute-candle block is also refreshed when only a tick update is requested,
            // because mergeTicks and appendTicks build minute candles from ticks.
            if ((statusRefs.getIntSetting(context.isin) & 1) == 1)
            {
                hasDailyUpdate = true;
                if (!updCache.contains(context)) updCache.add(context);
            }
            if(context.lastQuote != null)
            {
                this.lastDailyDate = context.lastQuote.date;
                this.lastDailySeq = context.seq;
            }
        }

        //dailies
        if (dailyQuotes != null && dailyQuotes.length > 0)
        {
            // The daily block has no request flag of its own; it is marked whenever dailyQuotes
            // has data.
            if ((statusRefs.getIntSetting(context.isin) & 1) == 1)
            {
                hasMinuteUpdate = true;
                if (!updCache.contains(context)) updCache.add(context);
            }
            if(context.lastQuote != null)
            {
                lastMinuteDate = context.lastQuote.date;
                lastMinuteSeq = context.seq;
            }
        }

    }

    /**
     * Turns buffered intraday quotes into one-minute candles stored in fiveMinuteQuotes and hourly
     * candles stored in hourlyQuotes. The rebuild starts at the first quote of the day that holds
     * the first buffered quote whose minute is not 0; when every quote is on minute 0 it starts at
     * 0. Example: minutes 0 (day 1), 0 (day 2), 15 (day 2), 20 (day 2) give startIndex 2, rewound
     * to 1, the first quote of day 2.
     */
    public final void flushBuffer(int maxFiveMinute, boolean fullUpdate, boolean partialUpdate)
    {
        // An empty buffer leaves every flag and index as it was.
        if (buffer == null || buffer.size() == 0) return;
        this.updated = true;
        if (fullUpdate) this.fullUpdate = true;
        if (partialUpdate) this.partialUpdate = true;
        if (maxFiveMinute > this.maxUpdateIndex) maxUpdateIndex = maxFiveMinute;

        // buffer.size() stands for "no quote off the full hour found" until the loop finds one.
        int startIndex = buffer.size();

        //first quote that is not on a full hour
        for (int i = 0; i < buffer.size(); i++)
        {
            Quote qt = (Quote) buffer.get(i);
            if (DateUtils.getMinute(qt.date) != 0)
            {
                startIndex = i;
                break;
            }
        }
        if (startIndex != buffer.size())
        {
            int day2 = DateUtils.toDateInt(((Quote) buffer.get(startIndex)).date);
            int indexStart2 = -1;
            //go back to the first quote of that day
            int i = startIndex - 1;
            // Walks back from the found quote until the day changes; indexStart2 becomes the first
            // quote of that same day.
            for (; i >= 0; i--)
            {
                Quote q = (Quote) buffer.get(i);
                if (DateUtils.toDateInt(q.date) != day2)
                {
                    indexStart2 = i + 1;
                    break;

                }
            }
            // Reaching -1 means every earlier quote is on the same day (or startIndex was 0), so
            // the rebuild starts at the head of the buffer.
            if (i == -1) indexStart2 = 0;
            startIndex = indexStart2;
        }
        else
        {
            startIndex = 0;
        }

        // startIndex is always less than buffer.size() here, so at least one candle is built and
        // storeQuotes leaves fiveMinuteQuotes non-null for the volume scan at the end.
        ListStack locBuffer = new ListStack();

        long locLastFiveMin = 0;
        Quote locLastQuote = null;
        for (int i = startIndex; i < this.buffer.size(); i++)
        {
            Quote qt = (Quote) buffer.get(i);
            // A quote joins the current candle while its date is before candle start plus one
            // minute; otherwise it opens a new candle copied from itself, with the date truncated
            // to the minute. Example: quotes at 10:00:10, 10:00:50 and 10:01:05 make two candles,
            // 10:00 and 10:01.
            if (locLastQuote != null && qt.date < DateUtils.addTimeSpan(locLastFiveMin, 0, 1, 0))
            {
                locLastQuote.buildQuote(qt);
            }
            else
            {
                locLastFiveMin = DateUtils.truncateToMinute(qt.date);
                locLastQuote = new Quote(qt);
                locLastQuote.date = locLastFiveMin;
                locBuffer.add(locLastQuote);
            }
        }
        // storeQuotes keeps the stored entries dated before the first new candle and replaces
        // everything from there on.
        storeQuotes(true, false, locBuffer);

        int startIndex2 = startIndex;
        ListStack arr = new ListStack();

        Quote lastQq = null;
        long nextHourDate = -100L;

        // Only when the rebuild starts at the head of the buffer are stored bars from the same
        // hour put in front, so the hourly candle for that hour also covers them.
        if (startIndex2 == 0)
        {
            int i1 = 0;
            // Requires both arrays to be non-empty; otherwise the hourly candles are built from
            // the buffer alone.
            if (this.hourlyQuotes != null && this.hourlyQuotes.length>0 && this.fiveMinuteQuotes != null && this.fiveMinuteQuotes.length>0)
            {
                Quote tt = (Quote) this.buffer.get(0);
                long firstHour = DateUtils.truncateToHour(tt.date);

                // Finds the last stored bar before the hour that holds the first buffered quote;
                // the ind++ below moves to the first bar at or after that hour start.
                int ind = this.fiveMinuteQuotes.length-1;
                for(; ind>=0; ind--)
                {
                    if(fiveMinuteQuotes[ind].date < firstHour)
                    {
                        break;
                    }
                }

                ind++;
                //add five minute quotes at the beginning
                for(; ind<fiveMinuteQuotes.length; ind++)
                {
                    //if quotes from same hour and are earlier than the buffer - add
                    if(DateUtils.truncateToHour(fiveMinuteQuotes[ind].date) == firstHour && fiveMinuteQuotes[ind].date < DateUtils.truncateToMinute(tt.date))
                    {
                        // Inserts in date order at the head of this.buffer itself, before the
                        // first buffered quote, and stops at the first bar that is outside the
                        // hour or not earlier than that quote's minute.
                        this.buffer.add(i1, fiveMinuteQuotes[ind]);
                        i1++;
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }

        //hourly quotes
        for (int i = 0; i < this.buffer.size(); i++)
        {
            // The hourly pass covers the whole buffer from index 0, including any bars put in
            // front above, not only the part from startIndex.
            Quote tt = (Quote) this.buffer.get(i);

            // Same grouping as the minute pass, but with an hour bucket: a quote joins lastQq
            // while it is before nextHourDate; the -100L start value only matters while lastQq is
            // still null.
            if (lastQq != null && tt.date < nextHourDate)
            {
                lastQq.buildQuote(tt);
            }
            else
            {
                long hourStart = DateUtils.truncateToHour(tt.date);
                nextHourDate = DateUtils.addTimeSpan(hourStart, 0, 0, 1);
                lastQq = new Quote(tt);
                lastQq.date = hourStart;
                arr.add(lastQq);
            }
        }

        storeQuotes(true, true, arr);
        
        // hasIntradayVolume is recomputed from fiveMinuteQuotes alone; hourlyQuotes are not
        // scanned.
        context.hasIntradayVolume = false;
        for (int i = 0; i < fiveMinuteQuotes.length; i++)
        {
            if (fiveMinuteQuotes[i].volume > 0)
            {
                context.hasIntradayVolume = true;
                break;
            }
        }

        // Clearing drops the bars put in front as well, so they are not counted again next time.
        buffer.clear();
    }

    /**
     * Replaces minuteQuotes with the contents of newQuotes and recomputes hasIntradayVolume from
     * them; maxTickIndex is raised before the empty check, so it grows even when nothing is
     * waiting.
     */
    public final void flushNewQuotes(int maxDaily)
    {
       if(maxDaily> maxTickIndex) maxTickIndex = maxDaily;

        if (newQuotes == null || newQuotes.size() == 0) return;

        //minutes
        this.minuteQuotes = new Quote[newQuotes.size()];
        // The array is sized to the queue first, so toArray fills it in place in queue order.
        newQuotes.toArray(this.minuteQuotes);
        context.hasIntradayVolume = false;
        for (int i = 0; i < minuteQuotes.length; i++)
        {
            if (minuteQuotes[i].volume > 0)
            {
                context.hasIntradayVolume = true;
                break;
            }
        }
        newQuotes.clear();
    }


    /**
     * Folds rawTicks into minuteQuotes and ticks, then drops rawTicks. A raw tick counts as
     * already held when its date is at or before the matching watermark (new-day mode) or before
     * it, or equal to it with context.quoteCount <= seq (normal mode). Only the ticks after the
     * last held one are used. Each appended tick gets its variation from the previous price, or
     * from context.change at index 0.
     */
    public final void mergeTicks(boolean isPlaceholder)
    {
        if (rawTicks == null || rawTicks.length == 0) return;

        boolean isNewDay = false;
        // A changed tickSerial switches this call to the date-only cutoff and records the serial,
        // so the next call with the same serial uses the normal rule.
        if (appliedTickSerial != tickSerial)
        {
            isNewDay = true;
            appliedTickSerial = tickSerial;
        }

        if (rawTicks != null && rawTicks.length != 0)
        {
            //build minutes
            if (minuteQuotes != null && minuteQuotes.length > 0)
            {

                // Scans from the newest raw tick back to the first one already covered by the
                // minute candles.
                int ticksStack = rawTicks.length - 1;
                //find the first tick not contained in the minute candles
                for (; ticksStack >= 0; ticksStack--)
                {
                    // The same context.quoteCount is tested for every tick, so in normal mode
                    // ticks on the watermark date are either all held or all new.
                    if ((isNewDay && rawTicks[ticksStack].date <= this.lastDailyDate)
                        || (!isNewDay && (rawTicks[ticksStack].date < lastDailyDate
                            || (rawTicks[ticksStack].date == this.lastDailyDate &&
                                context.quoteCount <= this.lastDailySeq))))
                    {
                        break;
                    }
                }
                // ticksStack now points just past the last held tick: rawTicks.length when the
                // newest tick is held, 0 when none is.
                ticksStack++;
                //no need to update 1 minute quotes
                if (ticksStack >= rawTicks.length) { }
                else
                {

                    // curCandle starts as the stored last candle, so ticks earlier than its start
                    // plus one minute update that candle in place instead of adding a new one.
                    Quote lastQuote = minuteQuotes[minuteQuotes.length-1];
                    long lastCandle = lastQuote.date;

                    ListStack locBuffer = new ListStack();

                    Quote curCandle = lastQuote;

                    for (int i = ticksStack; i < rawTicks.length; i++)
                    {
                        // Example: last candle 10:05; ticks at 10:05:30 and 10:06:10 update the
                        // 10:05 candle, then open a new 10:06 candle.
                        if (curCandle != null && rawTicks[i].date < DateUtils.addTimeSpan(lastCandle, 0, 1, 0))
                        {
                            curCandle.buildQuote(rawTicks[i]);
                        }
                        else
                        {
                            lastCandle = DateUtils.truncateToMinute(rawTicks[i].date);
                            curCandle = new Quote(rawTicks[i]);
                            curCandle.date = lastCandle;
                            locBuffer.add(curCandle);
                        }
                    }

                    //append the buffer to quotes
                    if(locBuffer.size()>0)
                    {
                        if(minuteQuotes.length>0)
                        {
                            // Appends the new candles after the existing ones without sorting, so
                            // they must be later than the stored last candle.
                            int insertPos = minuteQuotes.length;
                            Quote[] oldQ = minuteQuotes;
                            minuteQuotes = new Quote[minuteQuotes.length+locBuffer.size()];
                            System.arraycopy(oldQ,0,minuteQuotes,0,oldQ.length);
                            for(int k=0; k < locBuffer.size(); k++)
                            {
                                minuteQuotes[insertPos++] = (Quote)locBuffer.get(k);
                            }
                        }
                        else
                        {
                            minuteQuotes = new Quote[locBuffer.size()];
                            locBuffer.toArray(minuteQuotes);
                        }
                    }
                }
            }


        }


        // With no usable tick history the whole tick array is rewritten from rawTicks starting at
        // 0.
        int startIdx = 0;
        int insertFromIndex = 0;

        //prepare the ticks array
        if (ticks != null && ticks.length > 0 && ticks[0].date <= rawTicks[0].date)
        {
            // Incremental mode is used only when stored ticks exist and the first stored tick is
            // not later than the first raw tick; the cutoff uses the tick watermark with the same
            // rules as the minute pass.
            startIdx = rawTicks.length - 1;
            for (; startIdx >= 0; startIdx--)
            {
                if ((isNewDay && rawTicks[startIdx].date <= this.lastTickDate)
                    || (!isNewDay && (rawTicks[startIdx].date < lastTickDate
                        || (rawTicks[startIdx].date == this.lastTickDate &&
                            context.quoteCount <= this.lastTickSeq)))) break;
            }
            startIdx++;

            // New ticks go after the stored ones, so the variation loop below starts at the old
            // length.
            insertFromIndex = ticks.length;
            // When every raw tick is already held, the array is not reallocated and the copy below
            // moves zero elements.
            if (startIdx == rawTicks.length) { }
            else
            {
                Tick[] old = ticks;
                ticks = new Tick[ticks.length + (rawTicks.length - startIdx)];
                System.arraycopy(old, 0, ticks, 0, old.length);
            }
        }
        //clean rewrite
        else
        {
            // A rewrite replaces the stored ticks with a new array of exactly rawTicks.length.
            startIdx = 0;
            this.ticks = new Tick[rawTicks.length];
        }

        //append the array
        int j = startIdx;
        int p = insertFromIndex;

        // Copies raw tick objects by reference into ticks, so setVar below changes the same
        // objects that rawTicks held.
        System.arraycopy(rawTicks, j, this.ticks, p, rawTicks.length - j);

        //populate values
        for (int i = insertFromIndex; i < ticks.length; i++)
        {
            // The first tick of a rewritten array takes its variation from context.change; every
            // other one takes it from the tick before it.
            ticks[i].setVar(i>0? ticks[i-1].price: context.change);  //set tick variation
        }

        //clear raw ticks
        rawTicks = null;

        // active is only set here and never cleared here; handle for the tick block resets it.
        if (!isPlaceholder) active = true;
        context.hasIntradayVolume = false;
        for (int i = 0; i < ticks.length; i++)
        {
            if (ticks[i].volume > 0)
            {
                context.hasIntradayVolume = true;
                break;
            }
        }
    }

    /**
     * Writes a list of candles into dailyQuotes, fiveMinuteQuotes or hourlyQuotes. A single candle
     * with the same date as the last stored one replaces it in place. Otherwise the stored prefix
     * dated strictly before the first new candle is kept and everything from there on is replaced
     * by the list. Example: stored dates 1, 2, 3, 4 and new 3, 5 give 1, 2, 3, 5, so the old 4 is
     * dropped.
     */
    private void storeQuotes(boolean intraday, boolean hourly, ListStack buffer2)
    {
        Quote[] arr;

        int index = 0;


        // intraday=false always targets dailyQuotes, whatever hourly is.
        arr = intraday? (hourly? this.hourlyQuotes: this.fiveMinuteQuotes): this.dailyQuotes;

        if (arr != null)
        {
            if (buffer2.size() > 0)
            {
                long dt = ((Quote) buffer2.get(0)).date;
                // The in-place rewrite reads the last stored element and only covers a one-candle
                // list with a matching date.
                if (buffer2.size() == 1)
                {
                    Quote last = arr[arr.length - 1];
                    if (dt == last.date) //rewrite
                    {
                        arr[arr.length - 1] = (Quote) buffer2.get(0);
                        return;
                    }
                }
                while (index < arr.length && arr[index].date < dt) index++;
                // Stored candles at or after the first new date are discarded, not merged.
                Quote[] old = arr;

                arr = new Quote[index + buffer2.size()];
                System.arraycopy(old, 0, arr, 0, index);
            }
            else
            {
                // An empty list leaves the stored array as it is; it is only assigned again to the
                // same field.
                index = arr.length;
            }
        }
        else
        {
            // With no stored array the list becomes the whole new series.
            arr = new Quote[buffer2.size()];
            index = 0;
        }

        for (int i = 0; i < buffer2.size(); i++)
        {
            arr[index + i] = (Quote) buffer2.get(i);
        }

        if (intraday)
        {
            if (hourly)
            {
                this.hourlyQuotes = arr;
            }
            else
            {
                this.fiveMinuteQuotes = arr;
            }
        }
        else
        {
            this.dailyQuotes = arr;
        }

    }

    /**
     * Returns 0 or 1. With a period p: for a placeholder, 0 for a realtime period and otherwise 1;
     * for any other instrument, 0 for periods below a minute or unsupported intervals and
     * otherwise 1. Without p, the chart's settings decide; see below.
     */
    public final int getCount(GraphPanel g, ValidityPeriod p)
    {
        if (p != null)
        {
            if (context.isPlaceholder())
            {
                if (isRealtime(p)) return 0;
                else return 1;
            }
            else
            {
                if (isBelowMinute(p) || isUnsupportedInterval(p)) return 0;
                else return 1;
            }
        }

        // A placeholder gives 0 when the chart's intradayUnit is 0.
        if (context.isPlaceholder())
        {
            if (g.intradayUnit == 0) return 0;
            else return 1;
        }
        else
        {
            // The condition reduces to: the selected scale is an intraday period and its unit
            // count u is not a multiple of 5 that is at least 5. Example: u = 3 or u = 0 give 0, u
            // = 10 gives 1, and a non-intraday selection gives 1.
            if (((g.dateScaleCombo.getSelectedIndex() < GraphPanel.intradayPeriods.length
                && (!(GraphPanel.periodUnitsFor(
                    g.dateScaleCombo.getSelectedIndex(),
                    g.customUnits) >= 5
                    && (GraphPanel.periodUnitsFor(
                    g.dateScaleCombo.getSelectedIndex(),
                    g.customUnits) % 5) == 0)
                && GraphPanel.periodUnitsFor(
                g.dateScaleCombo.getSelectedIndex(),
                g.customUnits) >= 1)))
                || (g.dateScaleCombo.getSelectedIndex() < GraphPanel.intradayPeriods.length
                && GraphPanel.periodUnitsFor(g.dateScaleCombo.getSelectedIndex(), g.customUnits) < 1))
            {
                return 0;
            }
            else
            {
                return 1;
            }

        }

    }

    /**
     * Maps a period or chart to {block, count}. Block -1 means not visible; 0 to 3 are the block
     * numbers layoutWith and handle use (0 ticks and cached entries, 1 minute candles, 2
     * five-minute and hourly, 3 daily). For block 0 the count picks a cached entry by sign:
     * positive for count-based entries and negative for the p.isRepeatingPeriod and volume forms.
     * isVisibleAt reads the pair the same way.
     */
    public final int[] getIndices(GraphPanel g, ValidityPeriod p, boolean isFuture, int activeMode)
    {
        int[] res = new int[2];
        // Stays -1 when no branch matches, for example with a null p, no tick or volume selection,
        // and an activeMode other than 0, 1 or 2.
        res[0] = -1; //not visible

        if (p != null)
        {
            if (p.isFirstPeriod())
            {
                res[0] = 0;
                res[1] = p.count;
            }
            else
            {
                if (p.isRepeatingPeriod())
                {
                    res[0] = 0;
                    res[1] = -p.count;
                }
                else if ((isFuture && isRealtime(p)) ||
                    (!isFuture && isUnsupportedInterval(p)))
                {
                    res[0] = 0;
                    res[1] = 0;
                }
                else if (isBelowMinute(p))
                {
                    res[0] = 1;
                    res[1] = 1;
                }
                else if (p.isShortPeriod()) // short periods
                {
                    // For this days and type combination an active instrument is sent to block 2
                    // at once; otherwise short periods fall through to the minute block with count
                    // 5.
                    if (p.days == 19 && (p.type == 2 || (p.type == 1 && (p.count % 60) == 0)))
                    {
                        if (context.active)
                        {
                            res[0] = 2;
                            res[1] = 1;
                            return res;
                        }
                    }
                    res[0] = 1;
                    res[1] = 5;

                }
                else
                {
                    res[0] = 3;
                    res[1] = 1;
                }
            }
        }
        else if (activeMode != 1 && g.isTicksSelected())
        {
            res[0] = 0;
            if (g.getCustomUnits() > 0)
            {

                // The spinner value is cast to Integer, so its model is expected to hold Integer
                // values.
                res[1] = ((Integer) g.unitsSpinner.getValue()).intValue();
            }
            else
            {
                res[1] = 100;
            }
        }
        else if (activeMode != 1 && g.isVolumeSelected())
        {
            res[0] = 0;
            if (g.getCustomUnits() > 0)
            {
                res[1] = -((Integer) g.unitsSpinner.getValue()).intValue();
            }
            else
            {
                res[1] = -10000;
            }
        }
        else if (activeMode == 1 ||
            ((isFuture && g.isMain &&
                g.getBarMinutes() < 60))
                || ((!isFuture && g.isMain &&
                g.getBarMinutes() < 1)))
        {
            // Block 0 with count 0 falls through to the tick check in isVisibleAt.
            res[0] = 0;
            res[1] = 0;
        }
        else if (g.isMain &&
                ((g.getBarMinutes() < 5
                    || (g.getBarMinutes() % 5) != 0)
                    && g.getBarMinutes() >= 1))
        {
            // Main-chart bars of 1 to 4 minutes, or any minute count not a multiple of 5, use the
            // minute block.
            res[0] = 1;
            res[1] = 1;
        }
        else if (activeMode == 0 || activeMode == 2)
        {
            // Intraday charts use the minute block with count 5, or block 2 for an active
            // instrument at this start index with whole-hour bars; any other chart uses the daily
            // block.
            if (g.isIntraday())
            {
                if (g.startDataIndex == 19 && (g.getBarMinutes() % 60) == 0)
                {
                    if (context.active)
                    {
                        res[0] = 2;
                        res[1] = 1;
                        return res;
                    }
                }
                res[0] = 1;
                res[1] = 5;
            }
            else //daily
            {
                res[0] = 3;
                res[1] = 1;
            }
        }

        return res;
    }

    /**
     * Returns true when the data for the block must be requested again and false when the cache
     * already covers it. For block 0, a count above 1 looks for an inactive cached entry with that
     * count, a negative count looks for an active entry with its absolute value, and 0 or 1 checks
     * the tick array.
     */
    public final boolean isVisibleAt(int rangeId, int rangeCount, int actual)
    {
        if (rangeId == -1) return false;  //not visible
        else
        if (rangeId == 0)
        {
            // A count of exactly 1 or 0 skips both cache searches and reaches the tick check.
            if (rangeCount > 1)
            {
                for (int k = 0; k < super.cacheEntries.size(); k++)
                {
                    MarketDataRecord r = (MarketDataRecord) super.cacheEntries.get(k);
                    // Inactive entries carry positive counts and active ones negative, the same
                    // sign rule layoutWith uses for span.endIndex and handle uses to remove
                    // entries.
                    if (!r.active && r.count == rangeCount)
                    {
                        return false;
                    } //exists - do not requery
                }
                return true; //does not exist
            }
            else if (rangeCount < 0)
            {
                int day = Math.abs(rangeCount);
                for (int k = 0; k < super.cacheEntries.size(); k++)
                {
                    MarketDataRecord r = (MarketDataRecord) super.cacheEntries.get(k);
                    if (r.active && r.count == day) return false;
                }
                return true; //does not exist
            }
            else if (this.ticks == null || this.ticks.length == 0 || !active)
            {
                return true;
            }
        }
        else if (rangeId == 1 && ((rangeCount < 5) || rangeCount % 5 != 0))
        {
            // Example: count 3 with no minute candles gives true; with candles, it is true only
            // when the instrument is active, actual is 19 and maxTickIndex is below 19.
            if (minuteQuotes==null || minuteQuotes.length==0 ||
                (context.active && actual==19 && maxTickIndex< 19))
            {
                return true;
            }
        }
        else if (rangeId < 3)
        {
            // A count that is a multiple of 5 and at least 5 reaches here for block 1; for blocks
            // 1 and 2, no flushBuffer since the last reset always means a reload.
            if ((!updated) || (rangeId == 2 && !partialUpdate) ||
            (rangeId == 1 && (maxUpdateIndex < actual || (actual == 19 && context.active && !fullUpdate))))
            {
                return true;
            }
        }
        else if (!hasPending || maxBarIndex < actual)
        {
            // The daily block needs a reload until applyPending has drained the queue with an
            // index at least as high as actual.
            return true;
        }

        return false;
    }

    /**
     * Adds one TimeSpan per stored block to layout: each cached entry, then ticks, minute candles,
     * five-minute and hourly together, and daily. startIndex holds the block number, endTime a
     * size figure (length times 32, or 22 per tick), label the instrument and startTime a build
     * time. active shows whether any open chart, indicator or trades frame still uses the block.
     * handle accepts the same spans and drops the block a span describes.
     */
    public final void layoutWith(ChartController controller, ListStack layout)
    {
        ListStack locQuotes = (ListStack)this.cacheEntries.clone();
        for(int i=0; i<locQuotes.size(); i++)
        {
            MarketDataRecord v = (MarketDataRecord)locQuotes.get(i);
            if(v.quotes!=null)
            {
                TimeSpan span = new TimeSpan();
                span.startIndex = 0;
                // length << 5 equals length times 32.
                span.endTime = v.quotes.length << 5;
                span.label = context.isin;
                span.startTime = lastBuildTime;
                // The sign encodes the entry's active flag, which handle decodes with endIndex <
                // 0.
                span.endIndex = v.active? -v.count: v.count;

                boolean busy = false;
                // The frame loop ends at the first frame that uses the entry; the break below only
                // leaves the stock loop, so that frame's indicators are still scanned.
                for(int j=0; j<controller.chartFrames.size() && !busy; j++)
                {
                    GraphPanel g = (GraphPanel)controller.chartFrames.get(j);
                    for(int kf = 0; kf<g.stocks.length; kf++)
                    {
                        if(g.stocks[kf]!=null && g.stocks[kf].isin.equals(context.isin) && g.intradayUnit == 0)
                        {
                            if(g.isVolumeSelected() == v.active && g.getCustomUnits() == v.count)
                            {
                                busy = true;
                                break;
                            }
                        }
                    }
                    ListStack arr = g.collectIndicators();
                    for (int k = 0; k < arr.size(); k++)
                    {
                        ValidityPeriod vp = (ValidityPeriod) arr.get(k);
                        // Indicator type -1 matches inactive entries by count, and type -2 matches
                        // active entries by absolute count.
                        if((g.stocks[0]!=null && g.stocks[0].isin.equals(context.isin) && vp.type == -1 && !v.active && vp.count == v.count) ||
                            (vp.type == -2 && v.active && vp.count ==Math.abs(v.count)))
                        {
                            busy = true;
                            break;
                        }
                    }
                }
                span.active = busy;
                layout.add(span);
            }
        }

        //ticks stored separately
        if(this.ticks != null)
        {
            TimeSpan span = new TimeSpan();
            span.startIndex = 0;
            // Ticks use 22 per element instead of the shift by 5 used for candle arrays.
            span.endTime = ticks.length * 22;
            span.label = context.isin;
            span.startTime =  lastBuildTime;
            span.endIndex = 1;

            // The tick block counts as in use whenever any cached entry exists, and then the frame
            // scans are skipped.
            boolean busy = !cacheEntries.isEmpty();
            for(int j=0; j<controller.chartFrames.size() && !busy; j++)
            {
                GraphPanel g = (GraphPanel)controller.chartFrames.get(j);
                for(int kf = 0; kf<g.stocks.length; kf++)
                {
                    if(g.stocks[kf]!=null && g.stocks[kf].isin.equals(context.isin) && g.intradayUnit == 0)
                    {
                        busy = true;
                            break;
                    }
                }
                ListStack arr = g.collectIndicators();
                for (int k = 0; k < arr.size(); k++)
                {
                    ValidityPeriod vp = (ValidityPeriod) arr.get(k);
                    if(g.stocks[0]!=null && g.stocks[0].isin.equals(context.isin) && vp.type <= 0)
                    {
                            busy = true;
                            break;
                     }
                }
            }
            
            // A trades frame showing this instrument also keeps the tick block in use.
            for(int j=0; j<controller.tradesFrames.size() && !busy; j++)
            {
                TradesFrame tf = (TradesFrame)controller.tradesFrames.get(j);
                if(tf.stock !=null && tf.stock.isin.equals(context.isin))
                {
                    busy = true;
                    break;
                }
            }
            span.active = busy;
            layout.add(span);
        }
        //minute quotes
        if(this.minuteQuotes !=null)
        {
            TimeSpan span = new TimeSpan();
            span.startIndex = 1;
            span.endTime = minuteQuotes.length << 5;
            span.label = context.isin;
            span.startTime = lastBuildTime;

            boolean busy = false;
            for(int j=0; j<controller.chartFrames.size() && !busy; j++)
            {
                GraphPanel g = (GraphPanel)controller.chartFrames.get(j);
                for(int kf = 0; kf<g.stocks.length; kf++)
                {
                    // Minute candles are in use for unit-1 charts whose bar length is not a whole
                    // number of hours and is under 5 minutes, or not a multiple of 5, or on a
                    // placeholder.
                    if(g.stocks[kf]!=null && g.stocks[kf].isin.equals(context.isin) && g.intradayUnit == 1
                        && g.getBarMinutes() % 60!=0 && (g.getBarMinutes()<5 || context.isPlaceholder() || g.getBarMinutes() % 5!=0))
                    {
                        busy = true;
                            break;
                    }
                }
                ListStack arr = g.collectIndicators();
                for (int k = 0; k < arr.size(); k++)
                {
                    ValidityPeriod vp = (ValidityPeriod) arr.get(k);
                    if(g.stocks[0]!=null &&  g.stocks[0].isin.equals(context.isin) && vp.type==1 && vp.count % 60!=0 && (vp.count<5 || context.isPlaceholder() || vp.count % 5!=0))
                    {
                            busy = true;
                            break;
                    }
                }
            }
            span.active = busy;
            layout.add(span);
        }
        //five minute and hourly quotes
        if(this.fiveMinuteQuotes !=null || this.hourlyQuotes !=null)
        {
            TimeSpan span = new TimeSpan();
            span.startIndex = 2;
            // Both arrays are counted in one figure, because they are released together as block
            // 2.
            span.endTime = (this.fiveMinuteQuotes !=null?this.fiveMinuteQuotes.length << 5:0)+ (this.hourlyQuotes !=null?this.hourlyQuotes.length << 5:0);
            span.label = context.isin;
            // The later of the two build times stands for the whole block.
            span.startTime = Math.max(this.lastFiveMinuteBuildTime, this.lastHourlyBuildTime);

            boolean busy = false;
            for(int j=0; j<controller.chartFrames.size() && !busy; j++)
            {
                GraphPanel g = (GraphPanel)controller.chartFrames.get(j);
                for(int kf = 0; kf<g.stocks.length; kf++)
                {
                    if(g.stocks[kf]!=null && g.stocks[kf].isin.equals(context.isin) && (g.intradayUnit == 1
                            && g.getBarMinutes() % 60!=0 && g.getBarMinutes()>=5 && !context.isPlaceholder() && g.getBarMinutes() % 5==0 ||
                            g.intradayUnit == 2 || (g.intradayUnit==1 && g.getBarMinutes() % 60==0)))
                    {
                        busy = true;
                            break;
                    }
                }
                ListStack arr = g.collectIndicators();
                for (int k = 0; k < arr.size(); k++)
                {
                    ValidityPeriod vp = (ValidityPeriod) arr.get(k);
                    if(g.stocks[0]!=null && g.stocks[0].isin.equals(context.isin) && (vp.type==1 && (vp.count % 60)!=0 && (vp.count % 60)>=5 && !context.isPlaceholder() && (vp.count % 5)==0
                            || vp.type ==2 || (vp.type==1 && (vp.count % 60)==0)))
                    {
                            busy = true;
                            break;
                    }
                }
            }
            span.active = busy;
            layout.add(span);
        }
        //daily quotes
        if(this.dailyQuotes !=null)
        {
            TimeSpan span = new TimeSpan();
            span.startIndex = 3;
            span.endTime = this.dailyQuotes.length << 5;
            span.label = context.isin;
            span.startTime = this.lastDailyBuildTime;

            boolean busy = false;
            for(int j=0; j<controller.chartFrames.size() && !busy; j++)
            {
                GraphPanel g = (GraphPanel)controller.chartFrames.get(j);
                for(int kf = 0; kf<g.stocks.length; kf++)
                {
                    // Any chart with intradayUnit 3 or above, or any indicator of type 3 or above,
                    // keeps the daily block.
                    if(g.stocks[kf]!=null && g.stocks[kf].isin.equals(context.isin) && g.intradayUnit >= 3)
                    {
                        busy = true;
                            break;
                    }
                }
                ListStack arr = g.collectIndicators();
                for (int k = 0; k < arr.size(); k++)
                {
                    ValidityPeriod vp = (ValidityPeriod) arr.get(k);
                    if(g.stocks[0]!=null &&  g.stocks[0].isin.equals(context.isin) && vp.type >= 3)
                    {
                            busy = true;
                            break;
                     }
                }
            }
            span.active = busy;
            layout.add(span);
        }

    }
    
    
    
    /**
     * Releases the block a span from layoutWith describes and resets the state that goes with it.
     * Watermarks go to 0 instead of the constructor's -1, so afterwards any pending tick with a
     * positive date counts as new in applyAll and appendTicks.
     */
    public final void handle(TimeSpan span)
    {
        // endIndex 1 marks the tick span; any other endIndex on block 0 names a cached entry by
        // count and sign.
        if(span.startIndex == 0 && span.endIndex !=1)
        {
            for(int i=0; i<super.cacheEntries.size(); i++)
            {
                MarketDataRecord v = (MarketDataRecord)super.cacheEntries.get(i);
                //remove matching days
                if(v.count == Math.abs(span.endIndex) && v.active == (span.endIndex<0))
                {
                    super.cacheEntries.remove(v);
                }
            }
        }
        else if(span.startIndex ==0 && span.endIndex ==1)
        {
            // Clearing ticks together with active and cachedDay makes isVisibleAt report the tick
            // block as missing.
            this.ticks = null;
            this.active = false;
            this.cachedDay = 0;
            this.hasTickUpdate = false;
            lastTickDate = 0;
            lastTickSeq =0 ;
        }
        else
        if(span.startIndex == 1)
        {
            // Resetting maxTickIndex also re-arms the maxTickIndex check for block 1 in
            // isVisibleAt.
            this.minuteQuotes = null;
            this.hasDailyUpdate = false;
            this.maxTickIndex = 0;
            lastDailyDate = 0;
            lastDailySeq = 0;
        }
        else
        if(span.startIndex == 2) //five minute and hourly quotes
        {
            // Both intraday arrays and all three flushBuffer flags go together, so isVisibleAt
            // asks for blocks 1 and 2 to be loaded again.
            this.fiveMinuteQuotes = null;
            this.hourlyQuotes = null;
            this.partialUpdate = false;
            this.updated = false;
            this.fullUpdate  = false;
            this.hasIntradayUpdate = false;
            this.maxUpdateIndex = 0;
            lastIntradayDate = 0;
            lastIntradaySeq = 0;
            
        }
        else
        if(span.startIndex == 3) //daily quotes
        {
            // Clearing hasPending and maxBarIndex makes isVisibleAt request daily data again.
            this.dailyQuotes = null;
            this.hasPending = false;
            this.lastValue = 0;
            this.hasMinuteUpdate = false;
            this.maxBarIndex = 0;
            lastMinuteDate = 0;
            this.lastMinuteSeq = 0;
        }
    }
    
    
    /**
     * Returns a merged copy of every daily candle from the first one dated at or after the
     * epoch-day value of date through the newest one, or null. Example: dates a < b < c with a <
     * dd <= b give a copy of b built with c. When every candle is older than dd, first ends at
     * length; when none is, the loop ends at -1; both cases return null.
     */
    public final Quote getQuoteAt(long date)
    {

        long dd = DateUtils.toEpochDay(date);
        Quote[] arr = null;

        Quote res = null;
        if (dailyQuotes != null) arr = dailyQuotes;

        if (arr != null && arr.length > 0)
        {
            int first = 0;

            // Searches from the newest candle back to the first one older than dd; the increment
            // then points at the candle just after it.
            for (first = arr.length - 1; first >= 0; first--)
            {
                if (arr[first].date < dd)
                {
                    first++;
                    break;
                }
            }
            // The copy keeps the stored candle unchanged while later candles are merged into it.
            if(first >=0 && first<arr.length)
            {
                res = new Quote(arr[first]);
                for(int i=first+1; i<arr.length; i++)
                {
                    res.buildQuote(arr[i]);
                }
            }
        }

        return res;
    }

    
    
    /**
     * Reports whether a block holds data that no update flag covers. With ticks=true it checks the
     * tick array and minute candles (minute candles go with hasDailyUpdate); otherwise it checks
     * five-minute and hourly candles against hasIntradayUpdate and daily candles against
     * hasMinuteUpdate. An empty tick array still counts, because only null is tested there.
     */
    public final boolean hasUnsaved(boolean ticks)
    {
        
        return ticks? (!hasTickUpdate && this.ticks!= null) || (!hasDailyUpdate && this.minuteQuotes!=null && this.minuteQuotes.length>0):
                        (!hasIntradayUpdate && this.fiveMinuteQuotes!= null && fiveMinuteQuotes.length>0) ||
                        (!hasIntradayUpdate && this.hourlyQuotes!= null && hourlyQuotes.length>0) ||
                        (!hasMinuteUpdate && this.dailyQuotes!= null && dailyQuotes.length>0);
    }

    /**
     * When bit 0 of status is clear, every update flag is dropped and the instrument leaves the
     * cache list, the reverse of what collectChanged does when the bit is set.
     */
    public final void removeUnfinished(int status, ListStack cached)
    {
        if((status&1) !=1)
        {
            hasMinuteUpdate = false;
            hasIntradayUpdate = false;
            hasDailyUpdate = false;
            hasTickUpdate = false;
            cached.remove(context);
        }
        
    }

    
    
    
    
    
    /**
     * Feeds pendingTicks into every block whose update flag is set, then drops them.
     * collectChanged must set the watermarks first, because each pass skips the leading ticks at
     * or before its block's (date, seq). Blocks without a flag get nothing, and their ticks are
     * lost when the arrays are set to null at the end.
     */
    public final void applyAll()
    {
        //update ticks
        if(hasTickUpdate )
        {
            // An empty or missing pending array leaves ticks and the tick watermark unchanged.
            if(pendingTicks ==null || pendingTicks.length==0) //nothing to do
            {
            }
            else
            {
                // An empty array lets the copy below work even when no ticks were stored.
                if(this.ticks == null) this.ticks = new Tick[0];

                int newPtr = 0;
                int newCount = 0;

                //find pointer to new ticks
                while(newPtr< pendingTicks.length && !(pendingTicks[newPtr].date > lastTickDate
                    || (pendingTicks[newPtr].date == lastTickDate && pendingTickSeqs[newPtr]>lastTickSeq))) newPtr++;

                // All pending ticks are at or before the watermark, so nothing is appended.
                if(newPtr == pendingTicks.length) {} //old ticks
                else
                {
                    newCount = pendingTicks.length-newPtr;

                    // Pending ticks are appended in their own order after the stored ones; the
                    // first new one gets its variation from the last stored price, or from
                    // context.change when nothing was stored.
                    Tick[] arr= new Tick[this.ticks.length+newCount];
                    System.arraycopy(this.ticks,0,arr,0,this.ticks.length);

                    int i=newPtr;
                    int p = this.ticks.length;

                    for(; i< pendingTicks.length; i++,p++)
                    {
                        arr[p] = pendingTicks[i];
                        arr[p].setVar(p>0? arr[p-1].price: context.change);  //set tick variation
                    }
                    ticks = arr;
                    // The watermark moves to the last pending tick, so the next call skips
                    // everything applied here.
                    lastTickDate = pendingTicks[pendingTicks.length -1].date;
                    lastTickSeq = pendingTickSeqs[pendingTickSeqs.length-1];
                }
            }
        }

        //update minutes
        if(hasDailyUpdate )
        {
            // Minute candles use bucket type 1 with interval 1 and the lastDaily watermark.
            appendTicks(1, 1, minuteQuotes, lastDailyDate, lastDailySeq);
        }

        //update intraday
        if(hasIntradayUpdate)
        {
            // The watermark is saved before the five-minute call because appendTicks overwrites
            // lastIntradayDate and lastIntradaySeq; the hourly call needs the value from before
            // that update.
            long dd  = lastIntradayDate;
            int seq = lastIntradaySeq;

            appendTicks(1, 5, fiveMinuteQuotes, lastIntradayDate, lastIntradaySeq);
            appendTicks(2, 1, hourlyQuotes, dd, seq);
        }

        //update dailies
        if(hasMinuteUpdate )
        {
            appendTicks(3, 1, dailyQuotes, lastMinuteDate, lastMinuteSeq);
        }

        if(hasIntradayUpdate)
        {
            // Runs after the intraday arrays grow, so a missing pendingQuote is built from the new
            // five-minute bars; an existing one is left as it is.
            updateLastDayQuote(false);
        }

        // Pending ticks are dropped even when no flag was set.
        pendingTicks = null;
        pendingTickSeqs= null;

    }
    
   /**
    * Groups the pending ticks that are newer than (dateSequence, seq) into candles of the given
    * type and interval and appends them to array, writing the result back to the field that type
    * belongs to. The stored last candle is extended in place while a tick falls before the end of
    * its period. It then moves the block's watermark to the last pending tick.
    */
   private void appendTicks(int quoteType, int interval, Quote[] array, long dateSequence, int seq) 
   {
        int newPtr = 0;
        ListStack newQuotesStack = new ListStack();
        // A null array or no pending ticks returns with no change, watermark included.
        if(array ==null || pendingTicks ==null || pendingTicks.length==0) { }
        else
        {
            //skip the ticks already applied
            while(newPtr< pendingTicks.length && !(pendingTicks[newPtr].date >dateSequence
                || (pendingTicks[newPtr].date ==dateSequence && pendingTickSeqs[newPtr]>seq))) newPtr++;

            // When every pending tick is old, the method returns before the watermark step.
            if(newPtr == pendingTicks.length) { return; }
            else
            {
                Quote lastQuote = array.length==0? null: array[array.length-1];
                long lastDate;
                long nextDate;
                if(array.length>0)
                {
                    // The bucket end is taken from the stored last candle, so early ticks merge
                    // into it rather than starting a duplicate period.
                    nextDate =  periodBounds(array[array.length-1].date, quoteType, interval)[1];
                }
                else
                {
                    // With no stored candles, lastQuote is null, so the first tick always opens a
                    // new candle.
                    nextDate = -100L;
                }
                // Example with type 1 and interval 5: while a tick is before periodBounds(last
                // candle date)[1] it updates that candle; a later tick opens a candle dated
                // periodBounds(tick)[0].
                for(int i=newPtr; i < pendingTicks.length; i++)
                {
                    // Daily candles are bucketed by the tick date shifted by the
                    // context.contract.position offsets, the same shift applyPending uses for its
                    // daily quote.
                    long nextSequence = (quoteType==3)? DateUtils.addTimeSpan(pendingTicks[i].date,(int)(context.contract.position%100L), DateUtils.getMinute(context.contract.position), DateUtils.getHour(context.contract.position)):pendingTicks[i].date;
                    
                    // Only the bucket choice uses the shifted date; buildQuote still receives the
                    // tick itself.
                    if(lastQuote != null && nextSequence < nextDate)
                    {
                        lastQuote.buildQuote(pendingTicks[i]);
                    }
                    else
                    {
                        // The candle date is the period start, not the tick time.
                        lastDate = periodBounds(nextSequence, quoteType, interval)[0];
                        nextDate = periodBounds(nextSequence, quoteType, interval)[1];
                        lastQuote = new Quote(pendingTicks[i]);
                        lastQuote.date = lastDate;
                        newQuotesStack.add(lastQuote);
                    }
                }
                if(newQuotesStack.size()>0)
                {
                    // New candles go after the stored ones without sorting, which relies on ticks
                    // after the watermark being later than the stored candles.
                    Quote[] arr= new Quote[array.length+newQuotesStack.size()];
                    System.arraycopy(array,0, arr, 0, array.length);
                    int p = array.length;

                    for(int i=0; i< newQuotesStack.size(); i++,p++)
                    {
                        arr[p] = (Quote)newQuotesStack.get(i);
                    }

                    // The five-minute block is the only type 1 case with an interval other than 1.
                    if(quoteType==1)
                    {
                        if(interval==1) this.minuteQuotes = arr;
                        else this.fiveMinuteQuotes = arr;
                    }
                    else
                    if(quoteType==2) this.hourlyQuotes = arr;
                    else
                    if(quoteType==3) this.dailyQuotes = arr;
                }

            }
            // Types 1 (interval 5) and 2 share the lastIntraday watermark, so the five-minute call
            // in applyAll moves it before the hourly call runs.
            if(quoteType == 1 && interval ==1)
            {
                lastDailyDate = pendingTicks[pendingTicks.length-1].date;
                lastDailySeq = pendingTickSeqs[pendingTickSeqs.length-1];
            }
            else
            if(quoteType == 1)
            {
                lastIntradayDate = pendingTicks[pendingTicks.length-1].date;
                lastIntradaySeq = pendingTickSeqs[pendingTickSeqs.length-1];
            }
            else
            if(quoteType == 2)
            {
                lastIntradayDate = pendingTicks[pendingTicks.length-1].date;
                lastIntradaySeq = pendingTickSeqs[pendingTickSeqs.length-1];
            }
            else
            if(quoteType == 3)
            {
                lastMinuteDate = pendingTicks[pendingTicks.length-1].date;
                lastMinuteSeq = pendingTickSeqs[pendingTickSeqs.length-1];   
            }   
            
        }            
    
}
    
    // returns the start of the period containing the date and the start of the next one
    private static long[] periodBounds(long date, int quoteType, int interval)
    {
        // Both bounds stay 0 for a quoteType outside 0 to 4.
        long[] pd = new long[2];
        // Type 0 starts the period at the date itself and adds interval in addTimeSpan's first
        // amount argument, the slot applyPending fills from position % 100.
        if(quoteType == 0)
        {
            pd[0] = date;
            pd[1] = DateUtils.addTimeSpan(pd[0], interval, 0, 0);
        }
        else
        if(quoteType == 1)
        {
            // Type 1 uses interval minutes and type 2 interval hours; the period start comes from
            // DateUtils rounding and the end is that start plus one interval.
            pd[0] = DateUtils.roundMinutes(date, interval);
            pd[1] = DateUtils.addTimeSpan(pd[0], 0, interval, 0);
        }
        else
        if(quoteType == 2)
        {
            pd[0] = DateUtils.roundHours(date, interval);
            pd[1] = DateUtils.addTimeSpan(pd[0], 0, 0, interval);
        }
        else
        if(quoteType == 3)
        {
            // Type 3 ignores interval and spans one day from the day start.
            pd[0] = DateUtils.truncateToDay(date);
            pd[1] = DateUtils.addDays(pd[0], 1);
        }
        else
        if(quoteType == 4)
        {
            // Moves the day start back by (2 - d - 7) % 7 days, where d is getDayOfWeek(date);
            // Java's % keeps the sign of a negative dividend, so for d from 1 to 7 the offset runs
            // from -6 to 0. Example: d = 3 gives -8 % 7 = -1, one day back; d = 2 gives 0; d = 1
            // gives -6. When days cycle 1 to 7, each case lands on day number 2.
            pd[0] = DateUtils.addDays(DateUtils.truncateToDay(date), (2 - DateUtils.getDayOfWeek(date) - 7) % 7);
            pd[1] = DateUtils.addDays(pd[0], 7);
        }        

        return pd;
    }
    
    
}
