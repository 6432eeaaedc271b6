/*
 * Shows an account's positions in a grid table, one row for each position with a nonzero quantity,
 * across nineteen logical columns. setAccount collects the account's positions into the rows and
 * registers for its property changes. handleEvent and propertyChange then add or remove rows as
 * positions open or drop to zero quantity, and otherwise queue a refresh on a background task
 * queue. collectData fills typed arrays for each column, kept in sortKeys at index
 * displayOrder[k], along with cellTexts, and returns the cells whose text changed together with a
 * direction code. Mouse handling turns clicks on the two icon columns into hover codes 13 and 14
 * and opens a dialog, an order ticket or the instrument.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.logging.Logger;

public class PortfolioTable extends GridTable implements PropertyChangeListener, IndicatorListener {
	private static final Logger LOG = Logger.getLogger(PortfolioTable.class.getName());

	static Logger getLogger() {
		return LOG;
	}
	
	/**
	 * Account whose positions are listed. While it is null, the pending and today-executed
	 * quantities are filled with zeros.
	 */
	protected Account account;
	/**
	 * When false, columns 8 and 11 are disabled in initColumnState, and the table reports itself
	 * as not filterable.
	 */
	private boolean historyEnabled;
	/**
	 * Initial visibility of column 8, used only when historyEnabled is true.
	 */
	private boolean historyDefault;

	/**
	 * Per-column type codes, indexed by logical column. rebuildLayout copies them into
	 * columnTypes[displayOrder[i]].
	 */
	private static int[] columnAlignments = {
		4, 1, 1, 1,
		1, 1, 1, 1, 
		0, 4, 1, 0, 
		4, 4, 4,
		1, 1, 1, 1};

	private TaskQueue2 taskQueue;
	/**
	 * Last price seen for each table row, indexed by row + 1 because row 0 is the header.
	 * collectData compares against it to choose a direction code.
	 */
	private float[] lastPrices;
	/**
	 * rebuildLayout copies these flags into leftAligned[displayOrder[i]].
	 */
	private static boolean[] columnVisible2 = {
		true, false, false, false,					false, false, false, false, 
		false, true, false, false, 					true, true, true,
		false, false, false, false};
	/**
	 * Starting display index for each logical column, copied into displayOrder and columnOrder. It
	 * is a permutation of 0..18, so logical column 0 (name) sits at index 4 and column 8 at index
	 * 0.
	 */
	private static int[] columnOrder2 = {
		4, 5, 6, 7, 						8, 9, 10, 11, 
		0, 12, 13, 1, 			2, 3, 14,
		15, 16, 17, 18};

	/**
	 * Default visibility for each logical column. Columns 12 to 18 start hidden, and column 8 is
	 * later overridden by the history flags.
	 */
	private static boolean[] defaultVisibility = {
		true, true, true, true, 					true, true, true, true, 
		true, true, true, true, 					false, false, false,
		false, false, false, false};
	
	/**
	 * Relative column widths passed to init, one for each logical column.
	 */
	private static float[] columnWidths = {
		1.1f, 0.5f, 0.5f, 0.4f, 
		0.5f, 0.6f, 0.6f, 0.5f, 
		0.2f, 0.5f, 0.6f, 0.2f,
		0.8f, 0.5f, 0.9f, 
		0.2f, 0.2f, 0.5f, 0.5f
	};
	
	/**
	 * Returned unchanged by getSpans. Each inner array lists logical column indices that belong
	 * together.
	 */
	private static int[][] columnGroups = {
		{0, 1, 2},
		{3, 4, 10},
		{5, 6, 7},
		{9, 12, 13, 14},
		{15, 16, 17, 18}
	};

	// Constructeur (initialise le tableau)
	public PortfolioTable(ChartController controller, boolean historyEnabled, boolean historyDefault) { 
		super();
		this.historyEnabled = historyEnabled;
		this.historyDefault = historyDefault;
		
		// initialisation de la table
		init(controller, 19, false, 0, 750, true, true, 0, true, true, columnWidths);
		// The refresh task runs on app.timer with no delay and then every 200 ms for the life of
		// the table.
		refreshTask = new RefreshTask(this);
		app.timer.schedule(refreshTask, 0L, 200L);
		
		// The pending-buy and pending-sell columns exist only when app.brokerEnabled is set. This
		// overrides the allowed, visible and enabled flags for columns 15 and 16 after init.
		columnAllowed[15] = columnVisible[15] = columnEnabled[15] = app.brokerEnabled;
		columnAllowed[16] = columnVisible[16] = columnEnabled[16] = app.brokerEnabled;
		// Background queue that propertyChange feeds with RefreshTask2. It sleeps 200 ms between
		// runs and is started here, so it is live before any account is set.
		taskQueue = new TaskQueue2("Portfolio table");
		taskQueue.sleepMillis = 200;
		taskQueue.start();
	}

	// Ajout d'une position au portefeuille
	public final void addPosition(Position position) {
		// Removing the listener before adding it keeps a position that is added again from being
		// registered twice.
		position.removePropertyChangeListener(this);
		position.addPropertyChangeListener(this);
		// Zero-quantity positions are never shown, and setRows runs only when rows.add reports a
		// change.
		if (position.quantity != 0 && rows.add(position))
			setRows(rows);			
	}

	public final void rebuildLayout() {
		// Copies the per-column settings from logical order into display slots through
		// displayOrder.
		for (int i = 0; i < columnCount; i++) {
			columnTypes[displayOrder[i]] = columnAlignments[i];
			leftAligned[displayOrder[i]] = columnVisible2[i];
		}
	}

	public final void initLayout() {
		// Titles are stored by logical column. Columns 8 and 11 get empty titles because they show
		// icons.
		columnTitles[0] = TextsManager.getString("common.StockPortfolioListtitle"); 
		columnTitles[1] = TextsManager.getString("common.LastPortfolioListtitle");
		columnTitles[2] = TextsManager.getString("common.VariationPortfolioListtitle");
		columnTitles[3] = TextsManager.getString("common.QuantityListtitle");
		columnTitles[4] = TextsManager.getString("common.InitialPriceListtitle");
		columnTitles[5]	= TextsManager.getString("common.ValueListtitle");
		columnTitles[6] = TextsManager.getString("common.ProfitListtitle");
		columnTitles[7] = TextsManager.getString("common.PerformanceListtitle");
		columnTitles[8] = "";
		columnTitles[9] = TextsManager.getString("common.TypeListtitle");
		columnTitles[10] = TextsManager.getString("order.BoughtValueListtitle");
		columnTitles[11] = "";
		columnTitles[12] = TextsManager.getString("common.ISINListtitle");
		columnTitles[13] = TextsManager.getString("common.CodeListtitle");
		columnTitles[14] = TextsManager.getString("common.MarketListtitle");
		columnTitles[15] = TextsManager.getString("common.buyPendingQtytitle");
		columnTitles[16] = TextsManager.getString("common.sellPendingQtytitle");
		columnTitles[17] = TextsManager.getString("common.buyTodayExecutedtitle");
		columnTitles[18] = TextsManager.getString("common.sellTodayExecutedtitle");
	}

	// Acquisition de données
	public final Hashtable collectData(boolean init) {
		Hashtable events = null;
		float[] buyTodayArray;
		float[] sellTodayArray;
		float[] buyPendingArray;
		float[] sellPendingArray;
		if (init) {
			// rowCount counts the header row, so lastPrices and cellTexts have rowCount entries
			// while the value arrays hold rowCount - 1 positions.
			lastPrices = new float[rowCount];
			Object dataArray[] = new Object[columnCount];
			dataArray[displayOrder[0]] = new String[rowCount-1]; 
			dataArray[displayOrder[1]] = new float[rowCount-1];
			dataArray[displayOrder[2]] = new float[rowCount-1];
			dataArray[displayOrder[3]] = new float[rowCount-1];
			dataArray[displayOrder[4]] = new float[rowCount-1];
			dataArray[displayOrder[5]] = new float[rowCount-1];
			dataArray[displayOrder[6]] = new float[rowCount-1];
			dataArray[displayOrder[7]] = new float[rowCount-1];
			dataArray[displayOrder[8]] = new int[rowCount-1];
			dataArray[displayOrder[9]] = new String[rowCount-1];
			dataArray[displayOrder[10]] = new float[rowCount-1];
			dataArray[displayOrder[11]] = new int[rowCount-1];
			dataArray[displayOrder[12]] = new String[rowCount-1];
			dataArray[displayOrder[13]] = new String[rowCount-1];
			dataArray[displayOrder[14]] = new String[rowCount-1];
			dataArray[displayOrder[15]] = new float[rowCount-1];
			dataArray[displayOrder[16]] = new float[rowCount-1];
			dataArray[displayOrder[17]] = new float[rowCount-1];
			dataArray[displayOrder[18]] = new float[rowCount-1];
			// Array k is stored at index displayOrder[k], so sortKeys.get(displayOrder[k])
			// always returns logical column k.
			sortKeys = new ListStack();
			for (int i = 0; i < dataArray.length; i++)
				sortKeys.add(dataArray[i]);
			// Indexed [display column][table row], with row 0 holding the titles.
			cellTexts = new String[columnCount][rowCount];
		}

		events = new Hashtable();

		// Cellules
		for (int i = 0; i < columnCount; i++)
			cellTexts[displayOrder[i]][0] = columnTitles[i];
		String[] names = (String[]) sortKeys.get(displayOrder[0]);						// Valeur boursière
		float[] lasts = (float[]) sortKeys.get(displayOrder[1]);							// Dernier prix
		float[] changes = (float[]) sortKeys.get(displayOrder[2]);						// Variation journalière (%)
		float[] quantities = (float[]) sortKeys.get(displayOrder[3]);						// Quantité
		float[] initialPrices = (float[]) sortKeys.get(displayOrder[4]);					// Prix d'achat
		float[] marketValues = (float[]) sortKeys.get(displayOrder[5]);					// Valeur de marché
		float[] profits = (float[]) sortKeys.get(displayOrder[6]);						// Plus/Moins-values
		float[] performances = (float[]) sortKeys.get(displayOrder[7]);					// Performance
		String[] marketTypes = (String[]) sortKeys.get(displayOrder[9]);					// Type de titre
		float[] boughtValues = (float[]) sortKeys.get(displayOrder[10]);					// Valeur en bourse à l'achat
		String[] isins = (String[]) sortKeys.get(displayOrder[12]);						// Code ISIN
		String[] codes = (String[]) sortKeys.get(displayOrder[13]);						// Code équivalent
		String[] markets = (String[]) sortKeys.get(displayOrder[14]);						// Marché
		buyPendingArray = (float[]) sortKeys.get(displayOrder[15]);
		sellPendingArray = (float[]) sortKeys.get(displayOrder[16]);
		buyTodayArray = (float[]) sortKeys.get(displayOrder[17]);
		sellTodayArray = (float[]) sortKeys.get(displayOrder[18]);

		for (int i = 0; i < rows.size(); i++) {
			int linkedPriceChange = 2;
			int linkedValueChange = 2;
			ListStack linkedEvents = new ListStack();
			Position p = (Position) rows.get(i);
			names[i] = p.instrument.name;										// Nom
			cellTexts[displayOrder[0]][i+1] = p.instrument.name;
			// The price direction is worked out only for selected instruments with a quote; any
			// other case keeps code 2.
			if (p.instrument.lastQuote != null && p.instrument.selected) {
				// A zero slot is seeded with instrument.change, so the first pass compares the
				// quote against that value instead of against zero.
				if (lastPrices[i+1] == 0.0f) 
					lastPrices[i+1] = p.instrument.change;
				// A falling price gives price code 1. The value code follows the sign of the
				// quantity, for example previous 10.0, new 9.5 and quantity -100 give price code 1
				// and value code 0.
				if (lastPrices[i+1] > p.instrument.lastQuote.last) {
					linkedValueChange = p.quantity > 0 ? 1 : 0;
					linkedPriceChange = 1;
				} else if (lastPrices[i+1] < p.instrument.lastQuote.last) {
					linkedValueChange = p.quantity > 0 ? 0 : 1;
					linkedPriceChange = 0;
				}	else {
					linkedPriceChange = 2;
					linkedValueChange = 2;
				}			
				lastPrices[i+1] = p.instrument.lastQuote.last;
			}
			if (p.instrument.lastQuote != null) {
				lasts[i] = p.instrument.lastQuote.last;								// Dernier prix
				String text = NumberFormatter.formatValue(p.instrument.lastQuote.last, p.instrument.decimals, true, false, false);
				if (p.instrument.alert)
					text += "(c)";
				// An event is raised only when an earlier text exists and differs, so the first
				// fill of a cell never produces one.
				if (cellTexts[displayOrder[1]][i+1] != null && !text.equals(cellTexts[displayOrder[1]][i+1]))
					linkedEvents.add(new IntPair(displayOrder[1], linkedPriceChange));
				cellTexts[displayOrder[1]][i+1] = text;
			} else {
				lasts[i] = 0.0f;													// Dernier prix
				cellTexts[displayOrder[1]][i+1] = "-";
			}

			// A zero change is skipped to avoid dividing by zero. Otherwise, for example, change
			// 20 and last 21 give 0.05.
			if (p.instrument.change != 0.0f && p.instrument.lastQuote != null) {
				float variation = (p.instrument.lastQuote.last - p.instrument.change) / Math.abs(p.instrument.change);	// Variation journalière (%)
				changes[i] = variation;
				String text = (variation >= 0.0f ? "+" : "") + NumberFormatter.formatValue(variation, 2, true, true, false);
				if (cellTexts[displayOrder[2]][i+1] != null && !text.equals(cellTexts[displayOrder[2]][i+1]))
					linkedEvents.add(new IntPair(displayOrder[2], linkedPriceChange));
				cellTexts[displayOrder[2]][i+1] = text;
			} else {
				changes[i] = 0.0f;													// Variation journalière (%)
				cellTexts[displayOrder[2]][i+1] = "-";
			}

			quantities[i] = (float) p.quantity;									// Quantité
			cellTexts[displayOrder[3]][i+1] = NumberFormatter.formatValue(p.quantity, -1, false, false, false);
			initialPrices[i] = (float) p.initialPrice;							// Prix d'achat
			// The purchase price cell is given no event list and code 2.
			updateCell(displayOrder[4], i, null, p.initialPrice, p.instrument.decimals, 2, false);

			marketValues[i] = (float) p.getValue();							// Valeur de marché
			updateCell(displayOrder[5], i, linkedEvents, marketValues[i], p.instrument.decimals, linkedValueChange, false);

			// Plus-values/moins-values
			profits[i] = (float) p.getProfit();									// Profit
			updateCell(displayOrder[6], i, linkedEvents, profits[i], p.instrument.decimals, linkedValueChange, false);

			// Long positions compare current price times exchange rate against initialPrice, for
			// example 12 × 1 against 10 gives 0.2. A short position gives -0.2.
			if (p.instrument.lastQuote != null && p.isPerformanceAvailable()) {
				// Performance relative au prix d'achat, inversée pour une position courte
				double performance;
				if (p.instrument.lastQuote == null) {
					performance = 0.0;
				} else {
					performance = (p.getCurrentPrice() * p.exchangeRate - p.initialPrice) / p.initialPrice;
					if (p.quantity < 0.0)
						performance = -performance;
				}
				performances[i] = (float) performance;					// Performance
				// Only a strictly positive performance gets a "+", while the daily change above
				// also puts it on zero.
				String text = (performances[i] > 0 ? "+" : "") + NumberFormatter.formatValue(performances[i], 2, true, true, false);
				if (cellTexts[displayOrder[7]][i+1] != null && !text.equals(cellTexts[displayOrder[7]][i+1]))
					linkedEvents.add(new IntPair(displayOrder[7], linkedValueChange));
				cellTexts[displayOrder[7]][i+1] = text;
			} else {
				performances[i] = 0;											// Performance
				cellTexts[displayOrder[7]][i+1] = "-";
			}

			marketTypes[i] = p.instrument.getTypeLabel(app.typeMap);			// Type de titre
			cellTexts[displayOrder[9]][i+1] = marketTypes[i];
			// Instruments whose symbol equals "FUT" get NaN. Any other instrument gets
			// initialPrice × quantity × point value, for example 10 × 100 × 1 = 1000.
			boughtValues[i] = (float) (p.instrument.symbol.equals("FUT") ? Double.NaN : (p.initialPrice * p.quantity * p.instrument.getPointValue()));	// Valeur en bourse à l'achat
			updateCell(displayOrder[10], i, null, boughtValues[i], p.instrument.decimals, 2, false);
			isins[i] = p.instrument.isin;										// Code ISIN
			cellTexts[displayOrder[12]][i+1] = isins[i];
			codes[i] = p.instrument.code;										// Code équivalent
			cellTexts[displayOrder[13]][i+1] = codes[i];
			markets[i] = p.instrument.contract != null ? p.instrument.contract.name : "";			// Marché
			cellTexts[displayOrder[14]][i+1] = markets[i];

			// Compteur de transactions
			if (app.brokerEnabled) {
				float[] pendingQuantities = account != null ? p.getPendingQuantities() : new float[2];
				buyPendingArray[i] = pendingQuantities[0];
				cellTexts[displayOrder[15]][i+1] = NumberFormatter.formatValue(buyPendingArray[i], -1, false, false, false);
				sellPendingArray[i] = pendingQuantities[1];
				cellTexts[displayOrder[16]][i+1] = NumberFormatter.formatValue(sellPendingArray[i], -1, false, false, false);
			}
			// Today's executed quantities are filled for every row, as zeros when there is no
			// account.
			float[] todayExecuted =  getAccount() != null ? p.getTodayExecuted() : new float[2];
			buyTodayArray[i] = todayExecuted[0];
			cellTexts[displayOrder[17]][i+1] = NumberFormatter.formatValue(buyTodayArray[i], -1, false, false, false);
			sellTodayArray[i] = todayExecuted[1];
			cellTexts[displayOrder[18]][i+1] = NumberFormatter.formatValue(sellTodayArray[i], -1, false, false, false);						

			// Only rows with at least one changed cell enter the result. With showLinkedOrders on,
			// the name, ISIN and code cells are added with the value direction.
			if (linkedEvents.size() > 0) {
				if (app.showLinkedOrders) {
					linkedEvents.add(new IntPair(displayOrder[0], linkedValueChange));
					linkedEvents.add(new IntPair(displayOrder[12], linkedValueChange));
					linkedEvents.add(new IntPair(displayOrder[13], linkedValueChange));
				}
				events.put(p, linkedEvents);
			}
		}

		if (events.isEmpty())
			return null;
		return events;
	}

	public final void initColumnState() {
		// Resets every column to enabled, allowed, its default visibility and the order from
		// columnOrder2.
		for (int i = 0; i < columnCount; i++) {
			columnEnabled[i] = true;
			columnAllowed[i] = true;
			columnVisible[i] = defaultVisibility[i];
			displayOrder[i] = columnOrder[i] = columnOrder2[i];
		}
		// Without history both icon columns are switched off and the order is recomputed. With
		// history, column 8 follows historyDefault, while columns 8 and 11 stay not enabled and
		// column 11 keeps its default visibility.
		if (!historyEnabled) {
			columnAllowed[8] = columnVisible[8] = columnEnabled[8] = false;
			columnAllowed[11] = columnVisible[11] = columnEnabled[11] = false;
			recomputeOrder();
		} else {
			columnAllowed[8] = columnVisible[8] = historyDefault;
			columnEnabled[8] = false;
			columnEnabled[11] = false;
		}
	}

	/**
	 * Returns the broker of the account's context, or null without an account. Hover, image and
	 * order-ticket code read its flags and GUI manager.
	 */
	public final Broker countVisibleColumns() {
		if (getAccount() == null)
			return null;
		return getAccount().context.getBroker();
	}

	/**
	 * Acts only on the first selected position. useNewView passes a null view instead of
	 * app.currentView, and attachListener passes this table.
	 */
	public final void applyData(boolean useNewView, boolean attachListener) {
		if (!selectedItems.isEmpty()) {
			Position position = (Position) selectedItems.get(0);
			app.openInstrument(position.instrument, 0, false, useNewView ? null : app.currentView, false, false, attachListener ? this : null, 0);
		}
	}

	/**
	 * Ignores events whose getSource() is not the shown account and events carrying a
	 * DelayedPosition. Type 0 adds the position, type 1 removes it, and any other type is ignored.
	 */
	public void handleEvent(DataEvent evt) {
		if (!((Account) evt.getSource()).equals(getAccount()) || evt.source instanceof DelayedPosition)
			return;
		switch (evt.type) {
		case 0:
			addPosition((Position) evt.source);
			break;
		case 1:
			removePosition((Position) evt.source);
			break;
		}
	}
	
	/**
	 * Positions from other accounts are ignored. A position that crosses zero quantity is added or
	 * removed; any other change queues a refresh.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		Position position = (Position) evt.getSource();
		if (!position.account.equals(getAccount()))
			return;
		if (position.quantity != 0 && !rows.contains(position)){
			addPosition(position);
		} else if (position.quantity == 0 && rows.contains(position)){
			removePosition(position);
		} else {
			// Queuing only into an empty queue collapses a burst of property changes into one
			// pending refresh.
			if (taskQueue.isEmpty())
				taskQueue.enqueue(new RefreshTask2(this));
		}
	}

	public final void removePosition(Position pos) {
		if (rows.remove(pos))
			setRows(rows);
	}

	/**
	 * Detaches the old account's context listener and runs PositionUpdater over its positions. It
	 * then collects the new account's positions into a fresh list before setting the rows. The
	 * listener is added last, after the rows are in place.
	 */
	public void setAccount(Account account) {
		if (this.account != null) {
			this.account.context.removePropertyListener(this);
			new PositionUpdater(this).visitItem(this.account);
		}
		this.account = account;
		final ListStack plist = new ListStack();
		if (account != null)
			new PositionCollector(this, plist).visitItem(account);
		setRows(plist);
		if (account != null)
			account.context.addPropertyListener(this);
	}

	public final void updateSelectionIndex() {
		// selectedRow is set to the display index of the profit column, logical column 6.
		selectedRow = displayOrder[6];
		expanded = false;
	}

	public final void showPopup(MouseEvent evt, Object data) {
		// Makes the clicked position the only selection and repaints before opening the order
		// popup for its instrument.
		selectedItems.clear();
		selectedItems.add(data);
		paintTable();
		app.orderPopup.open(evt, ((Position) data).instrument);
	}
	
	/**
	 * Branches on the hover code from getHoverArea. Code 13 opens the close-position dialog, 2 or
	 * 3 opens a buy or sell market-order ticket, and 0 or -1 opens the instrument.
	 */
	public void handleClick(int area, int item, Object data) {
		int hover = getHoverArea(area, item);
		if (hover == 14) {
			rows.get(getRowAt(area, item) - 2);
		} else if (hover == 13) {
			// Offset of 2 between the row under the pointer and rows.
			Position position = (Position) rows.get(getRowAt(area, item) - 2);
			if (position.instrument != null) {
					new ExitPositionDialog(app, 
						(Frame) ChartController.findTopContainer((Component) this), 
						new OrderValidationListener(this)).open(position.instrument);
			}			
		} else if ((hover == 2 || hover == 3) && selectedItems.size() > 0) {
			// Hover 2 makes a buy order and hover 3 a sell order. A rejected side is logged as a
			// warning, and the ticket still opens.
			MarketOrder order = new MarketOrder();
			try {
				order.setBuy(hover == 2);
			} catch (InputException e) {
				ErrorLog.logWarning(LOG, e);
			}
			Position position = (Position) data;
			// The ticket is built for the clicked row's data rather than the selection, and it
			// needs a non-null broker from the account.
			countVisibleColumns().getGuiManager().createOrderTicket(position.instrument, order).setVisible(true);
		} else if (hover == 0 || hover == -1) {
			applyData(hover == 0, false);
		}		
	}

	public final Color getCellColor(int col, int item) {
		// Name, ISIN and code columns keep the default color. The daily change column is colored
		// by its own sign and every other column by the profit sign, where positive gives
		// BORDER_COLOR, negative gives GRID_LINE_COLOR and zero gives TEXT_COLOR.
		if (col == displayOrder[0] || col == displayOrder[12] || col == displayOrder[13])
			return super.getCellColor(col, item);
		float value = 0;
		if (col == displayOrder[2])
			value = ((float[]) sortKeys.get(displayOrder[2]))[item-1];
		else
			value = ((float[]) sortKeys.get(displayOrder[6]))[item-1];
		if (value > 0)
			return BORDER_COLOR;
		if (value < 0)
			return GRID_LINE_COLOR;
		return TEXT_COLOR;
	}

	public final Image getCellImage(int col, int item) {
		// The history column shows image 55 when the broker's displaytransactionshistory flag is
		// set, and image 61 otherwise.
		if (historyEnabled && col == displayOrder[8]) {
			if (countVisibleColumns() != null && countVisibleColumns().displaytransactionshistory)
				return app.getEventQueue().getImageAt(55);
			else
				return app.getEventQueue().getImageAt(61);
		} else if (col == displayOrder[11]) {
			// The close column shows image 56 for an open position and image 62 for a null or
			// closed one.
			if (isOpenPosition((Position) rows.get(item - 1)))
				return app.getEventQueue().getImageAt(56);
			else 
				return app.getEventQueue().getImageAt(62);
		}
		return null;
	}

	public final String getTooltip(int area, int item) {
		String tooltip = null;
		// The two icon hover codes get their own tooltips, and every other area uses the parent's
		// tooltip.
		switch (getHoverArea(area, item)) {
		case 14:
			tooltip = app.tooltipTexts.getText("stocktransactionhistoryicon");
			break;
		case 13:
			tooltip = app.tooltipTexts.getText("orderclosepositionicon");
			break;
		default:
			tooltip = super.getTooltip(area, item);
		}
		return tooltip;
	}

	private static boolean isOpenPosition(Position pos) {
		if (pos == null || pos.isClosed())
			return false;
		return true;
	}

	public final int getHoverArea(int area, int item) {
		// An empty table reports -1, which handleClick treats like a plain click outside the
		// icons.
		if (rows.size() == 0) 
			return -1;
		int idx = super.getHoverArea(area, item);
		// Each icon's hit box is centered in its column, at left + (column width - image width) /
		// 2. For example, bounds 100 to 140 and a 16-pixel image give x = 112. A hit overrides the
		// parent's code with 14 for history or 13 for close.
		if (columnVisible[8] && countVisibleColumns() != null && countVisibleColumns().displaytransactionshistory && historyEnabled
			&& isInsideArea(area, item, columnBounds[displayOrder[8]] + (columnBounds[displayOrder[8]+1] - columnBounds[displayOrder[8]] - app.getEventQueue().getImageAt(55).getWidth(this)) / 2, 
						app.getEventQueue().getImageAt(55).getWidth(this), app.getEventQueue().getImageAt(55).getHeight(this)))
			idx = 14;
		else if (isOpenPosition((Position) getItemAt(area, item)) && columnVisible[11] && historyEnabled
			&& isInsideArea(area, item, columnBounds[displayOrder[11]] + (columnBounds[displayOrder[11]+1] - columnBounds[displayOrder[11]] - app.getEventQueue().getImageAt(56).getWidth(this)) / 2, 
						app.getEventQueue().getImageAt(56).getWidth(this), app.getEventQueue().getImageAt(56).getHeight(this)))
			idx = 13;
		return idx;
	}
	
	public final int[][] getSpans() {
		return columnGroups;
	}

	public final boolean isFilterable() {
		return historyEnabled;
	}

	public Account getAccount() {
		return account;
	}
}
