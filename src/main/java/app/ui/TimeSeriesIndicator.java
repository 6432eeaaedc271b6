/*
 * Shows a list of ticks as a grid with time, price and volume columns. Row 0 is the header, so
 * data row r reads entry r - 1 of rows and of the cached column arrays. collectData copies the
 * ticks into those arrays, shares them as the sort keys, and shows the volume column only when
 * some tick has volume. updateWithData sets the hour offset that getCellText applies to times.
 */
package app.ui;

import General.TextsManager;
import General.Tick;

import java.awt.Color;
import java.util.Hashtable;

public final class TimeSeriesIndicator extends GridTable
{
	/**
	 * Weights passed to init, one per column.
	 */
	private static float[] defaultWeights =
	{ 0.5F, 0.5F, 0.5F };
	/**
	 * Column type for each display position; rebuildLayout maps them through displayOrder.
	 */
	private static int[] defaultOrder =
	{ 0, 1, 2 };
	private static boolean defaultFlags[] =
	{ false, false, false };
	public int decimals;
	private int hourOffset;
	/** Column arrays built by collectData: indices, prices, volumes and dates of the ticks. */
	private ListStack cache;

	public TimeSeriesIndicator(ChartController c, int i, boolean flag)
	{
		init(c, 3, false, 20, 150, true, false, -1, true, false, defaultWeights);
	}

	public void initLayout()
	{
		columnTitles[0] = TextsManager.getString("common.timetitle");
		columnTitles[1] = TextsManager.getString("common.pricetitle");
		columnTitles[2] = TextsManager.getString("indicatorcreation.Volumetitle");
	}

	public void rebuildLayout()
	{
		for (int i = 0; i < columnCount; i++)
		{
			// Types and alignment are indexed by the displayed column, so reordered columns keep
			// their format.
			columnTypes[displayOrder[i]] = defaultOrder[i];
			leftAligned[displayOrder[i]] = defaultFlags[i];
		}

	}

	public Color getCellColor(int col, int row)
	{
		Tick t;
		// var 0 uses the text colour, var 2 the positive colour, and any other value the negative
		// colour.
		if ((t = (Tick) rows.get(row - 1)).var == 0)
			return TEXT_COLOR;
		if (((Tick) rows.get(row - 1)).var == 2)
			return ChartDefaults.positiveColor;
		else
			return ChartDefaults.negativeColor;
	}

	public void applyData(boolean force, boolean flag)
	{
	}

	public void resetLayoutState()
	{
		selectedRow = 0;
		expanded = false;
	}

	public void updateScrollRange()
	{
		int originalMaximum = scrollBar.getMaximum();
		scrollBar.setMinimum(0);
		scrollBar.setMaximum(rows.size());
		// When scrolled away from the top, the view moves by the growth in the maximum. For
		// example, a maximum going from 100 to 105 with value 40 leaves the value at 45; at the
		// top it stays at 0.
		if (scrollBar.getValue() > 0)
			scrollBar.setValue(scrollBar.getValue() + scrollBar.getMaximum() - originalMaximum);
	}

	public String getCellText(int col, int row)
	{
		switch (row)
		{
		case 0:
			return columnTitles[col];

		default:
			switch (col)
			{
			case 0:
			{
				long time = ((long[]) (long[]) cache.get(3))[row - 1];
				// The code treats 10000 as one hour of time. If the shifted hour stays within 0 to
				// 23 it is added directly. Otherwise it wraps: hour 22 with offset 3 becomes 1,
				// and hour 1 with offset -3 becomes 22. The wrapped hour goes through
				// withTimeOfDay, and the lower four digits are kept.
				if (hourOffset != 0)
				{
					int hour;
					if (((hour = DateUtils.getHour(time)) + hourOffset < 24) && (hour + hourOffset >= 0))
						time += hourOffset * 10000;
					else
					{
						hour = (hour + hourOffset) % 24;
						if (hour < 0)
							hour += 24;
						time = DateUtils.withTimeOfDay(time, (int) (hour * 10000 + (time % 10000)));
					}
				}

				return DateUtils.formatTime(time);
			}

			case 1:
				return formatPercent(((float[]) (float[]) cache.get(1))[row - 1], decimals, false);

			case 2:
				return formatPercent(((long[]) (long[]) cache.get(2))[row - 1], -1, false);

			default:
				return "";
			}
		}
	}

	public synchronized void updateWithData(Instrument2 instrument, ListStack ticksa)
	{
		// The offset is set before the rows, so cells drawn afterwards use it.
		hourOffset = instrument.getPriceOffset(app);
		setRows(ticksa);
	}

	public Hashtable collectData(boolean flag)
	{
		// A requested rebuild is skipped when the cache already has columnCount arrays sized to
		// the data rows. A call with false relies on an earlier call having built the cache.
		if (flag && cache != null && cache.size() == columnCount)
		{
			long test[] = (long[]) cache.get(0);
			if (test.length == rowCount - 1)
				flag = false;
		}
		if (flag)
		{
			cache = new ListStack();
			cache.add(new int[rowCount - 1]);
			cache.add(new float[rowCount - 1]);
			cache.add(new long[rowCount - 1]);
			cache.add(new long[rowCount - 1]);
			sortKeys = cache; // the sort columns GridTable.refreshSortedRows reads
		}
		int indices[] = (int[]) (int[]) cache.get(0);
		float prices[] = (float[]) (float[]) cache.get(1);
		long volumes[] = (long[]) (long[]) cache.get(2);
		long dates[] = (long[]) (long[]) cache.get(3);
		boolean atLeastOneVolume = false;
		// The loop writes rows.size() entries, so ticks must fit in the rowCount - 1 slots.
		for (int i = 0; i < rows.size(); i++)
		{
			Tick o;
			indices[i] = i;
			prices[i] = (o = (Tick) rows.get(i)).price;
			volumes[i] = (o = (Tick) rows.get(i)).volume;
			atLeastOneVolume = atLeastOneVolume || o.volume > 0;
			dates[i] = o.date;
		}

		// The columns are reset only when the volume column's visibility differs from whether any
		// volume exists; time and price stay visible.
		if (atLeastOneVolume ^ columnVisible[2])
			setColumnVisibility(new boolean[]
			{ true, true, atLeastOneVolume });
		return null;
	}

}
