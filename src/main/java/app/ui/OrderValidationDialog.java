/*
 * Modal dialog that edits, per broker, the broker's six withoutvalidation flags through six check
 * boxes, with the broker's image above them. The combo shows broker names, while brokerIds holds
 * at the same index the key used to look the broker up in mainFrame.brokersByName. OK either
 * applies the choice at once or, when any box is ticked, opens a second warning dialog whose agree
 * button does the applying. Every button reports back through actionPerformed by action command.
 * Both setVisible and a broker change reload the boxes from the broker.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Fenetre flottante de modification du mode de validation des ordres. */
public final class OrderValidationDialog extends ManagedDialog implements ActionListener
{
	private JCheckBox ticketCheckBox;
	private JCheckBox bookCheckBox;
	private JCheckBox alertsCheckBox;
	private JCheckBox linesCheckBox;
	private JCheckBox cancelCheckBox;
	private JCheckBox closePositionCheckBox;
	private SelectableComboBox brokerCombo;
	/**
	 * Runs parallel to brokerCombo: combo entry i belongs to the broker whose key is
	 * brokerIds.get(i), so both must be filled together, as loadBrokers does.
	 */
	private ListStack brokerIds;
	private JLabel brokerLabel;
	private JPanel imagePanel;
	/**
	 * Warning dialog with agree and refuse buttons, built once in the constructor and reused on
	 * every OK.
	 */
	private ManagedDialog confirmDialog;
	public JPanel brokerPanel;

	public OrderValidationDialog(ChartController mainFrame)
	{
		super(mainFrame, mainFrame.frame, true, true);
		setResizable(false);
		brokerIds = new ListStack();
		// this.mainFrame is the field set by the super call, so the warning dialog has the same
		// owner frame as this one.
		confirmDialog = new ManagedDialog(this.mainFrame, this.mainFrame.frame, true, true);
		confirmDialog.setResizable(false);
		confirmDialog.setTitle(TextsManager.getString("common.warningtitle"));
		confirmDialog.getContentPane().setLayout(new BorderLayout());
		// Agree and refuse post MODEACTIONUSEROK and MODEACTIONUSERCANCEL to this dialog's
		// actionPerformed, not to the warning dialog.
		JButton b = new ImageButton(TextsManager.getString("order.iagreetitle"), this.mainFrame);
		b.setActionCommand("MODEACTIONUSEROK");
		b.addActionListener(this);
		JButton b3 = new ImageButton(TextsManager.getString("order.irefusetitle"), this.mainFrame);
		b3.setActionCommand("MODEACTIONUSERCANCEL");
		b3.addActionListener(this);
		JTextArea js = new JTextArea("", 8, 40);
		js.setLineWrap(true);
		js.setWrapStyleWord(true);
		JScrollPane jscrollpane = new JScrollPane(js);
		js.setEditable(false);
		// setColumns(50) overrides the 40 columns given to the constructor, so the read-only
		// warning shows 8 rows of 50 columns, wrapped at word boundaries.
		js.setColumns(50);
		js.setText(TextsManager.getString("order.orderswithoutconfirmationwarningmessage"));
		GridBagLayout gridBagLayout = new GridBagLayout();		//Panneau de boutons de confirmation
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridwidth = 1;
		gridBagLayout.setConstraints(b, gbc);
		// The agree button takes one cell and refuse ends the row, so the two sit side by side.
		// The text area then reuses the same constraints with horizontal fill and no bottom inset.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gridBagLayout.setConstraints(b3, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 10, 0, 10);
		gridBagLayout2.setConstraints(jscrollpane, gbc);
		JPanel jpanel = new JPanel();
		jpanel.setLayout(gridBagLayout2);
		jpanel.add(jscrollpane);
		JPanel jpanel3 = new JPanel();
		jpanel3.setLayout(gridBagLayout);
		jpanel3.add(b);
		jpanel3.add(b3);
		confirmDialog.getContentPane().add("Center", jpanel);
		confirmDialog.getContentPane().add("South", jpanel3);
		confirmDialog.validate();
		setTitle(TextsManager.getString("order.ordervalidationframetitle"));
		ticketCheckBox = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("order.orderticketvalidationtitle")).toString());

		bookCheckBox = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("order.orderbookvalidationtitle")).toString());
		alertsCheckBox = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("order.orderalertsvalidationtitle")).toString());
		linesCheckBox = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("order.orderlinesvalidationtitle")).toString());
		cancelCheckBox = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("order.cancelordersvalidationtitle")).toString());
		closePositionCheckBox = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("order.closepositionvalidationtitle")).toString());
		JPanel jpanel2 = new JPanel(new GridLayout(0, 1));					//sous-panneau des boutons d'options.
		// The boxes are shown in the order lines, book, ticket, alerts, cancel, close, which
		// differs from the argument order of logOrderValidation.
		jpanel2.add(linesCheckBox);
		jpanel2.add(bookCheckBox);
		jpanel2.add(ticketCheckBox);
		jpanel2.add(alertsCheckBox);
		jpanel2.add(cancelCheckBox);
		jpanel2.add(closePositionCheckBox);
		brokerLabel = new JLabel(new StringBuffer().append(TextsManager.getString("order.brokertitle")).append(" :").toString());
		brokerCombo = new SelectableComboBox("MODEITEMBROKERS");
		// Selection changes in this combo arrive as MODEITEMBROKERS and reload the image and the
		// boxes.
		brokerCombo.addActionListener(this);
		ImageButton b1 = new ImageButton(TextsManager.getString("common.oktitle"), this.mainFrame);
		b1.setActionCommand("MODEACTIONOK");
		b1.addActionListener(this);
		ImageButton b2 = new ImageButton(TextsManager.getString("common.canceltitle"), this.mainFrame);
		b2.setActionCommand("MODEACTIONCANCEL");
		b2.addActionListener(this);
		JPanel jpanel1 = new JPanel();
		jpanel1.add(b1);
		jpanel1.add(b2);
		brokerPanel = new JPanel();
		brokerPanel.add(brokerLabel);
		brokerPanel.add(brokerCombo);
		imagePanel = new JPanel();
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		GridBagConstraints gbc1 = new GridBagConstraints();
		JPanel jpanel4 = new JPanel();						//Panneau principal
		jpanel4.setLayout(gridBagLayout1);
		gbc1.fill = GridBagConstraints.NONE;
		gbc1.weightx = 1;
		gbc1.weighty = 0;
		// REMAINDER gives the image, broker and option panels one row each, stacked top to bottom
		// and left at their preferred size because fill is NONE.
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		gbc1.insets = new Insets(2, 5, 2, 5);
		gridBagLayout1.setConstraints(imagePanel, gbc1);
		gridBagLayout1.setConstraints(brokerPanel, gbc1);
		gridBagLayout1.setConstraints(jpanel2, gbc1);
		jpanel4.add(imagePanel);
		jpanel4.add(brokerPanel);
		jpanel4.add(jpanel2);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", jpanel4);		//Ajout des panneaux
		getContentPane().add("South", jpanel1);
	}

	public final void setVisible(boolean flag)
	{
		if(flag)
		{
			// On every show the boxes are reloaded from the selected broker, so ticks left over
			// from an earlier cancelled session are dropped. With no selection, only pack runs.
			if(brokerCombo.getSelectedIndex()!=-1)
			{
				Broker broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
				imagePanel.removeAll();
				imagePanel.add(new ImageComponent(broker.image));
				ticketCheckBox.setSelected(broker.orderticketwithoutvalidation);
				bookCheckBox.setSelected(broker.orderbookwithoutvalidation);
				alertsCheckBox.setSelected(broker.orderalertswithoutvalidation);
				linesCheckBox.setSelected(broker.orderlineswithoutvalidation);
				cancelCheckBox.setSelected(broker.cancelorderswithoutvalidation);
				closePositionCheckBox.setSelected(broker.closepositionwithoutvalidation);
				validate();
			}
			// pack resizes the dialog around a broker image that may have changed.
			pack();
		}
		super.setVisible(flag);
	}

	/** Charge la liste des brokers disponibles. */
	public final void loadBrokers()
	{
		Broker broker;
		// The body records the broker's key before the for-update adds its combo entry, which
		// keeps brokerIds and the combo the same length. Entries are appended, not replaced, so a
		// second call lists every broker again.
		for(Enumeration enumeration = mainFrame.brokersByName.elements(); enumeration.hasMoreElements(); brokerCombo.addItemEntry(new IndicatorCell(new JLabel(broker.name))))
		{
			broker = (Broker)enumeration.nextElement();
			brokerIds.add(broker.id);
		}
		// Index 0 is selected so that setVisible and OK have a broker to read.
		brokerCombo.setSelectedIndex(0);
	}

	private void applySelectedBroker()
	{
		// A key with no matching broker is skipped. Otherwise the six box states are passed in the
		// order ticket, book, alerts, lines, cancel, close.
		Broker broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
		if(broker != null)
			broker.logOrderValidation(ticketCheckBox.isSelected(), bookCheckBox.isSelected(), alertsCheckBox.isSelected(), linesCheckBox.isSelected(), cancelCheckBox.isSelected(), closePositionCheckBox.isSelected());
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getActionCommand().equals("MODEACTIONOK"))
		{
			Broker broker;
			// If the broker's push connection is not open, the broker frame is shown instead and
			// this dialog stays open with nothing applied.
			if((broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()))) != null && !broker.isPushOpened())
			{
				broker.getGuiManager().getBrokerFrame().setVisible(true);
				return;
			}
			// Any ticked box routes the choice through the warning dialog, and nothing is applied
			// until agree is pressed. With every box clear, the choice is applied and the dialog
			// closes at once.
			if(ticketCheckBox.isSelected() || bookCheckBox.isSelected() || alertsCheckBox.isSelected() || linesCheckBox.isSelected() || cancelCheckBox.isSelected() || closePositionCheckBox.isSelected())
				confirmDialog.setVisible(true);
			else
			{
				applySelectedBroker();
				setVisible(false);
			}
		} else
		if(actionevent.getActionCommand().equals("MODEACTIONUSEROK"))
		{
			confirmDialog.setVisible(false);
			// On agree the states are logged and also copied into the broker's flags. The main
			// dialog closes only when a broker is selected.
			applySelectedBroker();
			if(brokerCombo.getSelectedIndex() != -1)
			{
				Broker broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
				broker.orderticketwithoutvalidation = ticketCheckBox.isSelected();
				broker.orderbookwithoutvalidation = bookCheckBox.isSelected();
				broker.orderalertswithoutvalidation = alertsCheckBox.isSelected();
				broker.orderlineswithoutvalidation = linesCheckBox.isSelected();
				broker.cancelorderswithoutvalidation = cancelCheckBox.isSelected();
				broker.closepositionwithoutvalidation = closePositionCheckBox.isSelected();
				setVisible(false);
			}
		} else
		if(actionevent.getActionCommand().equals("MODEACTIONUSERCANCEL"))
			confirmDialog.setVisible(false);
		else
		if(actionevent.getActionCommand().equals("MODEACTIONCANCEL"))
			setVisible(false);
		else
		if(actionevent.getActionCommand().equals("MODEITEMBROKERS"))
		{
			// Switching broker reloads the image and boxes from the new broker, so unapplied ticks
			// for the previous broker are lost.
			Broker broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
			imagePanel.removeAll();
			imagePanel.add(new ImageComponent(broker.image));
			ticketCheckBox.setSelected(broker.orderticketwithoutvalidation);
			bookCheckBox.setSelected(broker.orderbookwithoutvalidation);
			alertsCheckBox.setSelected(broker.orderalertswithoutvalidation);
			linesCheckBox.setSelected(broker.orderlineswithoutvalidation);
			cancelCheckBox.setSelected(broker.cancelorderswithoutvalidation);
			closePositionCheckBox.setSelected(broker.closepositionwithoutvalidation);
			validate();
		}
	}
}
