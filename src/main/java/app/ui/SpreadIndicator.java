/*
 * Chart indicator that plots a spread between the base series and a second stock picked through
 * the search dialog. Each point is the first coefficient times the base value, minus the second
 * coefficient times the compared stock's price on the aligned date. An optional setting shifts the
 * whole curve so it starts at zero; the setting lives in extraParams[0] as "t" or "f". init sets
 * up the two coefficients and claims a data slot for the compared stock, and removeFromChart frees
 * that slot.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SpreadIndicator extends Indicator {

	private JCheckBox firstValueZeroBox;

	private boolean firstValueIsZero;

	public final void init(GraphPanel g, Hashtable savedParams) {
		dataModel = g;
		chart = dataModel.app;
		type = "53";
		this.savedParams = savedParams;
		title = TextsManager
				.getString("indicatorcreation.Spreadtitle");
		names = new String[1];
		names[0] = TextsManager
				.getString("indicatorcreation.Spreadcourbe0title");
		isCourbeSource = true;
		nameButton = new ImageButton(TextsManager
				.getString("common.searchtitle"), chart);
		nameButton.setActionCommand("MODEACTIONPRICESEARCH");
		nameButton.addActionListener(this);
		initParams(2);
		pendingSettings = true;
		params[0] = IndicatorParameter.createTimeParameter(
				TextsManager
						.getString("indicatorcreation.maincoefficient"),
				1);
		params[1] = IndicatorParameter
				.createTimeParameter(
						TextsManager
								.getString("indicatorcreation.comparedcoefficient"),
						1);
		initialize(1);
		// A slot of -1 means none could be assigned; seriesIndex is then set to -1 and the rest of
		// setup is skipped.
		stockNumber = dataModel.assignSlot(this, stockNumber);
		if (stockNumber == -1) {
			seriesIndex = -1;
			return;
		}
		startIndices[0] = 0;

		// Dereferences extraParams[0] and firstValueZeroBox, which buildHeaderPanel creates, so
		// both must exist by this point.
		firstValueIsZero = (extraParams[0].equals("t"));
		firstValueZeroBox.setSelected(firstValueIsZero);
	}

	// Resets the start index.
	public final void computeValues() {
		startIndices[0] = 0;
	}

	public final void removeFromChart() {
		// Frees the compared stock's slot before the shared removal logic runs.
		dataModel.clearSlot(stockNumber);
		super.removeFromChart();
	}

	public final String getDisplayTitle() {
		String title = TextsManager
				.getString("indicatorcreation.Spreadshorttitle");
		if (stockNumber != -1 && dataModel.stocks[stockNumber] != null) {
			title += " (" + dataModel.stocks[stockNumber].name + ")";
		}
		return title;
	}

	public final int drawLegend(Graphics g, int x, int y) {
		int x2 = x;
		for (int i = 0; i < names.length; i++) {
			// Curves with style 6 are left out of the legend.
			if (styles[i] == 6) {
				continue;
			}
			// The legend colour comes from the last point of the curve when values exist, and
			// otherwise from the chart foreground.
			if (values != null && values[0] != null && values[0].length > 0) {
				g.setColor(this.getColorAt(i, values[i].length - 1));
			} else {
				g.setColor(dataModel.chartForeground);
			}

			String s = getDisplayTitle();
			g.drawString(s, x2, y);

			int n = g.getFontMetrics().stringWidth(s);
			x2 += n + 3;
		}
		// Each drawn entry advances x by its width plus 3 pixels, and 10 more follow if anything
		// was drawn. Starting from x = 0, one 50-pixel title returns 63.
		if (x != x2) {
			x2 += 10;
		}
		return x2;
	}

	public final void resetDisplayNames() {
		String title = TextsManager
				.getString("indicatorcreation.Spreadshorttitle");
		if (stockNumber != -1 && dataModel.stocks[stockNumber] != null) {
			title += "(" + dataModel.stocks[stockNumber].name + ")";
		}
		displayNames[0] = title;
	}

	public final void buildHeaderPanel() {
		// Create the header panel
		contentPanel = new JPanel(new GridLayout(0, 1));

		JPanel namePanel = new JPanel();
		namePanel.add(nameButton);
		contentPanel.add(namePanel);

		firstValueZeroBox = new JCheckBox(" "
				+ TextsManager
						.getString("indicatorcreation.firstvalueiszero"),
				false);
		firstValueZeroBox.addItemListener(this);
		JPanel firstValueZeroPanel = new JPanel();
		firstValueZeroPanel.add(firstValueZeroBox);
		contentPanel.add(firstValueZeroPanel);

		// Create the courbe Panel
		courbePanel = new JPanel();
		courbePanel.add(new JLabel(TextsManager
				.getString("common.relatedcourbetitle")));
		courbePanel.add(courbeCombo);
		contentPanel.add(courbePanel);

		// Create the button panel
		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}

	public final void updateIncremental(Quote[][] quotes) {
		// Incremental updates recompute the whole series.
		calculate(quotes);
	}

	public final void calculate(Quote[][] quotes) {
		// Values are allocated before the empty check, so an empty compared series leaves the
		// newly allocated array untouched.
		allocateValues(quotes);
		float[] baseValues = getValuesForQuotes(quotes);
		if (quotes[stockNumber].length == 0) {
			return;
		}

		// index only moves forward, so with both series in date order one pass aligns them. It
		// stops at the first compared quote dated on or after the base quote, or at the last one.
		// With compared dates 1, 3, 5, a base date of 2 uses 3 and a base date of 6 uses 5.
		for (int i = 0,
				index = 0; i < quotes[0].length; i++) {
			Quote quote = quotes[0][i];
			// align the compared stock on the date of the base quote
			for (; index < quotes[stockNumber].length - 1
					&& quote.date > quotes[stockNumber][index].date; index++) {
				;
			}

			// For example, coefficients 2 and 1 with a base value of 10 and a compared price of 15
			// give 2 x 10 - 1 x 15 = 5.
			values[0][i] = ((NumericSpinnerField) params[0])
					.getFloatValue()
					* baseValues[i]
					- ((NumericSpinnerField) params[1])
							.getFloatValue()
					* PriceIndicator.priceOf(quotes[stockNumber][index],
							PriceIndicator.drawingModes[selectedLine]);
		}
		// Subtracting the first value from every point makes the curve start at 0, so 5, 7, 4
		// becomes 0, 2, -1.
		if (firstValueIsZero) {
			float firstValue = values[0][0];
			for (int i = 0; i < quotes[0].length; i++) {
				values[0][i] -= firstValue;
			}
		}
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(
				"MODEACTIONPRICESEARCH")) {
			// The search dialog is given this chart's data model and stockNumber, the slot of the
			// compared stock.
			chart.searchDialog.results = dataModel;
			chart.searchDialog.show(TextsManager
					.getString("common.searchvaluetitle"), "", 5,
					stockNumber);
		} else {
			super.actionPerformed(e);
		}
	}

	public final void itemStateChanged(ItemEvent e) {
		if (e.getSource() == firstValueZeroBox) {
			firstValueIsZero = firstValueZeroBox.isSelected();
			// The checkbox state is stored in extraParams[0] in the same "t"/"f" form that init
			// reads, and then a refresh is requested.
			extraParams[0] = firstValueIsZero ? "t" : "f";
			graph.requestRefresh(2);
		} else {
			super.itemStateChanged(e);
		}
	}

	public final Indicator findNearestIndicator(int[] xyDistance, int x,
			int valueAxisPosition, boolean force) {
		// When forced, the method fills fixed distances and claims the hit without any geometry
		// test.
		if (force) {
			xyDistance[0] = 100000;
			xyDistance[1] = -1;
			xyDistance[2] = 0;
			xyDistance[3] = 0;
			return this;
		}
		return super.findNearestIndicator(xyDistance, x, valueAxisPosition,
				force);
	}
}
