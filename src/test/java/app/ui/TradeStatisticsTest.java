/*
 * Backtests small trading programs on made-up closes and checks the trades, the position tracker's
 * lots and the profit of a short trade. backtest compiles the code under the name BT and resets
 * the capital settings to their defaults. It then runs the code over the quotes that
 * IndicatorParserTest.quotes builds. If parsing or the run fails, the test fails with the parser's
 * or the run's error message.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import General.Quote;

import java.io.StringReader;

import org.junit.Test;

public class TradeStatisticsTest {

    static TradeStatistics backtest(String code, float[] closes) {
        FunctionLinker linker = new FunctionLinker(null);
        IndicatorParser parser = new IndicatorParser(new StringReader(code));
        assertTrue(parser.errorMessage, parser.parse(linker, "BT", 102, new String[0], new float[0], true));
        TradeSettings capital = new TradeSettings();
        capital.reset();
        TradeStatistics stats = new TradeStatistics(linker.getFunction("BT"), null);
        stats.setConfig(capital, new DrawState());
        assertTrue(stats.errorMessage, stats.initAndRun(IndicatorParserTest.quotes(closes), new IndicatorParameter[0], true));
        return stats;
    }

    @Test
    public void entryAndExitRulesPlaceOrdersAtTheNextOpen() {
        // Closes 1,2,4,5,6,2,1,1: close > 3 first holds at bar 2, and the buy of 2 is filled at
        // bar 3 at price 5. close < 3 holds again at bar 5, so both shares are sold at bar 6.
        TradeStatistics stats = backtest("IF close > 3 AND NOT LongOnMarket THEN\n BUY 2 SHARES AT MARKET\nENDIF\nIF LongOnMarket AND close < 3 THEN\n SELL AT MARKET\nENDIF",
            new float[] {1, 2, 4, 5, 6, 2, 1, 1});
        assertEquals(2, stats.trades.size());
        PositionEventType buy = (PositionEventType) stats.trades.get(0);
        PositionEventType sell = (PositionEventType) stats.trades.get(1);
        assertEquals(3, buy.index);
        assertEquals(2, buy.size);
        assertEquals(5f, buy.price, 0f);
        assertEquals(6, sell.index);
        assertEquals(-2, sell.size);
    }

    @Test
    public void limitOrderOutOfReachIsNotFilled() {
        // The limit lies 5 below a close of 10 and the closes never move, so the price never
        // reaches it.
        TradeStatistics stats = backtest("BUY 1 SHARES AT close - 5 LIMIT", new float[] {10, 10, 10, 10, 10});
        assertEquals(0, stats.trades.size());
    }

    @Test
    public void sellingPartOfALotKeepsTheRestAtTheEntryPrice() {
        TradeStatistics stats = backtest("IF barindex = 1 THEN\n BUY 10 SHARES AT MARKET\nENDIF\nIF barindex = 3 THEN\n SELL 4 SHARES AT MARKET\nENDIF",
            new float[] {4, 4, 4, 5, 6, 6, 6});
        PositionManager tracker = stats.engine.tracker;
        // 10 bought at 4, 4 of them sold at 6: 6 are left, still at 4.
        assertEquals(1, tracker.levels[1].lots.size());
        // The remaining lot's share count is held in its direction field.
        assertEquals(6, ((StopLevel) tracker.levels[1].lots.get(0)).direction);
        assertEquals(4f, tracker.getUnitValue(1, 6), 1e-4f);
    }

    @Test
    public void aProfitableShortTradeHasAPositiveReturn() {
        TradeStatistics stats = backtest("IF barindex = 1 THEN\n SELLSHORT 10 SHARES AT MARKET\nENDIF\nIF barindex = 3 THEN\n EXITSHORT AT MARKET\nENDIF",
            new float[] {100, 100, 100, 90, 80, 80});
        ListStack shorts = stats.getShortTrades();
        assertEquals(1, shorts.size());
        Trade trade = (Trade) shorts.get(0);
        // 10 sold at 100 and bought back at 80, with a fee of 5 each way: 995 in, 805 out.
        assertEquals(190f, trade.profit, 1e-3f);
        // relativePerformance is the profit as a percentage of the money put in: 100 × 190 / 995 ≈
        // 19.1.
        assertEquals(100f * 190 / 995, trade.relativePerformance, 1e-3f);
    }
}
