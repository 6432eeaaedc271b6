/*
 * Embeds one chart in a host Swing container. The constructor builds the details panel and
 * toolbar, but the drawing GraphPanel (chart.table) exists only after init, and most other methods
 * dereference it. applyState and getState move the chart's state to and from template text through
 * the controller's serializer, waiting on the controller's pending-command and model fields. The
 * loadInstrument overloads all end in the Instrument2 version, which adds an instrument to the
 * chart. removeComparedInstrument removes the comparison overlays that point at a given isin.
 */
package JalmeLia;

import General.ChartPeriod;

import java.awt.BorderLayout;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import app.ui.ChartController;
import app.ui.Market;
import app.ui.PriceCompareIndicator;
import app.ui.ModelState;
import app.ui.Indicator;
import app.ui.ToolBarPanel;
import app.ui.TemplateSerializer;
import app.ui.GraphPanel;
import app.ui.ListStack;
import app.ui.DetailsPanel;
import app.ui.Instrument2;
import app.ui.ChartPanel3;
import app.ui.ChartServices;

public class ChartPanel extends JPanel {

	/**
	 * Static, so applyState calls from all ChartPanel instances run one at a time.
	 */
	private static final Integer stateLock = new Integer(444);
	private ChartController bourse;

	private DetailsPanel chart;
	private static final Logger log = Logger.getLogger(ChartPanel.class.getName());

	/**
	 * chart.table stays null until one of the init methods runs.
	 */
	protected ChartPanel(ChartController bourse) {
		this.bourse = bourse;
		this.bourse.showRootContainer(this);
		setLayout(new BorderLayout());
		chart = new DetailsPanel(bourse);
		chart.chart = new ToolBarPanel(bourse, false);
		this.add("North", chart.chart.container);
		this.add("Center", chart);
		
	}

	public void terminate() {
		chart.onDisposed();
	}

	/**
	 * Wraps the component in a horizontal box panel, stores id as its help text under a random
	 * key, then rebuilds the layout so the new panel appears among the extra components.
	 */
	public void addNorthComponent(JComponent component,String id){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(component);
		// random key under which the component is registered
		String key = String.valueOf(Math.random() * Math.random());
		chart.app.helpTooltip.putHelpText(key, id);
		chart.app.registerComponentTitle(component, key);
		chart.extraComponents.add(panel);
		chart.rebuildLayout();
	}

	/**
	 * Before init there is no table, so the listener is silently not registered.
	 */
	public void addInstrumentListener(PropertyChangeListener listener){
		if (chart.table != null)
			chart.table.addPropertyChangeListener("changestockproperty", listener);
	}

	public void init(boolean compact){
		if (log.isLoggable(Level.FINE)){
			log.log(Level.FINE,"init chartpanel "+compact);
		}
		init(ChartController.findTopContainer(this), compact);
	}

	/**
	 * The table is added to the controller's chartFrames and flagged as main before its drawing
	 * layer and layout are built; the loading dialog is shown last.
	 */
	public void init(Container container, boolean compact) {

		chart.compact = compact;
		chart.table = new GraphPanel(chart.app, container, chart);
		chart.app.chartFrames.add(chart.table);
		chart.table.isMain = true;
		chart.table.createDrawingLayer();
		chart.table.refreshLayout(true, true);
		chart.rebuildLayout();
		chart.loadingDialog.setVisible(true);
	}

	/**
	 * Waits, polling every 100 ms, until slot 0 of pendingCommands is empty. It decodes the
	 * template, or uses the default model when the template is null or empty, and points the
	 * controller at this panel's table before the apply. It then polls until no model is applying
	 * or pending. An interrupt ends either wait early, and a null model is only reported on the
	 * console.
	 */
	public void applyState(String template) {
		if (log.isLoggable(Level.FINEST)){
			
			log.log(Level.FINEST,template);
		}
		synchronized (stateLock){
			// check that no other command is pending
			try{
				while (bourse.pendingCommands[0]!=null) {
					Thread.sleep(100);
				}
			}catch(InterruptedException e){
			}
			ModelState initialmodel =null;
			if(template!=null&&template.length()!=0){
				initialmodel = ((TemplateSerializer)((ChartServices)bourse.services).dataSource).handleOfflineAlerts(template);
			}else{
				initialmodel = bourse.defaultModel;
			}
			if(initialmodel != null){
					bourse.secondaryChartFrame = chart.table;
					initialmodel.requestApply(false);
					// wait for commands to be finished
					try {
						while (bourse.applyingModel!=null||bourse.pendingModel!=null) {
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
					}
			}else
				System.out.println("can not apply model");
		}
	}

	/**
	 * Points the controller at this panel's table, refreshes a fresh ModelState and exports it as
	 * template text; requires init.
	 */
	public String getState() {
		ModelState initialmodel = new ModelState(bourse,"-1","CHARTMODEL",false);
		bourse.secondaryChartFrame = chart.table;
		String state = "";
		initialmodel.refresh();
		state = ((TemplateSerializer)((ChartServices)bourse.services).dataSource).exportTemplate(initialmodel);
		return state;
	}

	/**
	 * Distinct isins in stock-slot order, skipping empty slots; the list is empty before init.
	 */
	public ArrayList getInstrumentIds(){
		ListStack instruments=new ListStack();
		if(chart.table!=null){
			for(int i=0;i<chart.table.stocks.length;i++){
				if(chart.table.stocks[i]!=null&&!instruments.contains(chart.table.stocks[i].isin))
					instruments.add(chart.table.stocks[i].isin);
			}
		}
		return instruments;
	}

	public void loadInstrument(String isin, String marketName, String description, String symbol, int decimals,
			int timeScale, int startTime, int endTime,
			double tick, int priority){
		// Forwards with onMainChart false.
		loadInstrument(isin, marketName, description, symbol, decimals, timeScale, startTime, endTime, false, tick, priority);
	}

	public void loadInstrument(String isin, String description, String symbol, int decimals,
			int timeScale, int startTime, int endTime,
			double tick, int priority){
		// A null market name makes the market name fall back to the isin.
		loadInstrument(isin, null, description, symbol, decimals, timeScale, startTime, endTime, false, tick, priority);

	}

	/**
	 * Walks a clone of chartList, because removing a graph from the chart would shift the live
	 * list under the loop. A graph whose selected indicator is type "43" for this isin is removed
	 * whole; on any other graph, each "43" indicator whose stock slot holds the isin is removed
	 * and the graph is asked to refresh. A stockNumber of -1 means no slot and is skipped.
	 */
	public void removeComparedInstrument(String isin) {
		ListStack graphes = (ListStack)chart.table.chartList.clone();
		for (int i=0;i<graphes.size();i++) {
			ChartPanel3 graph = (ChartPanel3)graphes.get(i);
			if(graph.selectedIndicator!=null&&graph.selectedIndicator.type.equals("43")) {
				PriceCompareIndicator overlay = (PriceCompareIndicator)graph.selectedIndicator;
				if(overlay.stockNumber!=-1&&chart.table.stocks[overlay.stockNumber]!=null&&chart.table.stocks[overlay.stockNumber].isin.equals(isin)) {
					graph.removeFromChart(false);
				}
			}
			else {
				for (int j=0;j<graph.indicators.size();j++) {
					ListStack indicators = (ListStack)graph.indicators.clone();
					Indicator overlay = (Indicator)indicators.get(j);
					if(overlay.type.equals("43")) {
						PriceCompareIndicator refOverlay = (PriceCompareIndicator)overlay;
						if(refOverlay.stockNumber!=-1&&chart.table.stocks[refOverlay.stockNumber]!=null&&chart.table.stocks[refOverlay.stockNumber].isin.equals(isin)) {
							overlay.removeFromChart();
							graph.requestRefresh(2);
						}
					}
				}
			}
		}
	}

	/**
	 * Needs init to have run, since chart.table is read directly.
	 */
	public ChartPeriod getChartPeriod(){
		return chart.table.getChartPeriod();
	}
	
	/**
	 * Loads into slot 0 by default. On the main chart it first adds a "43" indicator and loads
	 * into that indicator's slot, and returns without loading when the slot is -1. The current
	 * firstBar to lastBar range of the table is requested.
	 */
	public void loadInstrument(Instrument2 instrument, boolean onMainChart){
		int index=0;
		if(onMainChart) {
			Indicator mainindicator = chart.table.addIndicatorNamed((String)bourse.indicatorIdsByNumber.get("43"), false, 0);
			if(mainindicator.stockNumber==-1)
				return;
			// The host names the instrument, so the compare search does not open.
			mainindicator.pendingSettings=false;
			index=mainindicator.stockNumber;
		}
		bourse.loadStock(instrument, index, chart.table.firstBar, chart.table.lastBar, chart.table, true, false, 0);

	}

	public void loadInstrument(String isin, String marketName, String description, String symbol, int decimals,
			int timeScale, int startTime, int endTime, boolean onMainChart,
			double tick, int priority){
		// Open and close are both passed as 0, so the full overload sets no session times.
		loadInstrument(isin, marketName, description, symbol, decimals, timeScale, startTime, endTime, 0, 0, priority, onMainChart, tick, null);
	}

	public void loadInstrument(String isin, String description, String symbol, int decimals,
			int timeScale, int startTime, int endTime, int openTime, int closeTime, int barWidth,
			boolean onMainChart, double tick){
		// Passes a null market name and a null type, so the defaults from the full overload apply.
		loadInstrument(isin, null,description, symbol, decimals, timeScale, startTime, endTime, openTime, closeTime, barWidth, onMainChart,tick, null);

	}

	/**
	 * Builds a new Instrument2 with its own Market. The type defaults to "OTHER" and the market
	 * name to the isin.
	 */
	public void loadInstrument(String isin,  String marketName, String description, String symbol, int decimals,
			int timeScale, int startTime, int endTime,int openTime,int closeTime,int barWidth,
			boolean onMainChart,double tick, String instrumentType){
		Instrument2 stock =new Instrument2();
		stock.code = symbol;
		stock.symbol = symbol;
		stock.isin = isin;
		stock.name = description;
		stock.decimals = decimals;
		stock.type = (instrumentType==null ? "OTHER" : instrumentType);
		stock.active = true;
		stock.contract = new Market();
		stock.contract.isLocked = true;
		stock.contract.hasVolume = true;
		stock.contract.isActive = true;
		stock.description= stock.contract.code = stock.contract.name = marketName==null?isin:marketName;
		stock.contract.timeScale = timeScale;
		// The start time is used for both start-time arguments.
		stock.contract.setStartTimes(startTime, startTime);
		stock.contract.setEndTime(endTime);
		// Sessions are set only when they differ, e.g. 0 and 0 set none.
		if(openTime!=closeTime){
			// sessions
			stock.contract.setOpenTime(openTime);
			stock.contract.setCloseTime(closeTime);
		}
		// A width equal to timeScale is not recorded; otherwise the first width stored for a
		// market name is kept and later ones are ignored.
		if(barWidth!=timeScale){
			if(!bourse.barWidths.containsKey(stock.contract.name))
				bourse.barWidths.put(stock.contract.name, new Integer(barWidth));
		}
		loadInstrument(stock, onMainChart);
	}
}
