/*
 * Abstract base for trading connections. A static table maps a key to a subclass name, getInstance
 * builds that subclass by reflection, and init sets up the option tables and default feature
 * flags. Order capabilities live in orderinfos, which isSRDStock, useCreditStock and both useMode
 * methods read. Connection state passes through setStatus, which manages a reset timer, clears the
 * selected account on non-positive codes and fires a "status" property change to listeners.
 * Logging requests are queued on a lazily started task queue, and terminate hides the order
 * windows.
 */
package General;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimerTask;

import app.ui.Account;
import app.ui.BackgroundIndicator;
import app.ui.BrokerAccountPanel;
import app.ui.ChartController;
import app.ui.ChartServices;
import app.ui.DataFetcher;
import app.ui.Instrument2;
import app.ui.InstrumentContainer;
import app.ui.ListStack;
import app.ui.Market;
import app.ui.MaxAmountTask;
import app.ui.OrderConfirmTask;
import app.ui.OrderDetailsWindow;
import app.ui.OrderInfo;
import app.ui.OrderStatusTask;
import app.ui.OrderTicket;
import app.ui.OrderWindowManager;
import app.ui.PortfolioManager;
import app.ui.StatusResetTask;
import app.ui.TaskQueue2;
import app.ui.WorkspaceSync;

public abstract class Broker {
	/**
	 * Maps each broker key to the fully qualified class that getInstance loads; several keys share
	 * one class, so id is what tells those instances apart.
	 */
	private static Map brokerClasses;
    
    static {
        brokerClasses = new HashMap();
        brokerClasses.put("IB","IB.IBBroker");
        brokerClasses.put("Todays","IB.IBBroker");
        brokerClasses.put("BOURSORAMA","Boursorama.BoursoramaBroker");
        brokerClasses.put("WH","WH.WHBroker");
        brokerClasses.put("VDM","VDM.VDMBroker");
        brokerClasses.put("VIRTUAL","General.orders.demo.DemoBroker");
        brokerClasses.put("DEVC","General.orders.demo.NewDemoBroker"); //$NON-NLS-1$ //$NON-NLS-2$
        brokerClasses.put("DEMO","General.orders.demo.NewDemoBroker"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns null for an unknown key instead of throwing, while a known key whose class cannot be
     * found or built raises the declared reflection exceptions. Class.newInstance needs an
     * accessible no-argument constructor. Only id and bourse are set here; the tables and flags
     * are created by init.
     */
    public static Broker getInstance(ChartController bourse, String brokername) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (brokerClasses.containsKey(brokername)) {
            Broker newbroker = (Broker) Class.forName((String) brokerClasses.get(brokername)).newInstance();
            newbroker.id = brokername;
            newbroker.bourse = bourse;
            return newbroker;
        }
        return null;
    }
	
	/**
	 * Changed through setPushOpened, which also moves status to loading or disconnected.
	 */
	private boolean pushOpened;

	/**
	 * Mode selectors for useMode: each value picks one OrderInfo flag in its switch, and a value
	 * outside 0 to 12 matches no case and yields false.
	 */
	public static final int SRDMODE = 0;	
	public static final int LIMMODE = 1;
	public static final int ATPMODE = 2;
	public static final int MKTMODE = 3;
	public static final int STPMODE = 4;	
	public static final int STPLIMMODE = 5;
	public static final int UNTILCANCELMODE = 6;	
	public static final int DAYMODE = 7;	
	public static final int UNTILDATEMODE = 8;	
	public static final int ALLOWREPEATORDERMODE = 9;
	public static final int USECREDITFOREACHSTOCKMODE = 10;
	public static final int USETESTORDERMODE = 11;
	public static final int USEUPDATEMODE = 12;
    
	public String id;

	public String name;

	public String url;

	public String appliurl;

	public String imageurl;

	/**
	 * Used with an empty password by the no-argument connect.
	 */
	public String login = "";

	public String autologinkey;

	public int port;

	public int applicationport;

	public boolean initialized;

	public String portfolioheadertext;

	public boolean uselogintoconnect;

	public boolean usepasswordtoconnect;

	public boolean useapplicationporttoconnect;

	public boolean useapplicationurltoconnect;

	public boolean canmodifyorders;

	public int orderinfodisplaymode;
    
    public boolean useobliclines;

	public boolean useorderhistory;

	public boolean logorder;

	public boolean logalert;

	public boolean useConnectionLight;

	public boolean displayPortfolio;

	public boolean exit;

	public int gmtoffset;

	public boolean useaLimitDate;

	public boolean autologin;

	public boolean usechartinfopanel;

	public boolean savesoftorders;

	public boolean usealertswithorder;

	public boolean useorderticket;

	public boolean accountchoice;

	public String defaultcurrency;

	public boolean canchangeaccountafterconnection;

    public int sessionid;

	public int connectionid;

	public float maxvaluesfororder;
    
    public int maxlotforfutures;

	/**
	 * Two-level table: market or contract name maps to a Hashtable keyed by instrument type, whose
	 * values are OrderInfo entries. It is created empty in init.
	 */
	public Hashtable orderinfos;

	/**
	 * Created in init and emptied by terminate.
	 */
	public Hashtable orderstocreate;

	public Image image;

	public BrokerAccountPanel connectionLight;

	public ChartController bourse;

	public boolean usetradingmenu;

	public Hashtable messagetable;

	public Hashtable urltable;

	public Hashtable checkboxtable;

	public Hashtable linknametable;

	public boolean canmodifyaccountfororders;

	public boolean usequantityincash;

	public boolean useBuySellItems;

	public boolean usemaxtradingvalue;

	public boolean usecashhistory;

	public boolean usecredit;

	public boolean displaytransactionshistory;

	public boolean usepastorders;

	public long lastpingreceived;

	public boolean cancancelintroducedonlywhenclosed;

	public boolean displayportfoliogeneraltable;

	public boolean displayordercharge;
    
    public boolean calculatetodayprofit;
    
    public boolean allowCloseAllPosition;
    
    public boolean onlyDisplayOrders;
    
    /**
     * Backs the listener methods below; transient keeps it out of serialized state.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public boolean cancelorderswithoutvalidation;

	public boolean closepositionwithoutvalidation;

	public boolean orderlineswithoutvalidation;

	public boolean orderticketwithoutvalidation;

	public boolean orderbookwithoutvalidation;

	public boolean orderalertswithoutvalidation;

	public boolean useStopLimitOrdersasOCO;

	public boolean useStopLimitOrdersasDoubleStop;

	public long pausebeforeportfolioupdate;

	public long lastcompleteupdateasked;

	/**
	 * setStatus is the path that also notifies listeners and handles the timer and selected
	 * account.
	 */
	public int status = STATUS_DISCONNECTED;

	/**
	 * Codes from zero up are progress states and negative codes mark failures; setStatus clears
	 * the selected account for every code at or below zero.
	 */
	public static final int STATUS_DISCONNECTED = 0;

	public static final int STATUS_LOADING = 1;

	public static final int STATUS_CONNECTED = 2;

	public static final int STATUS_DOWN = -1;

	public static final int STATUS_NOPING = -2;

	/**
	 * Pending reset for the loading state; cancelled on every status change.
	 */
	private TimerTask statusTimerTask;
    
    private OrderWindowManager guiManager;
    
    private TaskQueue2 brokerTask;

	public abstract PortfolioManager getManager();

	/**
	 * True only when account choice is on and the account cannot be changed after connecting; with
	 * init's defaults (true and false) it returns true.
	 */
	public boolean askUserToChooseAccount() {
		boolean result = false;
		if (accountchoice && !canchangeaccountafterconnection) {
			result = true;
		}
		return result;
	}

	/**
	 * Moves to connected when status is not a failure code and the manager holds at least one
	 * account; a negative status stays as it is.
	 */
	public void computeStatus() {
		if (getStatus() >= 0 && this.isInitialized()) {
			setStatus(STATUS_CONNECTED);
		}
	}

	public void connect() {
		connect(login, "", port);
	}

	/**
	 * The port replaces applicationport only when that option is on; exit is cleared before the
	 * controller's background command starts with this broker and the credentials.
	 */
	public void connect(String login, String pass, int port2) {
		if (useapplicationporttoconnect)
			applicationport = port2;
		exit = false;
		BackgroundIndicator command = bourse.createCommand();
		command.setBrokerInfo(Broker.this, login, pass);
		command.start();
	}

	/**
	 * Like the three-argument form, but the url is also replaced when useapplicationurltoconnect
	 * is set.
	 */
	public void connect(String login, String pass, String url2, int port2) {
		if (useapplicationurltoconnect)
			url = url2;
		if (useapplicationporttoconnect)
			applicationport = port2;
		exit = false;
		BackgroundIndicator command = bourse.createCommand();
		command.setBrokerInfo(Broker.this, login, pass);
		command.start();
	}
	
	/**
	 * Clearing the push flag sets status to disconnected, which clears the selected account and
	 * notifies listeners, before terminate hides the windows.
	 */
	public void disconnect(){
		setPushOpened(false);
		terminate();
	}

	public void firePropertyChange(PropertyChangeEvent propertyChangeEvent) {
		propertyChangeSupport.firePropertyChange(propertyChangeEvent);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public String getAppletLogURL() {
		return "applet_log.cgi";
	}

	public void addStocksToRefresh(ListStack stocks) {
	}

	public void afterRefreshingStocks(ListStack stocks) {
	}
	
	public void addStocksToPushRefresh(Hashtable table,DataFetcher pusher){
		
	}

	/**
	 * Delegates to the subclass's manager, so getManager must return a non-null manager.
	 */
	public Account getCurrentPortfolio() {
		return getManager().getSelectedAccount();
	}

    public OrderWindowManager getGuiManager() {
        // Created on the first call and reused, so every caller shares one window manager for this
        // broker.
        if (guiManager==null){
            guiManager = new OrderWindowManager(this);
        }
        return guiManager;
    }

	public int getStatus() {
		return status;
	}

	public TaskQueue2 getTask() {
        // Created and started on first use, then reused; the three log methods below each wrap
        // their arguments in a task and enqueue it here.
        if (brokerTask==null){
            brokerTask = new TaskQueue2("BrokerTask");
            brokerTask.start();
        }
		return brokerTask;
	}

	/**
	 * Resets every table to empty and restores the default flags and limits, such as 5000 for
	 * maxvaluesfororder, 3 for maxlotforfutures and -1 for connectionid. orderinfos and
	 * orderstocreate exist only after this runs, so order lookups and terminate depend on it.
	 */
	public void init(ChartController bourse2) {
		bourse = bourse2;
		orderinfos = new Hashtable();
		orderstocreate = new Hashtable();
		messagetable = new Hashtable();
		urltable = new Hashtable();
		checkboxtable = new Hashtable();
		linknametable = new Hashtable();
		logorder = false;
		uselogintoconnect = true;
		usepasswordtoconnect = true;
		useapplicationporttoconnect = false;
		useapplicationurltoconnect = false;
		canmodifyorders = true;
		usequantityincash = true;
		orderinfodisplaymode = 0;
		accountchoice = true;
		logalert = true;
		displayPortfolio = true;
		useConnectionLight = true;
		usetradingmenu = true;
        useobliclines = true;
		useorderhistory = true;
		useBuySellItems = true;
		usemaxtradingvalue = true;
		displaytransactionshistory = true;
		usepastorders = true;
		useaLimitDate = true;
		usecashhistory = true;
		usecredit = true;
		cancancelintroducedonlywhenclosed = true;
		displayportfoliogeneraltable = true;
		usealertswithorder = true;
		useorderticket = true;
		canchangeaccountafterconnection = false;
		savesoftorders = true;
		displayordercharge = true;
		usechartinfopanel = true;
		calculatetodayprofit = true;
		defaultcurrency = "EUR";
		connectionid = -1;
		maxvaluesfororder = 5000;
        maxlotforfutures = 3;
		pausebeforeportfolioupdate = 0;
        allowCloseAllPosition = false;
	}
    
    /**
     * Depends only on the manager reporting at least one account, not on status.
     */
    public boolean isInitialized() {
        boolean result;
        result = !getManager().getAccounts().isEmpty();
        return result;
    }
	
	public boolean isPushOpened() {
		return pushOpened;
	}

	/**
	 * Returns false without a portfolio or when the portfolio is not an InstrumentContainer. For a
	 * container and a stock with a contract, the OrderInfo stored under that contract name and
	 * stock type decides, and if there is no entry the result stays true. Without a stock or
	 * contract, it falls back to whether any known OrderInfo allows SRD.
	 */
	public boolean isSRDStock(Account portfolio, Instrument2 stock) {
		if (portfolio == null)
			return false;
		boolean result = portfolio instanceof InstrumentContainer;
		if (result) {
			if (stock != null && stock.contract != null) {
                Hashtable curren;
                if (orderinfos.containsKey(stock.contract.name)
                        && (curren = (Hashtable) orderinfos.get(stock.contract.name)).containsKey(stock.type)) {
                    OrderInfo cord = (OrderInfo) curren.get(stock.type);
                    result = cord.srd;
                }
			} else {
				result = useMode(SRDMODE);
			}
		}
		return result;
	}

	public void logMaxTradingValues(float maxtradingvalue, int maxquantityforfutures) {
		getTask().enqueue(new MaxAmountTask(this,maxtradingvalue,maxquantityforfutures));
	}

	public void logOrderInfoMode(int mode) {
		getTask().enqueue(new OrderStatusTask(this,mode));
	}

	public void logOrderValidation(boolean orderticketwithoutvalidation, boolean orderbookwithoutvalidation, boolean orderalertswithoutvalidation, boolean orderlineswithoutvalidation, boolean cancelorderswithoutvalidation, boolean closepositionwithoutvalidation) {
		getTask().enqueue(new OrderConfirmTask(this,orderbookwithoutvalidation,orderticketwithoutvalidation,orderalertswithoutvalidation,orderlineswithoutvalidation,cancelorderswithoutvalidation,closepositionwithoutvalidation));
	}

	public boolean pause() {
		return false;
	}

	/**
	 * True moves to loading, which arms the 60-second reset; false moves to disconnected.
	 */
	public void setPushOpened(boolean pushesOpened) {
		pushOpened = pushesOpened;
		if (pushOpened) {
			setStatus(STATUS_LOADING);
		} else {
			setStatus(STATUS_DISCONNECTED);
		}
	}

	/**
	 * Does nothing when the code is unchanged, so repeated calls fire no event and keep any
	 * pending timer. Otherwise the old timer is cancelled first, so only the latest loading state
	 * can be reset. Entering loading schedules a StatusResetTask on the controller's timer after
	 * 60000 ms, that is 60 seconds. The event carries old and new codes, e.g. 0 and 1 after
	 * setPushOpened(true).
	 */
	public void setStatus(int code) {
		if (status != code) {
			if(statusTimerTask!=null) statusTimerTask.cancel();
			int oldstatus = status;
			status = code;
			if(status<=0){ 
                getManager().setSelectedAccount(null);
			}
			if (status == STATUS_LOADING) {
				statusTimerTask = new StatusResetTask(this);
				bourse.timer.schedule(statusTimerTask, 60000);
			}
			firePropertyChange(new PropertyChangeEvent(this, "status", new Integer(oldstatus), new Integer(status)));
		}
	}

	public void terminate() {
        // Loops over clones of the controller's window lists, so changes to those lists while
        // windows are hidden do not affect the loop; windows are only hidden, not removed.
        ListStack window = (ListStack) bourse.detailsWindows.clone();
        for(int i=0;i<window.size();i++){
            OrderDetailsWindow windo = (OrderDetailsWindow)window.get(i);
            windo.setVisible(false);
        }
        ListStack ticket = (ListStack) bourse.ticketWindows.clone();
        for(int i=0;i<ticket.size();i++){
            OrderTicket tica = (OrderTicket)ticket.get(i);
            tica.setVisible(false);
        }
		orderstocreate.clear();
	}

	/**
	 * True only when the stock has a contract, an OrderInfo exists under its contract name and
	 * type, and that entry has useCredit set; other entries are never consulted.
	 */
	public boolean useCreditStock(Instrument2 stock) {
		boolean result = false;
		Hashtable curren;
		OrderInfo cord;
		if (stock != null&&stock.contract!=null && orderinfos.containsKey(stock.contract.name)
				&& (curren = (Hashtable) orderinfos.get(stock.contract.name)).containsKey(stock.type)
				&& (cord = (OrderInfo) curren.get(stock.type)).useCredit) {
			result = true;
		}
		return result;
	}

	/**
	 * ORs one flag over every OrderInfo of every market, so it reports whether any entry allows
	 * the mode. An empty table or an unknown mode gives false. E.g. with two entries whose limit
	 * flags are false and true, useMode(LIMMODE) is true.
	 */
	public boolean useMode(int mode) {
		boolean result = false;
		for (Enumeration values = orderinfos.elements(); values.hasMoreElements();) {
			Hashtable curren = (Hashtable) values.nextElement();
			for (Enumeration infos = curren.elements(); infos.hasMoreElements();) {
				OrderInfo cord = (OrderInfo) infos.nextElement();
				switch (mode) {
					case SRDMODE:
						result |= cord.srd;
						break;
					case LIMMODE:
						result |= cord.limit;
						break;
					case ATPMODE:
						result |= cord.atp;
						break;
					case MKTMODE:
						result |= cord.market;
						break;
					case STPMODE:
						result |= cord.stop;
						break;
					case STPLIMMODE:
						result |= cord.stopLimit;
						break;
					case UNTILCANCELMODE:
						result |= cord.untilCancel;
						break;
					case DAYMODE:
						result |= cord.day;
						break;
					case UNTILDATEMODE:
						result |= cord.untilDate;
						break;
					case ALLOWREPEATORDERMODE:
						result |= cord.allowRepeat;
						break;
					case USETESTORDERMODE:
						result |= cord.useTest;
						break;
					case USECREDITFOREACHSTOCKMODE:
						result |= cord.useCredit;
						break;
					case USEUPDATEMODE:
						result |= cord.useUpdate;
						break;
				}
			}
		}
		return result;
	}

	/**
	 * Reads only the given market's entries and returns the flag of the first OrderInfo the
	 * enumeration yields. A missing market or an unknown mode gives false.
	 */
	public boolean useMode(Market market, int mode) {
		if (orderinfos.containsKey(market.name)) {
			Hashtable curren;
			for (Enumeration values = (curren = (Hashtable) orderinfos.get(market.name)).elements(); values.hasMoreElements();) {
				OrderInfo cord = (OrderInfo) values.nextElement();
				switch (mode) {
					case SRDMODE:
						return cord.srd;
					case LIMMODE:
						return cord.limit;
					case ATPMODE:
						return cord.atp;
					case MKTMODE:
						return cord.market;
					case STPMODE:
						return cord.stop;
					case STPLIMMODE:
						return cord.stopLimit;
					case UNTILCANCELMODE:
						return cord.untilCancel;
					case DAYMODE:
						return cord.day;
					case UNTILDATEMODE:
						return cord.untilDate;
					case ALLOWREPEATORDERMODE:
						return cord.allowRepeat;
					case USETESTORDERMODE:
						return cord.useTest;
					case USECREDITFOREACHSTOCKMODE:
						return cord.useCredit;
					case USEUPDATEMODE:
						return cord.useUpdate;
				}
			}
		}
		return false;
	}

	// Shortcut to the object held by the broker's chart services
	public static WorkspaceSync getWorkspaceSync(Broker broker) {
		// Casts the controller's services to ChartServices, which throws ClassCastException if
		// they are of another type.
		return ((ChartServices) broker.bourse.services).dataSource;
	}
}
