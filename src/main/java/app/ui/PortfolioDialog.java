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

	private final JTextField nameField=new JTextField(20), capitalField=new JTextField(10), chargeField=new JTextField(10);
	private final SelectableComboBox currencyCombo=new SelectableComboBox("MODEITEMCURRENCY");

	/**
	 * Name, initial capital, default charge and currency of a virtual portfolio; the currency is
	 * chosen only when the portfolio is created.
	 */
	public PortfolioDialog(ChartController mainFrame)
	{
		super(mainFrame,mainFrame.frame,true,true);
		setResizable(false);
		if(mainFrame.broker!=null && mainFrame.broker.defaultcurrency!=null)
			currencyCombo.addItemEntry(new IndicatorCell(new javax.swing.JLabel(mainFrame.broker.defaultcurrency)));
		javax.swing.JPanel form=new javax.swing.JPanel(new java.awt.GridLayout(0,2,4,2));
		form.add(new javax.swing.JLabel(TextsManager.getString("common.portfolionametitle")));
		form.add(nameField);
		form.add(new javax.swing.JLabel(TextsManager.getString("common.portfoliocapitaltitle")));
		form.add(capitalField);
		form.add(new javax.swing.JLabel(TextsManager.getString("common.portfoliochargetitle")));
		form.add(chargeField);
		form.add(new javax.swing.JLabel(TextsManager.getString("common.currencytitle")));
		form.add(currencyCombo);
		ImageButton okButton=new ImageButton(TextsManager.getString("common.oktitle"),mainFrame);
		okButton.setActionCommand("MODEACTIONPORTFOLIOVALIDATE");
		okButton.addActionListener(this);
		ImageButton cancelButton=new ImageButton(TextsManager.getString("common.canceltitle"),mainFrame);
		cancelButton.setActionCommand("MODEACTIONPORTFOLIOCANCEL");
		cancelButton.addActionListener(this);
		javax.swing.JPanel buttons=new javax.swing.JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add("Center",form);
		getContentPane().add("South",buttons);
		pack();
	}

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
			nameField.setText(portfolio.name);
			chargeField.setText(NumberFormatter.formatValue(portfolio.value,-1,true,false,true));
			capitalField.setText(NumberFormatter.formatValue(portfolio.getReserved(),-1,true,false,true));
		
			// set the combo box item
			if(currencyCombo.getItemCount()>0)
			{
				currencyCombo.selectByText(portfolio.currency);
			}
			// disable currency modification
			currencyCombo.setEnabled(false);
		}
		else
		{
			// new portfolio
			setTitle(TextsManager.getString("common.createframetitle"));

			// set the default name
			nameField.setText("");

			// set a combo box item
			if(currencyCombo.getItemCount()==0)
			{
				currencyCombo.setEnabled(false);
			}
			else
			{
				currencyCombo.selectIndex(0);
				currencyCombo.setEnabled(true);
			}

			// set default values
			capitalField.setText("0");
			chargeField.setText("0");
		}

		// give the focus to the name field
		nameField.requestFocusInWindow();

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
			if((name=WindowUtils.getFieldValue(nameField,20)).length()==0)
			{
				mainFrame.messageDialogs.showMessageDetailed(TextsManager.getString("common.portfolionameempty"),TextsManager.getString("common.errortitle"),false,2,null);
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
						mainFrame.messageDialogs.showMessageDetailed(TextsManager.getString("common.portfolionameexist"),TextsManager.getString("common.errortitle"),false,2,null);
						return;
					}
				}
			}

			// read numeric values
			// read capital
			if(ChartController.readNumber(e2,mainFrame,capitalField,true,false,TextsManager.getString("common.portfoliocapitaltitle")))
			{
				// read current charge
				if(ChartController.readNumber(e3,mainFrame,chargeField,true,false,TextsManager.getString("common.portfoliochargetitle")))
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
						if(currencyCombo.getItemCount()>0)
						{
							portfolio.setCurrency(currencyCombo.selectedText());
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
