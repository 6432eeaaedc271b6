/*
 * Draws a Gann line or, when index is 1, a Gann fan. The fan is a main line from point 0 to point
 * 1 plus eight rays from point 0 whose price change is 2, 3, 4 or 8 times, or 1/2, 1/3, 1/4 or 1/8
 * of, the main line's change. The two points live in the inherited times and values arrays. Each
 * setValue call rebuilds the rays through updateSubLines, which also copies display state into
 * them. Point 1 comes either from a stored bar and price delta (recomputeEndpoint) or, in angle
 * mode, from the stored screen angle (computeAngleEndpoint).
 */
package app.ui;

import General.TextsManager;

import java.awt.Font;
import java.awt.Graphics;

public final class GannTool extends DrawObject {
	/**
	 * Ray 0 is the main line; rays 1 to 8 are the fan.
	 */
	private LineDrawing[] subLines;

	public boolean snapToBars = true;
	public boolean useAngle = false;
	/**
	 * barDelta and priceDelta hold point 1's offset from point 0 in bars and price, so the same
	 * shape can be rebuilt at a new start. angle is in radians, positive for lines rising to the
	 * right on screen.
	 */
	public int barDelta;
	public float priceDelta, angle;

	public GannTool(final ChartController cc) {
		context = cc;
		times = new long[2];
		savedTimes = new long[2];
		values = new float[2];
		savedValues = new float[2];
		flags = new boolean[2];
		minIndex = context.colorMode;
		subLines = new LineDrawing[9];

		for (int i = 0; i < subLines.length; i++)
			subLines[i] = new LineDrawing(context, 3, false);

		// The default angle of 45 degrees rises one pixel per pixel.
		angle = (float) Math.PI / 4;
	}

	public GannTool(final ChartController cc, final int index) {
		this(cc);
		DrawObject obj;
		this.index = index;
		// If a stored drawing with this kind (the same 5 that getKind returns) and the same index
		// exists for the stock, its points and settings are copied.
		if ((obj = findByKey(context.objectsByStock, 5, this.index)) != null) /* Copy data from object */
			copyFrom((GannTool) obj);
	}

	private void copyFrom(final GannTool src) {
		super.copyFrom(src);
		barDelta = src.barDelta;
		priceDelta = src.priceDelta;
		angle = src.angle;
		snapToBars = src.snapToBars;
		useAngle = src.useAngle;
		// The rays are derived from the points and are never copied, so they are rebuilt here.
		updateSubLines();
	}

	/**
	 * The copy is built as a fresh tool on the same controller, so it owns its own rays.
	 */
	public final DrawObject copy() {
		final GannTool gob = new GannTool(context);
		gob.copyFrom(this);
		return gob;
	}

	public final int getKind() {
		return 5;
	}

	/**
	 * The rays need the new surface too, so they are rebuilt.
	 */
	public final void setCategory(final IndicatorBase2 surface) {
		this.surface = surface;
		updateSubLines();
	}

	/**
	 * Ray 0 always spans the two points. The fan rays are recalculated only when index is 1;
	 * otherwise they keep their earlier values.
	 */
	public final void updateSubLines() {
		subLines[0].setValue(times[0], values[0], 0);
		subLines[0].setValue(times[1], values[1], 1);

		if (index == 1) {
			subLines[1].setValue(times[0], values[0], 0);
			// For example, values 100 and 110 give ray ends of 120, 130, 140 and 180, then 105,
			// about 103.33, 102.5 and 101.25; all rays start at point 0 and end at time[1].
			subLines[1].setValue(times[1], values[0] + 2 * (values[1] - values[0]), 1);
			subLines[2].setValue(times[0], values[0], 0);
			subLines[2].setValue(times[1], values[0] + 3 * (values[1] - values[0]), 1);
			subLines[3].setValue(times[0], values[0], 0);
			subLines[3].setValue(times[1], values[0] + 4 * (values[1] - values[0]), 1);
			subLines[4].setValue(times[0], values[0], 0);
			subLines[4].setValue(times[1], values[0] + 8 * (values[1] - values[0]), 1);

			subLines[5].setValue(times[0], values[0], 0);
			subLines[5].setValue(times[1], values[0] + (values[1] - values[0]) / 2, 1);
			subLines[6].setValue(times[0], values[0], 0);
			subLines[6].setValue(times[1], values[0] + (values[1] - values[0]) / 3, 1);
			subLines[7].setValue(times[0], values[0], 0);
			subLines[7].setValue(times[1], values[0] + (values[1] - values[0]) / 4, 1);
			subLines[8].setValue(times[0], values[0], 0);
			subLines[8].setValue(times[1], values[0] + (values[1] - values[0]) / 8, 1);
		}

		// Each ray mirrors the tool's layer, selection, mode and surface, so it paints and
		// hit-tests as part of this drawing.
		for (int i = 0; i < subLines.length; i++) {
			subLines[i].flags[1] = true;
			subLines[i].minIndex = minIndex;
			subLines[i].layerId = layerId;
			subLines[i].subId = subId;
			subLines[i].selected = selected;
			subLines[i].mode = mode;
			subLines[i].maxIndex = maxIndex;
			subLines[i].surface = surface;
		}
	}

	public final void moveTo(final ChartPanel3 panel, long time, int index, final int position, final int subIndex) {
		// A time at or past the last data bar is pulled back to the bar before it, together with
		// its screen x.
		if (!isUnused(panel.controller) && time >= panel.controller.dataTimes[panel.controller.lastIndex]) {
			index = panel.controller.barXs[panel.controller.lastIndex - 1 - panel.controller.firstVisibleIndex];
			time = panel.controller.dataTimes[panel.controller.lastIndex - 1];
		}

		setValue(time, panel.valueAt(position, 0), subIndex);

		// In angle mode, moving point 0 resets point 1 and then applies the stored angle again;
		// moving point 1 derives a new angle from it.
		if (useAngle) {
			if (subIndex == 0) {
				adjustToBar(panel, index, position);
				computeAngleEndpoint(panel);
			} else {
				final float cx0, cx1, cy0, cy1;
				cx0 = panel.controller.screenXOf(panel, times[0]);
				cx1 = panel.controller.screenXOf(panel, times[1]);
				cy0 = panel.valueToY(values[0], 0);
				cy1 = panel.valueToY(values[1], 0);
				// Screen y grows downward, so the arctangent is negated. For ends left of the
				// start, pi is added or subtracted to reach the correct half: an end 10 px left
				// and 10 px up gives -pi/4, then pi - pi/4 = 3pi/4.
				angle = -(float) Math.atan((cy1 - cy0) / (cx1 - cx0));
				if (cx1 < cx0) {
					if (cy1 > cy0)
						angle -= (float) Math.PI;
					else
						angle = (float) Math.PI + angle;
				}
			}
			updateSubLines();
			return;
		}

		// Outside angle mode, moving point 0 resets point 1 to the default shape. Moving point 1
		// only records the new deltas, because setValue has already rebuilt the rays.
		if (subIndex == 0) {
			adjustToBar(panel, index, position);
			updateSubLines();
			return;
		}

		barDelta = panel.controller.barOffsetAt(times[1]) - panel.controller.barOffsetAt(times[0]);
		priceDelta = values[1] - values[0];
	}

	/**
	 * Every point change, including those made by moveTo and applyAt, rebuilds the rays.
	 */
	public final void setValue(final long time, final float value, final int pt) {
		super.setValue(time, value, pt);
		updateSubLines();
	}

	/**
	 * Places point 1 about plotWidth/8 bars to the right and as many pixels higher, giving a 45
	 * degree screen line. Deltas are taken from the new points, so they describe this shape.
	 */
	private void adjustToBar(final ChartPanel3 panel, final int bidx, final int y) {
		int i, j, bsize;
		final long t2;
		final float v2;
		final GraphPanel gui = panel.controller;

		// bsize starts as an offset of one eighth of the plot width from bidx, and later becomes
		// the pixel gap between the two snapped bars.
		bsize = Math.round(panel.plotWidth / 8);

		i = gui.getSnapIndex(bidx, true);
		j = gui.getSnapIndex(bidx + bsize, true);
		if (!isUnused(gui) && j > gui.lastBar - gui.firstBar)
			j = gui.lastBar - gui.firstBar;
		// If both snaps land on the same bar, j steps right, or i steps left at the right edge, so
		// the pixel gap is never zero.
		if (i == j) {
			if (j < gui.visibleXs.length - 1)
				j++;
			else
				i--;
		}

		bsize = gui.visibleXs[j] - gui.visibleXs[i];
		t2 = gui.allTimes[j + gui.firstBar];
		// For example, a gap of 40 px at y = 200 takes point 1's value from y = 160.
		v2 = panel.valueAt(y - bsize, 0);

		times[1] = t2;
		values[1] = v2;
		barDelta = panel.controller.barOffsetAt(times[1]) - panel.controller.barOffsetAt(times[0]);
		priceDelta = values[1] - values[0];
	}

	public final void recomputeEndpoint(final ChartPanel3 panel) {
		int bsize;
		final GraphPanel gui = panel.controller;

		// The target bar is an absolute index into allTimes. It is clamped to the data range and,
		// when isUnused is false, to lastBar, and bsize becomes the bar distance actually reached.
		if ((bsize = gui.firstBar + gui.barOffsetAt(times[0]) + barDelta) < 0) {
			times[1] = gui.allTimes[0];
			bsize = -(gui.firstBar + gui.barOffsetAt(times[0]));
		} else {
			if (bsize > gui.allTimes.length - 1) {
				times[1] = gui.allTimes[gui.allTimes.length - 1];
				bsize = gui.allTimes.length - 1 - (gui.firstBar + gui.barOffsetAt(times[0]));
			}else{
				times[1] = gui.allTimes[bsize];
				bsize = barDelta;
			}
		}
		if (!isUnused(gui) && times[1] > gui.allTimes[gui.lastBar]) {
			times[1] = gui.allTimes[gui.lastBar];
			bsize = gui.lastBar - (gui.firstBar + gui.barOffsetAt(times[0]));
		}
		// Scaling priceDelta by the distance reached keeps the slope: with barDelta 10 and
		// priceDelta 5 but only 4 bars reachable, point 1 gets values[0] + 2. applyAt calls this
		// only when barDelta is nonzero.
		values[1] = values[0] + priceDelta * bsize / barDelta;
	}

	public final void computeAngleEndpoint(final ChartPanel3 panel) {
		float cx0, cx1, cy0, cy1;
		float dist, slope, s;
		cx0 = panel.controller.screenXOf(panel, times[0]);
		cx1 = panel.controller.screenXOf(panel, times[1]);
		cy0 = panel.valueToY(values[0], 0);
		cy1 = panel.valueToY(values[1], 0);
		// dist is the squared pixel length of the current line.
		dist = NumberFormatter.square(cx1 - cx0) + NumberFormatter.square(cy1 - cy0);
		// Within 0.01 radians of vertical, point 1 takes point 0's time and is placed the full
		// length above it for a positive angle, or below it otherwise.
		if (Math.abs(Math.abs(angle) - Math.PI / 2) < 0.01) {
			times[1] = times[0];
			if (angle > 0)
				cy1 = cy0 - (float) Math.sqrt(dist);
			else
				cy1 = cy0 + (float) Math.sqrt(dist);
		} else {
			// slope equals -tan(angle) in screen pixels, negative for rising lines because y grows
			// downward.
			slope = ((s = (float) (cy0 + Math.tan(angle) * -100)) - cy0) / 100;
			// If the end lies on the opposite side of the start from where the angle points, x
			// moves the line length in the angle's direction and snaps to a bar time. Otherwise x
			// stays and only y follows the angle: with angle pi/4 and the end 50 px right, the end
			// becomes 50 px higher.
			if (cx1 > cx0 && Math.abs(angle) > Math.PI / 2 || cx1 < cx0 && Math.abs(angle) < Math.PI / 2) {
				s = (float) Math.sqrt(dist / (slope * slope + 1));
				if (Math.abs(angle) > Math.abs(Math.PI / 2))
					s = -s;
				times[1] = panel.controller.timeAt(Math.round(s + cx0), true);
				cx1 = panel.controller.screenXOf(panel, times[1]);
			}
			cy1 = cy0 + slope * (cx1 - cx0);
		}
		values[1] = panel.valueAt(cy1, 0);
	}

	public final ConfigPanel2 getRegion() {
		// One config panel is created on first use and kept on the controller, where every Gann
		// tool on it shares it.
		if (context.gannConfigPanel == null)
			context.gannConfigPanel = new PointConfigPanel(context);
		return context.gannConfigPanel;
	}

	public final String getName2() {
		if (index == 0)
			return TextsManager.getString("common.gannlinemenu");
		return TextsManager.getString("common.gannfanmenu");
	}

	public final void paint(final ChartPanel3 panel, final Graphics g, final boolean background, final boolean cyclic, final boolean small) {
		int ang, rad;

		if (useAngle) {
			// In angle mode, point 1 is derived again when drawing small, when no second time is
			// set yet, or when bar snapping is off.
			if (small || times[1] == 0 || !snapToBars) {
				computeAngleEndpoint(panel);
			}
			updateSubLines();
		}

		subLines[0].paint(panel, g, background, cyclic, small);

		// Fan rays are drawn for any nonzero index, without the cyclic option that the main line
		// uses.
		if (index != 0)
			for (int i = 1; i < subLines.length; i++)
				subLines[i].paint(panel, g, background, false, small);

		// The small angle-mode drawing shows the angle: inside the plot clip it draws a horizontal
		// baseline through point 0, an arc from 0 to the angle in degrees with radius one fifth of
		// the line length (100 px gives 20), and a degree label above or below point 0 depending
		// on whether point 1 is higher.
		if (useAngle && small) {
			ang = Math.round((float) (angle / Math.PI * 180));

			g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1, (int) panel.plotHeight + 1);
			final int startX, endX, startY, endY;
			startX = panel.controller.screenXOf(panel, times[0]);
			endX = panel.controller.screenXOf(panel, times[1]);
			startY = Math.round(panel.valueToY(values[0], 0));
			endY = Math.round(panel.valueToY(values[1], 0));
			rad = Math.round((float) Math.sqrt(NumberFormatter.square(endX - startX) + NumberFormatter.square(endY - startY)) / 5);
			g.drawLine(1, startY, 1 + (int) panel.plotWidth, startY);

			g.drawArc(startX - rad, startY - rad, rad * 2, rad * 2, 0, ang);

			final Font old = g.getFont();
			g.setFont(FontManager.INSTANCE.getFont(6, Font.BOLD));
			g.setColor(panel.controller.chartForeground);
			g.drawString(ang + TextsManager.getString("common.angledegreesymbol"), startX + 15, values[1] >= values[0] ? startY - 5 : startY + 5 + FontManager.heights[1]);

			// The clip is reset to the full chart size.
			g.setFont(old);
			g.setClip(0,0, (int) panel.chartWidth, (int) panel.chartHeight);
		}
	}

	/**
	 * Only a count of one is accepted.
	 */
	public final boolean hasPointCount(final int ptCount) {
		if (ptCount == 1)
			return true;
		return false;
	}

	/**
	 * Places this tool at a clicked bar and y. In angle mode it takes the selected Gann tool's
	 * screen slope and bar span, centred on the click. Otherwise point 0 goes to the click and
	 * point 1 follows the stored deltas or the default shape.
	 */
	public final void applyAt(long t, int bidx, final int y, final ChartPanel3 panel) {
		final GannTool base;
		final float offset;
		final long bstart, bend, bidx2;
		final long cx0, cx1, cx2;
		final float yStart, yEnd, slope;
		int i, j;
		final long px, px2;
		final float py;

		final float v1, v2;

		if (useAngle) {
			base = (GannTool) panel.controller.selectedDrawing;
			py = y;
			bstart = panel.controller.barOffsetAt(base.times[0]);
			bend = panel.controller.barOffsetAt(base.times[1]);
			bidx2 = panel.controller.barOffsetAt(t);
			// A vertical base keeps its pixel height, split evenly above and below the click at a
			// single time.
			if (bstart == bend) {
				offset = (panel.valueToY(base.values[1], 0) - panel.valueToY(base.values[0], 0)) / 2;
				float v;

				if (!isUnused(panel.controller) && t > panel.controller.dataTimes[panel.controller.lastIndex])
					t = panel.controller.dataTimes[panel.controller.lastIndex];
				times[0] = savedTimes[0] = t;
				times[1] = savedTimes[1] = t;
				v = panel.valueAt(py - offset, 0);
				savedValues[0] = values[0] = v;
				v = panel.valueAt(py + offset, 0);
				savedValues[1] = values[1] = v;
			} else {
				cx0 = panel.controller.screenXOf(panel, base.times[0]);
				cx1 = panel.controller.screenXOf(panel, base.times[1]);
				cx2 = panel.controller.screenXOf(panel, t);

				// The line through the click keeps the base's pixel slope; offset is its
				// y-intercept.
				slope = (panel.valueToY(base.values[1], 0) - panel.valueToY(base.values[0], 0)) / (cx1 - cx0);
				offset = py - slope * cx2;

				// The span is split around the clicked bar, with the extra bar of an odd span
				// going right: a span of 5 at bar 50 gives 48 and 53. Both ends are clamped to the
				// data and, when isUnused is false, to lastBar.
				i = (int) (bidx2 + panel.controller.firstBar - Math.abs(bend - bstart) / 2);
				if (i < 0)
					i = 0;
				if (!isUnused(panel.controller) && i > panel.controller.lastBar - 1)
					i = panel.controller.lastBar - 1;
				j = (int) (bidx2 + panel.controller.firstBar + (Math.abs(bend - bstart) + 1) / 2);
				if (j > panel.controller.allTimes.length - 1)
					j = panel.controller.allTimes.length - 1;
				if (!isUnused(panel.controller) && j > panel.controller.lastBar)
					j = panel.controller.lastBar;
				px = panel.controller.screenXOf(panel, panel.controller.allTimes[i]);
				px2 = panel.controller.screenXOf(panel, panel.controller.allTimes[j]);
				yStart = slope * px + offset;
				yEnd = slope * px2 + offset;

				// A base drawn right to left is reproduced that way by swapping which end becomes
				// point 0.
				if (bstart <= bend) {
					savedTimes[0] = times[0] = panel.controller.allTimes[i];
					savedTimes[1] = times[1] = panel.controller.allTimes[j];
					v1 = panel.valueAt(yStart, 0);
					savedValues[0] = values[0] = v1;
					v2 = panel.valueAt(yEnd, 0);
					savedValues[1] = values[1] = v2;
				} else {
					savedTimes[0] = times[0] = panel.controller.allTimes[j];
					savedTimes[1] = times[1] = panel.controller.allTimes[i];
					v1 = panel.valueAt(yEnd, 0);
					savedValues[0] = values[0] = v1;
					v2 = panel.valueAt(yStart, 0);
					savedValues[1] = values[1] = v2;
				}
			}

			// Calling setValue again on both points rebuilds the rays from the final points.
			savedTimes[0] = times[0];
			setValue(times[0], values[0], 0);

			savedTimes[1] = times[1];
			setValue(times[1], values[1], 1);
		}else {
			if (!isUnused(panel.controller) && t > panel.controller.dataTimes[panel.controller.lastIndex]) {
				bidx = panel.controller.barXs[panel.controller.lastIndex - panel.controller.firstVisibleIndex];
				t = panel.controller.dataTimes[panel.controller.lastIndex];
			}
			setValue(t, panel.valueAt(y, 0), 0);
			// If either delta is zero, the default shape is used instead, which also keeps
			// recomputeEndpoint from dividing by a zero barDelta.
			if (barDelta == 0 || priceDelta == 0)
				adjustToBar(panel, bidx, y);
			else
				recomputeEndpoint(panel);
		}
		updateSubLines();
	}

	public final float measure(final ChartPanel3 panel, final int x, final float y) {
		// Returns the smallest positive distance reported by the rays, or -1 when none is
		// positive; a Gann line tests only ray 0, and first marks whether a distance has been
		// taken yet.
		float dm, mindist = -1;
		boolean first = false;

		for(int i = 0; i < subLines.length; i++){
			if(index == 0 && i > 0){
				break;
			}else if((dm = subLines[i].measure(panel, x, y)) > 0 && (!first || mindist > dm)){
				first = true;
				mindist = dm;
			}
		}
		return mindist;
	}
}
