/*
 * Builds a volume-at-price histogram for the visible window. calculate finds the visible bar
 * range, takes the selected source line's minimum and maximum there, and adds each bar's volume
 * into one of params[0].getKind() bands. drawStyles paints the bands and records their pixel
 * boundaries in levelYs. drawMarkers and fillLegend use those boundaries to find the band under a
 * given bar, so they reflect the last paint rather than the last calculate. The indicator does not
 * contribute to the vertical range and sits in its own window.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * Horizontal volume histogram. The selected line's range inside the date window is split into
 * params[0].getKind() bands, and each band sums the volume of bars whose value falls in it.
 */
public final class VolumeByPrice extends Indicator {
	/**
	 * Range of the source line over the visible bars; the bands split it evenly.
	 */
	private float maxPrice;
	private float minPrice;
	/**
	 * Largest band volume; it scales bar widths so the biggest band spans a third of the plot.
	 */
	private float maxVolume;
	/**
	 * Band boundaries in pixels. Entry 0 is minPrice's y and entry i + 1 is the top of band i, so
	 * values shrink upward.
	 */
	private int[] levelYs;

	public final void init(GraphPanel chartDataModel, Hashtable params) {
		dataModel = chartDataModel;
		chart = dataModel.app;
		type = "23";
		savedParams = params;
		title = TextsManager.getString("indicatorcreation.VolumeByPricetitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.VolumeByPricecourbe0title");
		initParams(1);
		this.params[0].setDisplayText(TextsManager.getString("indicatorcreation.barnbparamater"));
		initialize(0);
		hideValueBoxes = true;
		downColorVisible = false;
		VolumeByPrice volumeByPrice = this;
		startIndices[0] = 0;
	}

	public final boolean supportsDrawing() {
		return false;
	}

	public final boolean isSeparateWindow() {
		return true;
	}

	public final void computeValues() {
		// Values are per band, not per bar, so there is no warm-up offset.
		startIndices[0] = 0;
	}

	public final void drawMarkers(Graphics g, long time, int x) {
		if (values[0] == null || levelYs == null) {
			return;
		}
		int selIdxY = 0;
		// Uses the source value at the bar whose date equals time; if several match, the last one
		// wins.
		for (int iii = 0; iii < dataModel.quoteSeries[0].length; iii++) {
			if (dataModel.quoteSeries[0][iii].date == time) {
				selIdxY = Math.round(graph.valueToY(graph.selectedIndicator.values[selectedLine][iii], seriesIndex));
			}
		}
		Color c = ChartController.cyanColor;
		// Scans from the bottom band upward; the first band whose top reaches the value's y is the
		// one that contains it.
		for (int i = 1; i < levelYs.length; i++) {
			if (levelYs[i] <= selIdxY) {
				// Width is 1 + round(volume / maxVolume * plotWidth / 3); with plotWidth 300 and
				// half the top volume, that is 51 pixels.
				int width = 1 + Math.round(values[0][i - 1] / maxVolume * (graph.plotWidth / 3));
				// Outline is cyan darkened by 60 per channel (floored at 0), over a cyan fill.
				g.setColor(new Color(Math.max(0, c.getRed() - 60), Math.max(0, c.getGreen() - 60), Math.max(0, c.getBlue() - 60)));
				g.drawRect(1, levelYs[i], width - 1, levelYs[i - 1] - levelYs[i]);
				g.setColor(c);
				g.fillRect(1, levelYs[i] + 1, width - 1, levelYs[i - 1] - levelYs[i] - 1);
				return;
			}
		}
	}

	public final Color[] fillLegend(String[][] legendData, int elementIndex) {
		// Style 6 suppresses the legend entry.
		if (styles[0] == 6) {
			return null;
		}
		if (values[0] == null || levelYs == null) {
			return null;
		}
		int selIdxY = Math.round(graph.valueToY(graph.selectedIndicator.values[selectedLine][elementIndex], seriesIndex));
		float Vi = 0;
		// Same bottom-up band search as drawMarkers but with a strict comparison. Vi stays 0 when
		// no band matches.
		for (int iii = 1; iii < levelYs.length; iii++) {
			if (levelYs[iii] < selIdxY) {
				Vi = values[0][iii - 1];
				break;
			}
		}
		legendData[0] = new String[1];
		legendData[1] = new String[1];
		Color[] legendColors = new Color[1];
		legendData[0][0] = displayNames[0];
		legendData[1][0] = NumberFormatter.formatValue(Vi, -1, true, false, false);
		legendColors[0] = getColorAt(0, 0);
		return legendColors;
	}

	public final boolean computeMinMax(PriceRange result) {
		return false;
	}

	public final Indicator findNearestIndicator(int[] coords, int x, int y, boolean returnTopIfNull) {
		// Always reports itself with fixed coordinates, whatever point is given.
		coords[0] = 100000;
		coords[1] = -1;
		coords[2] = 0;
		coords[3] = 0;
		return this;
	}

	public final boolean tryUpdate() {
		// Recalculates when graph.state is nonzero, or when all quotes are loaded and the
		// indicator is available. The result is true either way.
		if (graph.state != 0 || dataModel.hasAllQuotes() && graph.isIndicatorAvailable()) {
			calculate(dataModel.quoteSeries);
		}
		return true;
	}

	public final void updateIncremental(Quote[][] data) {
		calculate(data);
	}

	public final void calculate(Quote[][] data) {
		int startIndexX = -1;
		int endegIndexX = -1;
		// Fresh arrays on every call, so the bands start from zero.
		values[0] = new float[params[0].getKind()];
		levelYs = new int[params[0].getKind() + 1];
		int ii = 0;
		// Finds the first bar at or after the first visible time.
		for (ii = 0; ii <= dataModel.quoteSeries[0].length - 1; ii++) {
			if (dataModel.quoteSeries[0][ii].date >= dataModel.dataTimes[dataModel.firstVisibleIndex]) {
				startIndexX = ii;
				break;
			}
		}
		// Continues from there: endegIndexX becomes the last bar at or before the end visible
		// time, and the scan stops at the first bar reaching it.
		for (ii = ii; ii <= dataModel.quoteSeries[0].length - 1; ii++) {
			if (dataModel.quoteSeries[0][ii].date <= dataModel.dataTimes[dataModel.endVisibleIndex]) {
				endegIndexX = ii;
			}
			if (dataModel.quoteSeries[0][ii].date >= dataModel.dataTimes[dataModel.endVisibleIndex]) {
				break;
			}
		}
		// With no visible bar, the new zeroed arrays are kept and the range and maxVolume are left
		// from the previous run.
		if (startIndexX == -1 || endegIndexX == -1) {
			return;
		}
		maxPrice = minPrice = graph.selectedIndicator.values[selectedLine][startIndexX];
		for (ii = startIndexX + 1; ii <= Math.min(graph.selectedIndicator.values[selectedLine].length - 1, endegIndexX); ii++) {
			if (graph.selectedIndicator.values[selectedLine][ii] > maxPrice) {
				maxPrice = graph.selectedIndicator.values[selectedLine][ii];
			}
			if (graph.selectedIndicator.values[selectedLine][ii] < minPrice) {
				minPrice = graph.selectedIndicator.values[selectedLine][ii];
			}
		}
		for (ii = startIndexX; ii <= Math.min(graph.selectedIndicator.values[selectedLine].length - 1, endegIndexX); ii++) {
			// Maps the value to a band: with min 10, max 20 and 5 bands, 14 gives 0.4 * 5 = band
			// 2. A flat range gives NaN, which the int cast turns into band 0.
			int pos = (int) ((graph.selectedIndicator.values[selectedLine][ii] - minPrice) / (maxPrice - minPrice) * params[0].getKind());
			// The maximum itself lands one past the end (20 gives 5), so it is moved into the top
			// band.
			if (pos == params[0].getKind()) {
				pos--;
			}
			// Indexes data[0] with the same positions as quoteSeries[0], so the two must be
			// aligned.
			values[0][pos] += data[0][ii].volume;
		}
		maxVolume = values[0][0];
		for (ii = 1; ii < values[0].length; ii++) {
			if (maxVolume < values[0][ii]) {
				maxVolume = values[0][ii];
			}
		}
	}

	public final void updateVisibility() {
		// Only the up-color panel stays visible, since every band uses one color.
		candleUpPanel.setVisible(false);
		candleDownPanel.setVisible(false);
		stylePanel.setVisible(false);
		upColorPanel.setVisible(true);
		downColorPanel.setVisible(false);
		radioPanel.setVisible(false);
		weightPanel.setVisible(false);
		dataModel.drawingLayer.validate();
		dataModel.drawingLayer.pack();
	}

	public final void drawStyles(Graphics g) {
		int ll = Math.round(graph.valueToY(minPrice, seriesIndex));
		levelYs[0] = ll;
		for (int i = 0; i < values[0].length; i++) {
			// Top of band i is minPrice + range * (i + 1) / bands; the previous top becomes the
			// next band's bottom.
			int la = Math.round(graph.valueToY(minPrice + (maxPrice - minPrice) * (i + 1) / params[0].getKind(), seriesIndex));
			int width = 1 + Math.round(values[0][i] / maxVolume * (graph.plotWidth / 3));
			Color color = getColorAt(0, 0);
			g.setColor(color);
			g.drawRect(1, la, width - 1, ll - la);
			// Fill is a lighter shade: each channel is raised to at least 50, then increased by 40
			// and capped at 255, so (0,100,240) becomes (90,140,255).
			g.setColor(new Color(Math.min(255, Math.max(50, color.getRed()) + 40), Math.min(255, Math
					.max(50, color.getGreen()) + 40), Math.min(255, Math.max(50, color.getBlue()) + 40)));
			g.fillRect(1, la + 1, width - 1, ll - la - 1);
			ll = la;
			levelYs[i + 1] = ll;
		}
	}
}
