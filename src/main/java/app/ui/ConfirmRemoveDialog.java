package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <code>ConfirmRemoveDialog</code> a confirmation dialog displayed when trying
 * to delete a draw object
 */
public final class ConfirmRemoveDialog extends ManagedDialog implements ActionListener
{
	/** graph panel where the draw object should be removed */
	private ChartPanel3 target;

	/** draw object to remove */
	private DrawObject objectToRemove;

	/** information label */
	private JLabel messageLabel;

	/**
	 * Constructor
	 * 
	 * @param  mainFrame contextual information
	 */
	public ConfirmRemoveDialog(ChartController mainFrame)
	{
		// initialize
		super(mainFrame, mainFrame.frame,true,true);
		locked=true;
		setResizable(false);

		// layout and panel
		setResizable(false);
		setTitle(TextsManager.getString("common.warningtitle"));
		GridBagLayout u=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		getContentPane().setLayout(u);

		// a label with a message
		messageLabel=new JLabel();

		// two buttons
		JButton validateButton,cancelButton;
		(validateButton=new ImageButton(TextsManager.getString("common.deletebuttontitle"),this.mainFrame)).setActionCommand("MODEACTIONCONFIRMREMOVEOBJECT");
		// Both buttons report to this dialog; actionPerformed tells them apart by these action
		// command strings, which must stay identical there.
		validateButton.addActionListener(this);
		(cancelButton=new ImageButton(TextsManager.getString("common.canceltitle"),this.mainFrame)).setActionCommand("MODEACTIONCLOSECONFIRMREMOVEOBJECT");
		cancelButton.addActionListener(this);
		JPanel o;
		(o=new JPanel(new GridLayout(1,2,5,0))).add(validateButton);
		o.add(cancelButton);

		// add all information
		c.fill=GridBagConstraints.NONE;
		c.weightx=1.0;
		c.weighty=1.0;
		// The label gets 10-pixel side insets and the button row 20, so the buttons sit narrower
		// than the message.
		c.insets=new Insets(5,10,5,10);
		// REMAINDER ends the row after each component, putting the label and the button row on
		// separate lines.
		c.gridwidth=GridBagConstraints.REMAINDER;
		u.setConstraints(messageLabel,c);
		c.insets=new Insets(5,20,5,20);
		u.setConstraints(o,c);
		getContentPane().add(messageLabel);
		getContentPane().add(o);
		validate();
	}

	/**
	 * Remove the objects
	 */
	private void removeObject()
	{
		// remove object from program
		objectToRemove.removeFromLayer(target.selectedIndicator.type,objectToRemove.surface.isin);

		ChartPanel3 w=target;

		// Alerts tied to the object are removed together with it.
		Alert.removeFor(mainFrame,objectToRemove);
		
		// The chart id is recorded once, so the changed list holds no duplicates.
		if(!mainFrame.changedChartIds.contains(w.controller.mainStock.isin))
		{
			mainFrame.changedChartIds.add(w.controller.mainStock.isin);
		}
		
		GraphPanel.refreshMatching(mainFrame,w.controller.mainStock.isin,w.selectedIndicator.type);
	}

	/**
	 * Launch the dialog
	 * 
	 * @param  a object to remove
	 * @param  graph graph panel from which the object should be removed
	 */
	public final void showFor(DrawObject a, ChartPanel3 graph)
	{
		// initialize caller informations
		objectToRemove=a;
		// Objects without an alert are removed at once with no dialog; only alert-linked objects
		// ask for confirmation.
		target=graph;

		// check if the object is associated with an alert
		if(Alert.containsFor(mainFrame,a))
		{
			// object associated with an alert needs to be unlocked
			messageLabel.setText(TextsManager.getString("alerts.deleteobjectmessage"));

			// ask user for unlocking the object
			super.setVisible(true);
		}
		else
		{
			// the object isn't associated with an alert, just delete it
			removeObject();
		}
	}

	/**
	 * Handle Ok & Cancel
	 */
	public final void actionPerformed(ActionEvent e)
	{   
		if(e.getActionCommand().equals("MODEACTIONCONFIRMREMOVEOBJECT"))
		{
			// The dialog is hidden before the removal runs.
			setVisible(false);
			removeObject();
		}
		else if(e.getActionCommand().equals("MODEACTIONCLOSECONFIRMREMOVEOBJECT"))
		{
			// Cancel only hides; the object and panel stay stored until the next showFor replaces
			// them.
			setVisible(false);
		}
	}    
}
