package app.ui;

import General.Quote;

import java.util.Hashtable;

public class IndicatorBase2 extends Instrument2
{
	public QuoteFeed logic;
	public String label;
	public ListStack list;
	public boolean enabled;
	public boolean visible;
	/** Asks the pivot points to show the next working day's levels too (PivotPointsSettings). */
	public boolean showNextDay;
	public Hashtable values;
	/** Whether separate-window indicators can be shown for this entry on intraday and on daily scales. */
	public boolean dailyAvailable = true, intradayAvailable = true;
	/** Set by SeriesCache when any daily or intraday quote of the entry has a volume. */
	public boolean hasDailyVolume, hasIntradayVolume;

	public IndicatorBase2(ChartController mainFrame)
	{
		this.selected = true;

		this.logic = new SeriesCache(this);

		this.label = new String();
		new Hashtable();
		new ListStack();
		this.values = new Hashtable();
		this.list = new ListStack();
	}

	public boolean isPlaceholder()
	{
		return false;
	}
	public Quote[] getQuotes(boolean flag, GraphPanel chartState, ValidityPeriod period, int count, boolean refresh)
	{
		return this.logic.getQuotes(chartState, period, count, refresh);
	}

	/**
	 * Walks quotes newest first and list entries last first. Each entry newer than a quote
	 * multiplies the factor by its price, so an entry with price 2 halves all older quotes. Quotes
	 * are edited in place.
	 */
	public final void adjustForSplits(Quote[] quotes)
	{
		if ((!this.list.isEmpty()) && (quotes != null)) {
			float f = 1.0F;
			QuoteSnapshot snapshot = null;

			int i = quotes.length - 1;
			int j = this.list.size() - 1;
			while (i >= 0) {
				if ((snapshot == null) && (j >= 0)) {
					snapshot = (QuoteSnapshot)this.list.get(j);
				}
				if ((snapshot != null) && (snapshot.timestamp > DateUtils.toDateInt(quotes[i].date))) {
					f *= snapshot.price;
					snapshot = null;
					j--;
				}
				quotes[i].last /= f;
				quotes[i].first /= f;
				quotes[i].max /= f;
				quotes[i].min /= f;

				i--;
			}
		}
	}

	public final int getCount(GraphPanel chartState, ValidityPeriod period) {
		return this.logic.getCount(chartState, period);
	}
}
