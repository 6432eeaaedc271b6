package app.ui;

import JalmeLia.ChartPanel;

import demo.IWBankDemo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * This class listens to instruments being selected in the list of supported instruments
 * and acts accordingly.
 */
 
public final class InstrumentSelectionListener implements ItemListener
{
	private ChartPanel chartPanel;

	public InstrumentSelectionListener(IWBankDemo demo, ChartPanel panel)
	{       
		chartPanel = panel;
	}
	
	/** Called when the selection state of an instrument has changed */
	public final void itemStateChanged(ItemEvent e)
	{
		int index = ((JComboBox)e.getSource()).getSelectedIndex();
		// -1 means nothing is selected. The combo indices must line up with the rows of
		// IWBankDemo.instruments.
		if (index < 0 || index >= IWBankDemo.instruments.length)
			return;
		// Column 3 is parsed as an int, so a non-numeric entry throws NumberFormatException.
		// Columns are passed in the order 0, 4, 1, 2, 3, 5.
		chartPanel.loadInstrument(IWBankDemo.instruments[index][0], IWBankDemo.instruments[index][4], IWBankDemo.instruments[index][1],
				IWBankDemo.instruments[index][2], Integer.parseInt(IWBankDemo.instruments[index][3]), 
				2, 0, 0, 12, 14, 
				2, false, 0.0, IWBankDemo.instruments[index][5]);
	}
}
