/*
 * Computes the volume rate of change over params[0].getKind() bars. calculate copies each bar's
 * volume into a reusable buffer, then compares every bar from the period onward with the bar one
 * period earlier. Two radio buttons switch between a plain difference and a percentage. The choice
 * is written back to extraParams[0] and triggers a refresh.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Volume change over params[0].getKind() bars, as a difference or a percentage; the choice is
 * stored in extraParams[0] as "t" or "f".
 */
public final class VolumeRoc extends Indicator implements ActionListener {
	/**
	 * Volume buffer, reused across calculations while its length matches.
	 */
	private float[] volumes;
	private ButtonGroup methodGroup;
	private JRadioButton percentButton;
	private JRadioButton pointButton;
	private boolean usePercent;

	public final void init(GraphPanel chartDataModel, Hashtable params) {
		dataModel = chartDataModel;
		chart = dataModel.app;
		type = "55";
		savedParams = params;
		title = TextsManager.getString("indicatorcreation.VolumeROCtitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.VolumeROCcourbe0title");
		isCourbeSource = true;
		initParams(1);
		initialize(1);
		computeValues();
		// Any value other than "t" selects the difference method. The buttons must already exist
		// from buildHeaderPanel.
		usePercent = extraParams[0].equals("t");
		percentButton.setSelected(usePercent);
		pointButton.setSelected(!usePercent);
	}

	public final boolean isSeparateWindow() {
		return true;
	}

	public final void buildHeaderPanel() {
		contentPanel = new JPanel(new GridLayout(0, 1));
		methodGroup = new ButtonGroup();
		percentButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepercentmethod"), false);
		methodGroup.add(percentButton);
		percentButton.addActionListener(this);
		pointButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepointmethod"), true);
		methodGroup.add(pointButton);
		pointButton.addActionListener(this);
		JPanel methodPanel = new JPanel();
		methodPanel.add(percentButton);
		methodPanel.add(pointButton);
		contentPanel.add(methodPanel);
		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}

	public final void computeValues() {
		// The first bar with a value is one full period in, because bar i compares with bar i
		// minus the period.
		startIndices[0] = params[0].getKind();
	}

	public final void allocateValues(Quote[][] data) {
		super.allocateValues(data);
		// Reallocates only when the length no longer matches values[0], so repeated calculations
		// keep the same buffer.
		if (volumes == null || volumes.length != values[0].length) {
			volumes = new float[data[0].length];
		}
	}

	public final void calculate(Quote[][] data) {
		allocateValues(data);
		for (int i = 0; i < data[0].length; i++) {
			volumes[i] = data[0][i].volume;
		}
		for (int i = startIndices[0]; i < data[0].length; i++) {
			// With period 3, bar 5 compares with bar 2. Volumes 150 and 100 give 50 in either
			// mode, since 100 * 50 / 100 is also 50.
			int prev = i - startIndices[0];
			if (usePercent) {
				// A zero earlier volume yields Infinity or NaN under float division.
				values[0][i] = 100 * (volumes[i] - volumes[prev]) / volumes[prev];
			} else {
				values[0][i] = volumes[i] - volumes[prev];
			}
		}
	}

	public final void actionPerformed(ActionEvent event) {
		// Both buttons send events here, and the group keeps exactly one selected, so reading
		// percentButton alone decides the mode.
		usePercent = percentButton.isSelected();
		extraParams[0] = usePercent ? "t" : "f";
		graph.requestRefresh(2);
		super.actionPerformed(event);
	}
}
