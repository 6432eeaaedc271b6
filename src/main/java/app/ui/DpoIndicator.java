/*
 * Computes the detrended price oscillator: each bar's price minus a simple moving average over the
 * period parameter. The average is shifted by period/2+1 bars, either ahead in future mode or
 * behind in past mode. init reads the mode from extraParams[0], where "t" means future, and sets
 * the first valid index through computeValues. The radio buttons rewrite that parameter and
 * request a refresh. calculate keeps the average in values4 and writes the oscillator into
 * values[0].
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Detrended price oscillator (DPO) indicator.
 */
public final class DpoIndicator extends Indicator
{
	private float[] values4;
	private JRadioButton futureRadio;
	private JRadioButton pastRadio;
	private boolean useFuture;

	@Override
  public final void init(GraphPanel state, Hashtable savedParams)
	{
		this.dataModel = state;
		this.chart = this.dataModel.app;

		this.type = "27";
		this.savedParams = savedParams;
		this.title = TextsManager.getString("indicatorcreation.DPOtitle");
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.DPOcourbe0title");
		this.isCourbeSource = true;
		initParams(1);
		initialize(1);
		this.useFuture = this.extraParams[0].equals("t");
		computeValues();
		
		// The radio buttons must exist at this point, so buildHeaderPanel has to have run during
		// the setup calls above.
		this.futureRadio.setSelected(this.useFuture);
		this.pastRadio.setSelected(!this.useFuture);
	}

	@Override
  public final void buildHeaderPanel()
	{
		this.contentPanel = new JPanel(new GridLayout(0, 1));

		// Main Panel
		ButtonGroup methodRadioGroup = new ButtonGroup();
		this.futureRadio = new JRadioButton(" "+TextsManager.getString("indicatorcreation.dpofuturemethod"), false);
		methodRadioGroup.add(this.futureRadio);
		this.futureRadio.addActionListener(this);
		this.futureRadio.setActionCommand("MODERADIOMETHOD");
		this.pastRadio = new JRadioButton(" "+TextsManager.getString("indicatorcreation.dpopastmethod"), true);
		methodRadioGroup.add(this.pastRadio);
		this.pastRadio.addActionListener(this);
		this.pastRadio.setActionCommand("MODERADIOMETHOD");

		JPanel methodCheckPanel = new JPanel(new GridLayout(2, 1));
		methodCheckPanel.add(this.futureRadio);
		methodCheckPanel.add(this.pastRadio);
		this.contentPanel.add(methodCheckPanel);

		// Bottom Panel
		this.courbePanel = new JPanel();
		this.courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
		this.courbePanel.add(this.courbeCombo);
		this.contentPanel.add(this.courbePanel);

		this.buttonPanel = new JPanel();
		this.buttonPanel.add(this.deleteButton);
		this.contentPanel.add(this.buttonPanel);
	}

	@Override
  public final void computeValues()
	{
		// startIndices[0] is the first bar with a value: for period 20 the shift is 11, giving 8
		// in future mode and 30 in past mode.
		if (this.useFuture)
		{
			this.startIndices[0] = this.params[0].getValue() - 1
					- (this.params[0].getValue() / 2 + 1);
		}
		else
		{
			this.startIndices[0] = this.params[0].getValue() - 1
					+ (this.params[0].getValue() / 2 + 1);
		}
	}

	@Override
  public final void allocateValues(Quote[][] ticksGroups)
	{
		super.allocateValues(ticksGroups);
		// values4 is reallocated only when it is missing or sized differently from values[0], and
		// it takes the first quote group's length.
		if (this.values4 == null || this.values4.length != this.values[0].length)
		{
			this.values4 = new float[ticksGroups[0].length];
		}
	}

	@Override
  public final void updateIncremental(Quote[][] stock)
	{
		calculate(stock);
	}

	@Override
  public final void calculate(Quote[][] stock)
	{
		allocateValues(stock);

		float[] valori = getValuesForQuotes(stock);

		// Calculate MA
		MovingAverageIndicator.computeSimpleAverage(0, this.params[0].getValue(), valori,
				this.values4);

		int shift = this.params[0].getValue() / 2 + 1;
		if (useFuture)
		{
			// With period 20 on 100 bars, i runs from 8 to 88 reading averages 19 to 99. Bars 89
			// to 99 repeat the previous value because no later average exists.
			for (int i = this.params[0].getValue() - 1 - shift; i < stock[0].length; i++)
			{
				if (i + shift < stock[0].length)
				{
					this.values[0][i] = valori[i] - this.values4[i + shift];
				}
				else
				{
					this.values[0][i] = this.values[0][i - 1];
				}
			}
		}
		else
		{
			// Past mode starts where i - shift reaches period - 1, the first bar a full window
			// covers, so with period 20 bar 30 reads the average at 19.
			for (int i = this.params[0].getValue() - 1
					+ shift; i < stock[0].length; i++)
			{
				this.values[0][i] = valori[i] - this.values4[i - shift];
			}
		}
	}

	@Override
  public final void actionPerformed(ActionEvent event)
	{
		// Both radios send one command, so the mode is read from futureRadio and stored as "t" or
		// "f" before the start index is recomputed.
		if (event.getActionCommand().equals("MODERADIOMETHOD"))
		{
			this.useFuture = this.futureRadio.isSelected();
			this.extraParams[0] = this.useFuture ? "t" : "f";
			computeValues();
			this.graph.requestRefresh(2);
		}
		else
		{
			super.actionPerformed(event);
		}
	}
}
