/*
 * Translates orders supplied by a host program into the charting platform's own orders, through a
 * broker that only displays them. init() must run first: it stores the controller, sets the fixed
 * broker flags and gives every market known to the controller a table of OrderInfo entries, one
 * per order-class code, marking each market tradable. getManager() and getGuiManager() create
 * their managers on first use. getOrderFromAPIOrder() then builds an Order on a Position through
 * the manager and maps the APIOrder's side, type, volume and validity onto it.
 */
package JalmeLia;

import General.Broker;
import General.orders.Order;

import java.util.Enumeration;
import java.util.Hashtable;

import app.ui.ChartController;
import app.ui.TimeLimit;
import app.ui.ProOrderManager;
import app.ui.InputException;
import app.ui.PortfolioManager;
import app.ui.OrderInfo;
import app.ui.OrderWindowManager;
import app.ui.Position;
import app.ui.DateValue;
import app.ui.BrokerAccountPanel;

/**
 * Broker for orders pushed from outside; ITChartsAPI creates one instance, calls init, and then
 * reuses it for every instrument.
 */
public class APIBroker extends Broker {
	
	/**
	 * Created on the first getManager() call and returned on every later call.
	 */
	private PortfolioManager manager;
	private OrderWindowManager guiManager2;

	/**
	 * initialize broker in outsourced mode
	 * @param bourse the application the broker works in
	 */
	public void init(ChartController bourse){
		// The remaining fields assigned below are inherited from Broker.
		this.bourse=bourse;
		id="APIBrokerID";
		name="APIBroker";
		imageurl="";
		connectionLight=new BrokerAccountPanel(this.bourse,this);
		orderinfos = new Hashtable<>();
		orderstocreate = new Hashtable<>();
		messagetable = new Hashtable<>();
		urltable = new Hashtable<>();
		checkboxtable = new Hashtable<>();
		linknametable = new Hashtable<>();
		onlyDisplayOrders=true;
		logorder = false;
		uselogintoconnect = false;
		usepasswordtoconnect = false;
		useapplicationporttoconnect = false;
		canmodifyorders = false;
		usequantityincash = false;
		orderinfodisplaymode = 3;
		accountchoice = false;
		logalert = false;
		useobliclines = false;
		useConnectionLight = false;
		displayPortfolio = false;
		usetradingmenu = false;
		useorderhistory = false;
		usemaxtradingvalue = false;
		displaytransactionshistory = false;
		usepastorders = false;
		useBuySellItems = false;
		useaLimitDate = false;
		cancancelintroducedonlywhenclosed = true;
		displayportfoliogeneraltable=true;
		usealertswithorder=true;
		savesoftorders=true;
		displayordercharge=true;
		usechartinfopanel=false;
		useStopLimitOrdersasDoubleStop=false;
		calculatetodayprofit=true;
		useorderticket=false;
		useStopLimitOrdersasOCO=false;
		defaultcurrency="EUR";
		connectionid=-1;
		maxvaluesfororder=5000000;
		maxlotforfutures=30000;
		setPushOpened(true);
		closepositionwithoutvalidation=true;
		cancelorderswithoutvalidation=true;
		orderlineswithoutvalidation=true;
		orderalertswithoutvalidation=true;
		orderbookwithoutvalidation=true;
		orderticketwithoutvalidation=true;
		// Codes used as keys of each market's inner table; every market gets one OrderInfo under
		// each of them.
		String[] orders={"STK","BND","FND","WNT","OPT","FUT"};
		// Keys of marketsById are cast to String, so that map must be keyed by strings; any market
		// added after init gets no OrderInfo table.
		Enumeration allinstruments=this.bourse.marketsById.keys();

		while(allinstruments.hasMoreElements()){
			String instrumentid=(String)allinstruments.nextElement();
			for(int i=0;i<orders.length;i++){
				String ordertype=orders[i];
				// The inner table is created on the first code for a market and reused for the
				// other five.
				if(!orderinfos.containsKey(instrumentid)) orderinfos.put(instrumentid,new Hashtable());
				Hashtable temp=(Hashtable)orderinfos.get(instrumentid);
				OrderInfo orderinfo;
				// A fresh OrderInfo per code, so changing one code's options leaves the others
				// alone.
				orderinfo=new OrderInfo();
				orderinfo.option1=false;
				orderinfo.option2=true;
				orderinfo.option3=false;
				orderinfo.option4=false;
				orderinfo.option5=true;
				orderinfo.option6=true;
				orderinfo.option7=true;
				orderinfo.option8=true;
				orderinfo.option9=true;
				orderinfo.option10=false;
				orderinfo.option11=false;
				orderinfo.option12=false;
				orderinfo.option13=true;
				temp.put(ordertype,orderinfo);
				// This runs once per code, so the contains check keeps each market in
				// tradableMarkets only once.
				if(!this.bourse.tradableMarkets.contains(instrumentid)) this.bourse.tradableMarkets.add(instrumentid);
			}
		}			
	}
	@Override
	public boolean isInitialized(){
		// No connect or login step exists, so the broker counts as ready as soon as it is built.
		return true;
	}
		
	public PortfolioManager getManager(){
		if (manager==null)
			manager = new ProOrderManager(this, null);
		return manager;
	}
	/**
	 * Built once; ITChartsAPI calls this right after init so the manager exists before any order
	 * is added.
	 */
	public OrderWindowManager getGuiManager(){
		if (guiManager2==null)
			guiManager2 = new APIOrderGUIManager(this);
		return guiManager2;	
	}
	
	/**
	 * Maps side by sign and volume by absolute value: quantity -250 gives a sell of 250, and a
	 * quantity of 0 counts as a buy. Types STOP, LIMIT and STOPLIMIT become STP, LIM and STPLIM
	 * with their prices; any other type, or an unknown time in force, throws InputException. DATE
	 * with an expiration of 0 falls back to GTC.
	 */
	public Order getOrderFromAPIOrder(Position position,APIOrder order) throws InputException{

		Order ororder;
		
		ororder = getManager().createOrder(position);
		ororder.setBuy(order.getQuantity()>=0);
		// set stop,limit or stoplimit prices
		if(order.getType()==APIOrder.STOP){
				ororder.setType("STP");
				ororder.setStop(order.getStopPrice());
		}
		else if(order.getType()==APIOrder.LIMIT){
				ororder.setType("LIM");
				ororder.setLimit(order.getLimitPrice());
		}
		else if(order.getType()==APIOrder.STOPLIMIT){
				ororder.setType("STPLIM");
				ororder.setStopLimit(order.getStopPrice(), order.getLimitPrice());
		}
		else{
			throw new InputException("unknown order type");
		}
		ororder.setStatus(3);
		ororder.setVolume(Math.abs(order.getQuantity()));
		//set the order validity
		if(order.getTimeInForce()==APIOrder.GTC){
			ororder.setValidity(TimeLimit.GTC);
		} else if(order.getTimeInForce()==APIOrder.GTD){
			ororder.setValidity(TimeLimit.GTD);
		} else if(order.getTimeInForce()==APIOrder.DATE){
			if(order.getExpirationDate()!=0){
				ororder.setValidity(new DateValue(order.getExpirationDate()));
			}else{
				ororder.setValidity(TimeLimit.GTC);
			}
		}else{
			throw new InputException("unknown order timeinforce");
		}
		return ororder;
	}
}
