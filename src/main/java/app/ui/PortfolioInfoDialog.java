/*
 * A dialog of check boxes that set which portfolio details the main frame shows on charts, plus a
 * broker selector whose logo appears at the top. Each box writes its flag straight into the main
 * frame. Then every chart tick book, portfolio panel and indicator-window tick book is told to
 * update, so changes apply while the dialog stays open. Showing the dialog pulls the current flags
 * back into the boxes. brokerIds maps combo positions to broker keys, so loadBrokers must run
 * before a broker can be chosen.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class PortfolioInfoDialog extends ManagedDialog
	implements ActionListener, ItemListener
{

	public PortfolioInfoDialog(ChartController mainframe)
	{
		super(mainframe, mainframe.frame, true, true);
		setResizable(false);
		brokerIds = new ListStack();
		setTitle(TextsManager.getString("order.portfolioinfoonchart"));
		JLabel jlabel = new JLabel(TextsManager.getString("order.infooncharttext") + " :");
		profitBox = new JCheckBox(" " + TextsManager.getString("order.displayprofit"));
		profitBox.addItemListener(this);
		valueBox = new JCheckBox(" " + TextsManager.getString("order.displayvalue"));
		valueBox.addItemListener(this);
		positionBox = new JCheckBox(" " + TextsManager.getString("order.displayposition"));
		positionBox.addItemListener(this);
		bordersBox = new JCheckBox(" " + TextsManager.getString("order.displaynborders"));
		bordersBox.addItemListener(this);
		creditBox = new JCheckBox(" " + TextsManager.getString("order.displaycredit"));
		creditBox.addItemListener(this);
		positionLineBox = new JCheckBox(" " + TextsManager.getString("order.displaypositionline"));
		positionLineBox.addItemListener(this);
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BoxLayout(jpanel, 1));
		jpanel.add(profitBox);
		jpanel.add(valueBox);
		jpanel.add(positionBox);
		jpanel.add(bordersBox);
		jpanel.add(creditBox);
		jpanel.add(positionLineBox);
		brokerLabel = new JLabel(TextsManager.getString("order.brokertitle") + " :");
		// The combo's action command is the one matched in actionPerformed to swap the broker
		// logo.
		brokerCombo = new SelectableComboBox("MODEITEMBROKERS");
		brokerCombo.addActionListener(this);
		ImageButton imagebutton = new ImageButton(TextsManager.getString("common.closetitle"), mainFrame);
		// The close button's command is handled in actionPerformed by hiding the dialog.
		imagebutton.setActionCommand("MODEACTIONCLOSE");
		imagebutton.addActionListener(this);
		JPanel jpanel1;
		(jpanel1 = new JPanel()).add(imagebutton);
		brokerPanel = new JPanel();
		brokerPanel.add(brokerLabel);
		brokerPanel.add(brokerCombo);
		imagePanel = new JPanel();
		GridBagLayout gridbaglayout = new GridBagLayout();
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		JPanel jpanel2;
		(jpanel2 = new JPanel()).setLayout(gridbaglayout);
		// fill 0 is NONE and gridwidth 0 is REMAINDER. Each of the four parts therefore gets its
		// own row at natural size, centred horizontally by the weight of 1.
		gridbagconstraints.fill = 0;
		gridbagconstraints.weightx = 1.0D;
		gridbagconstraints.weighty = 0.0D;
		gridbagconstraints.gridwidth = 0;
		gridbagconstraints.insets = new Insets(2, 5, 2, 5);
		gridbaglayout.setConstraints(imagePanel, gridbagconstraints);
		gridbaglayout.setConstraints(brokerPanel, gridbagconstraints);
		gridbaglayout.setConstraints(jlabel, gridbagconstraints);
		gridbaglayout.setConstraints(jpanel, gridbagconstraints);
		jpanel2.add(imagePanel);
		jpanel2.add(brokerPanel);
		jpanel2.add(jlabel);
		jpanel2.add(jpanel);
		getContentPane().setLayout(new BorderLayout());
		// The grid of logo, broker row, caption and boxes goes in the centre, with the close
		// button below it.
		getContentPane().add("Center", jpanel2);
		getContentPane().add("South", jpanel1);
	}

	public final void setVisible(boolean flag)
	{
		// Each box is synced from the main frame before showing. setSelected fires
		// itemStateChanged when a box's state differs, which writes the same value back and
		// triggers a redisplay.
		if(flag)
		{
			profitBox.setSelected(mainFrame.showProfit);
			valueBox.setSelected(mainFrame.showValue);
			positionBox.setSelected(mainFrame.showPosition);
			bordersBox.setSelected(mainFrame.showBorders);
			creditBox.setSelected(mainFrame.showCredit);
			positionLineBox.setSelected(mainFrame.showPositionLine);
			// The index is -1 while the combo is empty, that is, before loadBrokers has added a
			// broker. The logo and the credit box's visibility are then left as they are.
			if(brokerCombo.getSelectedIndex() != -1)
			{
				Broker broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
				imagePanel.removeAll();
				imagePanel.add(new ImageComponent(broker.image));
				// The credit box is shown only when broker.useMode(10) is true for the selected
				// broker.
				creditBox.setVisible(broker.useMode(10));
				validate();
			}
			// The dialog is packed after the box visibility and logo may have changed, so it fits
			// the new contents.
			pack();
		}
		super.setVisible(flag);
	}

	public final void loadBrokers()
	{
		// Broker keys are appended in the same order as combo items, so combo index i maps to
		// brokerIds.get(i). The order follows the enumeration, not the names.
		Enumeration enumeration = mainFrame.brokersByName.elements();
		do
		{
			if(!enumeration.hasMoreElements())
				break;
			Broker broker = (Broker)enumeration.nextElement();
			brokerIds.add(broker.id);
			brokerCombo.addItemEntry(new IndicatorCell(new JLabel(broker.name)));
		} while(true);
		// setSelectedIndex (not selectIndex) runs with listeners attached, so actionPerformed
		// receives MODEITEMBROKERS and shows the first broker's logo.
		brokerCombo.setSelectedIndex(0);
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getActionCommand().equals("MODEACTIONCLOSE"))
		{
			setVisible(false);
			return;
		}
		if(actionevent.getActionCommand().equals("MODEITEMBROKERS"))
		{
			// The same lookup as in setVisible: the combo index picks the key from brokerIds, and
			// the key picks the Broker.
			Broker broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
			imagePanel.removeAll();
			imagePanel.add(new ImageComponent(broker.image));
			validate();
		}
	}

	public final void itemStateChanged(ItemEvent itemevent)
	{
		// Only the source box's flag changes; the refresh loops below run for every box event,
		// including the position-line box.
		if(itemevent.getSource() == profitBox)
			mainFrame.showProfit = profitBox.isSelected();
		if(itemevent.getSource() == valueBox)
			mainFrame.showValue = valueBox.isSelected();
		if(itemevent.getSource() == positionBox)
			mainFrame.showPosition = positionBox.isSelected();
		if(itemevent.getSource() == bordersBox)
			mainFrame.showBorders = bordersBox.isSelected();
		if(itemevent.getSource() == creditBox)
			mainFrame.showCredit = creditBox.isSelected();
		for(int i = 0; i < mainFrame.chartFrames.size(); i++)
		{
			GraphPanel graphpanel = (GraphPanel)mainFrame.chartFrames.get(i);
			graphpanel.tickBook.updateDisplay();
		}

		for(int j = 0; j < mainFrame.portfolioPanels.size(); j++)
		{
			((PortfolioSummaryPanel) mainFrame.portfolioPanels.get(j)).reloadLayout();
		}

		// The position-line flag also repaints every chart panel fully, because tick-book updates
		// alone do not redraw that line.
		if(itemevent.getSource() == positionLineBox)
		{
			mainFrame.showPositionLine = positionLineBox.isSelected();
			for(int k = 0; k < mainFrame.chartFrames.size(); k++)
			{
				GraphPanel graphpanel1 = (GraphPanel)mainFrame.chartFrames.get(k);
				graphpanel1.repaintAll();
			}

		}
		for(IndicatorWindow indicatorwindow1 : (Iterable<IndicatorWindow>) mainFrame.indicatorWindows)
		{
			// An indicator window may have no panel or tick book yet, so both are checked before
			// updating.
			if(indicatorwindow1.panel != null && indicatorwindow1.panel.tickBook != null)
				indicatorwindow1.panel.tickBook.updateDisplay();
		}

	}

	private JCheckBox profitBox;
	private JCheckBox valueBox;
	private JCheckBox positionBox;
	private JCheckBox bordersBox;
	private JCheckBox creditBox;
	private JCheckBox positionLineBox;
	public JPanel brokerPanel;
	private JPanel imagePanel;
	private SelectableComboBox brokerCombo;
	private JLabel brokerLabel;
	/**
	 * Broker keys parallel to the combo items, index for index; filled only by loadBrokers.
	 */
	private ListStack brokerIds;
}
