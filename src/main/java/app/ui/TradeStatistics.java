/*
 * Runs a ProBuilderExecutor backtest of one function over a quote array and derives trade and
 * equity statistics from its output. setConfig must come before run, because run copies the config
 * and sizing into the engine's position tracker. initAndRun builds a fresh engine, while run
 * reuses the current one (initially null). After a successful run, trades holds the position
 * events, equity the per-bar totals and sizes the per-bar base values. getLongTrades and
 * getShortTrades turn the events into Trade round trips, and the static helpers summarise any
 * Trade list.
 */
package app.ui;

import General.Quote;

public final class TradeStatistics {

	public IndicatorData2 function;
	public Quote quotes[];
	public float values[] = new float[100];
	public int counts[] = new int[100];
	public boolean failed;
	public String errorMessage;
	public ProBuilderExecutor engine = null;
	public ListStack trades;
	public float equity[];
	public float sizes[];
	private TradeSettings config;
	private DrawState sizing;
	public boolean enabled = true;
	public long lastDate;
	private ProgressDialog settings;
	public ListStack metrics;
	public float drawdowns[];
	public boolean dynamicSizing;
	
	public TradeStatistics(IndicatorData2 function, ProgressDialog settings) {
		this.function = function;
		this.settings = settings;
	}
	
	public final void setConfig(TradeSettings config, DrawState sizing) {
		this.config = config;
		this.sizing = sizing;
	}
	
	/**
	 * On a setup or execute failure, failed is set, the engine's error is copied into errorMessage
	 * and false is returned, with the earlier results left as they were.
	 */
	public final boolean run(Quote quotes[], IndicatorParameter[] params, boolean dynamicSizing) {
		this.quotes = quotes;
		this.dynamicSizing = dynamicSizing;
		if (!this.engine.setup(this.quotes)) {
			this.failed = true;
			this.errorMessage = this.engine.error;
			return false;
		}
		// reset the position tracker before running
		this.engine.tracker.config = this.config;
		this.engine.tracker.limitSettings = this.sizing;
		this.engine.tracker.relative = dynamicSizing;
		// Each run gets a new order checker, new per-level arrays (levelCount+1 rows by size
		// columns) and new LotQueues, so nothing carries over from a previous run. Column 0 starts
		// at zero, and prices[0] at the configured quantity.
		this.engine.tracker.orderBook = new OrderTriggerChecker(this.engine.tracker.priceData);
		this.engine.tracker.prices = new float[this.engine.tracker.size];
		this.engine.tracker.prices[0] = this.engine.tracker.config.quantity;
		this.engine.tracker.values = new float[this.engine.tracker.levelCount + 1][this.engine.tracker.size];
		for (int i = 0; i <= this.engine.tracker.levelCount; i++) {
			this.engine.tracker.values[i][0] = 0f;
		}
		this.engine.tracker.quantities = new int[this.engine.tracker.levelCount + 1][this.engine.tracker.size];
		for (int i = 0; i <= this.engine.tracker.levelCount; i++) {
			this.engine.tracker.quantities[i][0] = 0;
		}
		this.engine.tracker.levels = new LotQueue[this.engine.tracker.levelCount + 1];
		for (int i = 0; i <= this.engine.tracker.levelCount; i++) {
			this.engine.tracker.levels[i] = new LotQueue(this.engine.tracker.priceData, this.engine.tracker.config, this.engine.tracker.limitSettings);
		}
		this.engine.tracker.rateCounts = new int[this.engine.tracker.levelCount + 1];
		this.engine.tracker.rates = new float[this.engine.tracker.levelCount + 1][this.engine.tracker.size];
		for (int i = 0; i <= this.engine.tracker.levelCount; i++) {
			this.engine.tracker.rateCounts[i] = 0;
		}
		if (!this.engine.execute(this.engine.expression, this.engine.mapInputs(params), this.engine.quoteData.close, Math.max(0, this.engine.quoteCount - 2), false)) {
			this.failed = true;
			this.errorMessage = this.engine.error;
			return false;
		}
		// The results are read from summary, totals and baseValues only after applyLast and finish
		// have run.
		this.engine.tracker.applyLast();
		this.engine.finish();
		this.failed = false;
		this.trades = this.engine.summary;
		this.equity = this.engine.totals;
		this.sizes = this.engine.baseValues;
		return true;
	}
	
	public final boolean initAndRun(Quote quotes[], IndicatorParameter[] params, boolean dynamicSizing) {
		this.engine = new ProBuilderExecutor(this.function, this.settings);
		return this.run(quotes, params, dynamicSizing);
	}
	
	/**
	 * Rebuilds long round trips from the summary. A positive size buys and a negative size sells.
	 * Prices are multiplied by 1 under dynamic sizing, otherwise by minimumStep.
	 * stopValue adds to cost, subtracts from proceeds and accumulates in openBase. For example,
	 * buy 2 at 10 and sell 2 at 12 with tick 1 and stopValue 0: entry 20, close 24, profit 4, 20%.
	 */
	public final ListStack getLongTrades() {
		ListStack trades = new ListStack();
		float closeText = 0, entryValue = 0;
		int qty = 0;
		long anchor = 0;
		int index = 0;
		float openBase = 0;
		float tickValue = 1;
		if (!this.dynamicSizing) {
			tickValue = this.config.minimumStep;
		}
		for (int k = 0; k < this.trades.size(); k++) {
			PositionEventType op = (PositionEventType)(this.trades.get(k));
			if (op.size > 0) {
				// Adding to an open long raises the cost by size × tick × price plus stopValue.
				if (qty > 0) {
					entryValue += op.size * tickValue * op.price + op.stopValue;
					openBase += op.stopValue;
				}
				else if (op.size >= (-qty)) {
					anchor = op.time;
					index = op.index;
					if (qty == 0)
					{
						openBase = op.stopValue;
					}
					else
					{
						openBase = 0f;
					}
					entryValue = (qty + op.size) * tickValue * op.price + openBase;
					closeText = 0f;
				}
				qty += op.size;
			}
			if (op.size < 0) {
				if (qty > 0) {
					// The sell closes the whole long and records the trade with bars = op.index −
					// index. Any excess leaves qty negative, a short this method ignores until a
					// buy flips it.
					if (op.size <= (-qty)) {
						closeText += qty * tickValue * op.price - op.stopValue;
						openBase += op.stopValue;
						trades.add(new Trade(op.index - index, closeText - entryValue, (closeText / entryValue - 1f) * 100f, openBase, anchor, op.time, true));
					}
					else {
						// A partial sell books the proceeds of the units sold and keeps the trade
						// open.
						closeText += (-op.size) * tickValue * op.price - op.stopValue;
						openBase += op.stopValue;
					}
				}
				qty += op.size;
			}
		}
		// A long still open after the last event is valued at the last quote's last price, with no
		// stopValue, and dated by the last quote.
		if (qty > 0) {
			closeText += qty * tickValue * this.quotes[this.quotes.length - 1].last;
			trades.add(new Trade(this.quotes.length - 1 - index, closeText - entryValue, (closeText / entryValue - 1f) * 100f, openBase, anchor, this.quotes[this.quotes.length - 1].date, true));
		}
		return trades;
	}
	
	/**
	 * Mirrors getLongTrades for shorts: sells open or add, entry is proceeds minus stopValue, and
	 * profit is entry − close. For example, sell 2 at 12 and buy 2 at 10 with tick 1 gives entry
	 * 24, close 20, profit 4 and 16.67%.
	 */
	public final ListStack getShortTrades() {
		ListStack trades = new ListStack();
		float closeText = 0, entryValue = 0;
		int qty = 0;
		long anchor = 0;
		int index = 0;
		float openBase = 0;
		float tickValue = 1;
		if (!this.dynamicSizing) {
			tickValue = this.config.minimumStep;
		}
		for (int k = 0; k < this.trades.size(); k++) {
			PositionEventType op = (PositionEventType)(this.trades.get(k));
			if (op.size < 0) {
				if (qty < 0) {
					entryValue += (-op.size) * tickValue * op.price - op.stopValue;
					openBase += op.stopValue;
				}
				else if (op.size <= (-qty)) {
					anchor = op.time;
					index = op.index;
					if (qty == 0)
					{
						openBase = op.stopValue;
					}
					else
					{
						openBase = 0f;
					}
					// When flipping from a long, −op.size − qty is the number of units beyond the
					// long: long 2 then sell 5 gives a short of 3.
					entryValue = (-op.size - qty) * tickValue * op.price - openBase;
					closeText = 0f;
				}
				qty += op.size;
			}
			if (op.size > 0) {
				if (qty < 0) {
					if (op.size >= (-qty)) {
						closeText += (-qty) * tickValue * op.price + op.stopValue;
						openBase += op.stopValue;
						trades.add(new Trade(op.index - index, entryValue - closeText, (1f - closeText / entryValue) * 100f, openBase, anchor, op.time, false));
					}
					else {
						closeText += op.size * tickValue * op.price + op.stopValue;
						openBase += op.stopValue;
					}
				}
				qty += op.size;
			}
		}
		// A short still open at the end is bought back at the last quote's last price.
		if (qty < 0) {
			closeText += (-qty) * tickValue * this.quotes[this.quotes.length - 1].last;
			trades.add(new Trade(this.quotes.length - 1 - index, entryValue - closeText, (1f - closeText / entryValue) * 100f, openBase, anchor, this.quotes[this.quotes.length - 1].date, false));
		}
		return trades;
	}
	
	/**
	 * Equals the sum of all trade profits.
	 */
	public final float getNetProfit(ListStack trades) {
		return sumProfits(trades) + sumLosses(trades); 
	}
	
	/**
	 * Expressed as a fraction of equity[0], the starting equity.
	 */
	public final float getRelativeProfit(ListStack trades) {
		return this.getNetProfit(trades) / this.equity[0];
	}

	
	public final static float sumProfits(ListStack trades) {
		float v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit > 0) {
				v += t.profit;
			}
		}
		return v;
	}
	
	public final static float sumLosses(ListStack trades) {
		float v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit < 0) {
				v += t.profit;
			}
		}
		return v;
	}
	
	/**
	 * Bars holding a non-zero size divided by the bars inside the function's date range; for
	 * example, 30 of 120 gives 0.25. It returns 0 before dividing when no bar is active.
	 */
	public final float getExposure() {
		int active = this.countActiveBars();
		int total = this.countBarsInRange();
		if (active == 0) {
			return 0;
		}
		return active / (float)total;
	}
	
	/**
	 * The running peak starts at 0, and the result is the largest fall from it. For example, 100,
	 * 120, 90, 130, 110 gives 30.
	 */
	public final float getMaxDrawdown() {
		float value = 0;
		float max = 0;
		for (int j = 0; j < this.equity.length; j++) {
			max = Math.max(max, this.equity[j]);
			value = Math.max(value, max - this.equity[j]);
		}
		return value;
	}
	
	/**
	 * Percent change from the first to the last equity value.
	 */
	public final float getTotalReturn() {
		return (this.equity[this.equity.length - 1] / this.equity[0] - 1f) * 100f;
	}
	
	/**
	 * Gross profit over the absolute gross loss. With no losses, float division gives Infinity, or
	 * NaN when there are no profits either.
	 */
	public final float getProfitFactor(ListStack trades) {
		float gainTotal = this.sumProfits(trades);
		float lossTotal = -this.sumLosses(trades);
		return gainTotal / lossTotal;
	}
	
	/**
	 * Returns the share of winning trades, not an amount: 6 winners out of 10 gives 0.6.
	 */
	public final float getAverageProfit(ListStack trades) {
		return this.countWinners(trades) / (float)trades.size();
	}
	
	public final static float countWinners(ListStack trades) {
		int v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit > 0) {
				v++;
			}
		}
		return v;
	}
	
	public final static float countLosers(ListStack trades) {
		int v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit < 0) {
				v++;
			}
		}
		return v;
	}
	
	public final static float countBreakeven(ListStack trades) {
		int v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit == 0) {
				v++;
			}
		}
		return v;
	}
	
	/**
	 * Mean profit per trade; an empty list gives NaN from 0/0.
	 */
	public final float getAverageTrade(ListStack trades) {
		return this.getNetProfit(trades) / trades.size();
	}
	
	public final float getAverageWin(ListStack trades) {
		return sumProfits(trades) / countWinners(trades);
	}
	
	public final float getAverageLoss(ListStack trades) {
		return sumLosses(trades) / countLosers(trades);
	}
	
	/**
	 * Population standard deviation from E[x²] − E[x]². For example, profits 2 and 4 give 10 − 9 =
	 * 1, so 1.
	 */
	public final static float getStdDev(ListStack trades) {
		float x1 = 0, x2 = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			x1 += t.profit;
			x2 += t.profit * t.profit;
		}
		double v = x2 / trades.size() - NumberFormatter.square(x1 / trades.size());
		return (float)Math.sqrt(v);
	}
	
	/**
	 * Starts at 0, so with no winning trade the result is 0 rather than the smallest loss.
	 */
	public final static float getMaxProfit(ListStack trades) {
		float v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit > v) {
				v = t.profit;
			}
		}
		return v;
	}
	
	public final static float getMaxLoss(ListStack trades) {
		float v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit < v) {
				v = t.profit;
			}
		}
		return v;
	}
	
	public final static float getAverageDuration(ListStack trades) {
		float v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			v += t.bars;
		}
		return v / trades.size();
	}
	
	private int countBarsInRange() {
		int count = 0;
		for (int i = 0; i < this.quotes.length; i++) {
			// Both bounds are inclusive.
			if ((this.quotes[i].date >= function.startTime) && (this.quotes[i].date <= function.endTime + 999999)) {
				count++;
			}
		}
		return count;
	}
	
	private int countActiveBars() {
		int count = 0;
		for (int i = 0; i < this.quotes.length; i++) {
			if (this.sizes[i] != 0) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Bars in range without a position, divided by the gaps between trades. For example, 120 bars,
	 * 30 of them active, and 4 trades give 90/3 = 30. Fewer than two trades give NaN.
	 */
	public final float getFrequency(ListStack trades) {
		int total = countBarsInRange();
		int active = countActiveBars();
		if (trades.size() < 2) {
			return Float.NaN;
		}
		return (total - active) / (float)(trades.size() - 1);
	}
	
	/**
	 * Averages over winners only; with no winners, 0/0 gives NaN.
	 */
	public final static float getAverageWinBars(ListStack trades) {
		float x = 0;
		int total = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit > 0) {
				x += t.bars;
				total++;
			}
		}
		return x / total;
	}
	
	public final static float getAverageLossBars(ListStack trades) {
		float x = 0;
		int total = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit < 0) {
				x += t.bars;
				total++;
			}
		}
		return x / total;
	}
	
	public final static float getAverageFlatBars(ListStack trades) {
		float x = 0;
		int total = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit == 0) {
				x += t.bars;
				total++;
			}
		}
		if (total != 0) {
			return x / total;
		}
		return Float.NaN;
	}
	
	/**
	 * Adds up each trade's tax field.
	 */
	public final static float sumQuantity(ListStack trades) {
		float v = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			v += t.tax;
		}
		return v;
	}
	
	/**
	 * A zero-profit trade extends a win streak here and a loss streak in getMaxLossStreak. For
	 * example, +, 0, −, +, +, + gives a win streak of 3.
	 */
	public final static int getMaxWinStreak(ListStack trades) {
		int v = 0;
		int winner = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit >= 0) {
				winner++;
			}
			else {
				if (winner > v) {
					v = winner;
				}
				winner = 0;
			}
		}
		// A streak that runs to the last trade never reaches the else branch, so it is checked
		// after the loop.
		if (winner > v) {
			v = winner;
		}
		return v;
	}
	
	public final static int getMaxLossStreak(ListStack trades) {
		int v = 0;
		int loser = 0;
		for (int i = 0; i < trades.size(); i++) {
			Trade t = (Trade)(trades.get(i));
			if (t.profit <= 0) {
				loser++;
			}
			else {
				if (loser > v) {
					v = loser;
				}
				loser = 0;
			}
		}
		if (loser > v) {
			v = loser;
		}
		return v;
	}
}
