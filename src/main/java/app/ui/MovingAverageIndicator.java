/*
 * Draws a moving average of a line taken from another indicator (graph.selectedIndicator). The
 * averaging method comes from a combo box, the period from params[0], a bar shift from params[1]
 * and a vertical percent shift from params[2]. init sets up these parameters, and computeValues
 * works out the first drawable index. calculate fills values3 with the raw average through
 * computeAverage, then copies it shifted and scaled into values[0]. When the combo changes,
 * actionPerformed stores the method index in extraParams[0] and asks the graph to refresh. In the
 * static helpers, source and target are parallel arrays, and target entries before the first full
 * window are left as they are.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MovingAverageIndicator extends Indicator
{
	/**
	 * The unshifted average, one entry per quote of quotes[0]. calculate shifts it into values[0].
	 */
	private float[] values3;

	/**
	 * Index into computeAverage's cases, where 0 is simple, 1 exponential, 2 linearly weighted, 3
	 * Wilder, 4 triangular, 5 a weighted form with partly negative weights and 6 a regression line
	 * value.
	 */
	private int method;
	private SelectableComboBox parameterBox;

	public final void init(GraphPanel chartState, Hashtable savedParams)
	{
		dataModel = chartState;
		this.chart = dataModel.app;
		this.type = "5";

		this.savedParams = savedParams;

		this.title = TextsManager.getString("indicatorcreation.MAtitle");
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.MAcourbe0title");
		this.hasRelatedCourbe = true;

		initParams(3);
		this.params[1] = IndicatorParameter.createTimeParameterWithRange(TextsManager.getString("indicatorcreation.periodshift"), 0, 2);
		this.params[2] = IndicatorParameter.createTimeParameterWithRange(TextsManager.getString("indicatorcreation.verticalshift"), 1, 2);

		initialize(1);

		computeValues();

		// Parsed only after initialize, so extraParams[0] must already hold a number. parameterBox
		// must also exist by this point because the next line uses it.
		method = Integer.parseInt(extraParams[0]);

		this.parameterBox.selectIndex(method);
	}

	public final boolean supportsDrawing()
	{
		return false;
	}

	public final void computeValues() {
		this.startIndices[0] = (this.params[0].getKind() - 1);
		if (this.graph.selectedIndicator.type.equals("11"))
			this.startIndices[0] += this.graph.selectedIndicator.startIndices[0];
		else {
			this.startIndices[0] += this.graph.selectedIndicator.startIndices[this.selectedLine];
		}
		// A negative shift can push the index below zero. For example, period 3 with shift -10
		// gives 2 - 10 = -8, which is clamped to 0.
		this.startIndices[0] = Math.max(this.startIndices[0] + this.params[1].getKind(), 0);
	}

	public final void resetDisplayNames() {
		// Picks a short prefix for the method. Method 0 and unknown values get none.
		if (this.method == 1) {
			this.displayNames[0] = "E";
		} else if (this.method == 2) {
			this.displayNames[0] = "W";
		} else if (this.method == 3) {
			this.displayNames[0] = "WE";
		} else if (this.method == 4) {
			this.displayNames[0] = "T";
		} else if (this.method == 5) {
			this.displayNames[0] = "EP";
		} else if (this.method == 6) {
			this.displayNames[0] = "TS";
		} else {
			this.displayNames[0] = "";
		}
		// Builds the name as prefix + curve name + period text, for example "E" followed by the
		// name and "20" for an exponential 20-period average.
		StringBuffer stringBuffer = new StringBuffer();
		String[] displayNames = this.displayNames;
		displayNames[0] = stringBuffer.append(displayNames[0]).append(
		this.names[0]).append(this.params[0].getValueString(false)).toString();
	}

	public final void buildHeaderPanel()
	{
		this.contentPanel = new JPanel(new GridLayout(0, 1));

		this.parameterBox = Indicator.createMovingAverageCombo(this);

		JPanel methodPanel;
		(methodPanel = new JPanel()).add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		methodPanel.add(this.parameterBox);
		this.contentPanel.add(methodPanel);

		this.courbePanel = new JPanel();
		this.courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
		this.courbePanel.add(this.courbeCombo);

		this.contentPanel.add(this.courbePanel);

		this.buttonPanel = new JPanel();
		this.buttonPanel.add(this.deleteButton);

		this.contentPanel.add(this.buttonPanel);
	}

	public final String getDisplayTitle()
	{
		String str = 
		TextsManager.getString("indicatorcreation.MAcourbe0title");
		str = str + " (" + this.parameterBox.selectedText() + " " + this.params[0].getValueString(false) + ")";

		return str;
	}

	public final int drawLegend(Graphics g, int x, int y)
	{
		int curx = x;
		for (int i = 0; i < this.names.length; i++)
		{
			// Lines with style 6 get no legend entry.
			if (this.styles[i] == 6) {
				continue;
			}

			// With no computed values the legend uses the chart foreground colour. Otherwise it
			// uses the colour of the last point.
			if ((this.values == null) || (this.values[0] == null) || (this.values[0].length <= 0))
				g.setColor(this.dataModel.chartForeground);
			else {
				g.setColor(getColorAt(i, this.values[i].length - 1));
			}
			String str = getDisplayTitle();
			g.drawString(str, curx, y);
			curx += g.getFontMetrics().stringWidth(str) + 3;
		}

		// Adds a 10 px gap after the legend only if at least one entry was drawn.
		if (x != curx) {
			curx += 10;
		}

		return curx;
	}

	public final void allocateValues(Quote[][] quotes) {
		super.allocateValues(quotes);
		// Reallocated only when its length differs from values[0], which super.allocateValues has
		// just sized.
		if ((this.values3 == null) || (this.values3.length != this.values[0].length))
			this.values3 = new float[quotes[0].length];
	}

	public final void updateIncremental(Quote[][] quotes)
	{
		// With a bar shift, each value copies a different bar's average, so the whole series is
		// recalculated instead of using the base incremental update.
		if (this.params[1].getKind() != 0)
			calculate(quotes);
		else
			super.updateIncremental(quotes);
	}

	public final void calculate(Quote[][] quotes)
	{
		allocateValues(quotes);

		float[] sourceValues = getValuesForQuotes(quotes);

		int i = 0;
		if (this.graph.selectedIndicator.type.equals("11"))
			i = this.graph.selectedIndicator.startIndices[0];
		else {
			i = this.graph.selectedIndicator.startIndices[this.selectedLine];
		}

		// The raw average goes into values3, starting at the source line's first index. The loop
		// below then copies values3[j - shift] into values[0][j]. For example, shift 2 puts
		// values3[8] at j = 10. Indices past the end take the last average, and indices at or
		// before 0 become 0.
		computeAverage(this.method, i, this.params[0].getKind(), sourceValues, this.values3);

		// shift the average by the period offset
		for (int j = i; j < quotes[0].length; j++)
			if (j - this.params[1].getKind() >= quotes[0].length)
				this.values[0][j] = this.values3[(quotes[0].length - 1)];
			else if (j - this.params[1].getKind() > 0)
				this.values[0][j] = this.values3[(j - this.params[1].getKind())];
			else
				this.values[0][j] = 0.0F;

		// vertical shift in percent, limited to -100%
		if (((NumericSpinnerField)this.params[2]).getFloatValue() != 0.0F)
		{
			float f;
			// The percent is turned into a factor and capped at -100 %. For example, 5 scales by
			// 1.05, and -150 is capped at -1, which scales by 0 and never flips the sign.
			if ((f = ((NumericSpinnerField)this.params[2]).getFloatValue() / 100.0F) < -1.0F) {
				f = -1.0F;
			}
			for (int j = i; j < quotes[0].length; j++)
				this.values[0][j] = (this.values[0][j] * (f + 1.0F));
		}
	}

	/**
	 * Computes the moving average selected by method into target, starting at start.
	 */
	public static void computeAverage(int method, int start, int period, float[] source, float[] target)
	{
		// An unknown method leaves target untouched.
		switch (method)
		{
		case 0: 
			computeSimpleAverage(start, period, source, target);
			break;
		case 1: 
			computeExponentialAverage(start, period, source, target);
			break;
		case 2: 
		{
			// linearly weighted average
			int k = 0;
			// Weights run from 1 to period on the first window, so k = period(period+1)/2. For
			// example, period 3 gives k = 6.
			double d = 0.0D;
			int l;

			for (l = start; (l < period + start) && (l < source.length); l++) {
				d += source[l] * (l - start + 1);
				k += l - start + 1;
			}
			// A first value is written only when a full window fits inside source.
			if ((l == period + start) && (l <= source.length)) {
				target[(l - 1)] = ((float)(d / k));
			}
			for (; l < source.length; l++) {
				// Sliding update: adding period*newest and subtracting the plain sum of the
				// previous window shifts every weight down by one, which equals the next weighted
				// sum. The inner loop makes each step cost O(period).
				d += period * source[l];
				for (int i1 = 1; i1 <= period; i1++)
					d -= source[(l - i1)];
				target[l] = (float)(d / k);
			}

			break;
		}
		case 3: 
			computeWilderAverage(start, period, source, target); break;
		case 4: 
		{
			// triangular average: simple average of a simple average
			float[] smoothed = new float[target.length];
			int firstPeriod;
			int secondPeriod;

			// The two periods span period bars together. For example, 10 splits into 5 and 6,
			// since 5 + 6 - 1 = 10, and 9 splits into 5 and 5.
			if (period / 2 << 1 == period) {
				firstPeriod = period / 2;
				secondPeriod = firstPeriod + 1;
			} else {
				firstPeriod = (period + 1) / 2;
				secondPeriod = firstPeriod;
			}
			computeSimpleAverage(start, firstPeriod, source, smoothed);
			// The second pass starts at start + firstPeriod - 1, the first index where smoothed
			// holds a real mean. The entries before it are still 0.
			computeSimpleAverage(start + firstPeriod - 1, secondPeriod, smoothed, target);

			break;
		}
		case 5: 
		{
			// Weights 3j - period - 1 sum to period(period+1)/2, so scaling by f1 makes them sum
			// to 1. For example, period 3 gives weights -1, 2 and 5 over 6, with the oldest bar
			// weighted negatively.
			float f1 = 2.0F / (period * (period + 1.0F));
			for (int i = start + period - 1; i < source.length; i++) {
				float f3 = 0.0F;
				for (int j = 1; j <= period; j++)
					f3 += (3 * j - period - 1) * source[(i - period + j)];
				target[i] = (f1 * f3);
			}

			break;
		}
		case 6: 
		{
			// end point of a least squares regression line
			for (int i = start + period - 1; i < source.length; i++) {
				// Fits a least-squares line with the array index as x over each window of period
				// values.
				double sumXY = 0.0D;
				double sumY = 0.0D;
				double sumX = 0.0D;
				double sumXX = 0.0D;

				for (int j = i - period + 1; j <= i; j++) {
					sumY += source[j];
					sumX += j;
					sumXX += j * j;
					sumXY += (double) source[j] * j;
				}

				// The intercept plus slope*(i+1) is the fitted line's value one index past the
				// window's last point i.
				double slope = (period * sumXY - sumX * sumY) / (period * sumXX - sumX * sumX);
				target[i] = 
				(float)((sumY - slope * sumX) / period + slope * i + slope);
			}
		}
		}
	}

	/**
	 * Seeds with the simple mean of the first full window, then each value is (newest +
	 * (period-1)*previous)/period. For example, period 14 keeps 13/14 of the previous value.
	 */
	public static void computeWilderAverage(int start, int period, float[] source, float[] target)
	{
		float sum = 0.0F;
		int j;

		for (j = start; (j < period + start) && (j < source.length); j++) {
			sum += source[j];
		}

		if ((j == period + start) && (j <= source.length)) {
			target[(j - 1)] = (sum / period);
		}

		for (; j < source.length; j++)
			target[j] = ((source[j] + (period - 1) * target[(j - 1)]) / period);
	}

	public static void computeExponentialAverage(int start, float period, float[] source, float[] target)
	{
		if (start >= source.length) {
			return;
		}

		// The smoothing factor, for example 0.2 for period 9.
		float f = 2.0F / (period + 1.0F);

		// Seeds with the first source value. The recurrence runs over all later indices before the
		// warm-up entries are zeroed, so the zeros never feed later values.
		target[start] = 
		source[start];

		for (int i = start + 1; i < source.length; i++) {
			target[i] = (f * source[i] + (1.0F - f) * target[(i - 1)]);
		}

		// Zeros indices start to start+period-2, hiding the warm-up values.
		for (int i = start; i < period + start - 1.0F; i++) {
			if (i >= source.length)
				break;
			target[i] = 
			0.0F;
		}
	}

	/**
	 * Keeps a running window sum in a double. The first mean lands at start+period-1, and each
	 * later step adds the newest value and removes the one that leaves the window.
	 */
	public static void computeSimpleAverage(int start, int period, float[] source, float[] target) {
		double d = 0.0D;
		int i;

		for (i = start; (i < period + start) && (i < source.length); i++) {
			d += source[i];
		}
		// If fewer than period values are available, nothing is written, and the loop below does
		// not run because i already equals source.length.
		if ((i == period + start) && (i <= source.length)) {
			target[(i - 1)] = ((float)(d / period));
		}
		for (; i < source.length; i++) {
			d += source[i] - source[(i - period)];
			target[i] = ((float)(d / period));
		}
	}

	public final void actionPerformed(ActionEvent event) {
		// Storing the index as text in extraParams[0] is what lets init parse the method back.
		if (event.getActionCommand().equals("MODEITEMMATYPE")) {
			this.method = this.parameterBox.getSelectedIndex();
			this.extraParams[0] = String.valueOf(this.method);
			resetDisplayNames();
			this.graph.requestRefresh(2);
		} else {
			super.actionPerformed(event);
		}
	}
}
