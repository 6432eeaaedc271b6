/*
 * Builds a TRIX curve and its signal line. The source is smoothed by three chained exponential
 * averages, all using the period n from the first parameter, and curve 0 is the bar-to-bar percent
 * change of the third average. Curve 1 averages curve 0 over the second parameter's period, using
 * the method chosen in the combo. The chosen method is kept as text in extraParams[0], so saving
 * it and reading it back in init keep the choice.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TrixIndicator extends Indicator {
	private float[] fastEma;
	private float[] secondEma;
	private float[] thirdEma;
	private SelectableComboBox methodChooser;
	private int method;

	@Override
	public final void init(final GraphPanel dataModel, final Hashtable savedParams) {
		this.dataModel = dataModel;
		this.chart = this.dataModel.app;
		this.type = "25";
		this.savedParams = savedParams;
		this.title = TextsManager.getString("indicatorcreation.TRIXtitle");
		this.names = new String[2];
		this.names[0] = TextsManager.getString("indicatorcreation.TRIXcourbe0title");
		this.names[1] = TextsManager.getString("indicatorcreation.TRIXcourbe1title");
		this.isCourbeSource = true;
		this.initParams(2);
		this.params[0].setDisplayText(TextsManager.getString("indicatorcreation.TRIXcourbe0title") + " " + TextsManager.getString("indicatorcreation.indicatortimeparameter"));
		this.params[1].setDisplayText(TextsManager.getString("indicatorcreation.TRIXcourbe1title") + " " + TextsManager.getString("indicatorcreation.indicatortimeparameter"));
		this.initialize(1);
		this.computeValues();
		// methodChooser is assigned only in buildHeaderPanel, so that panel must already be built
		// when init reaches this point.
		this.method = Integer.parseInt(this.extraParams[0]);
		this.methodChooser.selectIndex(this.method);
	}

	@Override
	public final void buildHeaderPanel() {
		this.contentPanel = new JPanel(new GridLayout(0, 1));
		this.methodChooser = Indicator.createMovingAverageCombo(this);
		final JPanel panel;
		(panel = new JPanel()).add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		panel.add(this.methodChooser);
		this.contentPanel.add(panel);
		(this.courbePanel = new JPanel()).add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
		this.courbePanel.add(this.courbeCombo);
		this.contentPanel.add(this.courbePanel);
		(this.buttonPanel = new JPanel()).add(this.deleteButton);
		this.contentPanel.add(this.buttonPanel);
	}

	@Override
	public final void computeValues() {
		// Each exponential average lags n - 1 bars, and the percent change needs one earlier bar.
		// With n = 14 the curve starts at 3 * 13 + 1 = 40, so the first change uses thirdEma[39]
		// and thirdEma[40]. With a signal period of 9, the signal starts at 40 + 8 = 48.
		this.startIndices[0] = 3 * (this.params[0].getKind() - 1) + 1;
		this.startIndices[1] = this.startIndices[0] + this.params[1].getKind() - 1;
	}

	@Override
	public final void allocateValues(final Quote[][] array) {
		super.allocateValues(array);
		// The three averaging buffers are always rebuilt together, so checking fastEma alone is
		// enough.
		if (this.fastEma == null || this.fastEma.length != this.values[0].length) {
			this.fastEma = new float[array[0].length];
			this.secondEma = new float[array[0].length];
			this.thirdEma = new float[array[0].length];
		}
	}

	@Override
	public final void calculate(final Quote[][] array) {
		this.allocateValues(array);
		final float[] valuesForQuotes = this.getValuesForQuotes(array);
		// Each average starts where its input becomes valid: 0, then n - 1, then 2(n - 1).
		MovingAverageIndicator.computeExponentialAverage(0, (float) this.params[0].getKind(), valuesForQuotes, this.fastEma);
		MovingAverageIndicator.computeExponentialAverage(this.params[0].getKind() - 1, (float) this.params[0].getKind(), this.fastEma, this.secondEma);
		MovingAverageIndicator.computeExponentialAverage(2 * (this.params[0].getKind() - 1), (float) this.params[0].getKind(), this.secondEma, this.thirdEma);
		for (int i = this.startIndices[0]; i < array[0].length; ++i) {
			// When thirdEma[i - 1] is zero, float division gives Infinity or NaN rather than
			// throwing.
			this.values[0][i] = 100.0f * (this.thirdEma[i] - this.thirdEma[i - 1]) / this.thirdEma[i - 1];
		}
		MovingAverageIndicator.computeAverage(this.method, this.startIndices[0], this.params[1].getKind(), this.values[0], this.values[1]);
	}

	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		// A new averaging method is stored as a string in extraParams[0] so it is saved, and the
		// graph is asked to refresh. Every other command goes to the base indicator.
		if (actionEvent.getActionCommand().equals("MODEITEMMATYPE")) {
			this.method = this.methodChooser.getSelectedIndex();
			this.extraParams[0] = String.valueOf(this.method);
			this.graph.requestRefresh(2);
		} else {
			super.actionPerformed(actionEvent);
		}
	}
}
