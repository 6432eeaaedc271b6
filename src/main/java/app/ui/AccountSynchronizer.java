package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * <code>AccountSynchronizer</code>, implementation of a connected
 * broker, performing the most specific order updates
 */
public class AccountSynchronizer extends ProOrderManager
{
	/**
	 * Used only for the forced-disconnect warnings logged in setSelectedAccount.
	 */
	private static final Logger logger5 = Logger.getLogger(AccountSynchronizer.class.getName());
	
	/** the message displayed when the account is used by another connection */
	private String disconnectMessage = "Vous venez d'\u00eatre d\u00e9connect\u00e9 car un autre utilisateur vient de se connecter en utilisant votre identifiant et votre mot de passe. Peut-\u00eatre avez-vous cliqu\u00e9 2 fois sur le bouton de lancement de la plateforme ou essay\u00e9 de vous connecter simultan\u00e9ment \u00e0 partir de 2 ordinateurs ou d'un t\u00e9l\u00e9phone portable. Si vous souhaitez changer de mot de passe, identifiez-vous sur le site et cliquez sur le lien 'Changer de mot de passe' visible dans le menu de gauche";

	/**
	 * Constructor
	 * 
	 * @param  k2 broker owner
	 * @param  s  list of request responses
	 */
	public AccountSynchronizer(Broker k2, ServerDataLoader s)
	{
		super(k2,s);
	}

	/**
	 * No action is needed for this broker - order information is embedded is
	 * portfolio information
	 * 
	 * @param  k account
	 */
	public final void subscribeAccount(Account k)
	{}

	/**
	 * No action is needed for this broker - order information is embedded is
	 * portfolio information
	 * 
	 * @param  k account
	 */
	public final void unsubscribeAccount(Account k)
	{}

	/**
	 * Process a file data response, updating position orders in the process
	 * 
	 * @param  doc      section document
	 * @param  list     enhancer
	 */
	public final void processResponse(List list, SectionDocument doc)
	{
		// The base class handles the response first; the order sections below are applied only
		// after it.
		super.processResponse(list,doc);
		
		// Each order section is handled on its own: a parse failure in one is logged and does not
		// stop the other from being applied.
		if(doc.hasSection("PASTORDERS"))
		{
			try {updatePastOrders(list,doc);}catch(AppException u) {logError("PASTORDERS",u);}
		}
		
		if(doc.hasSection("CURRENTORDERS"))
		{
			try {updateCurrentOrders(list,doc);}catch(AppException u) {logError("CURRENTORDERS",u);}
		}
	}

	/**
	 * Obtain the position corresponding to an instrument held in a specific
	 * portfolio. If no position exists for the given instrument, it is created.
	 * 
	 * @param  k portfolio
	 * @param  ie instrument
	 * @return position
	 */
	public final Position getOrCreatePosition(Account k, Instrument2 ie)
	{
		// no position can exist
		if((k==null) || (ie==null))
		{
			// A missing account or instrument yields null rather than a new position, so callers
			// must check the result.
			return null;
		}

		// a position may already exist
		Position i;
		// Positions are looked up by the instrument's isin, so this method gives at most one
		// position per isin in an account.
		if((i=k.getPosition(ie.isin))!=null)
		{
			return i;
		}

		// need to create a position
		i=new AverageCostCalculator(k,ie);
		// The new position is registered before it is returned, so the next call with the same
		// isin finds it instead of creating another.
		watchPosition(i);
		k.addPosition(i);

		return i;
	}

	/**
	 * <p>
	 * Updates the past orders from a portfolio file. Each order encountered
	 * corresponds to one instrument: the engine updates the corresponding
	 * position to reflect this order.
	 * </p>
	 * 
	 * @param  s        section document
	 * @param  list     enhancer
	 * @throws AppException if the data hasn't been successfully parsed
	 */
	protected final void updatePastOrders(List list, SectionDocument s)
	throws AppException
	{
		List orders=parseOrders(list,s,"PASTORDERS");
		for(Iterator i=orders.iterator();i.hasNext();)
		{
			// order data fill be placed in the position
			Order o=(Order)i.next();
			
			// Each parsed order is expected to carry its owning position; the order is added to
			// that position as it comes.
			Position pos=o.getPosition();
			pos.addOrder(o);
		}

		// all orders processed, output a message about past orders
		fireEvent(new PositionOrderItem(this,null,null,2));
	}

	/**
	 * <p>
	 * Updates the orders from the current orders section of a portfolio file.
	 * Each order encountered corresponds to one instrument: the engine updates
	 * the corresponding position to reflect this order.
	 * </p>
	 * <p>
	 * As these orders have been given to the broker, they represent trades to
	 * be executed, so the corresponding orders must be removed, and the
	 * corresponding transaction added to the owning position.
	 * </p>
	 * 
	 * @param  s        section document
	 * @param  list     enhancer
	 * @throws AppException if the data hasn't been successfully parsed
	 */
	protected final void updateNewOrders(List list, SectionDocument s)
		throws AppException
	{
		List orders=parseOrders(list,s,"NEWORDER");
		for(Iterator i=orders.iterator();i.hasNext();)
		{
			// obtain order and corresponding position
			Order o=(Order)i.next();
			// The order is taken off its position before its transaction is created and added.
			Position pos=o.getPosition();
			
			// remove the order from its position
			pos.removeOrder(o);
			Transaction t=createTransaction(o);

			try
			{
				pos.addTransaction(t);
			}
			catch(TradeException w)
			{
				// A TradeException is rethrown as AppException, so callers handle a single type;
				// orders after the failing one are not processed.
				throw new AppException(w);
			}
		}
	}

	/**
	 * Change the selected portfolio
	 * 
	 * @param  k selected portfolio
	 */
	public final synchronized void setSelectedAccount(Account k)
	{
		// anything changed ?
		if((k==null) || k.equals(selectedAccount))
		{
			// A null account or the already selected one causes no reload and no listener
			// notification.
			return;
		}

		// update the data
		int s;
		
		// The account id is appended to every request below, so all four loads target the same
		// account.
		String params="&accountid="+k.accountId;

		// update the data
		String args[]=new String[1];
		// A port of 0 leaves the port out of the URL. A result of -8 forces a disconnect and shows
		// the session-taken message; any result other than 0 skips every later load.
		if((s=getScriptEngine().getData(false,getBroker().url+((getBroker().port==0)?"/":(":"+getBroker().port+"/"))+"applet_account.cgi?key="+getBroker().bourse.applet.key+params+"&session="+getBroker().sessionid+"&get=portfolio",null,args,false))==-8)
		{
			getBroker().disconnect();
			logger5.warning("Force getBroker() disconnection due to Script Error in BROKERALLPORTFOLIOS");
			new SaveConfirmDialog(getBroker().bourse).show(disconnectMessage+"\n"+TextsManager.getString("common.saveexittitle"),
					TextsManager.getString("common.errortitle"),2,null);
		}

		// load the account if connection is ok
		if(s==0)
		{
			// perform a complete update (including orders)
			getBroker().lastcompleteupdateasked=System.currentTimeMillis();

			// load list of active orders
			if((s=getScriptEngine().getData(false,getBroker().url+((getBroker().port==0)?"/":(":"+getBroker().port+"/"))+"applet_account.cgi?key="+getBroker().bourse.applet.key+params+"&session="+getBroker().sessionid+"&get=activeorders",null,args,false))==-8)
			{
				getBroker().disconnect();
				logger5.warning("Force broker disconnection due to Script Error in ACTIVEORDERS");
				new SaveConfirmDialog(getBroker().bourse).show(disconnectMessage+"\n"+TextsManager.getString("common.saveexittitle"),
						TextsManager.getString("common.errortitle"),2,null);
			}

			// if requested by chart panel, load list of past orders
			PortfolioPanel y=null;
			// Past orders are requested only after successful loads, and only when a panel of this
			// broker is registered; its order frame gives the date range.
			if(getBroker().getGuiManager().portfolioPanel instanceof PortfolioPanel)
				y=(PortfolioPanel)getBroker().getGuiManager().portfolioPanel;
			if((s==0) && (y!=null))
			{
				if((s=getScriptEngine().getData(false,getBroker().url+((getBroker().port==0)?"/":(":"+getBroker().port+"/"))+"applet_account.cgi?key="+getBroker().bourse.applet.key+params+"&session="+getBroker().sessionid+"&from="+DateUtils.toDateInt(y.ordersFrame.fromTime)+"&to="+DateUtils.toDateInt(y.ordersFrame.toTime)+"&get=pastorders",null,args,false))==-8)
				{
					getBroker().disconnect();
					logger5.warning("Force broker disconnection due to Script Error in PASTORDERS");
					new SaveConfirmDialog(getBroker().bourse).show(disconnectMessage+"\n"+TextsManager.getString("common.saveexittitle"),
							TextsManager.getString("common.errortitle"),2,null);
				}
			}

			// load cash history
			if((s==0) && (s=getScriptEngine().getData(false,getBroker().url+((getBroker().port==0)?"/":(":"+getBroker().port+"/"))+"applet_account.cgi?key="+getBroker().bourse.applet.key+params+"&session="+getBroker().sessionid+"&get=cashhistory",null,args,false))==-8)
			{
				getBroker().disconnect();
				logger5.warning("Force broker disconnection due to Script Error in CASHHISTORY");
				new SaveConfirmDialog(getBroker().bourse).show(disconnectMessage+"\n"+TextsManager.getString("common.saveexittitle"),
						TextsManager.getString("common.errortitle"),2,null);
			}
		}

		// store the portfolio
		selectedAccount=k;
		// The selection is stored and listeners are notified even when a load failed, so any
		// non-null new account always becomes current.
		notifyGeneralListeners();

		return;
	}
}
