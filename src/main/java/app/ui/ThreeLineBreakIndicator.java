/*
 * Builds a line-break chart. transformQuotes walks the prices of one series and keeps only the
 * quotes whose price breaks beyond the extremes of the last N lines, where N is
 * params[0].getKind(). For each kept quote it records the line's start and end in lineBounds and
 * its price in lastValues, then replaces that series with the kept quotes. calculate copies
 * lastValues into values[0], while fillLegend, computeMinMax and drawStyles read lineBounds at
 * quote indices. These readers therefore expect lineBounds to be indexed like the transformed
 * series.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.JLabel;

public final class ThreeLineBreakIndicator extends Indicator {

	/**
	 * Holds the [start, end] of the line each quote formed, or null where no line formed; a start
	 * above the end marks a falling line.
	 */
	private float[][] lineBounds;

	/**
	 * Holds the price taken for each quote; after transformQuotes it holds one entry per kept
	 * line.
	 */
	private float[] lastValues;

	/**
	 * Constructor for ThreeLineBreakIndicator.
	 */
	public ThreeLineBreakIndicator() {
		isChartTypeIndicator = true;
	}

	public final void init(GraphPanel graph, Hashtable savedParams) {
		this.dataModel = graph;
		this.chart = graph.app;
		type = "73";
		this.savedParams = savedParams;
		title = (TextsManager.getString("indicatorcreation.ThreeLineBreaktitle"));
		names = new String[] { TextsManager.getString("indicatorcreation.ThreeLineBreakcourbe0title") }; //$NON-NLS-1$
		isCourbeSource = true;
		initParams(1);
		params[0].setDisplayText(TextsManager.getString("indicatorcreation.linesparameter"));
		initialize(0);
		// Starts at 0 because every quote left after transformQuotes is a line and has a value.
		startIndices[0] = 0;

	}

	public final void initStyleCombo() {
		super.initStyleCombo();
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.barcharttitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.candletitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.mountaintitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.candlevolumetitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.equivolumetitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Kagititle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.PointAndFiguretitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Renkotitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.ThreeLineBreaktitle"))));
		styleCombo.add(new IndicatorCell(new JLabel(TextsManager.getString("common.heikinashititle"))));
	}

	/**
	 * @see Indicator#fillLegend(String[][], int)
	 */
	public final Color[] fillLegend(String[][] legends, int index) {
		// 3LB: it has only one legend which displays the range of the line
		if ((values[0] != null) && (values[0].length > index)) {
			// The legend has one entry: the curve name and the line's range, written lower bound
			// first.
			legends[0] = new String[1];
			legends[1] = new String[1];
			Color[] legendColors = new Color[1];
			legends[0][0] = names[0];
			legends[1][0] = NumberFormatter.formatValue(
					Math.min(lineBounds[index][0], lineBounds[index][1]), -1, true, false, false) + " - "
					+ NumberFormatter.formatValue(
							Math.max(lineBounds[index][0], lineBounds[index][1]), -1, true, false, false);
			// For example, bounds [12, 10] fall and use downColors[0], while [10, 12] rise and use
			// upColors[0].
			legendColors[0] = (lineBounds[index][0] > lineBounds[index][1] ? downColors[0] : upColors[0]);
			/** contrast **/
			legendColors[0] = ColorUtils.contrastColor(legendColors[0], dataModel.chartBackground,
					dataModel.chartForeground);
			return legendColors;
		}
		// Returns null when there is no value at this index.
		return null;
	}

	public final void computeValues() {
		startIndices[0] = 0;
	}

	public final void updateIncremental(Quote[][] quotes) {
		// Runs the full calculate, which only copies lastValues, so incremental updates cost no
		// more than a full one.
		calculate(quotes);
	}

	public final void allocateValues(Quote[][] quotes) {
		super.allocateValues(quotes);
		// Both arrays are replaced, sized to the series, only when lineBounds is missing or its
		// length differs from values[0]; otherwise their contents are kept.
		if ((lineBounds == null) || (lineBounds.length != values[0].length)) {
			lastValues = new float[quotes[seriesIndex].length];
			lineBounds = new float[quotes[seriesIndex].length][];
		}
	}

	/**
	 * Keeps only the quotes that add a new line and stores the bounds of each line.
	 */
	public final Quote[][] transformQuotes(Quote[][] quotes) {
		// Marks each quote that formed a line; despite the name, the marked quotes are the ones
		// kept.
		boolean[] volumesToDelete = new boolean[quotes[seriesIndex].length];
		// Any exception is swallowed and quotes is returned. The series is only replaced at the
		// very end, so a failure leaves it as given.
		try {
			allocateValues(quotes);
			int nbLines = params[0].getKind();
			for (int i = 0; i < quotes[seriesIndex].length; i++) {
				lastValues[i] = values[0][i] = quotes[seriesIndex][i].last;
				lineBounds[i] = null;
			}
			if (quotes[seriesIndex].length > 0) {
				// Both stacks are seeded with the first price. Each new line pushes its upper
				// bound onto ups and its lower bound onto downs, so the two stacks always have
				// equal size and are never empty.
				float last = lastValues[0] = PriceIndicator.priceOf(quotes[seriesIndex][0],
						PriceIndicator.drawingModes[selectedLine]);
				float max = last;
				float min = last;
				ListStack ups = new ListStack();
				ListStack downs = new ListStack();
				downs.add(new Float(max));
				ups.add(new Float(min));
				for (int index = 1; index < quotes[seriesIndex].length; index++) {
					last = lastValues[index] = PriceIndicator.priceOf(quotes[seriesIndex][index],
							PriceIndicator.drawingModes[selectedLine]);
					float upper = maxOf(ups);
					float down = minOf(downs);
					// A price must beat the highest upper bound or the lowest lower bound among
					// the kept entries; a price equal to either forms no line.
					if (last > upper) { // add a new line
						// With N = 3 and prices 10, 11, 12, 13, 9, the lines are [10,11], [11,12]
						// and [12,13]. Trimming then leaves ups at 11, 12, 13 and downs at 10, 11,
						// 12. The price 9 falls below 10, so it forms [12, 9], starting from the
						// last line's lower bound.
						lineBounds[index] = new float[] { ((Float) ups.peek()).floatValue(), last };
						downs.add(ups.peek());
						ups.add(new Float(last));
						/** Stack management **/
						if (ups.size() > nbLines) {
							downs.remove(0);
							ups.remove(0);
						}
					} else if (last < down) { // add a new line
						lineBounds[index] = new float[] { ((Float) downs.peek()).floatValue(), last };
						ups.add(downs.peek());
						downs.add(new Float(last));
						/** Stack management **/
						if (ups.size() > nbLines) {
							downs.remove(0);
							ups.remove(0);
						}
					}
				}
			}
			// Counts the marked quotes so the compacted arrays can be sized exactly; the copy that
			// follows keeps their original order.
			int nbVolumes = 0;
			for (int index = 0; index < quotes[seriesIndex].length; index++) {
				if (lineBounds[index] != null) {
					volumesToDelete[index] = true;
					nbVolumes++;
				}
			}
			float[] nlastValues = new float[nbVolumes];
			float[][] nlineBounds = new float[nbVolumes][];
			Quote[] nserie = new Quote[nbVolumes];
			nbVolumes = 0;
			for (int index = 0; index < quotes[seriesIndex].length; index++) {
				if (volumesToDelete[index]) {
					nlineBounds[nbVolumes] = lineBounds[index];
					nlastValues[nbVolumes] = lastValues[index];
					nserie[nbVolumes] = quotes[seriesIndex][index];
					nbVolumes++;
				}
			}
			lineBounds = nlineBounds;
			lastValues = nlastValues;
			// Only the series at seriesIndex is replaced; other series stay as they were.
			quotes[seriesIndex] = nserie;
		} catch (Exception exception) {
			// an error occured we exit gracefully
		}
		return quotes;
	}

	public final void calculate(Quote[][] quotes) {
		allocateValues(quotes);
		// values[0] is overwritten only when lengths match, for example after transformQuotes has
		// shrunk both arrays to the kept lines.
		if ((lastValues != null) && (lastValues.length == values[0].length)) {
			System.arraycopy(lastValues, 0, values[0], 0, lastValues.length);
		}
	}

	private static float maxOf(ListStack stack) {
		// Scans by position from entry 0, so the stack must be non-empty, which transformQuotes
		// guarantees.
		float max = ((Float) stack.get(0)).floatValue();
		for (int index = 1; index < stack.size(); index++) {
			if (max < ((Float) stack.get(index)).floatValue()) {
				max = ((Float) stack.get(index)).floatValue();
			}
		}
		return max;
	}

	private static float minOf(ListStack stack) {
		// Like maxOf, this needs a non-empty stack.
		float min = ((Float) stack.get(0)).floatValue();
		for (int index = 1; index < stack.size(); index++) {
			if (min > ((Float) stack.get(index)).floatValue()) {
				min = ((Float) stack.get(index)).floatValue();
			}
		}
		return min;
	}

	/**
	 * @see Indicator#computeMinMax(PriceRange)
	 */
	public final boolean computeMinMax(PriceRange range) {
		float max = 0, min = 0;
		long minDate = 0, maxDate = 0;
		// Becomes true once any visible line is found, and is returned so callers know the range
		// holds data.
		boolean first = false;
		int startIndex = dataModel.firstVisibleIndex;
		int endIndex = dataModel.endVisibleIndex;
		for (int s = 0; s < startIndices.length; s++) {
			if (styles[s] == 6) {
				continue;
			}
			int index = startIndices[s];
			// Skips quotes dated before the first visible date, then collects lines up to the last
			// visible date.
			while (index < dataModel.quoteSeries[seriesIndex].length) {
				Quote q = dataModel.quoteSeries[seriesIndex][index];
				if (q.date >= dataModel.dataTimes[startIndex]) {
					break;
				}
				index++;
			}
			while (index < dataModel.quoteSeries[seriesIndex].length) {
				Quote q = dataModel.quoteSeries[seriesIndex][index];
				if (q.date > dataModel.dataTimes[endIndex]) {
					break;
				}
				// Only quotes that formed a line count, with both their start and end bounds.
				if (lineBounds[index] != null) {
					float lineHigh = Math.max(lineBounds[index][0], lineBounds[index][1]);
					float lineLow = Math.min(lineBounds[index][0], lineBounds[index][1]);
					// Ties move the date to the later quote; for example, two lines topping at 15
					// report the later one's date as highDate.
					if (!first || max <= lineHigh) {
						max = lineHigh;
						maxDate = q.date;
					}
					if (!first || min >= lineLow) {
						min = lineLow;
						minDate = q.date;
					}
					first = true;
				}
				index++;
			}
		}
		// scale mode 1 keeps all values above 0.001
		if (graph.scaleType == 1) {
			if (min < 0.001f) {
				for (int k = 0; k < startIndices.length; k++) {
					for (int i = 0; i < values[k].length; i++) {
						if (values[k][i] < 0.001f) {
							values[k][i] = 0.001f;
						}
					}
				}
				min = 0.001f;
				max = Math.max(max, 0.001f);
			}
		}
		range.high = max;
		range.highDate = maxDate;
		range.low = min;
		range.lowDate = minDate;
		range.index = seriesIndex;
		return first;
	}

	public final void drawStyles(Graphics g) {
		int width = graph.getBarWidth();
		// Forces an odd width, caps it at 20, then narrows it by 2 above 6. For example, 8 becomes
		// 9 then 7, and 24 becomes 25, then 20, then 18.
		if (width % 2 == 0) {
			width++;
		}
		if (width > 20) {
			width = 20;
		}
		if (width > 6) {
			width -= 2;
		}
		int[] rVal = new int[2];
		// findVisibleRange fills rVal with the upper and lower index. Entry min + s of lineBounds
		// is drawn at date slot dateIndices[s].
		int[] dateIndices = findVisibleRange(rVal, 0);
		int max = rVal[0];
		int min = rVal[1];
		for (int s = 0; s < max - min; s++) {
			if (lineBounds[min + s] == null) {
				continue;
			}
			int centerX = dataModel.barXs[dateIndices[s] - dataModel.firstVisibleIndex];
			int thisX = centerX - width / 2;
			int pixY1 = Math.round(graph.valueToY(Math.max(lineBounds[min + s][0], lineBounds[min + s][1]),
					seriesIndex));
			int pixY2 = Math.round(graph.valueToY(Math.min(lineBounds[min + s][0], lineBounds[min + s][1]),
					seriesIndex));
			if (lineBounds[min + s][0] > lineBounds[min + s][1]) {
				g.setColor(ColorUtils.contrastColor(downColors[0], dataModel.chartBackground,
						dataModel.chartForeground));
			} else {
				g.setColor(ColorUtils.contrastColor(upColors[0], dataModel.chartBackground, dataModel.chartForeground));
			}
			// The fill is inset by one pixel so the outline drawn next stays visible.
			g.fillRect(thisX + 1, pixY1 + 1, width - 1, (pixY2 - pixY1) - 1);
			g.setColor(dataModel.chartForeground);
			g.drawRect(thisX, pixY1, width, pixY2 - pixY1);
			// Each extra step of widths[0], up to 4, adds one more outline a pixel further out;
			// for example, 2 gives three rectangles.
			if (widths[0] >= 1) {
				g.drawRect(thisX - 1, pixY1 - 1, width + 2, (pixY2 - pixY1) + 2);
			}
			if (widths[0] >= 2) {
				g.drawRect(thisX - 2, pixY1 - 2, width + 4, (pixY2 - pixY1) + 4);
			}
			if (widths[0] >= 3) {
				g.drawRect(thisX - 3, pixY1 - 3, width + 6, (pixY2 - pixY1) + 6);
			}
			if (widths[0] >= 4) {
				g.drawRect(thisX - 4, pixY1 - 4, width + 8, (pixY2 - pixY1) + 8);
			}
		}
	}

}
