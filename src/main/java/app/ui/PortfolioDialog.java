package app.ui;

import General.TextsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JTextField;

/**
 * <code>PortfolioDialog</code> GUI component used to create or modify an
 * existing portfolio
 */
public final class PortfolioDialog extends ManagedDialog implements ActionListener
{
	/** the portfolio currently edited */
	private Account portfolio;

	/** the listener the dialog will send the result to */
	private ObjectEditorPanel listener;

	/**
	 * Launch the dialog
	 * 
	 * @param  t listener of results
	 * @param  portfolio portfolio to display
	 */
	public final void showDialog(ObjectEditorPanel t, Account portfolio)
	{
		// The listener is replaced on every showDialog, so results go to the most recent caller.
		this.listener=t;

		// show an appropriate title, depending on the mode
		if(portfolio!=null)
		{
			setTitle(TextsManager.getString("common.modifyframetitle"));
		
			// set values
			((((JTextField)null))).setText(portfolio.name);
			((((JTextField)null))).setText(NumberFormatter.formatValue(portfolio.value,-1,true,false,true));
			((((JTextField)null))).setText(NumberFormatter.formatValue(portfolio.getReserved(),-1,true,false,true));
		
			// set the combo box item
			if(((((SelectableComboBox)null))).getItemCount()>0)
			{
				((((SelectableComboBox)null))).selectByText(portfolio.currency);
			}
			// disable currency modification
			((((SelectableComboBox)null))).setEnabled(false);
		}
		else
		{
			// new portfolio
			setTitle(TextsManager.getString("common.createframetitle"));

			// set the default name
			((((JTextField)null))).setText("");

			// set a combo box item
			if(((((SelectableComboBox)null))).getItemCount()==0)
			{
				((((SelectableComboBox)null))).setEnabled(false);
			}
			else
			{
				((((SelectableComboBox)null))).selectIndex(0);
				((((SelectableComboBox)null))).setEnabled(true);
			}

			// set default values
			((((JTextField)null))).setText("0");
			((((JTextField)null))).setText("0");
		}

		// give the focus to the name field
		((((JTextField)null))).requestFocusInWindow();

		// memorize the current portfolio
		this.portfolio=portfolio;

		// display the panel
		setVisible(true);
	}

	/**
	 * Handle ok & cancel
	 */
	public final void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("MODEACTIONPORTFOLIOVALIDATE"))
		{
			boolean newPortfolio=false;
			double[] e2=new double[1],e3=new double[1];

			// obtain portfolio name
			String name;
			// An empty name is rejected with a message and the dialog stays open.
			if((name=WindowUtils.getFieldValue(null,20)).length()==0)
			{
				mainFrame.messageDialogs.showMessage(TextsManager.getString("common.portfolionameempty"),TextsManager.getString("common.errortitle"),false,2,null);
				return;
			}

			// no other portfolio should use the same name
			for(Account p2 : (Collection<Account>)mainFrame.broker.getManager().getAccounts())
			{
				// The edited portfolio is skipped, so keeping its own name passes; the comparison
				// is case-sensitive and accounts without a name are ignored.
				if(p2!=portfolio)
				{
					if((p2.name!=null) && p2.name.equals(name))
					{
						mainFrame.messageDialogs.showMessage(TextsManager.getString("common.portfolionameexist"),TextsManager.getString("common.errortitle"),false,2,null);
						return;
					}
				}
			}

			// read numeric values
			// read capital
			if(ChartController.readNumber(e2,mainFrame,null,true,false,TextsManager.getString("common.portfoliocapitaltitle")))
			{
				// read current charge
				if(ChartController.readNumber(e3,mainFrame,null,true,false,TextsManager.getString("common.portfoliochargetitle")))
				{
					// new portfolio
					if(portfolio==null)
					{
						// The account is created only after the name and both amounts are
						// accepted, so a rejected entry creates nothing.
						portfolio=((OrderManager)mainFrame.broker.getManager()).createPosition();
						portfolio.setName(name);
						// The listener gets the new account before its currency is set.
						listener.setItem(portfolio);
						// set the currency if necessary
						if(((((SelectableComboBox)null))).getItemCount()>0)
						{
							portfolio.setCurrency(((((SelectableComboBox)null))).selectedText());
						}
						newPortfolio=true;
					}
					else
					{
						// modifying an existing portfolio
						if(((portfolio.name==null)) || (!(portfolio.name.equals(name))))
						{
							portfolio.setName(name);
						}
					}

					// compute amounts
					Account K=portfolio;
					// The charge amount is stored in value and announced as "defaultCharge"; an
					// event fires only when the amount actually changes.
					double newCharge=e3[0];
					Account account=K;
					if(K.value!=newCharge)
					{
						double oldCharge=account.value;
						account.value=newCharge;
						account.fireNumericChange("defaultCharge",oldCharge,newCharge);
					}

					Account K2=portfolio;
					// The capital amount is stored in reserved and announced as "initialcapital",
					// again only when it changes.
					double newCapital=e2[0];
					Account s=K2;
					if(K2.reserved!=newCapital)
					{
						double old=s.reserved;
						s.reserved=newCapital;
						s.fireNumericChange("initialcapital",old,newCapital);
					}

					// Cash is set to the capital on every validation, including edits of an
					// existing portfolio.
					portfolio.setCash(e2[0]);

					// the portfolio has been set for update, notify the listener
					listener.loadItem(portfolio);

					// reset list if a portfolio has just been added
					if(newPortfolio)
					{
						// The list is reset only when a portfolio was created.
						listener.reset();
					}
				    
					// the dialog is no longer useful
					setVisible(false);
				}
			}
		}
		else if(e.getActionCommand().equals("MODEACTIONPORTFOLIOCANCEL"))
		{   
			// user aborted, the dialog is no longer useful
			setVisible(false);
		}
	}   
}
