/*
 * Holds one backtest's setup (script text, parameter tables, capital and stop settings, date
 * range) and ties it to a shared ChartController under an id of the form "BACKTEST-n", where n
 * comes from the controller's counter. runAndRegister compiles one backtest's script through the
 * controller's linker and, only after that succeeds, records it in the controller's tables and
 * active list. reloadAll does the same for every stored backtest, moves failures to the removed
 * list, and copies the capital and stop settings of the highest-numbered backtest into the two
 * dialogs. Static helpers turn trade statistics into 27 report rows and into chart signal markers
 * grouped by time. Stop and capital settings round-trip through string Hashtables with fixed keys,
 * with booleans written as "t" or "f".
 */
package app.ui;

import java.awt.Color;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fields are public and are shared by reference across copies; context and id are set only by the
 * constructors, so copies keep their own identity.
 */
public final class BacktestSettings {
    /**
     * Controller whose counter, backtest lists and indicator tables this instance reads and
     * updates; it is assigned once, in the constructor.
     */
    private ChartController context;
    public String name;
    public String script;
    public String options;
    /**
     * Always "BACKTEST-" followed by a number, because runAndRegister and reloadAll parse the text
     * after the first dash with Integer.parseInt.
     */
    public String id;
    /**
     * Parameter definitions under the keys PARAMNAMEi, PARAMRESTRICTIONi, PARAMLABELi, PARAMMAXi,
     * PARAMMINi and PARAMSTEPi; getParameters reads them by index.
     */
    public Hashtable params;
    /**
     * Current parameter values under the keys PARAMi; attachResult replaces this table, and
     * registration stores it in controller.indicatorSettings under id.
     */
    public Hashtable values;
    public TradeSettings capital;
    /**
     * DrawState fields reused to hold stop settings; getStopSettings shows which field belongs to
     * which key.
     */
    public DrawState stops;
    /**
     * fromDate and toDate are passed to the compiled indicator's setTimeRange during registration
     * and reload.
     */
    public long fromDate;
    public long toDate;
    public boolean enabled;

    /**
     * Pure prefix test, so query ids such as "BACKTEST-3Q" also pass; a null argument throws
     * NullPointerException.
     */
    public static boolean isBacktest(String s) {
        return s.startsWith("BACKTEST");
    }

    /**
     * Matches the key formed as id plus "Q", under which registration stores defaultStyles; for
     * example "BACKTEST-3Q" gives true and "BACKTEST-3" gives false.
     */
    public static boolean isBacktestQuery(String s) {
        if (s.startsWith("BACKTEST") && s.endsWith("Q")) {
            return true;
        }
        return false;
    }

    /**
     * Copies references, not contents, so params, values, capital and stops end up shared with
     * other and later edits show through both objects; id and context are left as they are.
     */
    public final void copyFrom(BacktestSettings other) {
        name = other.name;
        script = other.script;
        options = other.options;

        params = other.params;
        values = other.values;

        capital = other.capital;
        stops = other.stops;
        fromDate = other.fromDate;
        toDate = other.toDate;
        enabled = other.enabled;
    }

    /**
     * Takes the next free number from the controller and advances it; with backtestCounter 4 the
     * id is "BACKTEST-4" and the counter becomes 5. If registering this newest id fails,
     * runAndRegister gives the number back.
     */
    public BacktestSettings(ChartController controller) {
        context = controller;

        id = new StringBuffer().append("BACKTEST-").append(context.backtestCounter).toString();
        context.backtestCounter++;

        params = new Hashtable();
        values = new Hashtable();

        capital = new TradeSettings();
        stops = new DrawState();
    }

    /**
     * Rebuilds an instance with a known number and pushes the counter past it so new ids never
     * collide. With counter 2 and idx 5 the id is "BACKTEST-5" and the counter becomes 6; with idx
     * 1 the counter stays at 2.
     */
    public BacktestSettings(ChartController controller, int idx) {
        context = controller;
        if (idx >= context.backtestCounter) {
            context.backtestCounter = idx + 1;
        }
        id = new StringBuffer().append("BACKTEST-").append(idx).toString();

        params = new Hashtable();
        values = new Hashtable();

        capital = new TradeSettings();
        stops = new DrawState();
    }

    /**
     * Inverse of getIdSuffix: "7" gives "BACKTEST-7".
     */
    public static String toBacktestId(String s) {
        return new StringBuffer().append("BACKTEST-").append(s).toString();
    }

    /**
     * Returns the text after the first '-', so "BACKTEST-12" gives "12"; when there is no dash,
     * indexOf returns -1 and the whole string comes back.
     */
    public static String getIdSuffix(String s) {
        return s.substring(s.indexOf('-') + 1);
    }

    /**
     * The orders panel gets the statistics' own trade list, while the trades panel gets the list
     * the caller passes in. Each panel's decimal count is copied from the main stock before its
     * data is loaded.
     */
    public static void applyResults(GraphPanel graph, TradeStatistics stats, BacktestDetailsFrame frame, ListStack trades) {
        frame.ordersPanel.decimals = graph.mainStock.decimals;
        frame.ordersPanel.setData(graph.mainStock, graph.intraday, stats.trades);
        frame.tradesPanel.precision = graph.mainStock.decimals;
        frame.tradesPanel.loadTrades(graph.mainStock, graph.intraday, trades);
    }

    /**
     * Builds one row per statistic, each with three columns for all, long and short trades, and
     * hands the whole list to the statistics panel at the end. The rows hold only formatted
     * values, so their position is all that tells the panel which statistic each one is; inserting
     * or reordering rows shifts every row below.
     */
    public static void buildReportRows(TradeStatistics stats,
                                       BacktestDetailsFrame frame,
                                       ListStack allTrades,
                                       ListStack longTrades,
                                       ListStack shortTrades) {
        ListStack rows = new ListStack();
        String[] row;

        /* 0 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getNetProfit(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getNetProfit(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getNetProfit(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 1 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.sumProfits(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.sumProfits(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.sumProfits(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 2 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.sumLosses(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.sumLosses(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.sumLosses(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 3 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getProfitFactor(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getProfitFactor(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getProfitFactor(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 4 */
        (row = new String[3])[0] = NumberFormatter.formatValue((float) allTrades.size(), -1, true, false, false);
        // Trade counts are cast to float and formatted with -1 as the decimals argument, the same
        // argument the counting rows 6 to 8 and 22 to 23 use.
        row[1] = NumberFormatter.formatValue((float) longTrades.size(), -1, true, false, false);
        row[2] = NumberFormatter.formatValue((float) shortTrades.size(), -1, true, false, false);
        rows.add(row);

        /* 5 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageProfit(allTrades), 2, true, true, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageProfit(longTrades), 2, true, true, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageProfit(shortTrades), 2, true, true, false);
        rows.add(row);

        /* 6 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.countWinners(allTrades), -1, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.countWinners(longTrades), -1, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.countWinners(shortTrades), -1, true, false, false);
        rows.add(row);

        /* 7 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.countLosers(allTrades), -1, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.countLosers(longTrades), -1, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.countLosers(shortTrades), -1, true, false, false);
        rows.add(row);

        /* 8 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.countBreakeven(allTrades), -1, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.countBreakeven(longTrades), -1, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.countBreakeven(shortTrades), -1, true, false, false);
        rows.add(row);

        /* 9 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageTrade(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageTrade(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageTrade(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 10 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageWin(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageWin(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageWin(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 11 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageLoss(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageLoss(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageLoss(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 12 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getStdDev(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getStdDev(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getStdDev(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 13 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getMaxProfit(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getMaxProfit(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getMaxProfit(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 14 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getMaxLoss(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getMaxLoss(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getMaxLoss(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 15 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageDuration(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageDuration(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageDuration(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 16 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getFrequency(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getFrequency(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getFrequency(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 17 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageWinBars(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageWinBars(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageWinBars(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 18 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageLossBars(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageLossBars(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageLossBars(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 19 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getAverageFlatBars(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getAverageFlatBars(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getAverageFlatBars(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 20 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getExposure(), 2, true, true, false);
        // getExposure takes no trade list, so all three columns show the same value.
        row[1] = NumberFormatter.formatValue(stats.getExposure(), 2, true, true, false);
        row[2] = NumberFormatter.formatValue(stats.getExposure(), 2, true, true, false);
        rows.add(row);

        /* 21 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.sumQuantity(allTrades), 2, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.sumQuantity(longTrades), 2, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.sumQuantity(shortTrades), 2, true, false, false);
        rows.add(row);

        /* 22 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getMaxWinStreak(allTrades), -1, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getMaxWinStreak(longTrades), -1, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getMaxWinStreak(shortTrades), -1, true, false, false);
        rows.add(row);

        /* 23 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getMaxLossStreak(allTrades), -1, true, false, false);
        row[1] = NumberFormatter.formatValue(stats.getMaxLossStreak(longTrades), -1, true, false, false);
        row[2] = NumberFormatter.formatValue(stats.getMaxLossStreak(shortTrades), -1, true, false, false);
        rows.add(row);

        /* 24 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getMaxDrawdown(), 2, true, false, false);
        // Column 0 comes from getMaxDrawdown; the long and short columns are computed below from
        // the parallel arrays equity and sizes, which must be at least as long as equity.
        float result;
        float best;
        float level;
        float skipped;
        TradeStatistics source;
        int i;
        // drawdown, leaving out stretches where the position size stays at or below zero
        source = stats;
        best = 0.0F;
        level = 0.0F;
        skipped = 0.0F;
        // When this bar and the previous one both have a size of zero or less, their equity change
        // is added to skipped, so equity[i] - skipped leaves out those stretches. level is the
        // running peak, starting at 0, and best is the largest drop below it. For equity
        // [100,110,90,95] and sizes [1,1,0,-1], the peak reaches 110 and the drop reaches 20 at
        // bar 2; bar 3 is skipped, so the result is 20.
        for (i = 0; i < source.equity.length; i++) {
            if (i > 0 &&
                source.sizes[i] <= 0.0F &&
                source.sizes[i - 1] <= 0.0F) {
                skipped += source.equity[i] - source.equity[i - 1];
            }
            level = Math.max(level, source.equity[i] - skipped);
            best = Math.max(best, level - (source.equity[i] - skipped));
        }
        result = best;
        row[1] = NumberFormatter.formatValue(result, 2, true, false, false);
        // drawdown, leaving out stretches where the position size stays at or above zero
        source = stats;
        best = 0.0F;
        level = 0.0F;
        skipped = 0.0F;
        // Mirror of the long column: stretches where the size stays at zero or above are left out,
        // so only moves while short, or on the first bar after a short, count.
        for (i = 0; i < source.equity.length; i++) {
            if (i > 0 &&
                source.sizes[i] >= 0.0F &&
                source.sizes[i - 1] >= 0.0F) {
                skipped += source.equity[i] - source.equity[i - 1];
            }
            level = Math.max(level, source.equity[i] - skipped);
            best = Math.max(best, level - (source.equity[i] - skipped));
        }
        result = best;
        row[2] = NumberFormatter.formatValue(result, 2, true, false, false);
        rows.add(row);

        /* 25 */
        row = new String[3];
        // largest rise of the equity above its lowest point so far
        source = stats;
        best = 0.0F;
        level = source.equity[0];
        // level starts at equity[0], so this row needs at least one equity value; an empty array
        // throws ArrayIndexOutOfBoundsException here, while the drawdown loops above would just
        // give 0. For equity [100,80,130] the minimum drops to 80 and the result is 50.
        for (i = 0; i < source.equity.length; i++) {
            level = Math.min(level, source.equity[i]);
            best = Math.max(best, source.equity[i] - level);
        }
        result = best;
        row[0] = NumberFormatter.formatValue(result, 2, true, false, false);
        source = stats;
        best = 0.0F;
        level = source.equity[0];
        skipped = 0.0F;
        // Same run-up calculation on adjusted equity, skipping moves where both bars have a size
        // of zero or less. skipped is still 0 at i = 0, so the starting level equals the first
        // adjusted value.
        for (i = 0; i < source.equity.length; i++) {
            if (i > 0 &&
                source.sizes[i] <= 0.0F &&
                source.sizes[i - 1] <= 0.0F) {
                skipped += source.equity[i] - source.equity[i - 1];
            }
            level = Math.min(level, source.equity[i] - skipped);
            best = Math.max(best, source.equity[i] - skipped - level);
        }
        result = best;
        row[1] = NumberFormatter.formatValue(result, 2, true, false, false);
        source = stats;
        best = 0.0F;
        level = source.equity[0];
        skipped = 0.0F;
        // Short-side run-up, skipping moves where both bars have a size of zero or above.
        for (i = 0; i < source.equity.length; i++) {
            if (i > 0 &&
                source.sizes[i] >= 0.0F &&
                source.sizes[i - 1] >= 0.0F) {
                skipped += source.equity[i] - source.equity[i - 1];
            }
            level = Math.min(level, source.equity[i] - skipped);
            best = Math.max(best, source.equity[i] - skipped - level);
        }
        result = best;
        row[2] = NumberFormatter.formatValue(result, 2, true, false, false);
        rows.add(row);

        /* 26 */
        (row = new String[3])[0] = NumberFormatter.formatValue(stats.getRelativeProfit(allTrades), 2, true, true, false);
        row[1] = NumberFormatter.formatValue(stats.getRelativeProfit(longTrades), 2, true, true, false);
        row[2] = NumberFormatter.formatValue(stats.getRelativeProfit(shortTrades), 2, true, true, false);
        rows.add(row);

        // The panel receives all 27 rows in one call, after every statistic has been formatted.
        frame.statisticsPanel.setRows(rows);
    }

    /**
     * Walks stats.trades in order and merges events that share a time, a marker index and a side
     * into one SignalMarker. Each merged event appends a "price*size" line to the marker's text,
     * and when withText is false the text stays null. Returns an empty list when trades is null.
     * Only consecutive events are merged, so a time that comes back after a different time starts
     * a new group.
     */
    public static ListStack buildOrders(BacktestPanel panel, TradeStatistics stats, GraphPanel graph,
                                        ChartController controller, boolean withText) {
        ListStack markers = new ListStack();
        if (stats.trades != null) {
            ListStack group = new ListStack();
            PositionEventType event;
            SignalMarker existing, marker;
            for (int i = 0; i < stats.trades.size(); i++) {
                event = (PositionEventType) stats.trades.get(i);
                // markers are grouped by time; a new time closes the current group
                if (!group.isEmpty() && ((SignalMarker) group.peek()).times[0] != event.time) {
                    markers.addAll(group);
                    group = new ListStack();
                }

                boolean found = false;
                for (int index = 0; index < group.size(); index++) {
                    existing = (SignalMarker) group.get(index);
                    // Side is decided by the sign of the size: zero counts with positive sizes as
                    // "above", and only negative sizes go below.
                    if (existing.index == panel.getParamValue(event.type) && ((existing.above && event.size >= 0) || (!existing.above && event.size < 0))) {
                        if (withText) {
                            // Text grows one line per merged event, for example "1.25*100"
                            // followed by "1.30*50"; the size is written without its sign.
                            existing.text = new StringBuffer().append(existing.text)
                                .append("\n")
                                .append(NumberFormatter.formatValue(event.price, graph.mainStock.decimals, true, false, false))
                                .append("*")
                                .append(Math.abs(event.size)).toString();
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    int type;
                    type = panel.getParamValue(event.type);
                    // A type of 0 becomes 1 for negative sizes; every other value from
                    // getParamValue is used unchanged.
                    if (type == 0 && event.size < 0) {
                        type = 1;
                    }
                    marker = new SignalMarker(controller, type, panel.getStopText(event.type));
                    marker.above = event.size >= 0;
                    if (event.size >= 0) {
                        // Picks the first up or down color adjusted by contrastColor against the
                        // chart's background and foreground, then stores its palette position.
                        marker.minIndex = colorIndex(ColorUtils.contrastColor(panel.upColors[0], graph.chartBackground, graph.chartForeground));
                    } else {
                        marker.minIndex = colorIndex(ColorUtils.contrastColor(panel.downColors[0], graph.chartBackground, graph.chartForeground));
                    }
                    marker.kind = 2;
                    // Ties the marker to the graph's current view, units, main stock and intraday
                    // flag at the time of the call.
                    marker.layerId = graph.getSelectedView();
                    marker.subId = graph.getCustomUnits();
                    marker.surface = graph.mainStock;
                    marker.selected = graph.intraday;
                    // Anchors the marker at the event's time and price.
                    marker.times[0] = event.time;
                    marker.values[0] = event.price;
                    if (withText) {
                        marker.text = new StringBuffer().append(NumberFormatter.formatValue(event.price, graph.mainStock.decimals, true, false, false))
                            .append("*")
                            .append(Math.abs(event.size)).toString();
                    } else {
                        marker.text = null;
                    }
                    group.add(marker);
                }
            }
            // The loop flushes a group only when the time changes, so the last group is added
            // here.
            if (!group.isEmpty()) {
                markers.addAll(group);
            }
        }
        return markers;
    }

    // position of the color in the palette, 0 when it is not there
    private static int colorIndex(Color color) {
        // Linear scan with equals; a color at palette position 3 gives 3, while a missing color
        // gives 0, which cannot be told apart from a match at position 0.
        int i;
        for (i = 0;
             i < ChartController.colors.length && !ChartController.colors[i].equals(color);
             i++)
        ;
        return i < ChartController.colors.length ? i : 0;
    }

    /**
     * Inverse of setStopSettings and must use the same keys. MAXLOSS, PROFTARG, TRAIL and INACT
     * come from float fields, the other numeric keys from int fields, and the four *USE flags are
     * written as "t" or "f".
     */
    public final Hashtable getStopSettings() {
        Hashtable table;
        table = new Hashtable();
        table.put("MAXLOSS", String.valueOf(stops.startX));
        table.put("MAXLOSSTIME", String.valueOf(stops.startIndex));
        table.put("MAXLOSSTYPE", String.valueOf(stops.endIndex));
        table.put("PROFTARG", String.valueOf(stops.startY));
        table.put("PROFTARGTIME", String.valueOf(stops.startPoint));
        table.put("PROFTARGTYPE", String.valueOf(stops.endPoint));
        table.put("TRAIL", String.valueOf(stops.endX));
        table.put("TRAILTIME", String.valueOf(stops.anchorA));
        table.put("TRAILTYPE", String.valueOf(stops.anchorB));
        table.put("INACT", String.valueOf(stops.endY));
        table.put("INACTMETHODE", String.valueOf(stops.colorIndex));
        table.put("INACTTIME", String.valueOf(stops.lineType));
        table.put("INACTTYPE", String.valueOf(stops.extendFlags));
        table.put("LOSSUSE", stops.extendLeft ? "t" : "f");
        table.put("PROFUSE", stops.extendRight ? "t" : "f");
        table.put("TRAILUSE", stops.showLabel ? "t" : "f");
        table.put("INACTUSE", stops.locked ? "t" : "f");
        return table;
    }

    /**
     * Applies only the keys that are present and leaves every other field as it was. Values must
     * be String: any other type throws ClassCastException, and unparsable numbers throw
     * NumberFormatException partway through, after earlier keys have already been applied. Any
     * flag text other than "t", including "true", sets false.
     */
    public final void setStopSettings(Hashtable table) {
        if (table.containsKey("MAXLOSS")) {
            stops.startX = Float.parseFloat((String) table.get("MAXLOSS"));
        }
        if (table.containsKey("MAXLOSSTIME")) {
            stops.startIndex = Integer.parseInt((String) table.get("MAXLOSSTIME"));
        }
        if (table.containsKey("MAXLOSSTYPE")) {
            stops.endIndex = Integer.parseInt((String) table.get("MAXLOSSTYPE"));
        }
        if (table.containsKey("PROFTARG")) {
            stops.startY = Float.parseFloat((String) table.get("PROFTARG"));
        }
        if (table.containsKey("PROFTARGTIME")) {
            stops.startPoint = Integer.parseInt((String) table.get("PROFTARGTIME"));
        }
        if (table.containsKey("PROFTARGTYPE")) {
            stops.endPoint = Integer.parseInt((String) table.get("PROFTARGTYPE"));
        }
        if (table.containsKey("TRAIL")) {
            stops.endX = Float.parseFloat((String) table.get("TRAIL"));
        }
        if (table.containsKey("TRAILTIME")) {
            stops.anchorA = Integer.parseInt((String) table.get("TRAILTIME"));
        }
        if (table.containsKey("TRAILTYPE")) {
            stops.anchorB = Integer.parseInt((String) table.get("TRAILTYPE"));
        }
        if (table.containsKey("INACT")) {
            stops.endY = Float.parseFloat((String) table.get("INACT"));
        }
        if (table.containsKey("INACTMETHODE")) {
            stops.colorIndex = Integer.parseInt((String) table.get("INACTMETHODE"));
        }
        if (table.containsKey("INACTTIME")) {
            stops.lineType = Integer.parseInt((String) table.get("INACTTIME"));
        }
        if (table.containsKey("INACTTYPE")) {
            stops.extendFlags = Integer.parseInt((String) table.get("INACTTYPE"));
        }
        if (table.containsKey("LOSSUSE")) {
            stops.extendLeft = ((String) table.get("LOSSUSE")).equals("t");
        }
        if (table.containsKey("PROFUSE")) {
            stops.extendRight = ((String) table.get("PROFUSE")).equals("t");
        }
        if (table.containsKey("TRAILUSE")) {
            stops.showLabel = ((String) table.get("TRAILUSE")).equals("t");
        }
        if (table.containsKey("INACTUSE")) {
            stops.locked = ((String) table.get("INACTUSE")).equals("t");
        }
    }

    /**
     * Inverse of setCapitalSettings and must use the same keys. The nine amounts come from float
     * fields, the four *TYPE keys from int fields, and the four options are written as "t" or "f".
     */
    public final Hashtable getCapitalSettings() {
        Hashtable table;
        table = new Hashtable();
        table.put("INITCAPITAL", String.valueOf(capital.quantity));
        table.put("TOTALMAXCOMMIT", String.valueOf(capital.targetPercent));
        table.put("MAXCOMMIT", String.valueOf(capital.stopPercent));
        table.put("MINCOMMIT", String.valueOf(capital.trailPercent));
        table.put("LOTCOMMISS", String.valueOf(capital.unitAmount));
        table.put("LOTDEPOSIT", String.valueOf(capital.tickSize));
        table.put("LOTPOINTVAL", String.valueOf(capital.minimumStep));
        table.put("ORDERCOMMISS", String.valueOf(capital.percentRatio));
        table.put("ORDERMINCOMMISS", String.valueOf(capital.minimumValue));
        table.put("INVESTPROF", capital.enabledOption ? "t" : "f");
        table.put("ACCUMPOS", capital.disabledOption ? "t" : "f");
        table.put("ROUNDTOPREV", capital.roundDown ? "t" : "f");
        table.put("STOPSFORACCUMPOS", capital.secondEnabledOption ? "t" : "f");
        table.put("ORDERCOMMISSTYPE", String.valueOf(capital.targetMode));
        table.put("TOTALMAXCOMMITTYPE", String.valueOf(capital.stopMode));
        table.put("MAXCOMMITTYPE", String.valueOf(capital.trailMode));
        table.put("MINCOMMITTYPE", String.valueOf(capital.amountMode));
        return table;
    }

    /**
     * Same rules as setStopSettings: a table holding only "INITCAPITAL" = "10000" sets quantity to
     * 10000.0 and leaves every other capital field unchanged.
     */
    public final void setCapitalSettings(Hashtable table) {
        if (table.containsKey("INITCAPITAL")) {
            capital.quantity = Float.parseFloat((String) table.get("INITCAPITAL"));
        }
        if (table.containsKey("TOTALMAXCOMMIT")) {
            capital.targetPercent = Float.parseFloat((String) table.get("TOTALMAXCOMMIT"));
        }
        if (table.containsKey("MAXCOMMIT")) {
            capital.stopPercent = Float.parseFloat((String) table.get("MAXCOMMIT"));
        }
        if (table.containsKey("MINCOMMIT")) {
            capital.trailPercent = Float.parseFloat((String) table.get("MINCOMMIT"));
        }
        if (table.containsKey("LOTCOMMISS")) {
            capital.unitAmount = Float.parseFloat((String) table.get("LOTCOMMISS"));
        }
        if (table.containsKey("LOTDEPOSIT")) {
            capital.tickSize = Float.parseFloat((String) table.get("LOTDEPOSIT"));
        }
        if (table.containsKey("LOTPOINTVAL")) {
            capital.minimumStep = Float.parseFloat((String) table.get("LOTPOINTVAL"));
        }
        if (table.containsKey("ORDERCOMMISS")) {
            capital.percentRatio = Float.parseFloat((String) table.get("ORDERCOMMISS"));
        }
        if (table.containsKey("ORDERMINCOMMISS")) {
            capital.minimumValue = Float.parseFloat((String) table.get("ORDERMINCOMMISS"));
        }
        if (table.containsKey("INVESTPROF")) {
            capital.enabledOption = ((String) table.get("INVESTPROF")).equals("t");
        }
        if (table.containsKey("ACCUMPOS")) {
            capital.disabledOption = ((String) table.get("ACCUMPOS")).equals("t");
        }
        if (table.containsKey("ROUNDTOPREV")) {
            capital.roundDown = ((String) table.get("ROUNDTOPREV")).equals("t");
        }
        if (table.containsKey("STOPSFORACCUMPOS")) {
            capital.secondEnabledOption = ((String) table.get("STOPSFORACCUMPOS")).equals("t");
        }
        if (table.containsKey("ORDERCOMMISSTYPE")) {
            capital.targetMode = Integer.parseInt((String) table.get("ORDERCOMMISSTYPE"));
        }
        if (table.containsKey("TOTALMAXCOMMITTYPE")) {
            capital.stopMode = Integer.parseInt((String) table.get("TOTALMAXCOMMITTYPE"));
        }
        if (table.containsKey("MAXCOMMITTYPE")) {
            capital.trailMode = Integer.parseInt((String) table.get("MAXCOMMITTYPE"));
        }
        if (table.containsKey("MINCOMMITTYPE")) {
            capital.amountMode = Integer.parseInt((String) table.get("MINCOMMITTYPE"));
        }
    }

    /**
     * After this call, values and the controller's indicatorSettings entry for id point to the
     * same table.
     */
    public final void attachResult(Indicator indicator) {
        values = indicator.getSettings();
        context.indicatorSettings.put(id, values);
    }

    /**
     * The number of parameters is the count of keys beginning with PARAMNAME, and indices 0 to
     * count-1 are then read, so names must be numbered from 0 with no gaps. For example, keys
     * PARAMNAME0 and PARAMNAME2 give a count of 2 and make the loop read PARAMNAME1 instead of
     * PARAMNAME2.
     */
    public final NumericParameter[] getParameters() {
        ListStack names;
        names = new ListStack();
        Enumeration keys = params.keys();
        String key;
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            if (key.startsWith("PARAMNAME")) {
                names.add(key);
            }
        }
        NumericParameter result[] =
            new NumericParameter[names.size()];
        // The type comes from PARAMRESTRICTIONi and defaults to 2 when that key is absent. The
        // current value comes from the values table, while the label, max, min and step come from
        // params.
        for (int i = 0, paramType = 0; i < result.length; i++) {
            String paramName = WorkspaceSync.urlDecode(
                (String) params.get(new StringBuffer().append("PARAMNAME")
                                    .append(i).toString()));
            if (params.containsKey(new StringBuffer().append("PARAMRESTRICTION").append(i).toString())) {
                paramType = Integer.parseInt((String) params.get(new StringBuffer().append("PARAMRESTRICTION").append(i).toString()));
            } else {
                paramType = 2;
            }
            result[i] = new NumericParameter(paramName, paramType);

            result[i].setValueString((String) values.get(new StringBuffer().append("PARAM")
                                       .append(i).toString()));
            result[i].setDisplayText(WorkspaceSync.urlDecode(
                (String) params.get(new StringBuffer().append("PARAMLABEL")
                                    .append(i).toString())));
            result[i].parseFirstValue((String) params.get(new StringBuffer().append("PARAMMAX")
                                      .append(i).toString()));
            result[i].parseSecondValue((String) params.get(new StringBuffer().append("PARAMMIN")
                                      .append(i).toString()));
            result[i].parseThirdValue((String) params.get(new StringBuffer().append("PARAMSTEP")
                                      .append(i).toString()));
        }
        return result;
    }

    /**
     * Returns a new table on every call, so each backtest's "Q" entry can be changed without
     * affecting the others.
     */
    public static Hashtable defaultStyles() {
        Hashtable styles =
            new Hashtable();
        styles.put("COLOR0", "80.210.80");
        styles.put("COLORDOWN0", "220.100.100");
        styles.put("WIDTH0", "0");
        styles.put("STYLE0", "4");
        styles.put("HLINE0", "0");
        return styles;
    }

    /**
     * Compiles the script under settings.name with one name and one float per parameter, fetches
     * the resulting function from the linker by that name and applies the date range; only then is
     * the backtest registered and the panel refreshed. A failed compile is turned into an
     * Exception holding the name and the parser's message, so every failure goes through the same
     * catch and returns false.
     */
    public static boolean runAndRegister(ChartController controller, BacktestSettings settings) {
        boolean ok = true;
        IndicatorParser parser;
        IndicatorData2 indicator;
        try {
            parser = new IndicatorParser(new StringReader(settings.script));
            NumericParameter params[] = settings.getParameters();
            String names[] = new String[params.length];
            float paramValues[] = new float[params.length];
            for (int i = 0; i < params.length; i++) {
                names[i] = params[i].getName4();
                // Single-valued parameters (count 1) pass their float value, others getKind().
                if (params[i].getCount() == 1) {
                    paramValues[i] = params[i].getFloatValue();
                } else {
                    paramValues[i] = params[i].getKind();
                }
            }
            // compile registers the function under settings.name, and getFunction below looks it
            // up by the same name, so the two calls must use the same string.
            ok = parser.compile((FunctionLinker) controller.linker, settings.name,
                                     102, names,
                                     paramValues,
                                     false);

            if (!ok) {
                throw new Exception(new StringBuffer().append(settings.name).append(" ")
                                    .append(parser.errorMessage).toString());
            }

            indicator = ( (FunctionLinker) controller.linker).getFunction(settings.name);
            indicator.setTimeRange(settings.fromDate, settings.toDate);

            // Registration steps run only after compile, lookup and setTimeRange have succeeded.
            controller.backtests.put(settings.id, settings);
            settings.addToActiveList();
            controller.indicatorSettings.put(settings.id, settings.values);
            // Default styles go under id plus "Q", the form isBacktestQuery recognizes.
            controller.indicatorSettings.put(new StringBuffer().append(settings.id).append("Q").toString(), defaultStyles());
            controller.indicatorNames.put(settings.id, settings.name);
            controller.indicatorIdsByNumber.put(settings.id, settings.id);
            controller.optionStore.put(settings.id, settings.options);

            ModelPanel panel = controller.modelPanel;
            BacktestPanel2 support = panel.backtestTab;
            support.refreshBacktests();
        } catch (Exception e) {
            // Gives the counter back only when this id is the last one handed out; with a counter
            // of 7 and id "BACKTEST-6" the counter drops to 6, but an older id leaves it
            // unchanged.
            if (Integer.parseInt(BacktestSettings.getIdSuffix(settings.id)) ==
                controller.backtestCounter - 1) {
                controller.backtestCounter--;
            }
            ErrorLog.logWarning(BacktestSettings.log, "", e);
            ok = false;
        }
        return ok;
    }

    /**
     * Recompiles every stored backtest. The loop walks a clone, so removing failures from
     * controller.backtests does not disturb it. Unlike runAndRegister, it leaves the counter and
     * the active list alone. The latest backtest is chosen by the largest numeric suffix before
     * compiling, so it can be one that then fails.
     */
    public static void reloadAll(ChartController controller) {
        BacktestSettings settings;
        IndicatorParser parser;
        IndicatorData2 indicator;
        int highest = -1;
        BacktestSettings latest = null;
        Hashtable copy = (Hashtable) controller.backtests.clone();
        Enumeration entries = copy.elements();
        while (entries.hasMoreElements()) {
            settings = (BacktestSettings) entries.nextElement();
            try {
                // highest starts at -1, so a backtest with suffix 0 can still be chosen as the
                // latest.
                if (Integer.parseInt(BacktestSettings.getIdSuffix(settings.id)) > highest) {
                    highest = Integer.parseInt(BacktestSettings.getIdSuffix(settings.id));
                    latest = settings;
                }
                parser = new IndicatorParser(new StringReader(settings.script));
                NumericParameter params[] = settings.getParameters();
                String names[] = new String[params.length];
                float paramValues[] = new float[params.length];
                for (int m = 0; m < params.length; m++) {
                    names[m] = params[m].getName4();
                    if (params[m].getCount() == 1) {
                        paramValues[m] = params[m].getFloatValue();
                    } else {
                        paramValues[m] = params[m].getKind();
                    }
                }
                if (!parser.compile((FunctionLinker) controller.linker, settings.name,
                                            102,
                                            names, paramValues, false)) {
                    // The message is built only when FINE logging is enabled.
                    if (BacktestSettings.log.isLoggable(Level.FINE)) {
                        BacktestSettings.log.log(Level.FINE,
                                                 new StringBuffer().append(settings.name).append(" ")
                                                 .append(parser.errorMessage).toString());
                    }
                    // A compile failure and a thrown exception end the same way: the backtest
                    // leaves the live table and is added to removedBacktests.
                    controller.backtests.remove(settings.id);
                    controller.removedBacktests.add(settings);
                } else {
                    indicator = ( (FunctionLinker) controller.linker).getFunction(settings.name);
                    indicator.setTimeRange(settings.fromDate, settings.toDate);

                    controller.indicatorSettings.put(settings.id, settings.values);
                    controller.indicatorSettings.put(new StringBuffer().append(settings.id).append("Q").toString(), defaultStyles());
                    controller.indicatorNames.put(settings.id, settings.name);
                    controller.indicatorIdsByNumber.put(settings.id, settings.id);
                    controller.optionStore.put(settings.id, settings.options);

                }
            } catch (Exception e) {
                e.printStackTrace();
                controller.backtests.remove(settings.id);
                controller.removedBacktests.add(settings);
            }
        }

        // With no stored backtests, latest stays null and the dialogs keep their current settings.
        if (latest != null) {
            ((CapitalManagementDialog) controller.capitalDialog).settings.copyFrom(latest.capital);
            ((StopsDialog) controller.stopsDialog).settings.copyFrom(latest.stops);
        }

        ModelPanel panel = controller.modelPanel;
        BacktestPanel2 support = panel.backtestTab;
        support.refreshBacktests();
    }

    /**
     * Compares by identity, not equals, so a second call for the same instance adds nothing.
     */
    public final void addToActiveList() {
        boolean found = false;
        for (int i = 0; i < context.activeBacktests.size(); i++) {
            if ((BacktestSettings) context.activeBacktests.get(i) == this) {
                found = true;
                break;
            }
        }
        if (!found) {
            context.activeBacktests.add(this);
        }
    }

    /**
     * Does nothing when the instance is already active or already pending; otherwise it appends it
     * to the pending list.
     */
    public final void addToPendingList() {
        int i;
        boolean found = false;
        for (int idx = 0; idx < context.activeBacktests.size(); idx++) {
            if ((BacktestSettings) context.activeBacktests.get(idx) == this) {
                found = true;
                break;
            }
        }
        if (!found) {
            for (i = 0; i < context.pendingBacktests.size(); i++) {
                if ((BacktestSettings) context.pendingBacktests.get(i) == this) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                context.pendingBacktests.add(this);
            }
        }
    }

    /**
     * Removes the first pending match and the first active match. Only an instance that was not
     * active gets appended to removedBacktests, and that append has no duplicate check, so
     * repeated calls add it again each time.
     */
    public final void removeFromLists() {
        int i, j;
        boolean found;
        for (i = 0; i < context.pendingBacktests.size(); i++) {
            if ((BacktestSettings) context.pendingBacktests.get(i) == this) {
                context.pendingBacktests.remove(i);
                break;
            }
        }
        found = false;
        for (j = 0; j < context.activeBacktests.size(); j++) {
            if ((BacktestSettings) context.activeBacktests.get(j) == this) {
                context.activeBacktests.remove(j);
                found = true;
                break;
            }
        }
        if (!found) {
            context.removedBacktests.add(this);
        }
    }

    /**
     * Shared by runAndRegister, which logs failures as warnings, and reloadAll, which logs compile
     * errors at FINE.
     */
    private static final Logger log =
        Logger.getLogger(BacktestSettings.class.getName());

}
