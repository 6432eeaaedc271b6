/*
 * Holds one instrument's identity, market, session times and quote state, and derives trading
 * figures from them. Equality, hashing and ordering between instruments rest on isin alone, so
 * isin must be set before any of them is used. getTickSize and getPointValue map type and code
 * prefixes to fixed figures, and roundToTick snaps prices to that tick. New quotes are staged in
 * pendingQuote and committed by advance, which uses the market window check to set alert.
 * registerWith and releaseFrom add the instrument to a ListStack, or remove it, according to two
 * flag bits.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

public class Instrument2 implements Comparable
{
	public String name, code, isin, symbol, type;
	public Market contract;
	public String description;
	public int decimals;
	public PriceTick bid, ask;
	/**
	 * The session times hold -1 until a setter runs. Each setter passes its value through
	 * DateUtils.addDaysToInt with -60 times contract.timeScale, so contract must be set before any
	 * setter is called.
	 */
	private int lastTime, auctionTime;
	/**
	 * A tickSize of 0 means no explicit tick, and getTickSize then derives one from type, code and
	 * decimals.
	 */
	private double tickSize = 0.0;
	private int closeTime, openTime;
	public boolean active;
	public float weight;
	public float scale = 1.0f;
	public long lastUpdate;
	public float volume;
	public Quote pendingQuote, lastQuote;
	public float change;
	public boolean alert, selected;
	/**
	 * dirty is set by setChange and cleared by advance, and it stops advance from overwriting a
	 * change made in the same cycle. pinned and tracked record the two ListStack membership bits.
	 */
	private boolean dirty, pinned, tracked;
	public long timestamp;
	public int seq;
	/**
	 * A quoteCount of -1 means no count. advance accepts a quote with the same date as lastQuote
	 * only when quoteCount exceeds seq, and then copies quoteCount into seq.
	 */
	public int quoteCount;

	public Instrument2()
	{
		weight = 1;
		auctionTime = -1;
		lastTime = -1;
		openTime = -1;
		closeTime = -1;
		symbol = "";
		quoteCount = -1;
	}

	/**
	 * Needs type to be non-null. Returns false for types IND and CUR, and when there is no
	 * contract or the contract's name is not in chart.marketNames.
	 */
	public final boolean isEligibleFor(ChartController chart)
	{
		return !type.equals("IND") && !type.equals("CUR")
				&& contract != null && chart.marketNames.contains(contract.name);
	}

	public final int compareTo(Object o)
	{
		if (o instanceof Instrument2) return isin.compareTo(((Instrument2) o).isin);
		else return -1;
	}

	public boolean isPlaceholder()
	{
		return false;
	}

	/**
	 * Copies the identity, market and timing fields, including tickSize. Quote state, bid, ask,
	 * weight, scale, change and the flags keep this instance's own values.
	 */
	public final void copyFrom(Instrument2 instrument2)
	{
		name = instrument2.name;
		code = instrument2.code;
		symbol = instrument2.symbol;
		isin = instrument2.isin;
		type = instrument2.type;
		contract = instrument2.contract;
		description = instrument2.description;
		decimals = instrument2.decimals;
		lastTime = instrument2.lastTime;
		auctionTime = instrument2.auctionTime;
		active = instrument2.active;
		closeTime = instrument2.closeTime;
		openTime = instrument2.openTime;
		tickSize = instrument2.tickSize;
		volume = instrument2.volume;
		lastUpdate = instrument2.lastUpdate;
	}

	public final boolean equals(Object o)
	{
		if (!(o instanceof Instrument2))
			return false;

		return isin.equals(((Instrument2) o).isin);
	}

	public final int getOpenTime()
	{
		return openTime;
	}

	public final int getCloseTime()
	{
		return closeTime;
	}

	public final int getAuctionTime()
	{
		return auctionTime;
	}

	/**
	 * When 1/tick is a whole number l, the price is scaled by l, rounded and divided back. For
	 * example, a tick of 0.25 gives l = 4, so 101.37 becomes 405.48, rounds to 405 and returns
	 * 101.25. Other ticks round d/tick to a whole count and multiply it by the tick.
	 */
	public final double roundToTick(double d)
	{
		double d1 = getTickSize();
		long l = Math.round(1.0D / d1);
		return 1.0D / d1 != (double) l ? (double) Math.round(d / d1) * d1 : (double) Math.round(d * (double) l) / (double) l;
	}

	public final int getLastTime()
	{
		return lastTime;
	}

	/**
	 * Starts at 1 and changes it only for a matching type, and futures with an unlisted prefix
	 * keep 1. The branch order matters: "AEXL" meets the 20 branch before "AEX" could give 200.
	 * type and code must be non-null, and a GBP stock needs contract.zone to be set.
	 */
	public final float getPointValue()
	{
		float f = 1.0f;
		if (type.equals("OPT"))
		{
			if (code.startsWith("GTNZ") || code.startsWith("KPNO"))
				f = 2.0f;
			else if (code.startsWith("GTNX"))
				f = 14.0f;
			else if (code.startsWith("AHO"))
				f = 18.0f;
			else if (code.startsWith("HEIAO"))
				f = 25.0f;
			else
				f = 100.0f;
		}
		else if (type.equals("BND"))
			f = 0.01f;
		else if (type.equals("FUT"))
		{
			if (code.startsWith("YM") || code.startsWith("SPMIB"))
				f = 5.0f;
			else if (code.startsWith("FCE") || code.startsWith("BXF") || code.startsWith("EST") || code.startsWith("SMI") || code.startsWith("IBEX"))
				f = 10.0f;
			else if (code.startsWith("NQ") || code.startsWith("AEXL"))
				f = 20.0f;
			else if (code.startsWith("DAX"))
				f = 25.0f;
			else if (code.startsWith("YG"))
				f = 33.2f;
			else if (code.startsWith("ES") && !code.startsWith("EST"))
				f = 50.0f;
			else if (code.startsWith("MC") || code.startsWith("MR") || code.startsWith("ZG"))
				f = 100.0f;
			else if (code.startsWith("AEX"))
				f = 200.0f;
			else if (code.startsWith("QM"))
				f = 500.0f;
			else if (code.startsWith("BOBL") || code.startsWith("SCHATZ") || code.startsWith("BUND") || code.startsWith("YI") || code.startsWith("ZN") || code.startsWith("ZB") || code.startsWith("ZF"))
				f = 1000.0f;
			else if (code.startsWith("ZT"))
				f = 2000.0f;
			else if (code.startsWith("QG"))
				f = 2500.0f;
			else if (code.startsWith("ZI"))
				f = 5000.0f;
		}
		else if (type.equals("STK") && contract != null && contract.zone != null && contract.zone.equals("GBP"))
			f = 0.01f;
		return f;
	}

	/**
	 * An explicit tickSize wins. Otherwise the tick is 10^-decimals, e.g. decimals 2 gives 0.01.
	 * Each FUT and OPT code then gets a tick from the prefix lists, so decimals has no effect on
	 * them. Prefix order matters here too: "ESTX" matches the SMI/ESTX branch and gets 1.0, never
	 * reaching 0.25 for "ES".
	 */
	public final double getTickSize()
	{
		if (tickSize != 0.0D)
			return tickSize;
		double d = 1.0D / Math.pow(10D, decimals);
		// The market test ignores case, and it dereferences contract for every STK, so a stock
		// without a contract throws here. The 0.005 tick depends on symbol, not isin, being in
		// specialIsins.
		if (type.equals("STK") && contract.code.toLowerCase().startsWith("euronext") && !contract.code.toLowerCase().equals("euronext derivatives"))
		{
			d = 0.01D;
			if (decimals == 3)
				d = 0.001D;
			if (specialIsins.contains(symbol))
				d = 0.005D;
		}
		if (type.equals("FUT"))
			if (code.startsWith("EEURUSD") || code.startsWith("EURUSD") || code.startsWith("AUDUSD") || code.startsWith("CADUSD") || code.startsWith("CHFUSD") || code.startsWith("GBPUSD") || code.startsWith("EURUSD"))
				d = 0.0001D;
			else if (code.startsWith("ZQ") || code.startsWith("ED") || code.startsWith("BOBL") || code.startsWith("SCHATZ"))
				d = 0.005D;
			else if (code.startsWith("ZT"))
				d = 0.0078125D;
			else if (code.startsWith("BUND") || code.startsWith("BXF"))
				d = 0.01D;
			else if (code.startsWith("SR") || code.startsWith("ZN") || code.startsWith("ZF") || code.startsWith("SA"))
				d = 0.015625D;
			else if (code.startsWith("ZB"))
				d = 0.03125D;
			else if (code.startsWith("AEX"))
				d = 0.05D;
			else if (code.startsWith("MR") || code.startsWith("MC"))
				d = 0.1D;
			else if (code.startsWith("SMI") || code.startsWith("ESTX"))
				d = 1.0D;
			else if (code.startsWith("ZO") || code.startsWith("ZS") || code.startsWith("ZW") || code.startsWith("ES") || code.startsWith("NQ"))
				d = 0.25D;
			else if (code.startsWith("DAX") || code.startsWith("FCE"))
				d = 0.5D;
			else
				d = 0.01D;
		if (type.equals("OPT"))
			if (code.startsWith("OGBS") || code.startsWith("OGBM"))
				d = 0.005D;
			else if (code.startsWith("CORS") || code.startsWith("HGM") || code.startsWith("VRSA"))
				d = 0.01D;
			else
				d = 0.05D;
		return d;
	}

	/**
	 * Falls back to the localized "other" label when the table has no entry for this type.
	 */
	public final String getTypeLabel(Hashtable hashtable)
	{
		String s = type;
		if (hashtable.containsKey(s))
			return (String) hashtable.get(s);
		else
			return TextsManager.getString("common.TypeOTHER");
	}

	/**
	 * Markets with no entry in chart.marketTimeOffsets give 0. A stored value i gives i -
	 * contract.timeScale, e.g. 2 with timeScale 1 gives 1. A stored 31 instead gives -timeScale -
	 * DateUtils.version.
	 */
	public int getPriceOffset(ChartController chart)
	{
		if (contract != null && chart.marketTimeOffsets.containsKey(contract.name))
		{
			int i = ((Integer) chart.marketTimeOffsets.get(contract.name)).intValue();
			if (i == 31)
				return -contract.timeScale - DateUtils.version;
			else
				return i - contract.timeScale;
		} else
		{
			return 0;
		}
	}

	public final int hashCode()
	{
		return isin.hashCode();
	}

	/**
	 * Returns false when there is no contract or its start and end times are equal. Otherwise l1
	 * is shifted back by timeScale through addTimeSpan. If that shifted time falls on another date
	 * than l, the result is true. On the same date, the low six decimal digits of l are compared
	 * with the end time moved by timeOffset + 5.
	 */
	private boolean isOutsideWindow(long l, long l1)
	{
		int offset = contract != null ? contract.timeOffset + 5 : 0;
		if (contract != null && contract.getStartTime(this) != contract.getEndTime(this))
		{
			int n3 = -contract.timeScale;
			long l2 = DateUtils.addTimeSpan(l1, 0, 0, n3);
			if (DateUtils.toDateInt(l) == DateUtils.toDateInt(l2))
			{
				int i1 = (int) (l % 1000000L);
				int n5 = DateUtils.addDaysToInt(contract.getEndTime(this), offset);
				return i1 >= n5;
			}
			return true;
		}
		return false;
	}

	/**
	 * True only when a contract exists and has both hasVolume and isActive set.
	 */
	public final boolean isHalted()
	{
		return contract != null && contract.hasVolume && contract.isActive;
	}

	/**
	 * Short-circuits to true when isHalted holds. Otherwise the result comes from the window
	 * check, which needs a contract.
	 */
	public final boolean isTradeable(long l, long l1)
	{
		if (isHalted())
			return true;
		return contract != null && isOutsideWindow(l, l1);
	}

	/**
	 * True only when a contract exists and its isInRange rejects l under the two flags.
	 */
	public final boolean isPendingAt(long l, boolean flag, boolean flag1)
	{
		if (contract != null)
		{
			if (contract.isInRange(this, l, flag, flag1))
				return false;
			return true;
		}
		else
			return false;
	}

	/**
	 * When isHalted holds, the result is true if either the last advance timestamp or l is in
	 * range. Otherwise l must be out of range, the contract must have distinct start and end
	 * times, flag must be false, and l's date must be later than the date of lastQuote shifted by
	 * timeScale. With no lastQuote, l1 stays 0.
	 */
	public final boolean isDueForUpdate(ChartController chart, long l, boolean flag, boolean flag1)
	{
		if (isHalted())
			return contract == null || contract.isInRange(this, timestamp, flag, flag1) || contract.isInRange(this, l, flag, flag1);
		if (!isPendingAt(l, flag, flag1))
			return false;
		long l1 = 0L;
		if (contract != null && contract.getStartTime(this) != contract.getEndTime(this))
		{
			if (lastQuote != null)
			{
				long l2 = lastQuote.date;
				int n3 = -contract.timeScale;
				l1 = DateUtils.addTimeSpan(l2, 0, 0, n3);
			}
			return !flag && DateUtils.toDateInt(l) > DateUtils.toDateInt(l1);
		}
		else
			return false;
	}

	/**
	 * Only clears bits: bit 1 clear drops pinned and bit 2 clear drops tracked. For example, n = 1
	 * keeps pinned and clears tracked. Once neither bit remains, the instrument leaves the list.
	 */
	public final void releaseFrom(int n, ListStack liststack)
	{
		if ((n & 1) != 1)
			pinned = false;
		if ((n & 2) != 2)
			tracked = false;
		if (!tracked && !pinned)
			liststack.remove(this);
	}

	public final void setPendingQuote(Quote quote)
	{
		pendingQuote = quote;
	}

	public final void setOpenTime(int n)
	{
		openTime = DateUtils.addDaysToInt(n, -60 * contract.timeScale);
	}

	public final void setCloseTime(int n)
	{
		closeTime = DateUtils.addDaysToInt(n, -60 * contract.timeScale);
	}

	public final void setAuctionTime(int n)
	{
		auctionTime = DateUtils.addDaysToInt(n, -60 * contract.timeScale);
	}

	public final void setLastTime(int n)
	{
		lastTime = DateUtils.addDaysToInt(n, -60 * contract.timeScale);
	}

	/**
	 * Marks change as set in this cycle, so that the next advance keeps it.
	 */
	public final void setChange(float f)
	{
		change = f;
		dirty = true;
	}

	/**
	 * Reads the stored flags keyed by isin. Bit 1 pins the instrument, and bit 2 or an unexpired
	 * contract tracks it. The contains check keeps the list free of duplicates.
	 */
	public final void registerWith(ListStack liststack, ChartServices istore)
	{
		int n = istore.getIntSetting(isin);
		if ((n & 1) == 1)
			pinned = true;
		if ((n & 2) == 2 || contract != null && !contract.isExpired)
			tracked = true;
		if ((tracked || pinned) && !liststack.contains(this))
			liststack.add(this);
	}

	public final String toString()
	{
		return symbol + " - " + name + " - " + contract + " - " + type;
	}
	
	/**
	 * pendingQuote is consumed whether or not it is accepted. It is accepted when it is newer than
	 * lastQuote, or has the same date with quoteCount > seq. For example, seq 3 and quoteCount 4
	 * on the same date is accepted and sets seq to 4. With quoteCount -1, a same-date quote is
	 * dropped.
	 */
	public final void advance(long l)
	{
		if (pendingQuote != null)
		{
			if (lastQuote == null || pendingQuote.date > lastQuote.date || pendingQuote.date == lastQuote.date && quoteCount > seq)
			{
				if (isOutsideWindow(l, pendingQuote.date))
					alert = true;
				else
				{
					// The previous lastQuote's last is read here before it is replaced below. The
					// condition is that the instrument was in alert and no setChange came in this
					// cycle.
					if (alert && lastQuote != null && !dirty)
						change = lastQuote.last;
					alert = false;
				}
				lastQuote = pendingQuote;
				if (quoteCount != -1)
					seq = quoteCount;
			}
			pendingQuote = null;
		}
		quoteCount = -1;
		dirty = false;
		timestamp = l;
	}

	/**
	 * Reverse lookup that returns the first key whose value equals s, or s itself when none does.
	 * Every value must be a non-null String.
	 */
	public final static String keyForValue(String s, Hashtable hashtable)
	{
		for (Enumeration enumeration = hashtable.keys(); enumeration.hasMoreElements();)
		{
			String s1 = (String) enumeration.nextElement();
			if (((String) hashtable.get(s1)).equals(s))
				return s1;
		}
		return s;
	}
	
	/**
	 * Only an int that parses and is below zero counts. "-5" gives true, while "-5.0", null and
	 * values outside the int range give false, because the parse exception is caught.
	 */
	public static boolean isNegativeNumber(final String s)
	{
		boolean result;
		try
		{
			final int nb = Integer.parseInt(s);
			result = (nb < 0);
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

	// Euronext stocks quoted with a 0.005 tick
	private static final Collection specialIsins;

	static
	{
		specialIsins = new TreeSet();
		if (specialIsins.size() == 0)
		{
			specialIsins.addAll(Arrays.asList(new String[] {"BE0003470755", "NSCNL000ULA7", "GB00B03MLX29", "NL0000009355", "NL0000009538", "NL0000303600", "NL0000379121", "NL0000360618", "NL0000009066", "NL0000395903", "NL0000009165", "NSCNL0000MT9", "NL0000387058", "NL0006034001", "NL0000009827", "NL0000288967", "NL0000009132", "BE0003764785", "BE0003780948", "BE0003562700", "BE0003797140", "BE0003785020", "BE0003884047", "PTGAL0AM0009", "BE0003793107", "BE0970104072", "BE0003845626", "BE0003810273", "BE0003565737", "BE0003593044", "BE0003739530",
					"BE0003775898", "BE0003735496", "NL0000235190", "FR0000031122", "FR0000045072", "FR0000120073", "FR0000120172", "FR0000120271", "FR0000120321", "FR0000120354", "FR0000120404", "FR0000120503", "FR0000120537", "FR0000120578", "FR0000120628", "FR0000120644", "FR0000120693", "FR0000121014", "FR0000121261", "FR0000121485", "FR0000121501", "FR0000121667", "FR0000121972", "FR0000124141", "FR0000124711", "FR0000125007", "FR0000125338", "FR0000125486", "FR0000130213", "FR0000130809", "FR0000131104", "FR0000131906", "FR0000133308",
					"FR0000127771", "FR0010220475", "FR0010208488", "FR0010242511", "NSCFR000MTP9"}));
		}
	}
}
