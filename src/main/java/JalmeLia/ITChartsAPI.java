/*
 * Entry point for a host program. Static setters write the process-wide ChartDefaults and the
 * GraphPanel save-icon flag. The constructor launches the applet and blocks until its controller
 * is ready. createChart hands out ChartPanels, saveAllData stores the user model and returns the
 * exported templates, and sendOrdersForInstrument installs an APIBroker on first use and replaces
 * one instrument's orders on it. getKey obtains a session key from a session server.
 */
package JalmeLia;

import General.ApplicationInterface;
import General.Broker;
import General.MessageInterface;
import General.StartApplet;
import General.orders.Order;

import java.applet.AppletContext;
import java.awt.Color;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;

import app.ui.ChartController;
import app.ui.PanelFactory;
import app.ui.Account;
import app.ui.Market;
import app.ui.ModelState;
import app.ui.TemplateSerializer;
import app.ui.GraphPanel;
import app.ui.InputException;
import app.ui.Instrument2;
import app.ui.Position;
import app.ui.WorkspaceSync;
import app.ui.BackgroundIndicator;
import app.ui.DataFetcher;
import app.ui.ChartDefaults;
import app.ui.ChartServices;

public class ITChartsAPI {

	/**
	 * Static and overwritten by each constructor, so saveAllData reports to the interface of the
	 * most recently built instance.
	 */
	private static ApplicationInterface applicationInterface;

	/**
	 * MARKETID names the single market the API broker registers and the placeholder instruments
	 * use; PORTFOLIOID names its only account.
	 */
	public static final String MARKETID = "MARKETID";
	public static final String PORTFOLIOID = "PORTFOLIOID";


	private ChartController bourse;
	private StartApplet applet;
	private Broker broker;

	private static final Logger log = Logger.getLogger(ITChartsAPI.class.getName());

	public static void setChartColors(Color bgcolor, Color chartcolor, Color scale, Color title) {
		ChartDefaults.chartBackground = bgcolor;
		ChartDefaults.chartForeground = chartcolor;
		ChartDefaults.scaleBackground = scale;
		ChartDefaults.titleColor = title;
	}

	public static void setInterfaceColors(Color textcolor, Color crosshaircolor, Color linecolor,
			Color bgcolor, Color selectcolor, Color dropdownselectcolor) {
		// Arguments map onto fields in order: textcolor becomes panelBackground and
		// dropdownselectcolor becomes labelBackground.
		ChartDefaults.panelBackground = textcolor;
		ChartDefaults.crosshairColor = crosshaircolor;
		ChartDefaults.borderColor = linecolor;
		ChartDefaults.backgroundColor = bgcolor;
		ChartDefaults.selectionColor = selectcolor;
		ChartDefaults.labelBackground = dropdownselectcolor;
	}

	public static void setFont(String name, int size) {
		ChartDefaults.defaultFontName = name;
		ChartDefaults.defaultFontSize = size;
	}
	
	public static void setSaveIconVisible(boolean b){
		GraphPanel.showSaveIcon=b;
		
	}

	/**
	 * The system properties charts.pushserver and charts.codebase override the host and codebase.
	 * The wait polls every 100 ms and gives up after 60000 ms without an error, so callers should
	 * check isInitialized() afterwards.
	 */
	public ITChartsAPI(ApplicationInterface applicationInterface, String scriptCodeBase,
						AppletContext context, MessageInterface messageInterface){

		ITChartsAPI.applicationInterface=applicationInterface;
		ChartDefaults.serverHost=System.getProperty("charts.pushserver", ChartDefaults.serverHost);
		applet=new StartApplet(System.getProperty("charts.codebase", ""),scriptCodeBase, ITChartsAPI.applicationInterface, context);
		StartApplet.chartsApi=this;
		applet.launch(true, true,new PanelFactory(false),messageInterface);
		bourse = applet.application;
		long cur=System.currentTimeMillis();
		//wait until the service is initialized
		try{
			while(	!bourse.initialized
					||bourse.pendingModel!=null
					||bourse.applyingModel!=null){
				if(System.currentTimeMillis()-cur>=60000){
					break;
				}
				Thread.sleep(100);
			}
		}catch(Exception e){}
	}

	/**
	 * With isId true, md5Id is hashed first. The request key is the MD5 hex of licenseToken, id
	 * and language, and charts.sessionserver can override the server. Only a trimmed reply of
	 * exactly 64 characters is returned; anything else, including the empty string from a failed
	 * fetch, gives null.
	 */
	public static String getKey(String md5Id, String whiteLabel, String language, String licenseToken, boolean isId) {
		String id = isId ? WorkspaceSync.md5Hex(md5Id) : md5Id;
		String key = WorkspaceSync.md5Hex(licenseToken + id + language);
		String returnedValue = fetchUrlContent(System.getProperty("charts.sessionserver", "http://sessions.vendor.example/Portal/") + "start_session.phtml?uid=" + id + "&whitelabel=" + whiteLabel + "&language=" + language + "&key=" + key);
		key = returnedValue.trim();
		if (key.length() != 64) {
			key = null;
		}
		return key;
	}

	public static String getKey(String md5Id, String whiteLabel, String language) {
		// Uses a fixed token and isId true, so the raw id is hashed before use.
		return getKey(md5Id, whiteLabel, language, "YOUR_LICENSE_TOKEN", true);
	}

	/**
	 * Reads in 10000-byte chunks, growing the buffer by copying for each chunk, while the stream
	 * has data and the counter from WorkspaceSync.retryDelay stays under 20. Bytes are decoded
	 * with the platform default charset. Any exception prints its message and returns "".
	 */
	private static String fetchUrlContent(String sUrl) {
		String result = "";
		byte buffer[] = new byte[0];
		try {
			URL url = new URL(sUrl);
			URLConnection connection = WorkspaceSync.connect(url, false, null, 3);
			if (connection == null)
				return result; // connect has logged each failed try
			int lg = 10000;
			byte[] b = new byte[lg];
			InputStream fis = connection.getInputStream();
			int read = 0;
			int length = 0;
			while (length < 20 && (read = fis.read(b, 0, lg)) >= 0) {
				length = WorkspaceSync.retryDelay(read, length);
				byte[] b1 = new byte[buffer.length + read];
				System.arraycopy(buffer, 0, b1, 0, buffer.length);
				System.arraycopy(b, 0, b1, buffer.length, read);
				buffer = b1;
			}
			WorkspaceSync.checkReadCount(length);
			result = new String(buffer);
			fis.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return result;
	}

	/**
	 * False if the constructor's wait timed out before the controller finished initializing.
	 */
	public boolean isInitialized(){
		if(bourse!=null&&bourse.initialized){
			return true;
		}
		return false;
	}

	/**
	 * Each call returns a new panel, which the caller must init before using most of its methods.
	 */
	public ChartPanel createChart() {
		if (log.isLoggable(Level.FINE)){
			log.log(Level.FINE,"create new chartpanel");
		}
		return new ChartPanel(bourse);
	}

	public JMenu getOptionsMenu(){
		return bourse.sideMenu.optionsMenu;
	}
	
	/**
	 * Saves all frames and builds the user model on first call. It then runs the save command in
	 * slot 5 and waits up to 30000 ms for the slot to clear. The templates are exported even if
	 * the command has not finished, and handed to the host's saveTemplates.
	 */
	public String saveAllData(){
		bourse.saveAllFrames();
		if(bourse.userModel==null)
			bourse.userModel = new ModelState(bourse,"0","@@INITIALMODEL@@",true);
		bourse.userModel.refresh();
		BackgroundIndicator commande =  bourse.createCommand();
		// The slot is filled before start, so the wait loop below cannot see it empty before the
		// command has begun.
		bourse.pendingCommands[5]= commande;
		commande.setModel(((DataFetcher) commande).getSaveURL(), bourse.userModel, false);
		commande.start();
		
		long cur=System.currentTimeMillis();
		try{
			while(bourse.pendingCommands[5]!=null){
				if(System.currentTimeMillis()-cur>=30000){
					break;
				}
				Thread.sleep(100);
			}
		}catch(Exception e){}
		// saveTemplates is called only when an ApplicationInterface was supplied.
		String templates = ((TemplateSerializer)((ChartServices)bourse.services).dataSource).exportTemplates(bourse.userModel,true);
		if(applicationInterface!=null)
			applicationInterface.saveTemplates(templates);
		return templates;

	}
	
	public void terminate(){
		applet.terminate2();
	}

	public double calcul(String formula,double open, double high,double low,double close,double vol){
		return -1;

	}



	/**
	 * On the first call it registers the MARKETID market before broker.init, so init marks that
	 * market tradable along with the others. It creates the PORTFOLIOID account and makes this
	 * broker the controller's broker. Later calls reuse the same broker.
	 */
	public void sendOrdersForInstrument(String isin, List orders,APIPosition position){
		
		if(broker==null){
			Market market=new Market();
			market.isLocked = true;
			market.hasVolume = true;
			market.isActive = true;
			market.name=MARKETID;
			bourse.marketsById.put(market.name,market);
			broker=new APIBroker();
			broker.init(bourse);
			bourse.brokersByName.put(broker.id,broker);
			broker.getManager().createAccount(PORTFOLIOID);
			bourse.broker = broker;
			broker.getGuiManager(); // its OrderWindowManager registers the listeners that draw the orders on the charts
		}
		
		// A position already on the account has its old orders removed; a new one is created from
		// a displayed instrument or from a placeholder.
		Account account = broker.getManager().getAccount(PORTFOLIOID);
		Position accountposition = account.getPosition(isin);

		//newstock
		
		if(accountposition==null){
			Instrument2 stock=ChartController.findStock(bourse.displayedFrames,isin);
			if(stock==null){
				stock=new Instrument2();
				stock.code = isin;
				stock.symbol = isin;
				stock.isin = isin;
				stock.name = isin;
				// A placeholder for an isin no displayed frame shows, with 4 decimals and under
				// MARKETID.
				stock.decimals = 4;
				stock.type = "OTHER";
				stock.contract = new Market();
				stock.contract.isLocked = true;
				stock.contract.hasVolume = true;
				stock.contract.isActive = true;
				stock.contract.name = MARKETID;
				stock.description= MARKETID;
			}
			accountposition = broker.getManager().getOrCreatePosition(account, stock);
		}else{
			//delete previous orders
			Set orders2 = accountposition.orders;
			synchronized(orders2){
				// Iterates a HashSet copy, because removeOrder changes the live set; each order is
				// set to status 10 before removal, and a failure is printed and the loop goes on.
				for (Iterator iter = new HashSet(orders2).iterator(); iter.hasNext();) {
					Order ordertodelete=(Order)iter.next();
					try{
						ordertodelete.setStatus(10);
						accountposition.removeOrder(ordertodelete);
					}catch(InputException e){
						System.out.println("Error when deleting an order : "+e.getMessage());
					}
				}
			}
		}
		//set price and quantity
		if(position==null){
			accountposition.setPrice(0); 
			accountposition.setQuantity(0);
		}
		else {
			accountposition.setPrice(position.getPrice()); 
			accountposition.setQuantity(position.getQuantity());
		}
		//add new orders
		for(int i=0;i<orders.size();i++){
			APIOrder order=(APIOrder)orders.get(i);
			try{
				Order newOrder = ((APIBroker)broker).getOrderFromAPIOrder(accountposition,order);
				newOrder.setId(isin+"_"+i);
				accountposition.addOrder(newOrder);
			}catch(InputException e){
				System.out.println("Error when adding an order : "+e.getMessage());
			}
		}
		

	}
	
		
}
