/*
 * A two-anchor chart drawing that fits a least-squares line, in screen pixels, to the selected
 * indicator's values between its anchor dates. Depending on index, it adds two parallel lines at
 * plus and minus an offset. For index 1 the offset is the largest gap from the line, for index 2
 * the scaled spread around the mean, and for index 3 the scaled root-mean-square residual. Three
 * LineDrawing children hold the results. updateChannels mirrors this object's anchors and state
 * into them, and computeChannel, run on every paint and on applyAt, overwrites their times and
 * values with the fit. moveTo and applyAt keep the anchors within the data bars.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

public final class RegressionChannel extends DrawObject
{
	/**
	 * Scales the index 2 and index 3 offsets; it defaults to 2.0.
	 */
	public float deviationMultiplier;

	/**
	 * channels[0] is the fitted line; channels[1] and channels[2] sit at +offset and −offset from
	 * it in pixel space.
	 */
	private LineDrawing[] channels;

	/**
	 * When true, paint pins the later anchor to the last quote's date.
	 */
	public boolean extendToLast;

	public RegressionChannel(ChartController m)
	{
		context = m;
		times = new long[2];
		savedTimes = new long[2];
		values = new float[2];
		deviationMultiplier = 2.0f;
		savedValues = new float[2];
		flags = new boolean[2];
		// minIndex selects the colour from ChartController.colors that paint uses for the anchor
		// markers.
		minIndex = context.colorMode;
		channels = new LineDrawing[3];
		for (int i = 0; i < channels.length; i++)
		{
			channels[i] = new LineDrawing(context, 3, false);
		}
	}

	public RegressionChannel(ChartController m, int i)
	{
		this(m);
		index = i;
		RegressionChannel regressionchannel;
		// Copies settings from an existing drawing of kind 8 (the value getKind returns) with the
		// same index, so a new channel starts from them.
		if ((regressionchannel = (RegressionChannel) DrawObject.findByKey(context.objectsByStock, 8, index)) != null)
		{
			copyFrom(regressionchannel);
		}
	}

	private void copyFrom(RegressionChannel regressionchannel)
	{
		super.copyFrom(regressionchannel);
		extendToLast = regressionchannel.extendToLast;
		deviationMultiplier = regressionchannel.deviationMultiplier;
		// Pushes the copied anchors and state into the three lines.
		updateChannels();
	}

	public final DrawObject copy()
	{
		RegressionChannel regressionchannel;
		(regressionchannel = new RegressionChannel(context)).copyFrom(this);
		return regressionchannel;
	}

	public final int getKind()
	{
		return 8;
	}

	public final void setCategory(IndicatorBase2 c)
	{
		surface = c;
		updateChannels();
	}

	public final void updateChannels()
	{
		// computeChannel later overwrites the lines' times and values, and paint runs it before
		// drawing, so the anchor values copied here do not survive to the screen.
		for (int i = 0; i < channels.length; i++)
		{
			channels[i].setValue(times[0], values[0], 0);
			channels[i].setValue(times[1], values[1], 1);
			channels[i].layerId = layerId;
			channels[i].subId = subId;
			channels[i].selected = selected;
			channels[i].flags[0] = flags[0];
			channels[i].flags[1] = flags[1];
			channels[i].minIndex = minIndex;
			channels[i].maxIndex = maxIndex;
			channels[i].mode = mode;
			channels[i].surface = surface;
		}
	}

	public final void moveTo(ChartPanel3 chartpanel3, long l, int i, int j, int k)
	{
		// A point dragged past the last data bar is pulled back to that bar's x and time, unless
		// isUnused holds.
		if (!DrawObject.isUnused(chartpanel3.controller) && l > chartpanel3.controller.allTimes[chartpanel3.controller.lastDataBar()])
		{
			i = chartpanel3.controller.barXs[chartpanel3.controller.lastIndex - chartpanel3.controller.firstVisibleIndex];
			l = chartpanel3.controller.allTimes[chartpanel3.controller.lastDataBar()];
		}
		// extendToLast is turned on when the moved anchor or the other anchor (index 1 − k)
		// reaches the last quote's date, and off otherwise.
		extendToLast = chartpanel3.controller.quoteSeries[0] != null && chartpanel3.controller.quoteSeries[0].length > 0
				&& (l >= chartpanel3.controller.quoteSeries[0][chartpanel3.controller.quoteSeries[0].length - 1].date
						|| times[k == 0 ? 1 : 0] >= chartpanel3.controller.quoteSeries[0][chartpanel3.controller.quoteSeries[0].length - 1].date);
		super.moveTo(chartpanel3, l, i, j, k);
	}

	public final void setValue(long l, float f, int i)
	{
		super.setValue(l, f, i);
		updateChannels();
	}

	public final ConfigPanel2 getRegion()
	{
		if (context.regressionPanel == null)
		{
			context.regressionPanel = new IndicatorConfigPanel(context);
		}
		return context.regressionPanel;
	}

	/**
	 * Fits a least-squares line in pixel space, with x from screenXOf and y from valueToY. j is the
	 * earlier anchor and i1 the later one. Each maps to the first bar dated at or after it, and k
	 * defaults to the last bar.
	 */
	public final void computeChannel(ChartPanel3 chartpanel3)
	{
		if (chartpanel3.controller.quoteSeries[0] != null && chartpanel3.selectedIndicator != null && chartpanel3.selectedIndicator.values[0] != null)
		{
			float af[] = chartpanel3.selectedIndicator.values[0];
			int i = chartpanel3.controller.quoteSeries[0].length - 1;
			// k starts at the last bar. The second search resumes at l, where the first one
			// stopped, so k is never below i.
			int k = i;
			int j = (times[0] <= times[1] ? 0 : 1);
			int i1 = (j == 0 ? 1 : 0);
			int l;
			for (l = 0; l < chartpanel3.controller.quoteSeries[0].length; l++)
			{
				if (chartpanel3.controller.quoteSeries[0][l].date >= times[j])
				{
					i = l;
					break;
				}
			}

			for (; l < chartpanel3.controller.quoteSeries[0].length; l++)
			{
				if (chartpanel3.controller.quoteSeries[0][l].date >= times[i1])
				{
					k = l;
					break;
				}
			}

			int i2;
			// With an empty series, i and k are both −1 and i2 is 1, so the i < 0 test is what
			// stops the fit.
			if ((i2 = k - i + 1) == 0 || i < 0)
			{
				return;
			}
			// least-squares fit of the indicator values over the selected range
			double d = 0.0D;
			double d1 = 0.0D;
			double d2 = 0.0D;
			double d3 = 0.0D;
			// Accumulates Σy, Σx, Σx² and Σxy, with both x and y in screen pixels.
			for (int j1 = i; j1 <= k; j1++)
			{
				int k1 = chartpanel3.controller.screenXOf(chartpanel3, chartpanel3.controller.quoteSeries[0][j1].date);
				double d4 = chartpanel3.valueToY(af[j1], 0);
				d2 += d4;
				d3 += k1;
				d += k1 * k1;
				d1 += d4 * k1;
			}

			double d5;
			// When all bars share one x, n·Σx² equals (Σx)². This branch then gives slope
			// x·Σy − x·Σy = 0 instead of dividing by zero.
			if (i2 * d == d3 * d3)
			{
				d5 = d1 - d3 * d2 / i2;
			}
			else
			{
				// Least-squares slope, with the intercept on the next line. Example: x = 10, 20,
				// 30 and y = 100, 90, 80 give n = 3, Σx = 60, Σx² = 1400, Σy = 270 and Σxy = 5200.
				// The slope is (15600 − 16200) / (4200 − 3600) = −1, and the intercept is (270 +
				// 60) / 3 = 110.
				d5 = (i2 * d1 - d3 * d2) / (i2 * d - d3 * d3);
			}
			double d6 = (d2 - d5 * d3) / i2;
			// The anchors snap to the dates of bars i and k. Both this object's values and the
			// fitted line take the fitted y at those x positions, mapped back through valueAt.
			channels[0].times[j] = chartpanel3.controller.quoteSeries[0][i].date;
			channels[0].times[i1] = chartpanel3.controller.quoteSeries[0][k].date;
			l = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[j]);
			channels[0].values[j] = values[j] = chartpanel3.valueAt((float) (d6 + d5 * l), 0);
			l = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[i1]);
			channels[0].values[i1] = values[i1] = chartpanel3.valueAt((float) (d6 + d5 * l), 0);
			if (index == 1)
			{
				// The offset is the largest absolute pixel gap between a bar and the fitted line.
				float f = 0.0F;
				for (int l1 = i; l1 <= k; l1++)
				{
					int i3 = chartpanel3.controller.screenXOf(chartpanel3, chartpanel3.controller.quoteSeries[0][l1].date);
					// When the selected indicator's type is "11", the bar's max and min are
					// measured in place of the indicator value.
					if (chartpanel3.selectedIndicator.type.equals("11"))
					{
						f = Math.max(f,
								Math.abs(chartpanel3.valueToY(chartpanel3.controller.quoteSeries[0][l1].max, 0) - (float) (d6 + d5 * i3)));
						f = Math.max(f,
								Math.abs(chartpanel3.valueToY(chartpanel3.controller.quoteSeries[0][l1].min, 0) - (float) (d6 + d5 * i3)));
					}
					else
					{
						f = Math.max(f, Math.abs(chartpanel3.valueToY(af[l1], 0) - (float) (d6 + d5 * i3)));
					}
				}

				channels[2].times[j] = channels[1].times[j] = channels[0].times[j];
				channels[2].times[i1] = channels[1].times[i1] = channels[0].times[i1];
				int k2 = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[j]);
				channels[1].values[j] = chartpanel3.valueAt((float) (d6 + f + d5 * k2), 0);
				channels[2].values[j] = chartpanel3.valueAt((float) (d6 - f + d5 * k2), 0);
				k2 = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[i1]);
				channels[1].values[i1] = chartpanel3.valueAt((float) (d6 + f + d5 * k2), 0);
				channels[2].values[i1] = chartpanel3.valueAt((float) (d6 - f + d5 * k2), 0);
			}
			if (index == 3)
			{
				double d7 = 0.0D;
				for (int j2 = i; j2 <= k; j2++)
				{
					int l2 = chartpanel3.controller.screenXOf(chartpanel3, chartpanel3.controller.quoteSeries[0][j2].date);
					d7 += NumberFormatter.square(chartpanel3.valueToY(af[j2], 0) - (float) (d6 + d5 * l2));
				}

				// Root mean square of the residuals, times deviationMultiplier. Residuals of 2 and
				// −2 give sqrt(8 / 2) = 2, times 2.0 = 4 pixels.
				d7 = deviationMultiplier * Math.sqrt(d7 / i2);
				channels[2].times[j] = channels[1].times[j] = channels[0].times[j];
				channels[2].times[i1] = channels[1].times[i1] = channels[0].times[i1];
				int i4 = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[j]);
				channels[1].values[j] = chartpanel3.valueAt((float) (d6 + d7 + d5 * i4), 0);
				channels[2].values[j] = chartpanel3.valueAt((float) (d6 - d7 + d5 * i4), 0);
				i4 = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[i1]);
				channels[1].values[i1] = chartpanel3.valueAt((float) (d6 + d7 + d5 * i4), 0);
				channels[2].values[i1] = chartpanel3.valueAt((float) (d6 - d7 + d5 * i4), 0);
			}
			if (index == 2)
			{
				double d8 = 0.0D;
				float f1 = 0.0F;
				for (int k2 = i; k2 <= k; k2++)
				{
					f1 += chartpanel3.valueToY(af[k2], 0);
				}

				// This spread is taken around the mean y, not the fitted line. For y = 100, 90, 80
				// the mean is 90, sqrt(200 / 3) ≈ 8.16, and times 2.0 gives ≈ 16.3 pixels.
				f1 /= i2;
				for (int l2 = i; l2 <= k; l2++)
				{
					d8 += NumberFormatter.square(chartpanel3.valueToY(af[l2], 0) - f1);
				}

				d8 = deviationMultiplier * Math.sqrt(d8 / i2);
				channels[2].times[j] = channels[1].times[j] = channels[0].times[j];
				channels[2].times[i1] = channels[1].times[i1] = channels[0].times[i1];
				int j3 = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[j]);
				channels[1].values[j] = chartpanel3.valueAt((float) (d6 + d8 + d5 * j3), 0);
				channels[2].values[j] = chartpanel3.valueAt((float) (d6 - d8 + d5 * j3), 0);
				j3 = chartpanel3.controller.screenXOf(chartpanel3, channels[0].times[i1]);
				channels[1].values[i1] = chartpanel3.valueAt((float) (d6 + d8 + d5 * j3), 0);
				channels[2].values[i1] = chartpanel3.valueAt((float) (d6 - d8 + d5 * j3), 0);
			}
		}
	}

	public final String getName2()
	{
		// Index 0 and any unlisted index fall through to the linear regression line label.
		switch (index)
		{
			case 1:
				return TextsManager.getString("common.raffregressionchannelmenu");

			case 2:
				return TextsManager.getString("common.standarddeviationchannelmenu");

			case 3:
				return TextsManager.getString("common.standarderrorchannelmenu");
		}
		return TextsManager.getString("common.linearregressionlinemenu");
	}

	public final void paint(ChartPanel3 chartpanel3, Graphics g, boolean flag, boolean flag1, boolean flag2)
	{
		if (chartpanel3.controller.quoteSeries[0] != null && chartpanel3.controller.quoteSeries[0].length > 0 && extendToLast)
		{
			// The later anchor (index 1 on a tie) is moved to the last quote date before the fit.
			times[times[0] > times[1] ? 0 : 1] = chartpanel3.controller.quoteSeries[0][chartpanel3.controller.quoteSeries[0].length - 1].date;
		}
		// The fit is in screen pixels, so it is redone on every paint.
		computeChannel(chartpanel3);
		channels[0].paint(chartpanel3, g, flag, flag1, flag2);
		if (flag2)
		{
			// With flag2 set, vertical markers are drawn at both anchors, clipped to the plot
			// area, and the clip is then widened to the whole chart.
			g.setClip(1, ChartPanel3.topMargin, (int) chartpanel3.plotWidth + 1, (int) chartpanel3.plotHeight + 1);
			g.setColor(ColorUtils.contrastColor(ChartController.colors[minIndex], chartpanel3.controller.chartBackground, chartpanel3.controller.chartBackground));
			int i = chartpanel3.controller.screenXOf(chartpanel3, times[0]);
			int j = chartpanel3.controller.screenXOf(chartpanel3, times[1]);
			g.drawLine(i, ChartPanel3.topMargin, i, ChartPanel3.topMargin + (int) chartpanel3.chartHeight);
			g.drawLine(j, ChartPanel3.topMargin, j, ChartPanel3.topMargin + (int) chartpanel3.chartHeight);
			g.setClip(0, 0, (int) chartpanel3.chartWidth, (int) chartpanel3.chartHeight);
		}
		// The offset lines are painted only for index other than 0, with the second flag forced
		// false for them.
		if (index != 0)
		{
			for (int k = 1; k < channels.length; k++)
			{
				channels[k].paint(chartpanel3, g, flag, false, flag2);
			}
		}
	}

	public final void applyAt(long l, int i, int j, ChartPanel3 chartpanel3)
	{
		RegressionChannel regressionchannel = (RegressionChannel) chartpanel3.controller.selectedDrawing;
		// Shifts the whole channel so it centres on the bar at l, keeping the bar span read from
		// the selected drawing's anchors. Example: anchors at offsets 5 and 15, l at offset 20 and
		// firstBar 100 give start 120 − 5 = 115 and end 120 + 11/2 = 125.
		int k = (times[0] <= times[1] ? 0 : 1);
		int k1;
		k1 = (k == 0 ? 1 : 0);
		int i2 = chartpanel3.controller.barOffsetAt(regressionchannel.times[0]);
		int k2 = chartpanel3.controller.barOffsetAt(regressionchannel.times[1]);
		int l1 = chartpanel3.controller.barOffsetAt(l);
		int j2;
		// The start is kept at 0 or above and, unless isUnused holds, at or before the last data
		// bar.
		if ((j2 = l1 + chartpanel3.controller.firstBar - Math.abs(k2 - i2) / 2) < 0)
		{
			j2 = 0;
		}
		if (!DrawObject.isUnused(chartpanel3.controller) && j2 > chartpanel3.controller.lastDataBar())
		{
			j2 = chartpanel3.controller.lastDataBar();
		}
		int i1;
		// The end is capped at the last time slot and, unless isUnused holds, at one bar past the
		// last data bar.
		if ((i1 = l1 + chartpanel3.controller.firstBar + (Math.abs(k2 - i2) + 1) / 2) > chartpanel3.controller.allTimes.length - 1)
		{
			i1 = chartpanel3.controller.allTimes.length - 1;
		}
		if (!DrawObject.isUnused(chartpanel3.controller) && i1 > chartpanel3.controller.lastDataBar() + 1)
		{
			i1 = chartpanel3.controller.lastDataBar() + 1;
		}
		times[k] = chartpanel3.controller.allTimes[j2];
		times[k1] = chartpanel3.controller.allTimes[i1];
		computeChannel(chartpanel3);
		updateChannels();
	}

	public final float measure(ChartPanel3 chartpanel3, int i, float f)
	{
		boolean flag = false;
		float f1 = -1F;
		// Returns the smallest positive distance reported by any line, or −1 when none is hit. For
		// index 0, only the fitted line is checked.
		for (int j = 0; j < channels.length && (index != 0 || j <= 0); j++)
		{
			float f2;
			if ((f2 = channels[j].measure(chartpanel3, i, f)) > 0.0F && (!flag || f1 > f2))
			{
				flag = true;
				f1 = f2;
			}
		}

		return f1;
	}
}
