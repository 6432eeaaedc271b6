/*
 * Draws Fibonacci arcs from two anchors held in times and values. Each of the three ratio levels
 * becomes a half circle centred on the second anchor, with a radius equal to that fraction of the
 * anchor-to-anchor distance. In time mode, each level also caches a time and a price in times2 and
 * prices during a rough draw, and later draws an ellipse through that cached corner, so the arc
 * follows the time axis. applyAt moves the whole figure to a new position, measure gives the pixel
 * distance used for hit-testing, and levelToString and parseLevel persist the per-level state.
 */
package app.ui;

import General.TextsManager;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public final class FiboArc extends DrawObject {
	/**
	 * Default level ratios; their count sizes levels, times2 and prices.
	 */
	public static final float[] RATIOS = {0.382f, 0.5f, 0.618f};

	public float[] levels;
	public boolean timeMode;
	public long[] times2;
	public float[] prices;

	public FiboArc(ChartController controller) {
		context = controller;
		times = new long[2];
		savedTimes = new long[2];
		values = new float[2];
		savedValues = new float[2];
		flags = new boolean[2];
		levels = new float[RATIOS.length];
		times2 = new long[RATIOS.length];
		prices = new float[RATIOS.length];
		minIndex = context.colorMode;
		for (int k = 0; k < RATIOS.length; k++) {
			levels[k] = RATIOS[k];
		}
		FiboArc savedObj;
		// When findByKey returns an existing arc of kind 3, its settings seed the new one instead
		// of the defaults.
		if ((savedObj = (FiboArc) findByKey(context.objectsByStock, 3, 0)) != null) {
			copyFrom(savedObj);
		}
	}

	private void copyFrom(FiboArc p) {
		super.copyFrom(p);
		for (int k = 0; k < RATIOS.length; k++) {
			levels[k] = p.levels[k];
			times2[k] = p.times2[k];
			prices[k] = p.prices[k];
		}
		timeMode = p.timeMode;
	}

	/**
	 * The constructor may already have copied a saved arc, but copyFrom then overwrites everything
	 * with this arc's state.
	 */
	public final DrawObject copy() {
		FiboArc dup = new FiboArc(context);
		dup.copyFrom(this);
		return dup;
	}

	public final int getKind() {
		return 3;
	}

	public final ConfigPanel2 getRegion() {
		// Created lazily and stored on the controller, so every arc of that controller shares one
		// settings panel.
		if (context.fiboSettings == null) {
			context.fiboSettings = new IndicatorConfigPanel2(context);
		}
		return context.fiboSettings;
	}

	public final String getName2() {
		return TextsManager.getString("common.fiboarcmenu");
	}

	/**
	 * Encodes a level as ratio|time|price, for example "0.5|0|0.0" for a level that has never been
	 * drawn.
	 */
	public final String levelToString(int index) {
		return new StringBuffer().append(levels[index]).append("|").append(times2[index]).append("|").append(prices[index]).toString();
	}

	public final void parseLevel(String encoded, int index) {
		// 124 is the '|' character. A string without it is a bare ratio, and times2 and prices for
		// that level are left untouched.
		if (encoded.indexOf(124) == -1) {
			levels[index] = Float.valueOf(encoded).floatValue();
			return;
		}
		int sep = encoded.indexOf(124);
		levels[index] = Float.valueOf(encoded.substring(0, sep)).floatValue();
		String tail = encoded.substring(sep + 1);
		sep = tail.indexOf(124);
		times2[index] = Long.valueOf(tail.substring(0, sep)).longValue();
		tail = tail.substring(sep + 1);
		prices[index] = Float.valueOf(tail).floatValue();
	}

	public final boolean matches(ChartPanel3 panel, boolean selected) {
		return super.matches(panel, selected) && !isOutOfRange(panel.controller);
	}

	public final void paint(ChartPanel3 panel, Graphics g, boolean selected, boolean handles, boolean rough) {
		int baseX;
		int baseY;
		int r2;
		int r1;
		// Drawing stays inside the plot area until the arcs are finished.
		g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1, (int) panel.plotHeight + 1);
		// baseX/baseY is the first anchor in pixels; r1/r2 is the second anchor and the centre of
		// every arc.
		baseY = Math.round(panel.valueToY(values[0], 0));
		baseX = panel.controller.screenXOf(panel, times[0]);
		r2 = Math.round(panel.valueToY(values[1], 0));
		r1 = panel.controller.screenXOf(panel, times[1]);
		Stroke saved = ((Graphics2D) g).getStroke();
		((Graphics2D) g).setStroke(new BasicStroke(mode + 1, 0, 2, 1.0f, null, 0.0f));
		// The stroke above is mode + 1 pixels wide with butt caps and bevel joins.
		for (int k = 0; k < levels.length; k++) {
			int radius = 0;
			if (rough || times2[k] == 0L || !timeMode) {
				// If both anchors share an x, the radius scales the vertical gap alone. Otherwise
				// it scales the full diagonal: for an offset of 100 by 60 pixels, level 0.5 gives
				// w = 50 and h = 30, and a radius of round(sqrt(3400)) = 58.
				if (baseX == r1) {
					radius = Math.round(levels[k] * Math.abs(r2 - baseY));
				} else {
					float grow = (float) (r2 - baseY) / (r1 - baseX);
					float w = levels[k] * (r1 - baseX);
					float h = grow * w;
					radius = (int) Math.round(Math.sqrt(w * w + h * h));
				}
				// Caches the top-left corner of the circle's bounding box as a time and price.
				// Time mode later rebuilds the ellipse from that corner, so the arc stretches or
				// shrinks when the time scale changes.
				if (rough || times2[k] == 0L) {
					times2[k] = panel.controller.timeAt(Math.round(r1 - radius), true);
					prices[k] = panel.valueAt(r2 - radius, 0);
				}
			}
			if (selected) {
				g.setColor(ChartController.cyanColor);
			} else {
				g.setColor(ColorUtils.contrastColor(ChartController.colors[minIndex], panel.controller.chartBackground, panel.controller.chartForeground));
			}
			// If the second anchor is above the first on screen, the lower half is drawn;
			// otherwise the upper half. The clip then cuts at the centre's y, so only the half
			// facing the first anchor shows.
			int startAngle = r2 < baseY ? 180 : 0;
			if (baseY <= r2) {
				g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1, r2 - ChartPanel3.topMargin);
			} else {
				g.setClip(1, r2, (int) panel.plotWidth + 1, (int) panel.plotHeight + ChartPanel3.topMargin - r2);
			}
			if (rough || times2[k] == 0L || !timeMode) {
				g.drawArc(r1 - radius, r2 - radius, radius * 2, radius * 2, startAngle, 180);
			} else {
				int bx = panel.controller.screenXOf(panel, times2[k]);
				int ty = Math.round(panel.valueToY(prices[k], 0));
				// The ellipse's bounding box starts at the cached corner and is mirrored about the
				// centre: its width is 2 * (r1 - bx) and its height is 2 * |ty - r2|.
				g.drawArc(bx, ty, 2 * (r1 - bx), 2 * Math.abs(ty - r2), startAngle, 180);
			}
		}
		((Graphics2D) g).setStroke(saved);
		g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1, (int) panel.plotHeight + 1);

		// A rough draw also shows the line between the two anchors.
		if (rough) {
			g.setColor(ColorUtils.contrastColor(ChartController.colors[minIndex], panel.controller.chartBackground, panel.controller.chartForeground));
			g.drawLine(baseX, baseY, r1, r2);
		}

		if (handles) {
			g.setColor(ColorUtils.contrastColor(ChartController.colors[minIndex], panel.controller.chartBackground, panel.controller.chartForeground));
			// Each 7x7 square is centred on an anchor.
			g.fillRect(baseX - 3, baseY - 3, 7, 7);
			g.fillRect(r1 - 3, r2 - 3, 7, 7);
		}
		g.setClip(0, 0, (int) panel.chartWidth, (int) panel.chartHeight);
	}

	public final void applyAt(long date, int xPosition, int yPosition, ChartPanel3 panel) {

		FiboArc arc2 = (FiboArc) panel.controller.selectedDrawing;
		float f3 = yPosition;
		long a1 = panel.controller.barOffsetAt(arc2.times[0]);
		long a2 = panel.controller.barOffsetAt(arc2.times[1]);
		long a3 = panel.controller.barOffsetAt(date);
		float midF;
		float slope;

		// Both anchors sit on one bar. Both move to the target date, limited to the last data
		// bar's time unless isUnused holds, and they split vertically around the pointer. The
		// signed half-height keeps their order.
		if (a1 == a2) {
			midF = (panel.valueToY(arc2.values[1], 0) - panel.valueToY(arc2.values[0], 0)) / 2.0f;
			if (!isUnused(panel.controller) && date > panel.controller.allTimes[panel.controller.lastDataBar()]) {
				date = panel.controller.allTimes[panel.controller.lastDataBar()];
			}
			savedTimes[0] = times[0] = date;
			savedTimes[1] = times[1] = date;
			savedValues[0] = values[0] = panel.valueAt(f3 - midF, 0);
			savedValues[1] = values[1] = panel.valueAt(f3 + midF, 0);
			setValue(times[0], values[0], 0);
			setValue(times[1], values[1], 1);
			return;
		}

		// These are screen x coordinates despite the names. The moved line keeps the original
		// pixel slope and passes through the pointer at (rightTime, f3).
		long startTime = panel.controller.screenXOf(panel, arc2.times[0]);
		long endTime = panel.controller.screenXOf(panel, arc2.times[1]);
		long rightTime = panel.controller.screenXOf(panel, date);
		slope = (panel.valueToY(arc2.values[1], 0) - panel.valueToY(arc2.values[0], 0)) / (endTime - startTime);
		float y0 = f3 - slope * rightTime;
		// Keeps the bar span: for anchors 5 bars apart, i1 is the target bar minus 2 and i2 the
		// target bar plus 3. Both are then clamped to the array and to the data range.
		int i1 = (int) (a3 + panel.controller.firstBar - Math.abs(a2 - a1) / 2L);
		if (i1 < 0)
			i1 = 0;
		if (!isUnused(panel.controller) && i1 > panel.controller.lastDataBar())
			i1 = panel.controller.lastDataBar();
		int i2 = (int) (a3 + panel.controller.firstBar + (Math.abs(a2 - a1) + 1L) / 2L);
		if (i2 > panel.controller.allTimes.length - 1)
			i2 = panel.controller.allTimes.length - 1;
		if (!isUnused(panel.controller) && i2 > panel.controller.lastDataBar() + 1)
			i2 = panel.controller.lastDataBar() + 1;
		long startX = panel.controller.screenXOf(panel, panel.controller.allTimes[i1]);
		long endX2 = panel.controller.screenXOf(panel, panel.controller.allTimes[i2]);
		float startY = slope * startX + y0;
		float endY = slope * endX2 + y0;

		// Anchor order is preserved, so an arc drawn right-to-left stays that way after the move.
		if (a1 <= a2) {
			savedTimes[0] = times[0] = panel.controller.allTimes[i1];
			savedTimes[1] = times[1] = panel.controller.allTimes[i2];
			savedValues[0] = values[0] = panel.valueAt(startY, 0);
			savedValues[1] = values[1] = panel.valueAt(endY, 0);
		} else {
			savedTimes[0] = times[0] = panel.controller.allTimes[i2];
			savedTimes[1] = times[1] = panel.controller.allTimes[i1];
			savedValues[0] = values[0] = panel.valueAt(endY, 0);
			savedValues[1] = values[1] = panel.valueAt(startY, 0);
		}
		setValue(times[0], values[0], 0);
		setValue(times[1], values[1], 1);
	}

	public final float measure(ChartPanel3 panel, int targetX, float targetY) {
		boolean any = false;
		double distance = 0.0;
		double y0 = panel.valueToY(values[0], 0);
		double y1 = panel.valueToY(values[1], 0);
		double x0 = panel.controller.screenXOf(panel, times[0]);
		double x1 = panel.controller.screenXOf(panel, times[1]);
		// Circle mode measures against each arc relative to the centre anchor, recomputing each
		// radius with the same formula paint uses.
		if (!timeMode) {
			double dx = targetX - x1;
			double dy = targetY - y1;
			for (int k = 0; k < levels.length; k++) {
				double radius;
				if (x0 == x1) {
					radius = Math.round(levels[k] * Math.abs(y1 - y0));
				} else {
					double ratio = (y1 - y0) / (float) (x1 - x0);
					double wn = Math.round(levels[k] * (x1 - x0));
					double h = Math.round(ratio * wn);
					radius = (int) Math.round(Math.sqrt(wn * wn + h * h));
				}
				double cn = dy / (float) dx;
				double cy;
				double cx;
				// If the pointer lies on the side where the arc is drawn, the nearest candidate is
				// where the ray from the centre meets the circle. Otherwise it is the arc's right
				// end on the horizontal line through the centre.
				if (dy * (y0 - y1) >= 0) {
					cx = radius / Math.sqrt(1 + cn * cn);
					cy = cn * cx;
				} else {
					cx = radius;
					cy = 0;
				}
				// Turns the candidate point to the pointer's vertical side.
				if (cy * dy < 0) {
					cx = -cx;
					cy = -cy;
				}
				double d = Math.sqrt(Math.pow(cx - dx, 2) + Math.pow(cy - dy, 2));

				if (!any) {
					any = true;
					distance = d;
				} else {
					distance = Math.min(distance, d);
				}
			}
		} else if (times2[0] != 0) {
			for (int k = 0; k < levels.length; k++) {
				double ct = panel.valueToY(prices[k], 0);
				double cb = ct + 2 * Math.abs(ct - panel.valueToY(values[1], 0));
				double mid = (ct + cb) / 2;
				double cl = panel.controller.screenXOf(panel, times2[k]);
				double cr = cl + 2 * (panel.controller.screenXOf(panel, times[1]) - cl);
				double dx = targetX - (cl + cr) / 2;
				double dy = targetY - mid;
				double slope = dy / dx;
				double a = Math.abs(cr - cl) / 2;
				double b = Math.abs(cb - ct) / 2;
				// Point where the ray from the ellipse centre toward the pointer meets the ellipse
				// with semi-axes a and b: x = 1 / sqrt(1/a² + slope²/b²).
				double xx = (float) Math.sqrt(1 / (1 / (a * a) + (slope * slope) / (b * b)));

				if (dx < 0) {
					xx = -xx;
				}
				double yy = xx * slope;
				yy = Math.abs(yy);
				// Forces the point onto the drawn half: above the centre when the second anchor is
				// lower on screen. Pointers on the other side are ignored.
				yy *= (y1 > y0) ? -1 : 1;
				if (yy * dy >= 0) {
					double d2 = Math.sqrt(Math.pow(xx - dx, 2) + Math.pow(yy - dy, 2));
					if (!any) {
						any = true;
						distance = d2;
					} else {
						distance = Math.min(distance, d2);
					}
				}
			}
		}
		// Both anchors are always candidates, so the result is never larger than the distance to
		// the nearer anchor.
		double da = Math.sqrt(Math.pow(x0 - targetX, 2) + Math.pow(y0 - targetY, 2));
		double minUp;
		if (!any) {
			minUp = da;
		} else {
			minUp = Math.min(distance, da);
		}
		double db = Math.sqrt(Math.pow(x1 - targetX, 2) + Math.pow(y1 - targetY, 2));
		distance = Math.min(db, minUp);
		return (float) distance;
	}
}
