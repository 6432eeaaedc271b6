/*
 * Runs a trading-strategy backtest over the chart's first quote series and shows the resulting
 * equity curve, plus optional entry and exit markers, a quantity panel, alerts and a parameter
 * optimizer. init builds six mode combo boxes and two check boxes, then restores their state from
 * extraParams slots 0–9; the UI handlers write changes back into those same slots. calculate and
 * updateIncremental both go through runBacktestOn, which either runs TradeStatistics fully or
 * resumes its engine on the new quotes, then publishes report rows, markers, sounds and values[0].
 * optimize starts a bulk-quote task; runGridSearch walks every parameter combination, keeps the
 * 100 best total returns, re-runs those and applies the best values to the parameters.
 * optimizeButtonPanel and quantityCheck are created only in buildHeaderPanel, so it must have run
 * before init reaches them.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Hashtable;

import javax.sound.sampled.Clip;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class BacktestPanel extends Indicator {
	/**
	 * Up/down color pairs for new backtests. init picks a pair by the number of other backtests
	 * already shown, clamped to the last pair, so the fourth and later backtests all get the grey
	 * pair.
	 */
	private static Color[][] COLOR_PAIRS = { { new Color(50, 180, 50), new Color(230, 50, 50) },
		{ new Color(100, 150, 255), new Color(255, 128, 64) },
		{ new Color(255, 128, 192), new Color(128, 0, 192) },
		{ new Color(208, 208, 208), new Color(128, 128, 128) } };

	// Strategy
	public BacktestSettings strategy;
	/**
	 * Mirrors extraParams[0] == "t". When false, getStyleCode empties trades and the orders check
	 * box is disabled.
	 */
	private boolean arrowsEnabled;
	/**
	 * Mirrors extraParams[2] and is passed to BacktestSettings.buildOrders. It can only be changed
	 * while arrows are enabled.
	 */
	private boolean ordersEnabled;
	/**
	 * Set from the argument of runGridSearch and cleared by showTable.
	 */
	public boolean computed;

	// Backtest details frame
	private BacktestDetailsFrame detailsFrame;
	private JCheckBox arrowsCheck;
	public BacktestQuantityIndicator equityChart;
	/**
	 * Each mode holds either the shapeIndex of the selected combo cell or 8 when the custom text
	 * cell is chosen. getParamValue exposes them by index 0–5 in this field order.
	 */
	public int entryMode;
	public int exitMode;
	public int stopLossMode;
	public int profitStopMode;
	public int trailingStopMode;
	public int inactivityStopMode;
	/**
	 * Marker list built by buildOrders, or an empty list when arrows are off. It is replaced, not
	 * cleared, on every rebuild and on removal.
	 */
	public ListStack trades;
	/**
	 * Used as the row source of the optimization table in showTable.
	 */
	public ListStack selectedTrades;
	public TradeStatistics backtester;
	public JCheckBox quantityCheck;
	private JCheckBox ordersCheck;
	/**
	 * Top of backtester.trades at the last publish. It detects a changed newest trade and chooses
	 * which alert sound to play.
	 */
	public PositionEventType lastTrade;
	private JPanel optimizeButtonPanel;
	/**
	 * Trade count at the last publish; any change forces the markers to be rebuilt.
	 */
	private int tradeCount;
	public JPanel mainPanel2;
	private SelectableComboBox entryCombo;
	private SelectableComboBox exitCombo;
	private SelectableComboBox stopLossCombo;
	private SelectableComboBox profitStopCombo;
	private SelectableComboBox trailingStopCombo;
	private SelectableComboBox inactivityStopCombo;
	/**
	 * Custom labels for the last cell of each combo. They are persisted as "_" plus the text and
	 * start as "...".
	 */
	private String entryText;
	private String exitText;
	private String stopLossText;
	private String profitStopText;
	private String trailingStopText;
	private String inactivityStopText;

	/**
	 * type comes from the strategy id and is the key init uses to look up chart defaults.
	 */
	public BacktestPanel(BacktestSettings strategy) {
		this.strategy = strategy;
		this.type = this.strategy.id;
		this.isBacktest = true;
		// Starts with an empty marker list so drawing before the first run finds no trades.
		this.trades = new ListStack();
	}

	/**
	 * Binds the panel to its graph model and chart, builds the parameter rows and check boxes,
	 * picks colors when nothing was saved, and restores the persisted state. settings may be null
	 * for a freshly created backtest.
	 */
	public final void init(GraphPanel graphPanel, Hashtable settings) {
		this.dataModel = graphPanel;
		this.chart = this.dataModel.app;
		this.savedParams = settings;
		// All six texts are set before addParameterRow runs, because each one becomes the label of
		// its combo's last, custom cell.
		this.inactivityStopText = "...";
		this.trailingStopText = "...";
		this.profitStopText = "...";
		this.stopLossText = "...";
		this.exitText = "...";
		this.entryText = "...";
		this.params = this.strategy.getParameters();
		this.title = TextsManager.getString("indicatorcreation.BacktestEquitytitle");
		// The statistics runner uses the function looked up by the strategy name and reports
		// progress through the status bar.
		this.backtester = new TradeStatistics(((FunctionLinker) this.chart.linker).getFunction(this.strategy.name), this.dataModel.statusBar);
		this.detailsFrame = new BacktestDetailsFrame(this.chart, this);
		this.detailsFrame.setTitle(TextsManager.getString("backtest.backtestdetailsframetitle") + ": " + this.strategy.name);
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.BacktestEquitycourbe0title");

		this.mainPanel2 = new JPanel();
		// Axis 1 is BoxLayout.Y_AXIS, so the rows panel and the two check-box panels stack
		// vertically.
		this.mainPanel2.setLayout(new BoxLayout(this.mainPanel2, 1));
		JPanel rowsPanel = new JPanel(new GridLayout(0, 1));
		rowsPanel.setBorder(ChartController.getLightBorder());

		this.entryCombo = new SelectableComboBox("MODEITEMBACKTESTENTRY");
		this.addParameterRow(this.entryCombo, TextsManager.getString("backtest.enterpositiontitle"), rowsPanel, this.entryText);
		ComboEditor entryEditor = new ComboEditor();
		this.entryCombo.setEditor(entryEditor);
		// The listener is tied to the combo's last item, the custom text cell, and to index 0.
		// Indexes 0–5 follow the same entry, exit, stop loss, profit stop, trailing stop,
		// inactivity stop order as getParamValue and getStopText. Both focus and key events on the
		// editor field reach it.
		FieldEditListener entryListener = new FieldEditListener(this, this.entryCombo, entryEditor.textField, (IndicatorCell) this.entryCombo.getItemAt(this.entryCombo.getItemCount() - 1), 0);
		entryEditor.textField.addFocusListener(entryListener);
		entryEditor.textField.addKeyListener(entryListener);

		this.exitCombo = new SelectableComboBox("MODEITEMBACKTESTEXIT");
		this.addParameterRow(this.exitCombo, TextsManager.getString("backtest.exitpositiontitle"), rowsPanel, this.exitText);
		ComboEditor exitEditor = new ComboEditor();
		this.exitCombo.setEditor(exitEditor);
		FieldEditListener exitListener = new FieldEditListener(this, this.exitCombo, exitEditor.textField, (IndicatorCell) this.exitCombo.getItemAt(this.exitCombo.getItemCount() - 1), 1);
		exitEditor.textField.addFocusListener(exitListener);
		exitEditor.textField.addKeyListener(exitListener);

		this.stopLossCombo = new SelectableComboBox("MODEITEMBACKTESTSTOPLOSS");
		this.addParameterRow(this.stopLossCombo, TextsManager.getString("backtest.stoplosstitle"), rowsPanel, this.stopLossText);
		ComboEditor stopLossEditor = new ComboEditor();
		this.stopLossCombo.setEditor(stopLossEditor);
		FieldEditListener stopLossListener = new FieldEditListener(this, this.stopLossCombo, stopLossEditor.textField, (IndicatorCell) this.stopLossCombo.getItemAt(this.stopLossCombo.getItemCount() - 1), 2);
		stopLossEditor.textField.addFocusListener(stopLossListener);
		stopLossEditor.textField.addKeyListener(stopLossListener);

		this.profitStopCombo = new SelectableComboBox("MODEITEMBACKTESTPROFITSTOP");
		this.addParameterRow(this.profitStopCombo, TextsManager.getString("backtest.profitstoptitle"), rowsPanel, this.profitStopText);
		ComboEditor profitStopEditor = new ComboEditor();
		this.profitStopCombo.setEditor(profitStopEditor);
		FieldEditListener profitStopListener = new FieldEditListener(this, this.profitStopCombo, profitStopEditor.textField, (IndicatorCell) this.profitStopCombo.getItemAt(this.profitStopCombo.getItemCount() - 1), 3);
		profitStopEditor.textField.addFocusListener(profitStopListener);
		profitStopEditor.textField.addKeyListener(profitStopListener);

		this.trailingStopCombo = new SelectableComboBox("MODEITEMBACKTESTTRAILINGSTOP");
		this.addParameterRow(this.trailingStopCombo, TextsManager.getString("backtest.trailingstoptitle"), rowsPanel, this.trailingStopText);
		ComboEditor trailingStopEditor = new ComboEditor();
		this.trailingStopCombo.setEditor(trailingStopEditor);
		FieldEditListener trailingStopListener = new FieldEditListener(this, this.trailingStopCombo, trailingStopEditor.textField, (IndicatorCell) this.trailingStopCombo.getItemAt(this.trailingStopCombo.getItemCount() - 1), 4);
		trailingStopEditor.textField.addFocusListener(trailingStopListener);
		trailingStopEditor.textField.addKeyListener(trailingStopListener);

		this.inactivityStopCombo = new SelectableComboBox("MODEITEMBACKTESTINACTIVITYSTOP");
		this.addParameterRow(this.inactivityStopCombo, TextsManager.getString("backtest.inactivitystoptitle"), rowsPanel, this.inactivityStopText);
		ComboEditor inactivityStopEditor = new ComboEditor();
		this.inactivityStopCombo.setEditor(inactivityStopEditor);
		FieldEditListener inactivityStopListener = new FieldEditListener(this, this.inactivityStopCombo, inactivityStopEditor.textField, (IndicatorCell) this.inactivityStopCombo.getItemAt(this.inactivityStopCombo.getItemCount() - 1), 5);
		inactivityStopEditor.textField.addFocusListener(inactivityStopListener);
		inactivityStopEditor.textField.addKeyListener(inactivityStopListener);

		this.mainPanel2.add(rowsPanel);
		this.arrowsCheck = new JCheckBox(" " + TextsManager.getString("backtest.backtestdisplayarrows"), false);
		this.arrowsCheck.addItemListener(this);
		JPanel arrowsPanel;
		(arrowsPanel = new JPanel()).add(this.arrowsCheck);
		this.mainPanel2.add(arrowsPanel);
		this.ordersCheck = new JCheckBox(" " + TextsManager.getString("backtest.backtestdisplayorders"), false);
		this.ordersCheck.addItemListener(this);
		JPanel ordersPanel;
		(ordersPanel = new JPanel()).add(this.ordersCheck);
		this.mainPanel2.add(ordersPanel);
		// With no saved parameters, the chart defaults for this type are cloned, so that writing
		// the colors below does not alter the shared defaults table.
		if (this.savedParams == null) {
			this.savedParams = (Hashtable) ((Hashtable) this.chart.defaultParams.get(this.type)).clone();
			// When the graph's selected indicator is another backtest, its first up/down colors
			// are reused so both curves match.
			if (this.graph != null && this.graph.selectedIndicator != null && this.graph.selectedIndicator.isBacktest && this.graph.selectedIndicator != this) {
				this.savedParams.put("COLOR0", formatColor(this.graph.selectedIndicator.upColors[0]));
				this.savedParams.put("COLORDOWN0", formatColor(this.graph.selectedIndicator.downColors[0]));
			} else {
				// pick a color pair by the number of other backtests already shown
				int backtestCount = 0;
				for (int index = 0; index < this.dataModel.chartList.size(); index++) {
					Indicator indicator;
					if ((indicator = ((ChartPanel3) this.dataModel.chartList.get(index)).selectedIndicator) != null && indicator.isBacktest && indicator != this) {
						backtestCount++;
					}
				}
				// Counts only other backtests that are selected in some chart. For example, two
				// others give pair 2 (pink/purple), and six others clamp to pair 3.
				int pair = Math.min(backtestCount, COLOR_PAIRS.length - 1);
				this.savedParams.put("COLOR0", formatColor(COLOR_PAIRS[pair][0]));
				this.savedParams.put("COLORDOWN0", formatColor(COLOR_PAIRS[pair][1]));
			}
		}

		// The slots read below are: 0 arrows, 1 quantity panel shown, 2 orders, 3–8 the six modes,
		// and 9 the quantity panel weight.
		this.initialize(10);
		// A missing weight defaults to "0.5", the same value that saveState and getRatio use.
		if (this.extraParams[9] == null) {
			this.extraParams[9] = "0.5";
		}
		this.startIndices[0] = 0;
		this.arrowsEnabled = this.extraParams[0].equals("t");
		this.arrowsCheck.setSelected(this.arrowsEnabled);
		// The optimize button only makes sense when at least one parameter has a range to sweep.
		this.optimizeButtonPanel.setVisible(this.hasActiveRule());
		if (this.extraParams[1].equals("t")) {
			this.quantityCheck.setSelected(true);
			this.showQuantityPanel();
		}
		this.ordersEnabled = this.extraParams[2].equals("t");
		this.ordersCheck.setSelected(this.ordersEnabled);
		// Orders can only be toggled while arrows are shown.
		this.ordersCheck.setEnabled(this.arrowsEnabled);

		// a non-numeric value is "_" followed by a custom text
		try {
			// A slot such as "4" gives mode 4. A slot such as "_abc" fails to parse, so the mode
			// becomes 8 and "abc" is shown on the custom cell.
			this.entryMode = Integer.parseInt(this.extraParams[3]);
		} catch (Exception e) {
			this.entryMode = 8;
			this.entryText = this.extraParams[3].substring(1);
			((IndicatorCell) this.entryCombo.getItemAt(this.entryCombo.getItemCount() - 1)).label.setText(this.entryText);
		}
		// selectItem falls back to the last, editable cell when no cell's shapeIndex equals the
		// mode.
		selectItem(this.entryCombo, this.entryMode);

		try {
			this.exitMode = Integer.parseInt(this.extraParams[4]);
		} catch (Exception e) {
			this.exitMode = 8;
			this.exitText = this.extraParams[4].substring(1);
			((IndicatorCell) this.exitCombo.getItemAt(this.exitCombo.getItemCount() - 1)).label.setText(this.exitText);
		}
		selectItem(this.exitCombo, this.exitMode);

		try {
			this.stopLossMode = Integer.parseInt(this.extraParams[5]);
		} catch (Exception e) {
			this.stopLossMode = 8;
			this.stopLossText = this.extraParams[5].substring(1);
			((IndicatorCell) this.stopLossCombo.getItemAt(this.stopLossCombo.getItemCount() - 1)).label.setText(this.stopLossText);
		}
		selectItem(this.stopLossCombo, this.stopLossMode);

		try {
			this.profitStopMode = Integer.parseInt(this.extraParams[6]);
		} catch (Exception e) {
			this.profitStopMode = 8;
			this.profitStopText = this.extraParams[6].substring(1);
			((IndicatorCell) this.profitStopCombo.getItemAt(this.profitStopCombo.getItemCount() - 1)).label.setText(this.profitStopText);
		}
		selectItem(this.profitStopCombo, this.profitStopMode);

		try {
			this.trailingStopMode = Integer.parseInt(this.extraParams[7]);
		} catch (Exception e) {
			this.trailingStopMode = 8;
			this.trailingStopText = this.extraParams[7].substring(1);
			((IndicatorCell) this.trailingStopCombo.getItemAt(this.trailingStopCombo.getItemCount() - 1)).label.setText(this.trailingStopText);
		}
		selectItem(this.trailingStopCombo, this.trailingStopMode);

		try {
			this.inactivityStopMode = Integer.parseInt(this.extraParams[8]);
		} catch (Exception e) {
			this.inactivityStopMode = 8;
			this.inactivityStopText = this.extraParams[8].substring(1);
			((IndicatorCell) this.inactivityStopCombo.getItemAt(this.inactivityStopCombo.getItemCount() - 1)).label.setText(this.inactivityStopText);
		}
		selectItem(this.inactivityStopCombo, this.inactivityStopMode);
	}

	/**
	 * True when some parameter's first value differs from its second and second + third is still
	 * below first, so a sweep starting at second with step third gets past its start. For example,
	 * first 20, second 10, third 5 gives 15 < 20, which is active; first 12 gives 15 ≥ 12, which
	 * is not. Every entry of params must be a NumericParameter.
	 */
	public final boolean hasActiveRule() {
		boolean active = false;

		// The loop condition stops at the first active parameter.
		for (int index = 0; !active && index < this.params.length; ++index) {
			NumericParameter parameter = (NumericParameter) this.params[index];
			if (parameter.getFirstValueAsFloat() != parameter.getSecondValueAsFloat() && parameter.getSecondValueAsFloat() + parameter.getThirdValueAsFloat() < parameter.getFirstValueAsFloat()) {
				active = true;
			}
		}

		return active;
	}

	private static void selectItem(SelectableComboBox combo, int mode) {
		int index;

		// Linear search; the first cell with a matching shapeIndex wins.
		for (index = 0; index < combo.getItemCount(); ++index) {
			if (((IndicatorCell) combo.getItemAt(index)).shapeIndex == mode) {
				combo.selectIndex(index);
				break;
			}
		}

		// no matching shape: select the custom text entry
		if (index == combo.getItemCount()) {
			combo.selectIndex(combo.getItemCount() - 1);
			// Makes the custom cell's text editable in place.
			combo.setEditable(true);
		}

	}

	public final void initParams(int index) {
	}

	/**
	 * Returns the strategy id that the constructor stored in type.
	 */
	public final String getClassName() {
		return this.type;
	}

	/**
	 * No values are computed here; the work is done in calculate and updateIncremental.
	 */
	public final void computeValues() {
		this.startIndices[0] = 0;
	}

	/**
	 * Adds six shape cells in the order 0, 4, 3, 7, 5, 6 and then the text cell last. init and
	 * FieldEditListener find the custom cell as the last item, so the text cell has to stay at the
	 * end.
	 */
	private void addParameterRow(SelectableComboBox combo, String title, JPanel rowsPanel, String text) {
		combo.addActionListener(this);
		JPanel rowPanel;
		(rowPanel = new JPanel()).setBorder(ChartController.getEmptyTitleBorder(title));
		rowPanel.add(combo);
		combo.addItemEntry(new IndicatorCell(0));
		combo.addItemEntry(new IndicatorCell(4));
		combo.addItemEntry(new IndicatorCell(3));
		combo.addItemEntry(new IndicatorCell(7));
		combo.addItemEntry(new IndicatorCell(5));
		combo.addItemEntry(new IndicatorCell(6));
		JLabel label;
		(label = new JLabel(text)).setHorizontalAlignment(0);
		combo.addItemEntry(new IndicatorCell(label));
		rowsPanel.add(rowPanel);
	}

	/**
	 * Builds the optimize, details and quantity controls. The two buttons' action commands are
	 * dispatched in actionPerformed, and the delete button comes from the superclass.
	 */
	public final void buildHeaderPanel() {
		this.contentPanel = new JPanel(new GridLayout(0, 1));
		JButton optimizeButton;
		(optimizeButton = new ImageButton(TextsManager.getString("backtest.backtestoptimizetitle"), this.chart)).addActionListener(this);
		optimizeButton.setActionCommand("MODEACTIONBACKTESTOPTIMIZE");
		this.optimizeButtonPanel = new JPanel();
		this.optimizeButtonPanel.add(optimizeButton);
		this.contentPanel.add(this.optimizeButtonPanel);
		JButton detailsButton;
		(detailsButton = new ImageButton(TextsManager.getString("backtest.backtestdetailsframetitle"), this.chart)).addActionListener(this);
		detailsButton.setActionCommand("MODEACTIONBACKTESTDETAILS");
		JPanel detailsPanel;
		(detailsPanel = new JPanel()).add(detailsButton);
		this.contentPanel.add(detailsPanel);
		this.quantityCheck = new JCheckBox(" " + TextsManager.getString("backtest.quantityindicatortitle"), false);
		this.quantityCheck.addItemListener(this);
		JPanel quantityPanel;
		(quantityPanel = new JPanel()).add(this.quantityCheck);
		this.contentPanel.add(quantityPanel);
		this.buttonPanel = new JPanel();
		this.buttonPanel.add(this.deleteButton);
		this.contentPanel.add(this.buttonPanel);
	}

	/**
	 * The quantity panel is removed first so that its own graph leaves the chart. The markers are
	 * dropped and the details frame disposed before the superclass removes this indicator.
	 */
	public final void removeFromChart() {
		this.hideQuantityPanel();
		this.trades = new ListStack();
		this.detailsFrame.dispose();
		super.removeFromChart();
	}

	public final void calculate(Quote[][] quotes) {
		// Only the first quote series is backtested.
		this.runBacktestOn(quotes[0], true);
	}

	public final void updateIncremental(Quote[][] quotes) {
		this.runBacktestOn(quotes[0], false);
	}

	/**
	 * With fullRun the strategy is run from scratch; without it the existing engine is reset onto
	 * the new quotes and resumed near the end. On success both paths publish the same results; on
	 * failure the stored error message is thrown.
	 */
	private void runBacktestOn(Quote[] quotes, boolean fullRun) {
		try {
			if (this.backtester == null) {
				return;
			}

			// Capital and stops are reapplied on every run, so edits to the strategy settings take
			// effect at the next calculation.
			this.backtester.setConfig(this.strategy.capital, this.strategy.stops);
			if (fullRun) {
				// The refresh task is started before the run and stopped after it. Exceptions from
				// initAndRun are caught, so stop is reached even when the run fails.
				this.chart.refreshTask.start(this, this.dataModel.statusBar);
				try {
					// Dynamic sizing is on unless the main instrument's type is "FUT" or "CUR";
					// the incremental branch and runGridSearch use the same rule.
					this.backtester.initAndRun(quotes, this.params, !this.dataModel.mainStock.type.equals("FUT") && !this.dataModel.mainStock.type.equals("CUR"));
				} catch (Exception e) {
					this.failed = true;
				}

				// A run cancelled from the status bar is flagged as pending so it can be run
				// again.
				if (this.dataModel.statusBar.cancelled) {
					this.pendingUpdate = true;
				}

				this.chart.refreshTask.stop(this);
			} else {
				// continue the existing run with the new quotes
				TradeStatistics statistics = this.backtester;
				statistics.quotes = quotes;
				statistics.dynamicSizing = !this.dataModel.mainStock.type.equals("FUT") && !this.dataModel.mainStock.type.equals("CUR");
				ProBuilderExecutor engine = statistics.engine;
				Quote[] engineQuotes = statistics.quotes;
				// The series only need resizing when the number of quotes differs from what the
				// engine last processed.
				boolean changed = engine.quoteCount != engineQuotes.length;
				engine.reset(engineQuotes);
				boolean completed;
				// When the quote count changed, the tracker's series are resized to the new count
				// before the engine resumes. The bound is inclusive, so levelCount + 1 level arrays
				// are resized.
				if (changed) {
					PositionManager buffers = engine.tracker;
					buffers.size = buffers.priceData.size;
					buffers.prices = (float[]) IndicatorSeries2.resizeArray(buffers.prices, buffers.priceData.size);
					for (int line = 0; line <= buffers.levelCount; line++) {
						buffers.quantities[line] = (int[]) IndicatorSeries2.resizeArray(buffers.quantities[line], buffers.priceData.size);
						buffers.values[line] = (float[]) IndicatorSeries2.resizeArray(buffers.values[line], buffers.priceData.size);
					}
					// Resumes two bars before engine.quoteCount, never below 0: a count of 7 runs
					// through bar 5, a count of 1 through bar 0.
					if (!engine.execute(engine.expression, new float[0], engine.quoteData.close, Math.max(0, engine.quoteCount - 2), true)) {
						completed = false;
					} else {
						// Both successful paths finish by applying the tracker's last state and
						// finalising the engine before its results are copied.
						engine.tracker.applyLast();
						engine.finish();
						completed = true;
					}
				} else {
					engine.tracker.applyLast();
					engine.finish();
					completed = true;
				}
				// On failure the engine's error text is kept for the exception thrown below. On
				// success the engine's summary, totals and base values become the trades, equity
				// curve and sizes.
				if (!completed) {
					statistics.failed = true;
					statistics.errorMessage = statistics.engine.error;
				} else {
					statistics.failed = false;
					statistics.trades = statistics.engine.summary;
					statistics.equity = statistics.engine.totals;
					statistics.sizes = statistics.engine.baseValues;
				}
			}

			// Both the runner's flag and this indicator's flag must be clear; otherwise control
			// falls through to the exception thrown after this block.
			if (!this.backtester.failed && !this.failed) {
				if (this.equityChart != null) {
					// Refreshes the quantity chart, when it is shown, with refresh code 2.
					this.equityChart.graph.requestRefresh(2);
				}

				ListStack allTrades = new ListStack();
				ListStack longTrades = this.backtester.getLongTrades();
				ListStack shortTrades = this.backtester.getShortTrades();
				// Long trades come before short trades here; the list is not sorted by time.
				allTrades.addAll(longTrades);
				allTrades.addAll(shortTrades);
				BacktestSettings.buildReportRows(this.backtester, this.detailsFrame, allTrades, longTrades, shortTrades);
				BacktestSettings.applyResults(this.dataModel, this.backtester, this.detailsFrame, allTrades);

				// Republishes when the trade count changed, or when the count is the same but the
				// newest trade's time differs. For example, 5 trades before and 5 now, with a
				// different time on the top trade, still rebuilds the markers.
				if (this.tradeCount != this.backtester.trades.size() || this.backtester.trades.size() > 0 && this.lastTrade != null && this.lastTrade.time != ((PositionEventType) this.backtester.trades.peek()).time) {
					this.tradeCount = this.backtester.trades.size();
					if (this.backtester.trades.size() > 0) {
						this.lastTrade = (PositionEventType) this.backtester.trades.peek();
					} else {
						this.lastTrade = null;
					}
					if (this.arrowsEnabled) {
						this.trades = BacktestSettings.buildOrders(this, this.backtester, this.dataModel, this.chart, this.ordersEnabled);
					} else {
						this.trades = new ListStack();
					}

					for (int index = 0; index < this.dataModel.chartList.size(); ++index) {
						ChartPanel3 chartPanel;
						// Charts whose selected indicator has type "11" are redrawn so they pick
						// up the new trades.
						if ((chartPanel = (ChartPanel3) this.dataModel.chartList.get(index)).selectedIndicator != null && chartPanel.selectedIndicator.type.equals("11")) {
							chartPanel.refresh(true);
						}
					}

					// Alerts are raised only on incremental updates that have trades, so a full
					// recalculation never pops up a window or plays a sound.
					if (!fullRun && this.backtester.trades.size() > 0) {
						if (this.chart.popupAlert) { // Options > "Alert and backtest popup"
							BacktestAlertFrame alertFrame;
							(alertFrame = new BacktestAlertFrame(this.chart, this)).setVisible(true);
						}

						if (this.chart.alertSong) {
							Clip clip;
							// A positive size on the last trade picks the win clip, a negative one
							// the loss clip, and anything else the neutral clip. Each falls back
							// to its default clip when the chart has none set.
							if (this.lastTrade != null && this.lastTrade.size > 0) {
								if ((clip = this.chart.winClip) == null) {
									clip = this.chart.defaultWinClip;
								}
							} else if (this.lastTrade != null && this.lastTrade.size < 0) {
								if ((clip = this.chart.alertExitLossSound) == null) {
									clip = this.chart.defaultLossClip;
								}
							} else if ((clip = this.chart.alertNeutralSound) == null) {
								clip = this.chart.defaultNeutralClip;
							}

							if (clip != null) {
								// Rewinding to frame 0 lets a clip that has already played start
								// again from the beginning.
								clip.setFramePosition(0);
								clip.start();
							}
						}
					}
				}

				// The equity array is used only when its length matches the quotes. Otherwise
				// values[0] becomes a zero-filled array of the quotes' length, so the curve always
				// has one value per bar.
				if (this.backtester.equity != null && this.backtester.equity.length == quotes.length) {
					this.values[0] = this.backtester.equity;
					return;
				}
				this.values[0] = new float[quotes.length];
				return;
			}
			throw new Exception(this.backtester.errorMessage);
		} catch (Throwable thrown) {
			// Rethrows the original throwable unchanged, including the Exception built from
			// errorMessage, without declaring it.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Starts an optimization only when the chart holds no optimization statistics and some
	 * parameter has a range. While chart.optimizeStatistics is non-null, a call here only shows
	 * the details frame when asked.
	 */
	public final void optimize(boolean showDetails) {
		if (this.chart.optimizeStatistics == null && this.hasActiveRule()) {
			this.chart.optimizeStatistics = new TradeStatistics(((FunctionLinker) this.chart.linker).getFunction(this.strategy.name), this.dataModel.statusBar);
			(new TaskThread(this.chart)).startBulkQuote(this, this.dataModel.quoteSeries[0], showDetails);
			return;
		}
		if (showDetails) {
			this.detailsFrame.setVisible(true);
		}
	}

	/**
	 * Runs on the optimize task. It counts the combinations, runs each one while keeping the 100
	 * best total returns, re-runs the kept ones to collect metrics, and applies the parameter
	 * values with the largest equity gain. chart.optimizeStatistics and chart.statisticsDialog
	 * must already be set.
	 */
	public final void runGridSearch(Quote[] quotes, boolean computed) {
		this.chart.optimizeStatistics.setConfig(this.strategy.capital, this.strategy.stops);
		TradeStatistics statistics = this.chart.optimizeStatistics;
		ProgressDialog2 progress = (ProgressDialog2) this.chart.statisticsDialog;
		NumericParameter[] rules = (NumericParameter[]) this.params;
		boolean dynamicSizing = !this.dataModel.mainStock.type.equals("FUT") && !this.dataModel.mainStock.type.equals("CUR");
		statistics.dynamicSizing = dynamicSizing;
		int ruleCount = rules.length;

		// count the parameter combinations
		int combinations = 0;
		// Each rule starts at its second value, the start of its range.
		for (int rule = 0; rule < ruleCount; ++rule) {
			rules[rule].setValue2(rules[rule].getSecondValueAsFloat());
		}
		int advanced;
		do {
			++combinations;
			// Odometer step: rule 0 moves up by its third value, the step. When that passes its
			// first value, the end, it resets to the start and the next rule moves instead. The do
			// loop ends once every rule has wrapped. For example, one rule going 10 to 20 by 5
			// gives 10, 15 and 20, which is 3 combinations; zero rules give 1.
			for (advanced = 0; advanced < ruleCount; ++advanced) {
				rules[advanced].setValue2(rules[advanced].getFloatValue() + rules[advanced].getThirdValueAsFloat());
				if (rules[advanced].getFloatValue() <= rules[advanced].getFirstValueAsFloat()) {
					break;
				}
				rules[advanced].setValue2(rules[advanced].getSecondValueAsFloat());
			}
		} while (advanced != ruleCount);

		// The bar covers one tick per combination plus one per re-run of the at most 100 kept
		// results. For example, 250 combinations give a maximum of 350.
		int total = combinations + Math.min(combinations, 100);
		progress.progressBar.setMaximum(total);
		statistics.enabled = true;
		int step = 0;
		int successes = 0;
		for (int rule = 0; rule < ruleCount; ++rule) {
			rules[rule].setValue2(rules[rule].getSecondValueAsFloat());
		}

		// run every combination and keep the 100 best total returns
		while (statistics.enabled || step == 0) {
			statistics.engine = null;
			// Each combination gets a fresh engine.
			statistics.engine = new ProBuilderExecutor(statistics.function, null);
			if (statistics.run(quotes, rules, dynamicSizing)) {
				float totalReturn = statistics.getTotalReturn();
				// The first 100 successful runs fill the slots in order. After that a new return
				// replaces the lowest one kept, but only if it is higher. counts keeps each step
				// number so the parameters can be rebuilt later.
				int slot = successes++;
				if (slot < 100) {
					statistics.values[slot] = totalReturn;
					statistics.counts[slot] = step;
				} else {
					float lowest = statistics.values[0];
					int lowestSlot = 0;
					for (int candidate = 1; candidate < 100; ++candidate) {
						if (statistics.values[candidate] < lowest) {
							lowest = statistics.values[candidate];
							lowestSlot = candidate;
						}
					}
					if (totalReturn > lowest) {
						statistics.values[lowestSlot] = totalReturn;
						statistics.counts[lowestSlot] = step;
					}
				}
			}

			int rule;
			// Same odometer advance as in the counting loop. After the last combination every rule
			// wraps, rule equals ruleCount, and the loop ends.
			for (rule = 0; rule < ruleCount; ++rule) {
				rules[rule].setValue2(rules[rule].getFloatValue() + rules[rule].getThirdValueAsFloat());
				if (rules[rule].getFloatValue() <= rules[rule].getFirstValueAsFloat()) {
					break;
				}
				rules[rule].setValue2(rules[rule].getSecondValueAsFloat());
			}
			++step;
			progress.setProgress(step);
			if (rule == ruleCount) {
				break;
			}
		}

		statistics.metrics = new ListStack();
		int best = 0;
		// Slots are visited in slot order, not ranked by return.
		for (int rank = 0; rank < Math.min(successes, 100); ++rank) {
			int target = statistics.counts[rank];

			// restore the parameter values of the kept combination
			for (int rule = 0; rule < ruleCount; ++rule) {
				rules[rule].setValue2(rules[rule].getSecondValueAsFloat());
			}
			for (int stepIndex = 0; stepIndex < target; ++stepIndex) {
				for (int rule = 0; rule < ruleCount; ++rule) {
					rules[rule].setValue2(rules[rule].getFloatValue() + rules[rule].getThirdValueAsFloat());
					if (rules[rule].getFloatValue() <= rules[rule].getFirstValueAsFloat()) {
						break;
					}
					rules[rule].setValue2(rules[rule].getSecondValueAsFloat());
				}
			}

			statistics.engine = null;
			// Re-runs the combination fully so its trades are available for the metrics below.
			statistics.initAndRun(quotes, rules, dynamicSizing);
			ListStack longTrades = statistics.getLongTrades();
			ListStack shortTrades = statistics.getShortTrades();

			// merge both trade lists by time
			ListStack mergedTrades = new ListStack(longTrades.size() + shortTrades.size());
			int longIndex = 0;
			int shortIndex = 0;
			Trade longTrade = null;
			Trade shortTrade = null;
			for (int position = 0; position < longTrades.size() + shortTrades.size(); ++position) {
				if (longIndex < longTrades.size()) {
					longTrade = (Trade) longTrades.get(longIndex);
				}

				if (shortIndex < shortTrades.size()) {
					shortTrade = (Trade) shortTrades.get(shortIndex);
				}

				if (longIndex == longTrades.size()) {
					mergedTrades.add(shortTrade);
					++shortIndex;
				} else if (shortIndex == shortTrades.size()) {
					mergedTrades.add(longTrade);
					++longIndex;
				} else if (longTrade.exitDate < shortTrade.exitDate) {
					mergedTrades.add(longTrade);
					++longIndex;
				} else {
					mergedTrades.add(shortTrade);
					++shortIndex;
				}
			}

			PriceStats stats;
			(stats = new PriceStats()).values = new float[ruleCount];
			for (int rule = 0; rule < ruleCount; ++rule) {
				stats.values[rule] = rules[rule].getFloatValue();
			}

			stats.min = statistics.equity[statistics.equity.length - 1] - statistics.equity[0];
			stats.max = statistics.getTotalReturn();
			stats.mean = statistics.getMaxDrawdown();
			stats.deviation = statistics.getAverageTrade(mergedTrades);
			stats.count = Math.round(mergedTrades.size());
			stats.total = statistics.getAverageProfit(mergedTrades);
			TradeStatistics.getMaxLossStreak(mergedTrades);
			statistics.metrics.add(stats);

			// The best entry is the one with the largest equity gain in min. At rank 0 it is
			// compared with itself, so best stays 0.
			if (stats.min > ((PriceStats) statistics.metrics.get(best)).min) {
				best = rank;
			}

			// After the search loop step equals the number of combinations, so this continues the
			// bar from where that loop stopped.
			progress.setProgress(step + rank);
			// Once enabled has been cleared, the re-run phase stops when more than 300 ms have
			// passed since statistics.lastDate.
			if (!statistics.enabled && System.currentTimeMillis() - statistics.lastDate > 300L) {
				break;
			}
		}

		// With no successful runs nothing is applied, and the parameters keep the start values
		// left by the final wrap.
		if (statistics.metrics.size() == 0) {
			return;
		}
		PriceStats bestStats = (PriceStats) statistics.metrics.get(best);
		// drawdowns receives the best combination's parameter values, which applyValues then
		// writes through setValue3.
		statistics.drawdowns = new float[ruleCount];
		for (int rule = 0; rule < ruleCount; ++rule) {
			statistics.drawdowns[rule] = bestStats.values[rule];
		}

		this.applyValues(this.chart.optimizeStatistics.drawdowns);
		this.computed = computed;
	}

	/**
	 * Uses each parameter's display text as a column label and shows the details frame. It then
	 * creates chart.optimizeFrame once and reuses it afterwards, replacing its table panel with
	 * one whose rows are selectedTrades.
	 */
	public final void showTable() {
		this.computed = false;
		String[] labels = new String[this.params.length];

		for (int index = 0; index < this.params.length; ++index) {
			labels[index] = this.params[index].getDisplayText();
		}

		this.detailsFrame.setVisible(true);
		if (this.chart.optimizeFrame == null) this.chart.optimizeFrame = new OptimizeFrame(this.chart);
		OptimizeFrame frame = (OptimizeFrame) this.chart.optimizeFrame;
		// The frame's previous panel is released before a new one takes its place.
		frame.releasePanel();
		frame.panel = new StatsTableModel(frame.parentFrame, labels);
		frame.panel.chartPanel = this;
		frame.panel.setRows(this.selectedTrades);
		frame.getContentPane().removeAll();
		frame.getContentPane().add("Center", frame.panel.getPanel());
		frame.getContentPane().validate();
		frame.setVisible(true);
	}

	/**
	 * Index 0 and any index outside 1–5 give entryMode.
	 */
	public final int getParamValue(int index) {
		switch (index) {
			case 1 :
				index = this.exitMode;
				break;
			case 2 :
				index = this.stopLossMode;
				break;
			case 3 :
				index = this.profitStopMode;
				break;
			case 4 :
				index = this.trailingStopMode;
				break;
			case 5 :
				index = this.inactivityStopMode;
				break;
			default :
				index = this.entryMode;
		}

		return index;
	}

	public final void recompute() {
		this.startIndices[0] = 0;
		// Resets the start index and display names, then asks the graph for a refresh with code 2.
		this.resetDisplayNames();
		this.graph.requestRefresh(2);
	}

	/**
	 * newValues must have at least params.length entries, one per parameter, in the same order.
	 */
	public final void applyValues(float[] newValues) {
		for (int index = 0; index < this.params.length; ++index) {
			((NumericParameter) this.params[index]).setValue3(newValues[index]);
		}

	}

	/**
	 * Builds the curve title, the strategy name and the parameter values separated by spaces. For
	 * example, strategy "S" with values 10 and 2 gives "<curve title>: S (10 2)"; with no
	 * parameters the parentheses are left out.
	 */
	public final String getDisplayTitle() {
		String curveTitle = TextsManager.getString("indicatorcreation.BacktestEquitycourbe0title");
		String text = curveTitle + ": " + this.strategy.name;
		if (this.params.length > 0) {
			text = text + " (";
		}

		for (int index = 0; index < this.params.length; ++index) {
			if (index > 0) {
				text = text + " ";
			}

			text = text + this.params[index].getValueString(false);
		}

		if (this.params.length > 0) {
			text = text + ")";
		}

		return text;
	}

	/**
	 * The arrows and orders boxes each store "t" or "f" in slots 0 and 2 and rebuild the markers;
	 * turning arrows off also disables the orders box. The quantity box only shows or hides the
	 * panel, and slot 1 is written later by saveState.
	 */
	public final void itemStateChanged(ItemEvent event) {
		if (event.getSource() == this.arrowsCheck) {
			this.arrowsEnabled = this.arrowsCheck.isSelected();
			this.extraParams[0] = this.arrowsEnabled ? "t" : "f";
			this.ordersCheck.setEnabled(this.arrowsEnabled);
			this.getStyleCode();
		}

		if (event.getSource() == this.ordersCheck) {
			this.ordersEnabled = this.ordersCheck.isSelected();
			this.extraParams[2] = this.ordersEnabled ? "t" : "f";
			this.getStyleCode();
		}

		if (event.getSource() == this.quantityCheck) {
			if (this.quantityCheck.isSelected()) {
				this.showQuantityPanel();
			} else {
				this.hideQuantityPanel();
			}
		}

	}

	/**
	 * Creates the quantity chart at most once and inserts it at graph.position + 1. The drawing
	 * layer is hidden first and reopened on this graph only when this indicator is the selected
	 * one.
	 */
	private void showQuantityPanel() {
		if (this.equityChart == null) {
			this.dataModel.drawingLayer.setVisible(false);
			this.equityChart = new BacktestQuantityIndicator(this);
			this.dataModel.addIndicator(this.equityChart, false, this.graph.position + 1);
			if (this.graph.selectedIndicator == this) {
				this.dataModel.drawingLayer.open(this.graph, this, 0, true);
			}
		}
	}

	/**
	 * Clearing equityChart lets showQuantityPanel create it again later, and makes saveState
	 * record "f".
	 */
	private void hideQuantityPanel() {
		if (this.equityChart != null) {
			this.equityChart.graph.removeFromChart(false);
			this.equityChart = null;
		}
	}

	/**
	 * Uses the same index mapping as getParamValue, with any other index giving entryText.
	 */
	public final String getStopText(int index) {
		String text;
		switch (index) {
			case 1 :
				text = this.exitText;
				break;
			case 2 :
				text = this.stopLossText;
				break;
			case 3 :
				text = this.profitStopText;
				break;
			case 4 :
				text = this.trailingStopText;
				break;
			case 5 :
				text = this.inactivityStopText;
				break;
			default :
				text = this.entryText;
		}

		return text;
	}

	/**
	 * Rebuilds the marker list from the current backtest, or empties it when arrows are off, then
	 * invalidates the charts so they redraw. It returns nothing.
	 */
	public final void getStyleCode() {
		if (this.arrowsEnabled) {
			this.trades = BacktestSettings.buildOrders(this, this.backtester, this.dataModel, this.chart, this.ordersEnabled);
		} else {
			this.trades = new ListStack();
		}

		this.dataModel.invalidateCharts(0);
	}

	/**
	 * Records whether the quantity panel is shown (slot 1) and its weight (slot 9), falling back
	 * to 0.5 when it is hidden.
	 */
	public final void saveState() {
		if (this.equityChart != null) {
			this.extraParams[1] = "t";
			this.extraParams[9] = String.valueOf(this.equityChart.graph.weight);
		} else {
			this.extraParams[1] = "f";
			this.extraParams[9] = String.valueOf(0.5F);
		}

	}

	public final float getRatio() {
		// Slot 9 must parse as a float when it is present.
		return this.extraParams[9] != null ? Float.parseFloat(this.extraParams[9]) : 0.5F;
	}

	public final void actionPerformed(ActionEvent event) {
		// Both buttons hide the drawing layer before opening their frames.
		if (event.getActionCommand().equals("MODEACTIONBACKTESTDETAILS")) {
			this.dataModel.drawingLayer.setVisible(false);
			this.detailsFrame.setVisible(true);
		} else if (event.getActionCommand().equals("MODEACTIONBACKTESTOPTIMIZE")) {
			this.dataModel.drawingLayer.setVisible(false);
			this.optimize(true);
		} else if (event.getActionCommand().equals("MODEITEMBACKTESTENTRY")) {
			IndicatorCell entryCell;
			if ((entryCell = (IndicatorCell) this.entryCombo.getSelectedItem()) != null) {
				// kind 0 marks the custom text cell: the combo becomes editable, the mode becomes
				// 8, and the slot stores "_" plus the text, which init later splits again. Any
				// other cell stores its shapeIndex.
				if (entryCell.kind == 0) {
					this.entryCombo.setEditable(true);
					this.entryMode = 8;
					this.extraParams[3] = '_' + this.entryText;
				} else {
					this.entryCombo.setEditable(false);
					this.entryMode = entryCell.shapeIndex;
					this.extraParams[3] = String.valueOf(entryCell.shapeIndex);
				}
			}

			this.getStyleCode();
		} else if (event.getActionCommand().equals("MODEITEMBACKTESTEXIT")) {
			IndicatorCell exitCell;
			if ((exitCell = (IndicatorCell) this.exitCombo.getSelectedItem()) != null) {
				if (exitCell.kind == 0) {
					this.exitCombo.setEditable(true);
					this.exitMode = 8;
					this.extraParams[4] = '_' + this.exitText;
				} else {
					this.exitCombo.setEditable(false);
					this.exitMode = exitCell.shapeIndex;
					this.extraParams[4] = String.valueOf(exitCell.shapeIndex);
				}
			}

			this.getStyleCode();
		} else if (event.getActionCommand().equals("MODEITEMBACKTESTSTOPLOSS")) {
			IndicatorCell stopLossCell;
			if ((stopLossCell = (IndicatorCell) this.stopLossCombo.getSelectedItem()) != null) {
				if (stopLossCell.kind == 0) {
					this.stopLossCombo.setEditable(true);
					this.stopLossMode = 8;
					this.extraParams[5] = '_' + this.stopLossText;
				} else {
					this.stopLossCombo.setEditable(false);
					this.stopLossMode = stopLossCell.shapeIndex;
					this.extraParams[5] = String.valueOf(stopLossCell.shapeIndex);
				}
			}

			this.getStyleCode();
		} else if (event.getActionCommand().equals("MODEITEMBACKTESTPROFITSTOP")) {
			IndicatorCell profitStopCell;
			if ((profitStopCell = (IndicatorCell) this.profitStopCombo.getSelectedItem()) != null) {
				if (profitStopCell.kind == 0) {
					this.profitStopCombo.setEditable(true);
					this.profitStopMode = 8;
					this.extraParams[6] = '_' + this.profitStopText;
				} else {
					this.profitStopCombo.setEditable(false);
					this.profitStopMode = profitStopCell.shapeIndex;
					this.extraParams[6] = String.valueOf(profitStopCell.shapeIndex);
				}
			}

			this.getStyleCode();
		} else if (event.getActionCommand().equals("MODEITEMBACKTESTTRAILINGSTOP")) {
			IndicatorCell trailingStopCell;
			if ((trailingStopCell = (IndicatorCell) this.trailingStopCombo.getSelectedItem()) != null) {
				if (trailingStopCell.kind == 0) {
					this.trailingStopCombo.setEditable(true);
					this.trailingStopMode = 8;
					this.extraParams[7] = '_' + this.trailingStopText;
				} else {
					this.trailingStopCombo.setEditable(false);
					this.trailingStopMode = trailingStopCell.shapeIndex;
					this.extraParams[7] = String.valueOf(trailingStopCell.shapeIndex);
				}
			}

			this.getStyleCode();
		} else if (event.getActionCommand().equals("MODEITEMBACKTESTINACTIVITYSTOP")) {
			IndicatorCell inactivityStopCell;
			if ((inactivityStopCell = (IndicatorCell) this.inactivityStopCombo.getSelectedItem()) != null) {
				if (inactivityStopCell.kind == 0) {
					this.inactivityStopCombo.setEditable(true);
					this.inactivityStopMode = 8;
					this.extraParams[8] = '_' + this.inactivityStopText;
				} else {
					this.inactivityStopCombo.setEditable(false);
					this.inactivityStopMode = inactivityStopCell.shapeIndex;
					this.extraParams[8] = String.valueOf(inactivityStopCell.shapeIndex);
				}
			}

			this.getStyleCode();
		} else {
			super.actionPerformed(event);
		}

	}

	/**
	 * Indexes 0 and 1 take the up or down color from the chooser and copy slot 0 of that color to
	 * the quantity chart so both stay in step, then rebuild the markers. Other indexes go to the
	 * superclass.
	 */
	public final void searchIfNotEmpty(int index, boolean flag) {
		if (index == 0) {
			this.upColors[this.currentParam] = this.upColorChooser.getColor();
			if (this.equityChart != null) {
				this.equityChart.upColors[0] = this.upColors[0];
				this.equityChart.syncControls();
			}

			this.getStyleCode();
		} else if (index == 1) {
			this.downColors[this.currentParam] = this.downColorChooser.getColor();
			if (this.equityChart != null) {
				this.equityChart.downColors[0] = this.downColors[0];
				this.equityChart.syncControls();
			}

			this.getStyleCode();
		} else {
			super.searchIfNotEmpty(index, flag);
		}

	}

	/**
	 * Accessors for the six custom texts; each setter returns the value it stored.
	 */
	static String setEntryText(BacktestPanel panel, String text) {
		return panel.entryText = text;
	}

	static String getEntryText(BacktestPanel panel) {
		return panel.entryText;
	}

	static String setExitText(BacktestPanel panel, String text) {
		return panel.exitText = text;
	}

	static String getExitText(BacktestPanel panel) {
		return panel.exitText;
	}

	static String setStopLossText(BacktestPanel panel, String text) {
		return panel.stopLossText = text;
	}

	static String getStopLossText(BacktestPanel panel) {
		return panel.stopLossText;
	}

	static String setProfitStopText(BacktestPanel panel, String text) {
		return panel.profitStopText = text;
	}

	static String getProfitStopText(BacktestPanel panel) {
		return panel.profitStopText;
	}

	static String setTrailingStopText(BacktestPanel panel, String text) {
		return panel.trailingStopText = text;
	}

	static String getTrailingStopText(BacktestPanel panel) {
		return panel.trailingStopText;
	}

	static String setInactivityStopText(BacktestPanel panel, String text) {
		return panel.inactivityStopText = text;
	}

	static String getInactivityStopText(BacktestPanel panel) {
		return panel.inactivityStopText;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure the cast is not checked at run time, so any Throwable passes through.
		// The RuntimeException return type lets callers write throw sneakyThrow(...) as the
		// method's last statement.
		throw (T) thrown;
	}
}
