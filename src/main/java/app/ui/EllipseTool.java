/*
 * Draws an ellipse fitted into the box spanned by two anchors, each a (time, value) pair stored at
 * index 0 and 1 of times and values. paint turns the anchors into screen coordinates, applyAt
 * moves the selected ellipse under the mouse while keeping its size, and measure gives a pixel
 * distance that is used for hit-testing. Each move writes to both the live and the saved arrays.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

public final class EllipseTool extends DrawObject
{
	public EllipseTool(ChartController _cc)
	{
		context = _cc;
		times = new long[2];
		savedTimes = new long[2];
		values = new float[2];
		savedValues = new float[2];
		// Each array holds one entry per anchor.
		flags = new boolean[2];
		// minIndex picks the palette entry in ChartController.colors that paint uses.
		minIndex = context.colorMode;
		EllipseTool template;
		// When findByKey returns an object for kind 7, the value getKind reports, the new ellipse
		// copies from it.
		if ((template = (EllipseTool) findByKey(context.objectsByStock, 7, 0)) != null)
			copyFrom(template);
	}

	public DrawObject copy()
	{
		EllipseTool c;
		(c = new EllipseTool(context)).copyFrom(this);
		return c;
	}

	public int getKind()
	{
		return 7;
	}

	public ConfigPanel2 getRegion()
	{
		// The panel is created on first use and then shared through the context by every later
		// call.
		if (context.weightPanel == null)
			context.weightPanel = new WeightConfigPanel(context);
		return context.weightPanel;
	}

	public String getName2()
	{
		return TextsManager.getString("common.ellipsemenu");
	}

	public boolean matches(ChartPanel3 panel, boolean exact)
	{
		// A hit needs both the inherited test and an anchor range that isOutOfRange accepts for
		// this controller.
		boolean near = super.matches(panel, exact) && !isOutOfRange(panel.controller);
		return near;
	}

	public void paint(ChartPanel3 panel, Graphics g, boolean alternate, boolean drawControls, boolean drawText)
	{
		int startChart;
		int endChart;
		int startY;
		int endY;
		// Clips to the plot area, starting one pixel in from the left and below the top margin.
		g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1, (int) panel.plotHeight + 1);
		// Orders the anchors by time so the box starts at the earlier one, whichever anchor the
		// user placed first.
		if (times[0] <= times[1])
		{
			startChart = 0;
			endChart = 1;
		}
		else
		{
			startChart = 1;
			endChart = 0;
		}
		startY = java.lang.Math.round(panel.valueToY(values[startChart], 0));
		int startX = panel.controller.screenXOf(panel, times[startChart]);
		endY = java.lang.Math.round(panel.valueToY(values[endChart], 0));
		int endX = panel.controller.screenXOf(panel, times[endChart]);
		// Cyan marks the alternate state; otherwise the palette colour is blended with the chart
		// background.
		if (alternate)
			g.setColor(ChartController.cyanColor);
		else
			g.setColor(ColorUtils.blend(ChartController.colors[minIndex], panel.controller.chartBackground, panel.controller.blendAlpha));
		// The stroke width is mode + 1, and the old stroke is restored after the oval so later
		// painting is unaffected.
		java.awt.Stroke savedStroke = ((java.awt.Graphics2D) g).getStroke();
		((java.awt.Graphics2D) g).setStroke(new java.awt.BasicStroke(mode + 1, 0, 2, 1.0F, null, 0.0F));
		// Width and height are at least 1 pixel. For example, anchors at (100, 50) and (160, 20)
		// give an oval at (100, 20), 60 wide and 30 high.
		g.drawOval(startX, java.lang.Math.min(startY, endY), java.lang.Math.max(endX - startX, 1), java.lang.Math.max(java.lang.Math.abs(endY - startY), 1));
		((java.awt.Graphics2D) g).setStroke(savedStroke);
		int handlePoints[][];
		(handlePoints = new int[2][2])[0][0] = java.lang.Math.max(startX - 1, 1);
		handlePoints[0][1] = java.lang.Math.max(startY - 1, ChartPanel3.topMargin);
		handlePoints[1][0] = java.lang.Math.min(endX + 1, (int) panel.plotWidth + 1 + 1);
		handlePoints[1][1] = java.lang.Math.min(endY + 1, (int) panel.plotHeight + 1 + ChartPanel3.topMargin);
		if (drawControls)
		{
			g.setColor(ColorUtils.blend(ChartController.colors[minIndex], panel.controller.chartBackground, panel.controller.blendAlpha));
			// Each handle is a 7x7 square centred on its point (offset -3 to +3).
			g.fillRect(handlePoints[0][0] - 3, handlePoints[0][1] - 3, 7, 7);
			g.fillRect(handlePoints[1][0] - 3, handlePoints[1][1] - 3, 7, 7);
		}
		// Restores the clip to the whole chart for whatever is painted next.
		g.setClip(0, 0, (int) panel.chartWidth, (int) panel.chartHeight);
	}

	public void applyAt(long time, int x, int y, ChartPanel3 panel)
	{
		// The size and slope come from the selected drawing, but the results are written into this
		// object's arrays.
		EllipseTool o = (EllipseTool) panel.controller.selectedDrawing;
		float coord = 0;
		coord = y;
		long startIdx = panel.controller.barOffsetAt(o.times[0]);
		long endIdx = panel.controller.barOffsetAt(o.times[1]);
		long mouseIdx = panel.controller.barOffsetAt(time);
		// When both anchors fall on the same bar, both times become the mouse time, and the values
		// are placed half the pixel height above and below the mouse. For example, anchor Ys of
		// 100 and 140 give dy = 20, so a mouse y of 200 yields values at y 180 and 220.
		if (startIdx == endIdx)
		{
			float dy = (panel.valueToY(o.values[1], 0) - panel.valueToY(o.values[0], 0)) / 2;
			if (!isUnused(panel.controller) && time > panel.controller.allTimes[panel.controller.lastDataBar()])
				time = panel.controller.allTimes[panel.controller.lastDataBar()];
			savedTimes[0] = times[0] = time;
			savedTimes[1] = times[1] = time;
			savedValues[0] = values[0] = panel.valueAt(coord - dy, 0);
			savedValues[1] = values[1] = panel.valueAt(coord + dy, 0);
		}
		else
		{
			// a is the pixel slope per bar, and b places that line through the mouse; mouseIdx +
			// firstBar is the index into allTimes.
			float a = (panel.valueToY(o.values[1], 0) - panel.valueToY(o.values[0], 0)) / ((float) (endIdx - startIdx));
			float b = coord - a * ((float) (mouseIdx + panel.controller.firstBar));
			// The span is split around the mouse with the odd bar going to the right. A 5-bar span
			// with the mouse at index 40 gives first 38 and last 43.
			int firstIdx = (int) (mouseIdx + panel.controller.firstBar - java.lang.Math.abs(endIdx - startIdx) / 2);
			if (firstIdx < 0)
				firstIdx = 0;
			// Unless isUnused holds, the first anchor may not pass the last data bar and the last
			// anchor may go at most one bar beyond it.
			if (!isUnused(panel.controller) && firstIdx > panel.controller.lastDataBar())
				firstIdx = panel.controller.lastDataBar();
			int lastIdx = (int) (mouseIdx + panel.controller.firstBar + (java.lang.Math.abs(endIdx - startIdx) + 1) / 2);
			if (lastIdx > panel.controller.allTimes.length - 1)
				lastIdx = panel.controller.allTimes.length - 1;
			if (!isUnused(panel.controller) && lastIdx > panel.controller.lastDataBar() + 1)
				lastIdx = panel.controller.lastDataBar() + 1;
			float firstVal = a * firstIdx + b;
			float lastVal = a * lastIdx + b;
			// Keeps each anchor on the same side as before, so a right-to-left ellipse stays
			// right-to-left.
			if (startIdx <= endIdx)
			{
				savedTimes[0] = times[0] = panel.controller.allTimes[firstIdx];
				savedTimes[1] = times[1] = panel.controller.allTimes[lastIdx];
				savedValues[0] = values[0] = panel.valueAt(firstVal, 0);
				savedValues[1] = values[1] = panel.valueAt(lastVal, 0);
			}
			else
			{
				savedTimes[0] = times[0] = panel.controller.allTimes[lastIdx];
				savedTimes[1] = times[1] = panel.controller.allTimes[firstIdx];
				savedValues[0] = values[0] = panel.valueAt(lastVal, 0);
				savedValues[1] = values[1] = panel.valueAt(firstVal, 0);
			}
		}
		savedTimes[0] = times[0];
		setValue(times[0], values[0], 0);
		savedTimes[1] = times[1];
		setValue(times[1], values[1], 1);
	}

	/**
	 * Finds where the ray from the centre through (x, y) meets the ellipse, then returns the
	 * distance from that point, or the distance to the nearer anchor if smaller. For example,
	 * anchors at (0, 0) and (200, 100) give a centre of (100, 50) with a = 100 and b = 50. The
	 * point (250, 50) then has m = 0 and X = 100, so the result is 50.
	 */
	public float measure(ChartPanel3 panel, int x, float y)
	{
		double m = 0.0D;
		double y0 = panel.valueToY(values[0], 0);
		double y1 = panel.valueToY(values[1], 0);
		double ym = (y0 + y1) / 2D;
		double x0 = panel.controller.screenXOf(panel, times[0]);
		double x1 = panel.controller.screenXOf(panel, times[1]);
		double xm = (x0 + x1) / 2D;
		double xMeasure = x - xm;
		double yMeasure = y - ym;
		m = yMeasure / xMeasure;
		double a = java.lang.Math.abs(x1 - x0) / 2D;
		double b = java.lang.Math.abs(y1 - y0) / 2D;
		double mSquared = m * m;
		double aSquared = a * a;
		double bSquared = b * b;
		// This solves X²/a² + (mX)²/b² = 1 for X, and the sign is then copied from the point's
		// side of the centre.
		float X = (float) java.lang.Math.sqrt(1D / (1.0D / aSquared + mSquared / bSquared));
		if (xMeasure < 0)
			X = -X;
		double Y = m * (double) X;
		double d3 = java.lang.Math.pow(X - xMeasure, 2);
		double d4 = java.lang.Math.pow(Y - yMeasure, 2);
		double dist = java.lang.Math.sqrt(d3 + d4);
		double dist1 = java.lang.Math.sqrt(java.lang.Math.pow(x0 - x, 2) + java.lang.Math.pow(y0 - y, 2));
		dist = java.lang.Math.min(dist1, dist);
		dist1 = java.lang.Math.sqrt(java.lang.Math.pow(x1 - x, 2) + java.lang.Math.pow(y1 - y, 2));
		dist = java.lang.Math.min(dist1, dist);
		return (float) dist;
	}

}
