/*
 * Base class for chart indicators: it holds an indicator's computed lines (values, one float array
 * per line aligned with the quotes of seriesIndex), each line's style, width and colours, and the
 * Swing panel that edits them. Settings come in through initialize from a saved or default
 * Hashtable and go back out through getSettings and buildSaveRequest as keys such as PARAM0,
 * STYLE0 and COLOR0. Subclasses supply init, computeValues and calculate; tryUpdate runs them
 * either in full or through updateIncremental, which recalculates only a tail of the quotes.
 * drawIndicator then paints each visible line with drawStyles according to its style code, and
 * findVisibleRange maps quote indices to visible chart positions for the drawing paths. Static
 * helpers register the built-in types, create indicators by key and convert colours to and from
 * text.
 */
package app.ui;

import General.PlugInInterface;
import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Listens to its own settings controls: their action commands and the last-value checkbox all come
 * back to this instance, which updates the arrays at index currentParam.
 */
public abstract class Indicator implements ActionListener, ItemListener, SelectionHandler {

    private static final Logger LOGGER = Logger.getLogger(Indicator.class.getName());
    /**
     * Style code drawn as candles from PriceIndicator's heikinOpen, heikinClose, heikinHigh and
     * heikinLow arrays instead of the raw quotes, so it works only on a PriceIndicator;
     * updateVisibility and getColorAt treat it like styles 8 and 10.
     */
    public static final int STYLE_OHLC = 16;
    public ChartController chart;
    /**
     * Position passed to buildSaveRequest, stored here and copied into the returned
     * NamedRange.startIndex.
     */
    public int dataIndex;
    /**
     * Which series of dataModel.quoteSeries this indicator reads; every values array is indexed
     * like quoteSeries[seriesIndex].
     */
    public int seriesIndex;
    /**
     * Saved as STOCKNB only when non-zero, and passed to the search dialog that
     * showPendingSettings opens for types 43, 45 and 53.
     */
    public int stockNumber;
    public JPanel mainPanel;
    public JPanel courbePanel;
    public JPanel contentPanel;
    public JPanel buttonPanel;
    public JPanel stylePanel;
    public JPanel radioPanel;
    private JPanel layoutPanel;
    public JPanel weightPanel;
    public JPanel upColorPanel;
    public JPanel downColorPanel;
    public JPanel candleUpPanel;
    public JPanel candleDownPanel;
    /**
     * Per line, the first quote index with a meaningful value; drawing, min/max, marker and legend
     * code start their searches or counts there.
     */
    public int[] startIndices;
    /**
     * Numeric settings, saved and restored as PARAM0, PARAM1 and so on in array order.
     */
    public IndicatorParameter[] params;
    /**
     * Per-line colour for falling or negative points, or odd days; initialize makes it the very
     * same object as upColors when no COLORDOWN is saved, and the save methods write COLORDOWN
     * only when the references differ.
     */
    public Color[] downColors;
    public Color[] upColors;
    /**
     * secondaryColors and primaryColors are the candle colours for styles 8, 10 and STYLE_OHLC,
     * loaded from COLSEC and COLPRIM; they stay null unless both keys are saved.
     */
    private Color[] secondaryColors;
    private Color[] primaryColors;
    /**
     * Per-line style code: 6 hides the line in drawing, legends, markers and range computation, 4
     * draws a histogram, 5 dots, and drawStyles dispatches the remaining codes.
     */
    public int[] styles;
    /**
     * Per-line thickness level 0 to 4 taken from the weight combo index; the drawing helpers add
     * one extra pixel line per level.
     */
    public int[] widths;
    /**
     * Whether drawValueBoxes labels the last value of each line on the scale; saved as
     * DISPLAYVALUEBOX with t or f.
     */
    private boolean[] displayValueBoxes;
    /**
     * Per line, whether the bar style colours by even and odd periods instead of by direction;
     * saved as USESEPARATEDAYCOLOR for types 11 and 43.
     */
    public boolean[] separateDayColors;
    /**
     * Computed lines as values[line][quoteIndex]; allocateValues sizes each line to the quote
     * count of seriesIndex.
     */
    public float[][] values;
    /**
     * Buffers holding the last tail calculated by updateIncremental; they are reused when their
     * length is close to the next tail length.
     */
    private float[][] savedValues;
    public String[] names;
    public String[] displayNames;
    /**
     * Text settings saved as EXTRAPARAM0 and onward; their count is the argument given to
     * initialize.
     */
    public String[] extraParams;
    public String title;
    /**
     * Type code as listed in BUILT_IN_INDICATORS, or a user-indicator or backtest key; it picks
     * the default settings, groups indicators in graph.indicatorsByType and switches several
     * special cases such as price (11) and horizontal lines (24).
     */
    public String type;
    public String errorMessage;
    public ChartPanel3 graph;
    public ColorButton upColorChooser;
    public ColorButton downColorChooser;
    private ColorButton candleUpChooser;
    private ColorButton candleDownChooser;
    public SelectableComboBox styleCombo;
    private SelectableComboBox weightCombo;
    public SelectableComboBox courbeCombo;
    public JCheckBox displayLastValueBox;
    private JRadioButton evenDaysRadio;
    private JRadioButton upDownRadio;
    public JButton deleteButton;
    public JButton nameButton;
    /**
     * Index chosen in courbeCombo: a price mode for a curve source, or the line of the selected
     * indicator that getValuesForQuotes copies.
     */
    public int selectedLine;
    /**
     * Either this flag or isCourbeSource adds the related-curve row to the panel and makes the
     * save methods write SELECTEDLINE.
     */
    public boolean hasRelatedCourbe;
    public boolean isCourbeSource;
    /**
     * When set, computeMinMax replaces the found extreme with maxOverride or minOverride.
     */
    public boolean hasMaxOverride;
    public boolean hasMinOverride;
    /**
     * False while calculate runs over all quotes and true while updateIncremental recomputes a
     * tail, so calculate can tell the two passes apart.
     */
    public boolean computing;
    public boolean pendingUpdate;
    /**
     * Requests that the settings layer open once; showPendingSettings clears it on first use.
     */
    public boolean pendingSettings;
    /**
     * Set by tryUpdate when calculation throws; it blocks showPendingSettings and makes tryUpdate
     * return false.
     */
    public boolean failed;
    /**
     * Reset to false by initialize; when true, the last-value checkbox is hidden.
     */
    public boolean hideValueBoxes;
    /**
     * Lets a subclass hide the down-colour chooser for non-candle styles; initialize sets it to
     * true.
     */
    public boolean downColorVisible;
    public boolean modifiable;
    public boolean isBacktest;
    public boolean isBacktestOwner;
    public boolean isStored;
    public boolean isChartTypeIndicator;
    public GraphPanel dataModel;
    /**
     * Line that the shared settings controls currently edit; every control handler writes into the
     * per-line arrays at this index.
     */
    public int currentParam;
    /**
     * Starts at -1 and is set back to -1 whenever the style or weight changes.
     */
    public int selectedIndex;
    public float maxOverride;
    public float minOverride;
    /**
     * Settings this indicator was loaded from; initialize clones the type's defaults into it when
     * it is null, and addHorizontalLines reads HLINE keys from it.
     */
    public Hashtable savedParams;
    /**
     * For a chart-type indicator opened from a price indicator, the price indicator to return to
     * when a plain style is chosen again.
     */
    public Indicator parentIndicator;
    public ListStack indicatorList;

    /**
     * Builds a combo with the seven moving-average kinds in a fixed order, so the selected index
     * identifies the kind; the given listener receives the MODEITEMMATYPE command.
     */
    public static SelectableComboBox createMovingAverageCombo(ActionListener actionListener) {
        SelectableComboBox selectableComboBox = new SelectableComboBox("MODEITEMMATYPE");
        selectableComboBox.addActionListener(actionListener);
        selectableComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MASimple"))));
        selectableComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MAExponential"))));
        selectableComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MAWeighted"))));
        selectableComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MAWilderExpo"))));
        selectableComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MATriangular"))));
        selectableComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MAEndPoint"))));
        selectableComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.MATimeSeries"))));
        return selectableComboBox;
    }

    /**
     * Builds an indicator from its key: a user-indicator key becomes a ProBuilder over the
     * function linked to that name, a backtest key becomes a BacktestPanel over its settings, and
     * any other string is loaded as a class name through its no-argument constructor. Any
     * exception on these paths is logged and yields null, so callers must handle a null result.
     */
    public static Indicator createIndicator(ChartController chartController, String string) {
        Indicator indicator;
        try {
            if (UserIndicator.isUserIndicator(string)) {
                UserIndicator linker = (UserIndicator) chartController.userIndicators.get(string);
                indicator = new ProBuilder(((FunctionLinker) chartController.linker).getFunction(linker.name), linker);
            } else {
                indicator = BacktestSettings.isBacktest(string) ? new BacktestPanel((BacktestSettings) chartController.backtests.get(string)) : (Indicator) Class.forName(string).newInstance();
            }
        } catch (Exception exc) {
            ErrorLog.logWarning(LOGGER, "Indicator creation pb", exc);
            indicator = null;
        }
        return indicator;
    }

    /**
     * The built-in indicators: type code (the TYPE saved with a chart and the key of the default
     * settings), class and title key (indicatorcreation.<name>title). The date and time indicators
     * only serve alert conditions, so they get no title and stay out of the lists.
     */
    private static final String[][] BUILT_IN_INDICATORS = {
        {"1", "BollingerIndicator", "Bollinger"}, {"2", "CommodityChannelIndex", "CCI"}, {"4", "MacdIndicator", "MACD"},
        {"5", "MovingAverageIndicator", "MA"}, {"6", "MomentumIndicator", "Momentum"}, {"7", "OnBalanceVolume", "OBV"},
        {"8", "RsiIndicator", "RSI"}, {"9", "StochasticIndicator", "Stochastic"}, {"10", "VolumeIndicator", "Volume"},
        {"11", "PriceIndicator", "Price"}, {"12", "DirectionalIndicator", "DI"}, {"13", "VariationIndicatorPanel", "Variation"},
        {"14", "VolatilityIndicator", "Volatility"}, {"15", "RocIndicatorPanel", "ROC"}, {"16", "WilliamsRIndicator", "Williams"},
        {"17", "AroonIndicator", "AROON"}, {"18", "AccumulatedDistributionIndicator", "AccumDistr"}, {"19", "MoneyFlowIndicator", "MoneyFlow"},
        {"20", "PriceOscillatorPanel", "PriceOscillator"}, {"21", "ChaikinOscillator", "ChaikinOsc"}, {"22", "SarIndicator", "SAR"},
        {"23", "VolumeByPrice", "VolumeByPrice"}, {"24", "HLineIndicator", "HLine"}, {"25", "TrixIndicator", "TRIX"},
        {"26", "AverageTrueRangeIndicator", "AverageTrueRange"}, {"27", "DpoIndicator", "DPO"}, {"28", "EaseOfMovementIndicator", "EaseOfMovement"},
        {"29", "ChandeIndicator", "Chande"}, {"31", "MoneyFlowIndex", "MoneyFlowIndex"}, {"32", "PriceVolumeTrend", "PVT"},
        {"33", "VolumeOscillatorIndicator", "VolumeOscillator"}, {"34", "WilliamsAccumDistrIndicator", "WilliamsAccumDistr"}, {"35", "PositiveVolumeIndex", "PositiveVolumeIndex"},
        {"36", "NegativeVolumeIndicator", "NegativeVolumeIndex"}, {"37", "SmoothedStochasticIndicator", "SmoothedStochastic"}, {"38", "LinearRegressionIndicator", "LinearRegression"},
        {"39", "DemaIndicator", "DEMA"}, {"40", "TemaIndicator", "TEMA"}, {"41", "Envelopes", "Envelopes"},
        {"42", "ZigZagIndicator", "ZigZag"}, {"43", "PriceCompareIndicator", "PriceCompare"}, {"44", "StandardDeviationIndicator", "StandardDeviation"},
        {"45", "RelativeStrengthIndicator", "RelativeStrength"}, {"46", "DynamicHLine", "DynamicHLine"}, {"48", "OscillatorIndicatorPanel", "SMI"},
        {"49", "PivotPointsSettings", "PivotPoints"}, {"50", "StandardErrorIndicator", "StandardError"}, {"52", "LinearRegressionSlopeIndicator", "LinearRegressionSlope"},
        {"53", "SpreadIndicator", "Spread"}, {"54", "BollingerBandWidthIndicator", "BollingerBandWidth"}, {"55", "VolumeRoc", "VolumeROC"},
        {"56", "CycleIndicator", "Cycle"}, {"57", "RepulseIndicator", "Repulse"}, {"58", "ForceIndexIndicator", "ForceIndex"},
        {"60", "SuperTrendIndicator", "SuperTrend"}, {"61", "ChandeKrollStopIndicator", "ChandeKrollStop"}, {"62", "HistoricVolatilityIndicator", "HistoricVolatility"},
        {"63", "ElderRayIndicator", "ElderRay"}, {"64", "AdvanceDeclineLine", "AdvanceDeclineLine"}, {"65", "AdvanceDeclineRatioPanel", "AdvanceDeclineRatio"},
        {"66", "AdvanceDeclinePanel", "AdvanceDeclineNetDifference"}, {"68", "UpDownRatioIndicator", "UpsideDownsideRatio"}, {"69", "IndicatorSelectorParams", "UpsideDownsideNetDifference"},
        {"70", "ArmsIndexIndicator", "ARMSIndex"}, {"71", "PointAndFigureIndicator", "PointAndFigure"}, {"72", "RenkoIndicator", "Renko"},
        {"73", "ThreeLineBreakIndicator", "ThreeLineBreak"}, {"74", "KagiIndicator", "Kagi"}, {"75", "IchimokuIndicator", "Ichimoku"},
        {"76", "OrderBookVolumeIndicator", "OrderBookVolume"}, {"77", "VLineIndicator", "VLine"}, {"83", "TimeIndicator", null},
        {"84", "DateIndicator", null}
    };

    /**
     * Files every built-in indicator in the controller: type code to class name in
     * indicatorIdsByNumber, class name to title in indicatorTitles. The add-indicator lists show
     * indicatorTitles, and createIndicator loads the class name.
     */
    public static void registerIndicators(ChartController chartController) {
        // Class names are resolved in this class's package, so with the package shown above the
        // entry for type 1 becomes app.ui.BollingerIndicator.
        for (int i = 0; i < BUILT_IN_INDICATORS.length; i++) {
            String className = Indicator.class.getPackage().getName() + "." + BUILT_IN_INDICATORS[i][1];
            chartController.indicatorIdsByNumber.put(BUILT_IN_INDICATORS[i][0], className);
            if (BUILT_IN_INDICATORS[i][2] != null) {
                chartController.indicatorTitles.put(className, TextsManager.getString("indicatorcreation." + BUILT_IN_INDICATORS[i][2] + "title"));
            }
        }
    }

    /**
     * Reads the r.g.b text written by formatColor: the two dots split three decimal channels, so
     * "255.0.128" gives red 255, green 0 and blue 128. A null string gives black; text without two
     * dots or with non-numeric parts throws, and channels outside 0 to 255 are rejected by the
     * Color constructor.
     */
    public static Color parseColor(String string) {
        if (string == null) {
            return Color.BLACK;
        } else {
            int a = string.indexOf(".");
            int b = string.indexOf(".", a + 1);
            return new Color(Integer.parseInt(string.substring(0, a)), Integer.parseInt(string.substring(a + 1, b)), Integer.parseInt(string.substring(b + 1)));
        }
    }

    /**
     * Writes only red, green and blue joined by dots; alpha is dropped, so a round trip through
     * parseColor gives an opaque colour.
     */
    public static String formatColor(Color color) {
        return new String(String.valueOf(color.getRed()) + "." + String.valueOf(color.getGreen()) + "." + String.valueOf(color.getBlue()));
    }

    /**
     * Dispatches on the action command of the settings controls; the commands differ, so at most
     * one branch applies. Width and day-colour changes to line currentParam call
     * graph.refreshIfNeeded, while removal and a new related line call requestRefresh(2).
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("MODEACTIONREMOVEINDICATOR")) {
            removeFromChart();
            graph.requestRefresh(2);
            return;
        }
        if (event.getActionCommand().equals("MODEITEMCONTAINERCOURBE")) {
            selectedLine = courbeCombo.getSelectedIndex();
            graph.requestRefresh(2);
            return;
        }
        if (event.getActionCommand().equals("MODEITEMINDICATORWEIGHTS")) {
            // The weight combo index is stored directly as the width level 0 to 4 that the drawing
            // code reads.
            widths[currentParam] = weightCombo.getSelectedIndex();
            selectedIndex = -1;
            graph.refreshIfNeeded();
            return;
        }
        if (event.getActionCommand().equals("MODEITEMINDICATORSTYLES")) {
            // Style changes go through StyleSelectionHandler, which receives this indicator.
            new StyleSelectionHandler(chart).handle(this);
            return;
        }
        if (event.getActionCommand().equals("MODEACTIONMODIFYINDICATOR")) {
            // The settings layer is hidden before the creation frame opens on this indicator's
            // class; the backtest branch below does the same with the backtest dialog.
            dataModel.drawingLayer.setVisible(false);
            ((IndicatorCreationFrame) chart.indicatorFrame).openIndicator(dataModel, graph, getClassName());
            return;
        }
        if (event.getActionCommand().equals("MODEACTIONMODIFYBACKTEST")) {
            dataModel.drawingLayer.setVisible(false);
            ((BacktestCreateDialog) chart.backtestDialog).open(dataModel, graph, getClassName());
            return;
        }
        // Switching between up/down and even/odd colouring changes only the flag and the titles of
        // the two colour panels; the colours themselves are kept and reinterpreted when drawing.
        if (event.getActionCommand().equals("MODERADIOUPDOWNCOLOR")) {
            separateDayColors[currentParam] = false;
            upColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.coloruptitle")));
            downColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colordowntitle")));
            graph.refreshIfNeeded();
            return;
        }
        if (event.getActionCommand().equals("MODERADIOSEPARATEDAYCOLOR")) {
            separateDayColors[currentParam] = true;
            upColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.evendaystitle")));
            downColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.odddaystitle")));
            graph.refreshIfNeeded();
        }
    }

    /**
     * Recreates the horizontal lines saved as HLINE0, HLINE1 and so on, stopping at the first
     * missing number, so HLINE0 and HLINE2 without HLINE1 restore only the first. Each line starts
     * from a clone of the type 24 defaults with PARAM0 replaced by the saved value, so
     * chart.defaultParams must hold a "24" entry; the line is filed both in graph.indicators and
     * under "24" in graph.indicatorsByType.
     */
    public final void addHorizontalLines() {
        for (int index = 0; ; index++) {
            // The line is built before the key check, so the one made in the final pass is simply
            // dropped.
            final HLineIndicator hLineIndicator = new HLineIndicator();
            hLineIndicator.setGraph(graph, false);
            if (savedParams.containsKey("HLINE" + index)) {
                final Hashtable copy = (Hashtable) ((Hashtable) chart.defaultParams.get("24")).clone();
                copy.put("PARAM0", (String) savedParams.get("HLINE" + index));
                hLineIndicator.init(dataModel, copy);
                graph.indicators.add(hLineIndicator);
                if (!graph.indicatorsByType.containsKey("24")) {
                    graph.indicatorsByType.put("24", new ListStack());
                }
                ((ListStack) graph.indicatorsByType.get("24")).add(hLineIndicator);
            } else {
                break;
            }
        }
    }

    /**
     * Adds this indicator to the graph's drawing list, at the front when atFront, and to the
     * per-type list created on first use; removeFromChart undoes both.
     */
    public final void addToGraph(boolean atFront) {
        if (atFront) {
            graph.indicators.add(0, this);
        } else {
            graph.indicators.add(this);
        }
        if (!graph.indicatorsByType.containsKey(type)) {
            graph.indicatorsByType.put(type, new ListStack());
        }
        ((ListStack) graph.indicatorsByType.get(type)).add(this);
    }

    /**
     * Opens the settings layer once after a successful creation; the flag is cleared first so
     * later calls do nothing. The price-compare, relative-strength and spread types (43, 45, 53)
     * also open the search dialog with dataModel as its result target and stockNumber passed
     * along.
     */
    public final void showPendingSettings() {
        if (!failed && pendingSettings) {
            pendingSettings = false;
            dataModel.drawingLayer.open(graph, this, 0, true);
            if (type.equals("43") || type.equals("45") || type.equals("53")) {
                chart.searchDialog.results = dataModel;
                chart.searchDialog.show(TextsManager.getString("common.searchvaluetitle"), "", 5, stockNumber);
            }
        }
    }

    /**
     * Reallocates every line to the quote count of seriesIndex only when the first line is missing
     * or its length differs; otherwise the arrays and their old contents are kept, so calculate
     * must write every index it later reads. For example 250 quotes with values[0] already of
     * length 250 keep all arrays.
     */
    public void allocateValues(Quote[][] quotes) {
        if (values[0] == null || values[0].length != quotes[seriesIndex].length) {
            for (int i = 0; i < values.length; i++) {
                values[i] = new float[quotes[seriesIndex].length];
            }
        }
    }

    /**
     * Applies the style chosen in styleCombo, or swaps chart types; ensureSelectableItem gates the
     * whole method. On the price type (11) a plain style is stored, while a Kagi, Renko,
     * point-and-figure or three-line-break entry adds that indicator as a child. On a chart-type
     * indicator another chart type replaces this graph, choosing its own type does nothing, and a
     * plain style removes this graph and returns to the parent price indicator, or adds a new
     * price indicator if the parent's graph is gone.
     */
    public final void onStyleSelected() {
        if (styleCombo.ensureSelectableItem()) {
            int selected = styleCombo.getSelectedIndex();
            selectedIndex = -1;
            if (type.equals("11")) {
                String code;
                if ((code = getStyleCode()) == null) {
                    styles[currentParam] = selected;
                    updateVisibility();
                    graph.requestRefresh(2);
                    return;
                }
                // The child is added at the front and records this price indicator as the parent
                // it can return to.
                Indicator indicator = dataModel.addIndicatorNamed((String) chart.indicatorIdsByNumber.get(code), true, -1);
                indicator.parentIndicator = this;
                indicator.styles[currentParam] = selected;
                indicator.styleCombo.selectIndex(selected);
                // The price indicator's combo goes back to its own stored style; the chosen chart
                // type lives only in the child.
                styleCombo.selectIndex(styles[currentParam]);
                dataModel.drawingLayer.openFor(indicator.graph, true);
            } else {
                if (isChartTypeIndicator) {
                    String code;
                    if ((code = getStyleCode()) != null) {
                        if (!code.equals(type)) {
                            graph.removeFromChart(false);
                            Indicator indicator = dataModel.addIndicatorNamed((String) chart.indicatorIdsByNumber.get(code), true, -1);
                            indicator.parentIndicator = parentIndicator;
                            indicator.styles[currentParam] = selected;
                            indicator.styleCombo.selectIndex(selected);
                            dataModel.drawingLayer.openFor(indicator.graph, true);
                            return;
                        }
                    } else {
                        graph.removeFromChart(false);
                        // The parent is reused only while its graph is still in the chart list;
                        // otherwise a new price indicator receives the chosen style.
                        if (parentIndicator != null && dataModel.chartList.contains(parentIndicator.graph)) {
                            dataModel.drawingLayer.openFor(parentIndicator.graph, true);
                            parentIndicator.styleCombo.setSelectedIndex(selected);
                            return;
                        }
                        Indicator indicator = dataModel.addIndicatorNamed((String) chart.indicatorIdsByNumber.get("11"), true, -1);
                        indicator.styleCombo.setSelectedIndex(selected);
                    }
                    return;
                }
                // Ordinary indicators store the combo index as the style code, then show the
                // matching colour controls.
                styles[currentParam] = selected;
                updateVisibility();
                graph.refreshIfNeeded();
            }
        }
    }

    /**
     * Collects the current settings into a new table with the keys initialize reads, so another
     * indicator can be built from it. Unlike buildSaveRequest it leaves out TYPE, the container,
     * the stock number and the candle colours, and keeps values equal to the defaults. Horizontal
     * lines on the same graph are numbered HLINE0, HLINE1 and so on in list order, which is how
     * addHorizontalLines reads them back.
     */
    public final Hashtable getSettings() {
        final Hashtable set = new Hashtable();
        for (int i = 0; i < params.length; i++) {
            set.put("PARAM" + i, params[i].getValueString(true));
        }
        for (int i = 0; i < extraParams.length; i++) {
            set.put("EXTRAPARAM" + i, extraParams[i]);
        }
        for (int i = 0; i < names.length; i++) {
            set.put("WIDTH" + i, String.valueOf(widths[i]));
            set.put("STYLE" + i, String.valueOf(styles[i]));
            set.put("COLOR" + i, formatColor(upColors[i]));
            // Reference comparison: COLORDOWN is written only when the down colour is a different
            // object from the up colour, as initialize shares one object when no COLORDOWN was
            // saved.
            if (upColors[i] != downColors[i]) {
                set.put("COLORDOWN" + i, formatColor(downColors[i]));
            }
            set.put("DISPLAYVALUEBOX" + i, displayValueBoxes[i] ? "t" : "f");
        }
        if (hasRelatedCourbe || isCourbeSource) {
            set.put("SELECTEDLINE", String.valueOf(selectedLine));
        }
        int lineCount = 0;
        for (int i = 0; i < graph.indicators.size(); i++) {
            final Indicator indicator = (Indicator) graph.indicators.get(i);
            if (indicator.type.equals("24")) {
                set.put("HLINE" + lineCount, indicator.params[0].getValueString(true));
                lineCount++;
            }
        }
        return set;
    }

    /**
     * Builds the one-column panel placed below the parameters: the related-curve row only for an
     * indicator with a related curve or a curve source, then the delete button. initialize places
     * contentPanel after this runs and later removes courbePanel from it when the combo has a
     * single choice.
     */
    public void buildHeaderPanel() {
        contentPanel = new JPanel(new GridLayout(0, 1));
        if (hasRelatedCourbe || isCourbeSource) {
            courbePanel = new JPanel();
            courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
            courbePanel.add(courbeCombo);
            contentPanel.add(courbePanel);
        }
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    /**
     * Creates i placeholder parameters, each with the generic time-parameter label and starting at
     * 0, 0; initialize then sets their values from PARAM0 onward, so i must match the number of
     * saved parameters.
     */
    public void initParams(int i) {
        params = new IndicatorParameter[i];
        for (int j = 0; j < i; j++) {
            params[j] = IndicatorParameter.createParameter(TextsManager.getString("indicatorcreation.indicatortimeparameter"), TextsManager.getString("indicatorcreation.indicatortimeparameter"), 0, 0);
        }
    }

    /**
     * Binds each parameter to this indicator and stacks their panels in one column in params
     * order.
     */
    public JPanel createParamsPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ChartController.getLightBorder());
        panel.setLayout(new GridLayout(0, 1));
        for (int i = 0; i < params.length; i++) {
            params[i].bind(this);
            panel.add(params[i].getPanel());
        }
        return panel;
    }

    /**
     * Serialises this indicator as one label of key=value pairs joined by "|", such as
     * TYPE=8|PARAM0=14|STYLE0=0. It writes TYPE, the container id, whether this is the graph's
     * selected indicator, the per-line keys of getSettings plus candle colours for types 11 and
     * 43, SELECTEDLINE when relevant and STOCKNB when set. Hashtable enumeration gives no fixed
     * key order.
     */
    public final NamedRange buildSaveRequest(int i) {
        Hashtable settings;
        dataIndex = i;
        settings = new Hashtable();
        StringBuffer buffer = new StringBuffer();
        NamedRange r = new NamedRange();
        settings.put("TYPE", type);
        settings.put("CONTAINERID", String.valueOf(graph.graphId));
        settings.put("ISMAIN", this == graph.selectedIndicator ? "t" : "f");
        for (int j = 0; j < params.length; j++) {
            settings.put("PARAM" + j, params[j].getValueString(true));
        }
        for (int k = 0; k < extraParams.length; k++) {
            settings.put("EXTRAPARAM" + k, extraParams[k]);
        }
        for (int n = 0; n < names.length; n++) {
            settings.put("WIDTH" + n, String.valueOf(widths[n]));
            settings.put("STYLE" + n, String.valueOf(styles[n]));
            settings.put("COLOR" + n, formatColor(upColors[n]));
            if (upColors[n] != downColors[n]) {
                settings.put("COLORDOWN" + n, formatColor(downColors[n]));
            }
            if (type.equals("11") || type.equals("43")) {
                settings.put("USESEPARATEDAYCOLOR" + n, separateDayColors[n] ? "t" : "f");
                settings.put("COLPRIM" + n, formatColor(primaryColors[n]));
                settings.put("COLSEC" + n, formatColor(secondaryColors[n]));
            }
            settings.put("DISPLAYVALUEBOX" + n, displayValueBoxes[n] ? "t" : "f");
        }
        if (hasRelatedCourbe || isCourbeSource) {
            settings.put("SELECTEDLINE", String.valueOf(selectedLine));
        }
        if (stockNumber != 0) {
            settings.put("STOCKNB", String.valueOf(stockNumber));
        }
        Hashtable defaultParams;
        if (chart.defaultParams.containsKey(type)) {
            defaultParams = (Hashtable) chart.defaultParams.get(type);
        } else {
            defaultParams = new Hashtable();
        }
        Enumeration keys = settings.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String val = (String) settings.get(key);
            // values equal to the defaults are not saved unless everything must be saved
            if (!chart.saveAll && defaultParams.containsKey(key) && ((String) defaultParams.get(key)).equals(val)) {
                continue;
            }
            buffer.append(key).append("=").append(val);
            if (keys.hasMoreElements()) {
                buffer.append("|");
            }
        }
        r.endIndex = 2;
        r.startIndex = dataIndex;
        r.label = buffer.toString();
        return r;
    }

    /**
     * Fills the style combo so its index is the style code: indices 0 to 3 are the line entries
     * drawn by IndicatorCell (1 to 3 dashed in drawStyles), then histogram at 4, dot at 5 and
     * invisible at 6.
     */
    public void initStyleCombo() {
        styleCombo = new SelectableComboBox("MODEITEMINDICATORSTYLES");
        styleCombo.addActionListener(this);
        stylePanel = new JPanel();
        stylePanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.styletitle")));
        stylePanel.add(styleCombo);
        styleCombo.addItemEntry(new IndicatorCell(chart, 27));
        styleCombo.addItemEntry(new IndicatorCell(chart, 28));
        styleCombo.addItemEntry(new IndicatorCell(chart, 29));
        styleCombo.addItemEntry(new IndicatorCell(chart, 30));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.histogramtitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.dottitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.invisibletitle"))));
    }

    /**
     * Copies each line name into displayNames, the labels fillLegend shows; displayNames must
     * already be sized to names, as initialize does.
     */
    public void resetDisplayNames() {
        for (int i = 0; i < names.length; i++) {
            displayNames[i] = names[i];
        }
    }

    /**
     * Maps the visible quotes of a line to their positions; bounds receives the end and start quote indices.
     */
    public final int[] findVisibleRange(int[] bounds, int line) {
        int[] positions;
        // In tick, tick-by-tick and volume views the quotes are taken to fill consecutive
        // positions from the first match, so positions are handed out one per quote without
        // comparing dates.
        if (dataModel.isTicksByTickSelected() || dataModel.isTicksSelected() || dataModel.isVolumeSelected()) {
            // Start at the later of the first visible index and the line's first valid quote,
            // clamped to the last quote.
            int index = Math.max(dataModel.firstVisibleIndex, startIndices[line]);
            index = Math.min(dataModel.quoteSeries[seriesIndex].length - 1, index);
            Quote quote = dataModel.quoteSeries[seriesIndex][index];
            int offset;
            // Count visible positions before the one holding the starting quote's date: with
            // firstVisibleIndex 100, endVisibleIndex 109 and that date at position 103 the offset
            // is 3 and positions gets 7 slots.
            for (offset = 0; dataModel.firstVisibleIndex + offset <= dataModel.endVisibleIndex && dataModel.dataTimes[dataModel.firstVisibleIndex + offset] != quote.date; offset++) ;
            positions = new int[(dataModel.endVisibleIndex - dataModel.firstVisibleIndex - offset) + 1];
            int first = index;
            int position = dataModel.firstVisibleIndex + offset;
            for (; position <= dataModel.endVisibleIndex && index < dataModel.quoteSeries[seriesIndex].length; index++) {
                positions[index - first] = position++;
            }

            // bounds[0] is one past the last mapped quote and bounds[1] the first, so callers loop
            // over end - start quotes.
            bounds[0] = index;
            bounds[1] = first;
        } else {
            int index;
            // Otherwise search the line's quote for the first visible date (-1 falls back to the
            // last quote) and walk quotes and positions together, advancing the quote only when
            // the dates match, so positions without a quote of this series are skipped.
            if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], startIndices[line], dataModel.quoteSeries[seriesIndex].length - 1, dataModel.dataTimes[dataModel.firstVisibleIndex], 1)) == -1) {
                index = dataModel.quoteSeries[seriesIndex].length - 1;
            }
            final Quote quote = dataModel.quoteSeries[seriesIndex][index];
            int offset;
            for (offset = 0; dataModel.firstVisibleIndex + offset <= dataModel.endVisibleIndex && dataModel.dataTimes[dataModel.firstVisibleIndex + offset] != quote.date; offset++) ;
            positions = new int[(dataModel.endVisibleIndex - dataModel.firstVisibleIndex - offset) + 1];
            int first = index;
            for (int position = dataModel.firstVisibleIndex + offset; position <= dataModel.endVisibleIndex && index < dataModel.quoteSeries[seriesIndex].length; position++) {
                if (dataModel.quoteSeries[seriesIndex][index].date == dataModel.dataTimes[position]) {
                    positions[index - first] = position;
                    index++;
                }
            }

            bounds[0] = index;
            bounds[1] = first;
        }
        return positions;
    }

    /**
     * Called by tryUpdate before every calculation pass, and by recompute.
     */
    public abstract void computeValues();

    /**
     * Fills values from the given quote arrays, reading series seriesIndex. Under
     * updateIncremental it receives only a tail copy of that series with computing set to true.
     */
    public abstract void calculate(Quote[][] quotes);

    public boolean supportsDrawing() {
        return true;
    }

    /**
     * Hook run before each full calculate; empty in this class.
     */
    public void prepareQuotes(Quote[][] quotes) {
    }

    public final void drawValueBoxes(ScaleCanvas scale, Graphics graphics) {
        for (int line = names.length - 1; line >= 0; line--) {
            if (values[line] != null && displayValueBoxes[line] && styles[line] != 6) {
                int last = values[line].length - 1;
                float value = values[line][last];
                String text;
                if (type.equals("11") && dataModel.stocks[seriesIndex] != null) {
                    text = graph.formatValue(value, dataModel.stocks[seriesIndex].decimals, false, seriesIndex);
                } else {
                    text = graph.formatValue(value, -1, false, seriesIndex);
                }
                if ((type.equals("10") || type.equals("11")) && graph.selectedIndicator == this) {
                    scale.drawLabel(Math.round(graph.valueToY(value, seriesIndex)), text, Color.black, Color.orange, graphics);
                } else {
                    scale.drawLabel(Math.round(graph.valueToY(value, seriesIndex)), text, getColorAt(line, last), dataModel.chartBackground, graphics);
                }
            }
        }
    }

    /**
     * Draws each line according to its style over the visible quotes from findVisibleRange,
     * skipping hidden lines and lines without values: 4 histogram bars, 5 dots, 7 bars with open
     * and close ticks, 8, 10 and STYLE_OHLC candles, 11 high-low boxes, and any other code a solid
     * or dashed polyline. Several quotes can share one pixel column, and each branch merges them
     * into one mark for that column.
     */
    public void drawStyles(Graphics graphics) {
        for (int i = 0; i < startIndices.length; i++) {
            if (values[i] == null || styles[i] == 6) {
                continue;
            }
            if (styles[i] == 4) {
                int zeroY = Math.round(graph.valueToY(0.0F, seriesIndex));
                int barWidth;
                // Bar width follows the graph's bar width capped at 20, then one pixel less for a
                // gap, so 9 gives 8 and 30 gives 19; when dataModel.ready it is 1.
                if (!dataModel.ready) {
                    barWidth = graph.getBarWidth();
                    if (barWidth > 20) {
                        barWidth = 20;
                    }
                    if (barWidth > 1) {
                        barWidth--;
                    }
                } else {
                    barWidth = 1;
                }
                // Bars stand on the zero line. When every value is at or above zero (valueRange.low
                // at least zero) the baseline moves one pixel below the plot; when every value is at
                // or below zero (valueRange.high at most zero), one pixel above it.
                if (graph.valueRange.low >= 0.0F) {
                    zeroY = ChartPanel3.topMargin + (int) graph.plotHeight + 1;
                }
                if (graph.valueRange.high <= 0.0F) {
                    zeroY = ChartPanel3.topMargin - 1;
                }
                int[] range = new int[2];
                int[] positions = findVisibleRange(range, i);
                int end = range[0];
                int start = range[1];
                boolean grouped = false;
                float negative = 0.0F;
                float positive = 0.0F;
                Color color = null;
                Color color1 = null;
                // Quotes on one x are merged: the group keeps its tallest positive and deepest
                // negative value with their colours, so a column holding 3, -2 and 5 draws a bar
                // up to 5 and one down to -2.
                for (int k = 0; k < end - start; k++) {
                    int x = dataModel.barXs[positions[k] - dataModel.firstVisibleIndex];
                    if (grouped) {
                        if (values[i][start + k] >= 0.0F) {
                            if (positive < values[i][start + k]) {
                                positive = values[i][start + k];
                                color = getColorAt(i, start + k);
                            }
                        } else if (negative > values[i][start + k]) {
                            negative = values[i][start + k];
                            color1 = getColorAt(i, start + k);
                        }
                    } else if (values[i][start + k] >= 0.0F) {
                        positive = values[i][start + k];
                        color = getColorAt(i, start + k);
                        negative = 0.0F;
                    } else {
                        positive = 0.0F;
                        negative = values[i][start + k];
                        color1 = getColorAt(i, start + k);
                    }
                    // The group closes when the next quote moves to another x or this is the last
                    // quote; only then are its bars drawn centred on x.
                    if (k < end - start - 1 && x == dataModel.barXs[positions[k + 1] - dataModel.firstVisibleIndex]) {
                        grouped = true;
                    } else {
                        int left = x - barWidth / 2;
                        if (positive > 0.0F) {
                            drawBar(graphics, color, left, barWidth, (int) graph.valueToY(positive, seriesIndex), zeroY, barWidth, positive, widths[i]);
                        }
                        if (negative < 0.0F) {
                            drawBar(graphics, color1, left, barWidth, (int) graph.valueToY(negative, seriesIndex), zeroY, barWidth, negative, widths[i]);
                        }
                        grouped = false;
                    }
                }

                continue;
            }
            if (styles[i] == 5) {
                // Each value becomes a filled square of widths + 1 pixels centred on its point, so
                // width level 2 gives 3 by 3 squares; the quote advances only when its date equals
                // the date of the current visible position.
                int dotSize = widths[i] + 1;
                int index;
                if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], startIndices[i], dataModel.quoteSeries[seriesIndex].length - 1, dataModel.dataTimes[dataModel.firstVisibleIndex], 1)) == -1) {
                    index = dataModel.quoteSeries[seriesIndex].length - 1;
                }
                final Quote quote = dataModel.quoteSeries[seriesIndex][index];
                int offset;
                for (offset = 0; dataModel.firstVisibleIndex + offset <= dataModel.endVisibleIndex && dataModel.dataTimes[dataModel.firstVisibleIndex + offset] != quote.date; offset++) ;
                int position = dataModel.firstVisibleIndex + offset;
                while (position <= dataModel.endVisibleIndex && index < dataModel.quoteSeries[seriesIndex].length) {
                    if (dataModel.quoteSeries[seriesIndex][index].date == dataModel.dataTimes[position]) {
                        int y = (int) graph.valueToY(values[i][index], seriesIndex);
                        graphics.setColor(getColorAt(i, index));
                        graphics.fillRect(dataModel.barXs[position - dataModel.firstVisibleIndex] - dotSize / 2, y - dotSize / 2, dotSize, dotSize);
                        ++index;
                    }
                    position++;
                }
                continue;
            }
            if (styles[i] == 7) {
                boolean flag = false;
                // Plug-ins may draw this style themselves; if any returns true the built-in
                // drawing is skipped, but each plug-in is still called.
                for (int k = 0; k < chart.plugIns.size(); k++) {
                    flag |= ((PlugInInterface) chart.plugIns.get(k)).drawBarChart(this, i, graphics);
                }

                if (!flag) {
                    boolean grouped = false;
                    int tickWidth;
                    // Tick length comes from the graph bar width: above 12 it is half the width
                    // minus 3, otherwise half of width minus 1, capped at 20 and at least 1, so 16
                    // gives 5 and 9 gives 4. With dataModel.ready it is recomputed per bar as (w -
                    // 2*(w/8)) / 2, so 16 gives 6.
                    if (!dataModel.ready) {
                        int barWidth = graph.getBarWidth();
                        int halfWidth;
                        if (barWidth > 12) {
                            halfWidth = Math.min(barWidth / 2 - 3, 20);
                        } else {
                            halfWidth = Math.min((barWidth - 1) / 2, 20);
                        }
                        tickWidth = Math.max(1, halfWidth);
                    } else {
                        tickWidth = 1;
                    }
                    int[] range = new int[2];
                    int[] positions = findVisibleRange(range, i);
                    int end = range[0];
                    int start = range[1];
                    int top = 0;
                    int bottom = 0;
                    float lastValue = 0.0F;
                    float firstValue = 0.0F;
                    // Thicker bars stretch the high-low line: width level 3 adds 2 pixels above
                    // the high and 1 below the low.
                    final int graduationsWidth = widths[i] == 0 ? 0 : widths[i] / 3 + 1;
                    final int barsOffset = widths[i] == 0 ? 0 : widths[i] / 2;
                    for (int k = 0; k < end - start; k++) {
                        if (dataModel.ready) {
                            int barWidth = Math.max(1, dataModel.barWidths[positions[k] - dataModel.firstVisibleIndex]);
                            tickWidth = (barWidth - 2 * (barWidth / 8)) / 2;
                        }
                        Quote quote = dataModel.quoteSeries[seriesIndex][start + k];
                        int x = dataModel.barXs[positions[k] - dataModel.firstVisibleIndex];
                        int lowY = (int) graph.valueToY(quote.min, seriesIndex);
                        int highY = (int) graph.valueToY(quote.max, seriesIndex);
                        // While quotes share a column their high-low spans are merged and the
                        // latest close kept; a quote that does not overlap the merged span flushes
                        // the group as one bar, coloured by first open against last close, and
                        // starts a new group.
                        if (grouped) {
                            if (lowY >= top && highY <= bottom) {
                                lastValue = quote.last;
                                bottom = Math.max(bottom, lowY);
                                top = Math.min(top, highY);
                            } else {
                                Color color;
                                // With separate day colours, the colour follows isEvenPeriod (intraday)
                                // instead of the direction from the first open to the last close.
                                if (separateDayColors[i]) {
                                    if (dataModel.intraday && !dataModel.isEvenPeriod(dataModel.quoteSeries[seriesIndex][start + k].date)) {
                                        color = downColors[i];
                                    } else {
                                        color = upColors[i];
                                    }
                                } else if (lastValue >= firstValue) {
                                    color = upColors[i];
                                } else {
                                    color = downColors[i];
                                }
                                graphics.setColor(ColorUtils.contrastColor(color, dataModel.chartBackground, dataModel.chartForeground));
                                drawVerticalBar(graphics, x, bottom + barsOffset, top - graduationsWidth, widths[i]);
                                firstValue = quote.first;
                                lastValue = quote.last;
                                bottom = lowY;
                                top = highY;
                            }
                        }
                        // A group draws only its merged vertical bar; open and close ticks appear
                        // only for a column holding one quote, the open tick to the left and the
                        // close tick to the right, with one extra line per width level.
                        if (k < end - start - 1 && x == dataModel.barXs[positions[k + 1] - dataModel.firstVisibleIndex]) {
                            if (!grouped) {
                                bottom = lowY;
                                top = highY;
                                firstValue = quote.first;
                                lastValue = quote.last;
                                grouped = true;
                            }
                        } else {
                            if (!grouped) {
                                bottom = lowY;
                                top = highY;
                                firstValue = quote.first;
                                lastValue = quote.last;
                            }
                            Color color;
                            if (separateDayColors[i]) {
                                if (dataModel.intraday && !dataModel.isEvenPeriod(dataModel.quoteSeries[seriesIndex][start + k].date)) {
                                    color = downColors[i];
                                } else {
                                    color = upColors[i];
                                }
                            } else if (lastValue >= firstValue) {
                                color = upColors[i];
                            } else {
                                color = downColors[i];
                            }
                            graphics.setColor(ColorUtils.contrastColor(color, dataModel.chartBackground, dataModel.chartForeground));
                            drawVerticalBar(graphics, x, bottom + barsOffset, top - graduationsWidth, widths[i]);
                            if (!grouped) {
                                int openY = (int) graph.valueToY(quote.first, seriesIndex);
                                int closeY = (int) graph.valueToY(quote.last, seriesIndex);
                                int w = widths[i];
                                graphics.drawLine(x - tickWidth, openY, x, openY);
                                graphics.drawLine(x, closeY, x + tickWidth, closeY);
                                if (w >= 1) {
                                    graphics.drawLine(x - tickWidth, openY - 1, x, openY - 1);
                                    graphics.drawLine(x, closeY - 1, x + tickWidth, closeY - 1);
                                }
                                if (w >= 2) {
                                    graphics.drawLine(x - tickWidth, openY + 1, x, openY + 1);
                                    graphics.drawLine(x, closeY + 1, x + tickWidth, closeY + 1);
                                }
                                if (w >= 3) {
                                    graphics.drawLine(x - tickWidth, openY - 2, x, openY - 2);
                                    graphics.drawLine(x, closeY - 2, x + tickWidth, closeY - 2);
                                }
                                if (w >= 4) {
                                    graphics.drawLine(x - tickWidth, openY + 2, x, openY + 2);
                                    graphics.drawLine(x, closeY + 2, x + tickWidth, closeY + 2);
                                }
                            }
                            grouped = false;
                        }
                    }

                }
                continue;
            }
            if (styles[i] == STYLE_OHLC || styles[i] == 8 || styles[i] == 10) {
                int barWidth;
                // Candle width is made odd, capped at 20 and narrowed by 2 above 6, so a bar width
                // of 10 becomes 11 and then 9; with dataModel.ready each bar uses w - 2*(w/8), so
                // 16 gives 12.
                if (!dataModel.ready) {
                    barWidth = graph.getBarWidth();
                    if (barWidth % 2 == 0) {
                        barWidth++;
                    }
                    if (barWidth > 20) {
                        barWidth = 20;
                    }
                    if (barWidth > 6) {
                        barWidth -= 2;
                    }
                } else {
                    barWidth = 1;
                }
                int[] range = new int[2];
                int[] positions = findVisibleRange(range, i);
                int end = range[0];
                int start = range[1];
                boolean grouped = false;
                int top = 0;
                int bottom = 0;
                float lastValue = 0.0F;
                float firstValue = 0.0F;
                for (int k = 0; k < end - start; k++) {
                    if (dataModel.ready) {
                        int maxWidth = Math.max(1, dataModel.barWidths[positions[k] - dataModel.firstVisibleIndex]);
                        barWidth = maxWidth - 2 * (maxWidth / 8);
                    }
                    Quote quote = dataModel.quoteSeries[seriesIndex][start + k];
                    float open;
                    float close;
                    float high;
                    float low;
                    // STYLE_OHLC reads the PriceIndicator arrays at the same quote index, so this
                    // object must be a PriceIndicator for that style.
                    if (styles[i] == STYLE_OHLC) {
                        open = ((PriceIndicator) this).heikinOpen[start + k];
                        close = ((PriceIndicator) this).heikinClose[start + k];
                        high = ((PriceIndicator) this).heikinHigh[start + k];
                        low = ((PriceIndicator) this).heikinLow[start + k];
                    } else {
                        open = quote.first;
                        close = quote.last;
                        high = quote.max;
                        low = quote.min;
                    }
                    int x = dataModel.barXs[positions[k] - dataModel.firstVisibleIndex];
                    int left = x - barWidth / 2;
                    int width = barWidth;
                    int lowY = (int) graph.valueToY(low, seriesIndex);
                    int highY = (int) graph.valueToY(high, seriesIndex);
                    int openY = (int) graph.valueToY(open, seriesIndex);
                    int closeY = (int) graph.valueToY(close, seriesIndex);
                    // One-pixel candles collapse to a high-low line per column, merged like the
                    // bar style, in the primary colour when the last close is not below the first
                    // open and the secondary colour otherwise.
                    if (barWidth == 1) {
                        if (grouped) {
                            if (lowY >= top && highY <= bottom) {
                                lastValue = close;
                                bottom = Math.max(bottom, lowY);
                                top = Math.min(top, highY);
                            } else {
                                if (lastValue >= firstValue) {
                                    graphics.setColor(ColorUtils.contrastColor(primaryColors[i], dataModel.chartBackground, dataModel.chartForeground));
                                } else {
                                    graphics.setColor(ColorUtils.contrastColor(secondaryColors[i], dataModel.chartBackground, dataModel.chartForeground));
                                }
                                graphics.drawLine(x, bottom, x, top);
                                firstValue = open;
                                lastValue = close;
                                bottom = lowY;
                                top = highY;
                            }
                        }
                        if (k < end - start - 1 && x == dataModel.barXs[positions[k + 1] - dataModel.firstVisibleIndex]) {
                            if (!grouped) {
                                bottom = lowY;
                                top = highY;
                                firstValue = open;
                                lastValue = close;
                                grouped = true;
                            }
                        } else {
                            if (!grouped) {
                                bottom = lowY;
                                top = highY;
                                firstValue = open;
                                lastValue = close;
                            }
                            if (lastValue >= firstValue) {
                                graphics.setColor(ColorUtils.contrastColor(primaryColors[i], dataModel.chartBackground, dataModel.chartForeground));
                            } else {
                                graphics.setColor(ColorUtils.contrastColor(secondaryColors[i], dataModel.chartBackground, dataModel.chartForeground));
                            }
                            graphics.drawLine(x, bottom, x, top);
                            grouped = false;
                        }
                    } else if (openY > closeY) {
                        if (barWidth >= 3) {
                            graphics.setColor(dataModel.chartForeground);
                            graphics.drawLine(x, lowY, x, highY);
                            graphics.drawRect(left, closeY, width - 1, openY - closeY);
                            if (widths[i] >= 1) {
                                graphics.drawLine(x - 1, lowY, x - 1, highY);
                                graphics.drawRect(left - 1, closeY - 1, width + 1, (openY - closeY) + 2);
                            }
                            if (widths[i] >= 2) {
                                graphics.drawLine(x + 1, lowY, x + 1, highY);
                                graphics.drawRect(left - 2, closeY - 2, width + 3, (openY - closeY) + 4);
                            }
                            if (widths[i] >= 3) {
                                graphics.drawLine(x - 2, lowY, x - 2, highY);
                                graphics.drawRect(left - 3, closeY - 3, width + 5, (openY - closeY) + 6);
                            }
                            if (widths[i] >= 4) {
                                graphics.drawLine(x + 2, lowY, x + 2, highY);
                                graphics.drawRect(left - 4, closeY - 4, width + 7, (openY - closeY) + 8);
                            }
                            graphics.setColor(primaryColors[i]);
                            graphics.fillRect(left + 1, closeY + 1, width - 2, (openY - closeY) - 1);
                        } else {
                            graphics.setColor(ColorUtils.contrastColor(secondaryColors[i], dataModel.chartBackground, dataModel.chartForeground));
                            graphics.drawLine(x, lowY, x, highY);
                            if (barWidth > 1) {
                                graphics.fillRect(left, closeY, width, (openY - closeY) + 1);
                            }
                        }
                    } else if (openY == closeY) {
                        if (barWidth >= 3) {
                            graphics.setColor(dataModel.chartForeground);
                        } else {
                            graphics.setColor(ColorUtils.contrastColor(primaryColors[i], dataModel.chartBackground, dataModel.chartForeground));
                        }
                        graphics.drawLine(x, lowY, x, highY);
                        graphics.drawLine(left, openY, (left + width) - 1, openY);
                        if (widths[i] >= 1) {
                            graphics.drawLine(x - 1, lowY, x - 1, highY);
                            graphics.drawLine(left, openY - 1, (left + width) - 1, openY - 1);
                        }
                        if (widths[i] >= 2) {
                            graphics.drawLine(x + 1, lowY, x + 1, highY);
                            graphics.drawLine(left, openY + 1, (left + width) - 1, openY + 1);
                        }
                        if (widths[i] >= 3) {
                            graphics.drawLine(x - 2, lowY, x - 2, highY);
                            graphics.drawLine(left, openY - 2, (left + width) - 1, openY - 2);
                        }
                        if (widths[i] >= 4) {
                            graphics.drawLine(x + 2, lowY, x + 2, highY);
                            graphics.drawLine(left, openY + 2, (left + width) - 1, openY + 2);
                        }
                    } else if (barWidth >= 3) {
                        graphics.setColor(dataModel.chartForeground);
                        graphics.drawLine(x, lowY, x, highY);
                        graphics.drawRect(left, openY, width - 1, closeY - openY);
                        if (widths[i] >= 1) {
                            graphics.drawLine(x - 1, lowY, x - 1, highY);
                            graphics.drawRect(left - 1, openY - 1, width + 1, (closeY - openY) + 2);
                        }
                        if (widths[i] >= 2) {
                            graphics.drawLine(x + 1, lowY, x + 1, highY);
                            graphics.drawRect(left - 2, openY - 2, width + 3, (closeY - openY) + 4);
                        }
                        if (widths[i] >= 3) {
                            graphics.drawLine(x - 2, lowY, x - 2, highY);
                            graphics.drawRect(left - 3, openY - 3, width + 5, (closeY - openY) + 6);
                        }
                        if (widths[i] >= 4) {
                            graphics.drawLine(x + 2, lowY, x + 2, highY);
                            graphics.drawRect(left - 4, openY - 4, width + 7, (closeY - openY) + 8);
                        }
                        graphics.setColor(secondaryColors[i]);
                        graphics.fillRect(left + 1, openY + 1, width - 2, (closeY - openY) - 1);
                    } else {
                        graphics.setColor(ColorUtils.contrastColor(secondaryColors[i], dataModel.chartBackground, dataModel.chartForeground));
                        graphics.drawLine(x, lowY, x, highY);
                        if (barWidth > 1) {
                            graphics.fillRect(left, openY, width, (closeY - openY) + 1);
                        }
                    }
                }

                continue;
            }
            // Draws a box from high to low per quote in the point's colour. Extra outlines need
            // room: width level n appears only when the bar is at least 2n + 1 pixels wide, so a
            // 5-pixel bar shows at most two outer outlines.
            if (styles[i] == 11) {
                int barWidth = 1;
                if (!dataModel.ready) {
                    barWidth = graph.getBarWidth();
                    if (barWidth % 2 == 0) {
                        barWidth++;
                    }
                    if (barWidth > 20) {
                        barWidth = 20;
                    }
                    if (barWidth > 6) {
                        barWidth -= 2;
                    }
                }
                int[] range = new int[2];
                int[] positions = findVisibleRange(range, i);
                int end = range[0];
                int start = range[1];
                for (int k = 0; k < end - start; k++) {
                    if (dataModel.ready) {
                        barWidth = Math.max(1, dataModel.barWidths[positions[k] - dataModel.firstVisibleIndex]);
                        barWidth -= 2 * (barWidth / 8);
                    }
                    Quote quote = dataModel.quoteSeries[seriesIndex][start + k];
                    int x = dataModel.barXs[positions[k] - dataModel.firstVisibleIndex];
                    int lowY = (int) graph.valueToY(quote.min, seriesIndex);
                    int highY = (int) graph.valueToY(quote.max, seriesIndex);
                    int left = x - barWidth / 2;
                    graphics.setColor(getColorAt(i, start + k));
                    if (barWidth == 1) {
                        graphics.drawLine(left, highY, left, lowY);
                        continue;
                    }
                    graphics.drawRect(left, highY, barWidth - 1, lowY - highY);
                    if (widths[i] >= 1 && barWidth >= 3) {
                        graphics.drawRect(left - 1, highY - 1, barWidth + 1, (lowY - highY) + 2);
                    }
                    if (widths[i] >= 2 && barWidth >= 5) {
                        graphics.drawRect(left - 2, highY - 2, barWidth + 3, (lowY - highY) + 4);
                    }
                    if (widths[i] >= 3 && barWidth >= 7) {
                        graphics.drawRect(left - 3, highY - 3, barWidth + 5, (lowY - highY) + 6);
                    }
                    if (widths[i] >= 4 && barWidth >= 9) {
                        graphics.drawRect(left - 4, highY - 4, barWidth + 7, (lowY - highY) + 8);
                    }
                }

                continue;
            }
            // plain or dashed line; dashOn/dashOff are the lengths of the drawn and skipped parts
            int dashOn;
            int dashOff;
            // Styles 1 to 3 take dash and gap lengths from DrawObject's tables; any other code
            // reaching this point draws solid because dashOff stays 0.
            if (styles[i] >= 1 && styles[i] <= 3) {
                dashOn = DrawObject.defaultWidths[styles[i] - 1];
                dashOff = DrawObject.altWidths[styles[i] - 1];
            } else {
                dashOff = 0;
                dashOn = 0;
            }
            int[] range = new int[2];
            int[] positions = findVisibleRange(range, i);
            int end = range[0];
            int start = range[1];
            int groupMax = 0;
            int groupMin = 0;
            int lastY = 0;
            int groupX = -1;
            Color maxColor = null;
            Color minColor = null;
            int dashY = 0;
            int dashX = 0;
            boolean toggle = false;
            // Solid lines draw from the start; a dashed line starts in the drawn phase only when
            // firstVisibleIndex is 0, as firstVisibleIndex - firstVisibleIndex / 2 is zero only
            // then for non-negative indices, and otherwise starts in a gap.
            boolean drawing = dashOff == 0 || dataModel.firstVisibleIndex - dataModel.firstVisibleIndex / 2 == 0;
            for (int k = 1; k < end - start; k++) {
                int x;
                int x0 = x = dataModel.barXs[positions[k - 1] - dataModel.firstVisibleIndex];
                int x1 = dataModel.barXs[positions[k] - dataModel.firstVisibleIndex];
                int y1;
                int y;
                int y0;
                // Horizontal line types 24 and 46 draw one segment across the plot at
                // values[i][0]; setting k to end - start makes the outer loop run once. Since the
                // loop starts at k = 1, at least two visible quotes are needed before anything is
                // drawn.
                if (!type.equals("24") && !type.equals("46")) {
                    y0 = y = (int) graph.valueToY(values[i][start + k - 1], seriesIndex);
                    y1 = (int) graph.valueToY(values[i][start + k], seriesIndex);
                } else {
                    x = 1;
                    x0 = 1;
                    x1 = 1 + (int) graph.plotWidth;
                    int round = Math.round(graph.valueToY(values[i][0], seriesIndex));
                    y1 = round;
                    y = round;
                    y0 = round;
                    k = end - start;
                }
                // Walks the segment in pieces: when a dash or gap would end inside it, the piece
                // stops where the remaining length runs out along the axis that overshoots more,
                // and the other coordinate is interpolated; dashX and dashY carry the length
                // already used across segments.
                do {
                    int remainingX = drawing ? dashOn - dashX : dashOff - dashX;
                    int remainingY = drawing ? dashOn - dashY : dashOff - dashY;
                    int nextX;
                    int nextY;
                    if (dashOff != 0 && (x1 - x > remainingX || Math.abs(y1 - y) > remainingY)) {
                        if (x1 - x - remainingX > Math.abs(y1 - y) - remainingY) {
                            nextX = x + remainingX;
                            dashX = 0;
                            nextY = y0 + (int) ((float) ((y1 - y0) * (nextX - x0)) / (x1 - x0));
                            dashY += Math.abs(nextY - y);
                        } else {
                            nextY = y1 > y ? y + remainingY : y - remainingY;
                            dashY = 0;
                            nextX = x0 + (int) ((float) ((nextY - y0) * (x1 - x0)) / (y1 - y0));
                            dashX += nextX - x;
                        }
                        toggle = true;
                    } else {
                        nextX = x1;
                        dashX += x1 - x;
                        nextY = y1;
                        dashY += Math.abs(y1 - y);
                        if (dashOff != 0 && (dashX == (drawing ? dashOn : dashOff) || dashY == (drawing ? dashOn : dashOff))) {
                            toggle = true;
                        }
                    }
                    if (drawing) {
                        // In the drawn phase, pieces staying on one x are gathered into a vertical
                        // span; when the column changes, the span from groupMin to groupMax is
                        // drawn in the colour of whichever extreme lies farther from the last y,
                        // and ordinary pieces take the colour of their end point.
                        if (k < end - start - 1 && x == nextX) {
                            if (groupX != -1 && x == groupX) {
                                if (Math.max(y, nextY) > groupMax) {
                                    groupMax = Math.max(y, nextY);
                                    maxColor = getColorAt(i, start + k);
                                }
                                if (Math.min(y, nextY) < groupMin) {
                                    groupMin = Math.min(y, nextY);
                                    minColor = getColorAt(i, start + k);
                                }
                            } else {
                                if (groupX != -1) {
                                    if (Math.abs(lastY - groupMax) >= Math.abs(lastY - groupMin)) {
                                        graphics.setColor(maxColor);
                                    } else {
                                        graphics.setColor(minColor);
                                    }
                                    drawLineWithWidth(graphics, groupX, groupMin, groupX, groupMax, widths[i]);
                                }
                                groupX = x;
                                groupMax = Math.max(y, nextY);
                                maxColor = getColorAt(i, start + k);
                                groupMin = Math.min(y, nextY);
                                minColor = getColorAt(i, start + k);
                                lastY = nextY;
                            }
                        } else {
                            if (groupX != -1) {
                                if (Math.abs(lastY - groupMax) >= Math.abs(lastY - groupMin)) {
                                    graphics.setColor(maxColor);
                                } else {
                                    graphics.setColor(minColor);
                                }
                                drawLineWithWidth(graphics, groupX, groupMin, groupX, groupMax, widths[i]);
                                groupX = -1;
                            }
                            graphics.setColor(getColorAt(i, start + k));
                            lastY = nextY;
                            drawLineWithWidth(graphics, x, y, nextX, nextY, widths[i]);
                        }
                    }
                    y = nextY;
                    x = nextX;
                    // At the end of a dash or gap the phase flips and both counters restart.
                    if (toggle) {
                        drawing = !drawing;
                        dashX = 0;
                        dashY = 0;
                        toggle = false;
                    }
                } while (x != x1 || y != y1);
            }

        }
    }

    /**
     * Paints this indicator clipped to the plot area and restores the full-chart clip at the end.
     * Style 9 on the first line first fills the area between that line and the plot bottom, then
     * drawStyles draws the lines over it. For backtests with automatic scaling on, vertical lines
     * mark the strategy's start and end dates where they fall on visible bars.
     */
    public final void drawIndicator(Graphics graphics) {
        graphics.setClip(1, ChartPanel3.topMargin, (int) graph.plotWidth + 1, (int) graph.plotHeight + 1);
        if (styles[0] == 9) {
            // filled area below the first line
            int[] polyX = new int[4];
            int[] polyY = new int[4];
            int[] firstOffset = new int[1];
            float[] sum = new float[1];
            int[] order = new int[1];
            boolean[] enabled = new boolean[1];
            // ys holds one screen y per visible slot; slots with no quote of this series repeat
            // the previous y and are marked absent, and -1 ends the run after the last quote.
            float[][] ys = new float[1][dataModel.endVisibleIndex - dataModel.firstVisibleIndex + 1];
            boolean[][] present = new boolean[1][dataModel.endVisibleIndex - dataModel.firstVisibleIndex + 1];
            int index;
            if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], 0, dataModel.quoteSeries[seriesIndex].length - 1, dataModel.dataTimes[dataModel.firstVisibleIndex], 1)) == -1) {
                // With no matching quote the offset is set past all visible slots, so the fill
                // loop draws nothing.
                firstOffset[0] = dataModel.endVisibleIndex;
            } else {
                Quote quote = dataModel.quoteSeries[seriesIndex][index];
                firstOffset[0] = 0;
                while (dataModel.firstVisibleIndex + firstOffset[0] <= dataModel.endVisibleIndex && dataModel.dataTimes[dataModel.firstVisibleIndex + firstOffset[0]] != quote.date) {
                    firstOffset[0]++;
                }
                if (dataModel.firstVisibleIndex + firstOffset[0] <= dataModel.endVisibleIndex) {
                    sum[0] = 0.0F;
                    if (index < dataModel.quoteSeries[seriesIndex].length) {
                        ys[0][firstOffset[0]] = graph.valueToY(values[0][index], seriesIndex);
                        present[0][firstOffset[0]] = true;
                        sum[0] += values[0][index];
                    }
                    int position = dataModel.firstVisibleIndex + 1 + firstOffset[0];
                    index++;
                    for (; position <= dataModel.endVisibleIndex; position++) {
                        long date = dataModel.dataTimes[position];
                        if (index >= dataModel.quoteSeries[seriesIndex].length) {
                            break;
                        }
                        Quote current = dataModel.quoteSeries[seriesIndex][index];
                        sum[0] += values[0][index];
                        if (current.date == date) {
                            ys[0][position - dataModel.firstVisibleIndex] = graph.valueToY(values[0][index], seriesIndex);
                            present[0][position - dataModel.firstVisibleIndex] = true;
                            index++;
                        } else {
                            ys[0][position - dataModel.firstVisibleIndex] = ys[0][position - 1 - dataModel.firstVisibleIndex];
                            present[0][position - dataModel.firstVisibleIndex] = false;
                        }
                    }
                    if (position <= dataModel.endVisibleIndex) {
                        ys[0][position - dataModel.firstVisibleIndex] = -1.0F;
                    }
                } else {
                    firstOffset[0] = dataModel.endVisibleIndex;
                }
            }
            for (int k = 0; k < 1; k++) {
                enabled[0] = true;
                order[k] = 0;
            }
            int bottom = (int) graph.plotHeight + ChartPanel3.topMargin;
            int groupX = -1;
            int groupY = 0;
            Color color = getColorAt(0, 0);
            // The fill is a lightened line colour: each channel becomes max(50, c) + 40 capped at
            // 255, so (0, 100, 250) gives (90, 140, 255).
            graphics.setColor(new Color(Math.min(255, Math.max(50, color.getRed()) + 40),
                    Math.min(255, Math.max(50, color.getGreen()) + 40),
                    Math.min(255, Math.max(50, color.getBlue()) + 40)));
            int previous = firstOffset[order[0]];
            for (int k = 1 + firstOffset[order[0]]; k <= dataModel.endVisibleIndex - dataModel.firstVisibleIndex && (int) ys[order[0]][k] != -1; k++) {
                if (present[order[0]][k]) {
                    // Points sharing a pixel column draw one vertical line from their highest
                    // point down to the bottom; columns one pixel apart get two vertical lines,
                    // and wider gaps a filled quadrilateral down to the bottom.
                    if (k < dataModel.endVisibleIndex - dataModel.firstVisibleIndex && dataModel.barXs[k] == dataModel.barXs[previous]) {
                        if (groupX != -1) {
                            if (dataModel.barXs[previous] == groupX) {
                                groupY = Math.min(groupY, (int) ys[order[0]][previous]);
                            } else {
                                graphics.drawLine(groupX, groupY, groupX, bottom);
                                groupX = dataModel.barXs[previous];
                                groupY = (int) ys[order[0]][previous];
                            }
                        } else {
                            groupX = dataModel.barXs[previous];
                            groupY = (int) ys[order[0]][previous];
                        }
                    } else {
                        if (groupX != -1) {
                            graphics.drawLine(groupX, groupY, groupX, bottom);
                            groupX = -1;
                        }
                        if (dataModel.barXs[k] == dataModel.barXs[previous] + 1) {
                            graphics.drawLine(dataModel.barXs[previous], (int) ys[order[0]][previous], dataModel.barXs[previous], bottom);
                            graphics.drawLine(dataModel.barXs[k], (int) ys[order[0]][k], dataModel.barXs[k], bottom);
                        } else {
                            polyX[0] = dataModel.barXs[previous];
                            polyX[1] = dataModel.barXs[k] + 1;
                            polyX[2] = polyX[1];
                            polyX[3] = polyX[0];
                            polyY[0] = (int) ys[order[0]][previous];
                            polyY[1] = (int) ys[order[0]][k];
                            polyY[2] = bottom;
                            polyY[3] = bottom;
                            graphics.drawPolygon(polyX, polyY, 4);
                            graphics.fillPolygon(polyX, polyY, 4);
                        }
                    }
                    previous = k;
                }
            }
            drawStyles(graphics);
        } else {
            drawStyles(graphics);
        }
        // Nothing is marked when both dates are set and fromDate is after toDate, or when a date
        // lies outside allTimes. The end line uses toDate's day at time 235959 and marks the bar
        // one before the index found for that time.
        if (ChartDefaults.autoScale && (isBacktest || isBacktestOwner)) {
            BacktestSettings strategy = null;
            if (isBacktest) {
                strategy = ((BacktestPanel) this).strategy;
            } else if (((BacktestQuantityIndicator) this).strategy != null) {
                strategy = ((BacktestQuantityIndicator) this).strategy.strategy;
            }
            if (strategy != null && (strategy.fromDate == 0L || strategy.toDate == 0L || strategy.fromDate <= strategy.toDate)) {
                graphics.setColor(dataModel.chartForeground);
                if (strategy.fromDate != 0L && strategy.fromDate >= dataModel.allTimes[0] && strategy.fromDate <= dataModel.allTimes[dataModel.allTimes.length - 1]) {
                    int barId;
                    if ((barId = ChartController.binarySearch(dataModel.allTimes, 0, dataModel.allTimes.length - 1, strategy.fromDate, 1)) != -1 && barId - dataModel.firstBar >= 0 && barId - dataModel.firstBar < dataModel.visibleXs.length) {
                        int barX = dataModel.visibleXs[barId - dataModel.firstBar];
                        graphics.drawLine(barX, ChartPanel3.topMargin, barX, (int) graph.chartHeight - 3);
                    }
                }
                if (strategy.toDate != 0L && strategy.toDate >= dataModel.allTimes[0] && strategy.toDate <= dataModel.allTimes[dataModel.allTimes.length - 1]) {
                    long packedDate = DateUtils.toPackedDate(DateUtils.toDateInt(strategy.toDate), 235959);
                    int barId;
                    if ((barId = ChartController.binarySearch(dataModel.allTimes, 0, dataModel.allTimes.length - 1, packedDate, 1)) != -1 && barId - dataModel.firstBar - 1 >= 0 && barId - dataModel.firstBar - 1 < dataModel.visibleXs.length) {
                        int barX = dataModel.visibleXs[barId - dataModel.firstBar - 1];
                        graphics.drawLine(barX, ChartPanel3.topMargin, barX, (int) graph.chartHeight - 3);
                    }
                }
            }
        }
        graphics.setClip(0, 0, (int) graph.chartWidth, (int) graph.chartHeight);
    }

    /**
     * Draws one histogram bar between zeroY and valueY: positive values grow up to one pixel above
     * zeroY, negative ones start one pixel below it, and zero draws nothing. Bars wider than 3 get
     * an outline darkened by 60 per channel, so (100, 50, 30) gives (40, 0, 0), one more outline
     * per width level and a fill in the colour itself; 2 or 3 pixels give a plain block and 1
     * pixel a line.
     */
    private static void drawBar(Graphics graphics, Color color, int left, int width, int valueY, int zeroY, int barWidth, float value, int lineWidth) {
        if (value > 0.0F) {
            if (barWidth > 1) {
                if (barWidth > 3) {
                    graphics.setColor(new Color(Math.max(0, color.getRed() - 60), Math.max(0, color.getGreen() - 60), Math.max(0, color.getBlue() - 60)));
                    graphics.drawRect(left, valueY, width - 1, (zeroY - valueY) - 1);
                    if (lineWidth >= 1) {
                        graphics.drawRect(left - 1, valueY - 1, width + 1, zeroY - valueY);
                    }
                    if (lineWidth >= 2) {
                        graphics.drawRect(left - 2, valueY - 2, width + 3, (zeroY - valueY) + 1);
                    }
                    if (lineWidth >= 3) {
                        graphics.drawRect(left - 3, valueY - 3, width + 5, (zeroY - valueY) + 2);
                    }
                    if (lineWidth >= 4) {
                        graphics.drawRect(left - 4, valueY - 4, width + 7, (zeroY - valueY) + 3);
                    }
                    graphics.setColor(color);
                    graphics.fillRect(left + 1, valueY + 1, width - 2, (zeroY - valueY) - 1);
                } else {
                    graphics.setColor(color);
                    graphics.fillRect(left, valueY, width, zeroY - valueY);
                }
            } else {
                graphics.setColor(color);
                graphics.drawLine(left, valueY, left, zeroY - 1);
            }
        } else if (value < 0.0F) {
            if (barWidth > 1) {
                if (barWidth > 3) {
                    graphics.setColor(new Color(Math.max(0, color.getRed() - 60), Math.max(0, color.getGreen() - 60), Math.max(0, color.getBlue() - 60)));
                    graphics.drawRect(left, zeroY + 1, width - 1, (valueY - zeroY) - 1);
                    if (lineWidth >= 1) {
                        graphics.drawRect(left - 1, zeroY + 1, width + 1, valueY - zeroY);
                    }
                    if (lineWidth >= 2) {
                        graphics.drawRect(left - 2, zeroY + 1, width + 3, (valueY - zeroY) + 1);
                    }
                    if (lineWidth >= 3) {
                        graphics.drawRect(left - 3, zeroY + 1, width + 5, (valueY - zeroY) + 2);
                    }
                    if (lineWidth >= 4) {
                        graphics.drawRect(left - 4, zeroY + 1, width + 7, (valueY - zeroY) + 3);
                    }
                    graphics.setColor(color);
                    graphics.fillRect(left + 1, zeroY + 1, width - 2, (valueY - zeroY) - 1);
                } else {
                    graphics.setColor(color);
                    graphics.fillRect(left, zeroY + 1, width, valueY - zeroY);
                }
            } else {
                graphics.setColor(color);
                graphics.drawLine(left, zeroY + 1, left, valueY);
            }
        }
    }

    /**
     * Thickens a vertical line by adding columns in the order x-1, x+1, x-2, x+2, so level 0 is
     * one pixel wide and level 4 five.
     */
    private static void drawVerticalBar(Graphics graphics, int x, int y0, int y1, int lineWidth) {
        graphics.drawLine(x, y0, x, y1);
        if (lineWidth >= 1) {
            graphics.drawLine(x - 1, y0, x - 1, y1);
        }
        if (lineWidth >= 2) {
            graphics.drawLine(x + 1, y0, x + 1, y1);
        }
        if (lineWidth >= 3) {
            graphics.drawLine(x - 2, y0, x - 2, y1);
        }
        if (lineWidth >= 4) {
            graphics.drawLine(x + 2, y0, x + 2, y1);
        }
    }

    /**
     * Thickens across the line's direction: mostly horizontal lines (|dy| <= |dx|) get copies
     * shifted up and down, steeper ones copies shifted left and right, in the order -1, +1, -2,
     * +2.
     */
    public static void drawLineWithWidth(Graphics graphics, int x0, int y0, int x1, int y1, int lineWidth) {
        graphics.drawLine(x0, y0, x1, y1);
        if (Math.abs(y1 - y0) <= Math.abs(x1 - x0)) {
            if (lineWidth >= 1) {
                graphics.drawLine(x0, y0 - 1, x1, y1 - 1);
            }
            if (lineWidth >= 2) {
                graphics.drawLine(x0, y0 + 1, x1, y1 + 1);
            }
            if (lineWidth >= 3) {
                graphics.drawLine(x0, y0 - 2, x1, y1 - 2);
            }
            if (lineWidth >= 4) {
                graphics.drawLine(x0, y0 + 2, x1, y1 + 2);
            }
        } else {
            if (lineWidth >= 1) {
                graphics.drawLine(x0 - 1, y0, x1 - 1, y1);
            }
            if (lineWidth >= 2) {
                graphics.drawLine(x0 + 1, y0, x1 + 1, y1);
            }
            if (lineWidth >= 3) {
                graphics.drawLine(x0 - 2, y0, x1 - 2, y1);
            }
            if (lineWidth >= 4) {
                graphics.drawLine(x0 + 2, y0, x1 + 2, y1);
            }
        }
    }

    /**
     * Finds the extremes of all non-hidden lines over the visible dates. rangeResult.high receives
     * the maximum and rangeResult.low the minimum, with highDate and lowDate the dates where
     * they occur. Returns false when no value is visible; the extremes are then 0 unless
     * overridden.
     */
    public boolean computeMinMax(PriceRange rangeResult) {
        int startPos;
        int endPos;
        boolean valueFound = false;
        startPos = dataModel.firstVisibleIndex;
        endPos = dataModel.endVisibleIndex;
        float m = 0.0F;
        float mm = 0.0F;
        long where = 0L;
        long whereMax = 0L;
        // For each visible line, start at its quote for the first visible date and scan until
        // quotes pass the last visible date. The <= and >= comparisons let a later equal value
        // take over, so highDate and lowDate name the last date holding each extreme.
        for (int line = 0; line < startIndices.length; line++) {
            if (styles[line] != 6 && values[line] != null) {
                int index;
                if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], startIndices[line], dataModel.quoteSeries[seriesIndex].length - 1, dataModel.dataTimes[startPos], 1)) != -1) {
                    Quote quote;
                    while (index < dataModel.quoteSeries[seriesIndex].length && (quote = dataModel.quoteSeries[seriesIndex][index]).date <= dataModel.dataTimes[endPos]) {
                        if (!valueFound || mm <= values[line][index]) {
                            mm = values[line][index];
                            whereMax = quote.date;
                        }
                        if (!valueFound || m >= values[line][index]) {
                            m = values[line][index];
                            where = quote.date;
                        }
                        valueFound = true;
                        ++index;
                    }
                }
            }
        }

        // Overrides replace the found extremes even when no value was visible.
        if (hasMaxOverride) {
            mm = maxOverride;
        }
        if (hasMinOverride) {
            m = minOverride;
        }
        // On scale type 1 with a low under 0.001, every stored value below 0.001 is raised to
        // 0.001 in place and the range low set to it, so later drawing of these lines also sees
        // the raised values.
        if (graph.scaleType == 1 && m < 1.0E-3F) {
            for (int line = 0; line < startIndices.length; line++) {
                for (int index = 0; values[line] != null && index < values[line].length; index++) {
                    if (values[line][index] < 1.0E-3F) {
                        values[line][index] = 1.0E-3F;
                    }
                }

            }

            m = 1.0E-3F;
            mm = Math.max(mm, 1.0E-3F);
        }
        rangeResult.high = mm;
        rangeResult.highDate = whereMax;
        rangeResult.low = m;
        rangeResult.lowDate = where;
        rangeResult.index = seriesIndex;
        return valueFound;
    }

    /**
     * Finds the line whose value at the date under x is nearest to y in pixels. x snaps to a bar,
     * read from allTimes when useAllDates and from the visible data times otherwise, and only
     * lines whose search for that date succeeds count. result gets distance, series, line and
     * quote index; with no match result[1] stays -1 and the distance 0, and this indicator is
     * returned either way.
     */
    public Indicator findNearestIndicator(int[] result, int x, int y, boolean useAllDates) {
        boolean found = false;
        int bestDistance = 0;
        int bestSeries = -1;
        int bestLine = 0;
        int bestIndex = 0;
        for (int line = 0; line < startIndices.length; line++) {
            if (styles[line] != 6 && values[line] != null) {
                long date;
                if (useAllDates) {
                    date = dataModel.allTimes[dataModel.firstBar + dataModel.getSnapIndex(x, true)];
                } else {
                    date = dataModel.dataTimes[dataModel.firstVisibleIndex + dataModel.getSnapIndex(x, false)];
                }
                int index;
                if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], startIndices[line], dataModel.quoteSeries[seriesIndex].length - 1, date, 0)) == -1) {
                    continue;
                }
                int distance = (int) Math.abs(graph.valueToY(values[line][index], seriesIndex) - y);
                if (!found || bestDistance > distance) {
                    bestDistance = distance;
                    bestSeries = seriesIndex;
                    bestLine = line;
                    bestIndex = index;
                    found = true;
                }
            }
        }

        result[0] = bestDistance;
        result[1] = bestSeries;
        result[2] = bestLine;
        result[3] = bestIndex;
        return this;
    }

    /**
     * Indices past the style array count as not visible, so callers may ask about any line number.
     */
    public boolean isStyleVisible(int i) {
        if (i >= styles.length) {
            return false;
        }
        return styles[i] != 6;
    }

    public boolean isOverlay() {
        return false;
    }

    /**
     * Only the last-value checkbox is handled; its state goes to the line being edited.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == displayLastValueBox) {
            displayValueBoxes[currentParam] = displayLastValueBox.isSelected();
            graph.refreshIfNeeded();
        }
    }

    /**
     * Entry point for subclasses, given the graph panel and a settings table; addHorizontalLines
     * calls it on HLineIndicator with a cloned default table.
     */
    public abstract void init(GraphPanel graphPanel, Hashtable hashtable);

    /**
     * Sets up all per-line state and the settings panel from savedParams, cloning the type's
     * defaults when none were saved. names, params, type, graph and chart must be set before the
     * call, as each per-line array is sized from names and the panel reads
     * graph.selectedIndicator; i is the number of extra text parameters. buildHeaderPanel runs
     * before the layout step that places contentPanel, and resetDisplayNames after displayNames
     * exists.
     */
    public final void initialize(int i) {
        if (savedParams == null) {
            savedParams = (Hashtable) ((Hashtable) chart.defaultParams.get(type)).clone();
        }
        hasMinOverride = false;
        hasMaxOverride = false;
        hideValueBoxes = false;
        downColorVisible = true;
        displayNames = new String[names.length];
        styles = new int[names.length];
        widths = new int[names.length];
        upColors = new Color[names.length];
        downColors = new Color[names.length];
        primaryColors = new Color[names.length];
        secondaryColors = new Color[names.length];
        displayValueBoxes = new boolean[names.length];
        separateDayColors = new boolean[names.length];
        deleteButton = new ImageButton(TextsManager.getString("common.deletebuttontitle"), chart);
        deleteButton.setActionCommand("MODEACTIONREMOVEINDICATOR");
        deleteButton.addActionListener(this);
        courbeCombo = new SelectableComboBox("MODEITEMCONTAINERCOURBE");
        courbeCombo.addActionListener(this);
        startIndices = new int[names.length];
        extraParams = new String[i];
        values = new float[names.length][];
        savedValues = new float[names.length][];
        for (int j = 0; j < names.length; j++) {
            // A missing COLOR gives black through parseColor.
            upColors[j] = parseColor((String) savedParams.get("COLOR" + j));
            if (!savedParams.containsKey("COLORDOWN" + j)) {
                // Without COLORDOWN the down colour is the same object as the up colour, which
                // lets the save methods leave COLORDOWN out again.
                downColors[j] = upColors[j];
            } else {
                downColors[j] = parseColor((String) savedParams.get("COLORDOWN" + j));
            }
            // Candle colours load only when both COLPRIM and COLSEC exist; otherwise they stay
            // null.
            if (savedParams.containsKey("COLPRIM" + j) && savedParams.containsKey("COLSEC" + j)) {
                primaryColors[j] = parseColor((String) savedParams.get("COLPRIM" + j));
                secondaryColors[j] = parseColor((String) savedParams.get("COLSEC" + j));
            }
            if (savedParams.containsKey("USESEPARATEDAYCOLOR" + j)) {
                separateDayColors[j] = ((String) savedParams.get("USESEPARATEDAYCOLOR" + j)).equals("t");
            }
            // WIDTH and STYLE are required for each line: a missing key makes parseInt fail and
            // initialize throw.
            widths[j] = Integer.parseInt((String) savedParams.get("WIDTH" + j));
            styles[j] = Integer.parseInt((String) savedParams.get("STYLE" + j));
            if (savedParams.containsKey("DISPLAYVALUEBOX" + j)) {
                displayValueBoxes[j] = ((String) savedParams.get("DISPLAYVALUEBOX" + j)).equals("t");
            } else {
                // hideValueBoxes was just set to false, so a missing DISPLAYVALUEBOX shows the
                // box.
                displayValueBoxes[j] = !hideValueBoxes;
            }
        }

        for (int k = 0; k < params.length; k++) {
            params[k].setValueString((String) savedParams.get("PARAM" + k));
        }

        for (int l = 0; l < extraParams.length; l++) {
            extraParams[l] = (String) savedParams.get("EXTRAPARAM" + l);
        }

        if (savedParams.containsKey("SELECTEDLINE")) {
            selectedLine = Integer.parseInt((String) savedParams.get("SELECTEDLINE"));
        }
        if (savedParams.containsKey("STOCKNB")) {
            stockNumber = Integer.parseInt((String) savedParams.get("STOCKNB"));
        }
        mainPanel = new JPanel();
        // The last argument identifies each colour chooser: 0 up, 1 down, 2 candle up, 3 candle
        // down, the same numbers searchIfNotEmpty uses to store the picked colour.
        upColorChooser = new ColorButton(this, Color.BLACK, 0);
        upColorPanel = new JPanel();
        upColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.coloruptitle")));
        upColorPanel.add(upColorChooser);
        downColorChooser = new ColorButton(this, Color.BLACK, 1);
        downColorPanel = new JPanel();
        downColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colordowntitle")));
        downColorPanel.add(downColorChooser);
        candleUpChooser = new ColorButton(this, Color.BLACK, 2);
        candleUpPanel = new JPanel();
        candleUpPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colorcandleuptitle")));
        candleUpPanel.add(candleUpChooser);
        candleDownChooser = new ColorButton(this, Color.BLACK, 3);
        candleDownPanel = new JPanel();
        candleDownPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colorcandledowntitle")));
        candleDownPanel.add(candleDownChooser);
        initStyleCombo();
        weightCombo = new SelectableComboBox("MODEITEMINDICATORWEIGHTS");
        weightCombo.addActionListener(this);
        weightPanel = new JPanel();
        weightPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
        weightPanel.add(weightCombo);
        // Five weight entries, one per width level 0 to 4, stored straight from the combo index.
        weightCombo.addItemEntry(new IndicatorCell(chart, 31));
        weightCombo.addItemEntry(new IndicatorCell(chart, 32));
        weightCombo.addItemEntry(new IndicatorCell(chart, 33));
        weightCombo.addItemEntry(new IndicatorCell(chart, 34));
        weightCombo.addItemEntry(new IndicatorCell(chart, 35));
        displayLastValueBox = new JCheckBox(" " + TextsManager.getString("common.displaylastvaluebox"), true);
        chart.registerComponentTitle(displayLastValueBox, "displaylastvalue");
        displayLastValueBox.addItemListener(this);
        // The two radios share a group; their commands switch between up/down and even/odd
        // colouring in actionPerformed.
        ButtonGroup buttongroup = new ButtonGroup();
        upDownRadio = new JRadioButton(" " + TextsManager.getString("common.updowncolortitle"), true);
        buttongroup.add(upDownRadio);
        upDownRadio.addActionListener(this);
        upDownRadio.setActionCommand("MODERADIOUPDOWNCOLOR");
        evenDaysRadio = new JRadioButton(" " + TextsManager.getString("common.evenodddayscolortitle"), false);
        buttongroup.add(evenDaysRadio);
        evenDaysRadio.addActionListener(this);
        evenDaysRadio.setActionCommand("MODERADIOSEPARATEDAYCOLOR");
        JPanel jpanel = new JPanel(new GridLayout(2, 1));
        jpanel.add(upDownRadio);
        jpanel.add(evenDaysRadio);
        radioPanel = new JPanel();
        radioPanel.add(jpanel);
        JPanel jpanel1 = createParamsPanel();
        buildHeaderPanel();
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        mainPanel.setLayout(gridbaglayout);
        layoutPanel = new JPanel();
        layoutPanel.setBorder(ChartController.getLightBorder());
        GridBagLayout gridbaglayout1 = new GridBagLayout();
        layoutPanel.setLayout(gridbaglayout1);
        // GridBag values: fill 0 is NONE, 2 is HORIZONTAL, and gridwidth 0 is REMAINDER, so each
        // panel occupies a whole row.
        gridbagconstraints.fill = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridwidth = 0;
        gridbaglayout.setConstraints(layoutPanel, gridbagconstraints);
        gridbagconstraints.fill = 2;
        gridbagconstraints.insets = new Insets(5, 5, 5, 5);
        // When both a header panel and parameters exist, the parameter panel loses its bottom
        // inset and the header panel its top inset so the two sit together.
        if (contentPanel != null) {
            if (params.length > 0) {
                gridbagconstraints.insets = new Insets(5, 5, 0, 5);
                gridbaglayout.setConstraints(jpanel1, gridbagconstraints);
                gridbagconstraints.insets = new Insets(0, 5, 5, 5);
            }
            gridbaglayout.setConstraints(contentPanel, gridbagconstraints);
        } else {
            gridbaglayout.setConstraints(jpanel1, gridbagconstraints);
        }
        gridbagconstraints.fill = 2;
        gridbagconstraints.insets = new Insets(2, 5, 2, 5);
        gridbaglayout1.setConstraints(upColorPanel, gridbagconstraints);
        gridbaglayout1.setConstraints(downColorPanel, gridbagconstraints);
        gridbaglayout1.setConstraints(candleUpPanel, gridbagconstraints);
        gridbaglayout1.setConstraints(candleDownPanel, gridbagconstraints);
        gridbaglayout1.setConstraints(weightPanel, gridbagconstraints);
        gridbaglayout1.setConstraints(stylePanel, gridbagconstraints);
        gridbaglayout1.setConstraints(displayLastValueBox, gridbagconstraints);
        gridbagconstraints.insets = new Insets(2, 5, 0, 5);
        gridbaglayout1.setConstraints(radioPanel, gridbagconstraints);
        // Only the price and price-compare types (11 and 43) offer the even/odd colouring radios.
        if (type.equals("11") || type.equals("43")) {
            layoutPanel.add(radioPanel);
        }
        layoutPanel.add(upColorPanel);
        layoutPanel.add(downColorPanel);
        layoutPanel.add(candleUpPanel);
        layoutPanel.add(candleDownPanel);
        layoutPanel.add(weightPanel);
        layoutPanel.add(stylePanel);
        layoutPanel.add(displayLastValueBox);
        mainPanel.add(layoutPanel);
        if (params.length > 0) {
            mainPanel.add(jpanel1);
        }
        if (contentPanel != null) {
            mainPanel.add(contentPanel);
        }
        // A modify button is added for a user indicator that is not read-only, or for a backtest
        // whose settings are not enabled; modifiable picks the label and command.
        if (modifiable && !((UserIndicator) chart.userIndicators.get(type)).readOnly || isBacktest && !((BacktestSettings) chart.backtests.get(type)).enabled) {
            JButton jbutton;
            jbutton = new ImageButton(modifiable ? TextsManager.getString("indicatorcreation.modifyindicatortitle") : TextsManager.getString("backtest.modifybacktesttitle"), chart);
            jbutton.setActionCommand(modifiable ? "MODEACTIONMODIFYINDICATOR" : "MODEACTIONMODIFYBACKTEST");
            jbutton.addActionListener(this);
            JPanel jpanel2 = new JPanel();
            jpanel2.add(jbutton);
            mainPanel.add(jpanel2);
        }
        mainPanel.validate();
        resetDisplayNames();
        // The related-curve combo lists the price modes from PriceIndicator.titles for a curve
        // source and the selected indicator's line names for an indicator with a related curve. A
        // saved selectedLine past the list falls back to 0, and with a single choice the combo row
        // is removed.
        if (isCourbeSource || graph.selectedIndicator != null && hasRelatedCourbe) {
            if (isCourbeSource) {
                for (int l1 = 0; l1 < PriceIndicator.titles.length; l1++) {
                    courbeCombo.addItemEntry(new IndicatorCell(new JLabel(PriceIndicator.titles[l1])));
                }

            }
            if (graph.selectedIndicator != null && hasRelatedCourbe) {
                ListStack arraylist = graph.selectedIndicator.getNamesList();
                for (int i2 = 0; i2 < arraylist.size(); i2++) {
                    courbeCombo.addItemEntry(new IndicatorCell(new JLabel((String) arraylist.get(i2))));
                }

            }
            if (selectedLine < courbeCombo.getItemCount()) {
                courbeCombo.selectIndex(selectedLine);
            } else {
                selectedLine = 0;
            }
            if (courbeCombo.getItemCount() == 1) {
                contentPanel.remove(courbePanel);
            }
        }
    }

    /**
     * No item starts selected (-1) and both overrides start at 0; the remaining state is set by
     * init and initialize.
     */
    public Indicator() {
        selectedIndex = -1;
        maxOverride = 0.0F;
        minOverride = 0.0F;
    }

    /**
     * Hook called by updateIncremental with the quote index where the recalculated tail begins;
     * empty in this class.
     */
    public void onDataChanged(int i) {
    }

    /**
     * Highlights this indicator's values at packedTime with the cursor at x. Histogram lines
     * redraw the bar at that date in cyan and, when fillMode is 0, add a pointer at the right edge
     * of the plot; other lines draw a small ring around the point plus the pointer. The pointer is
     * a triangle 10 pixels high with its tip just past the plot width, left out when x is within 8
     * pixels of the tip.
     */
    public void drawMarkers(Graphics graphics, long packedTime, int x) {
        final int[] polyX = new int[3];
        final int[] polyY = new int[3];

        polyX[0] = (int) graph.plotWidth - 4 + 1;
        polyX[1] = (int) graph.plotWidth + 1 + 1;
        polyX[2] = (int) graph.plotWidth - 4 + 1;

        for (int line = 0; line < startIndices.length; line++) {
            if (values[line] == null || styles[line] == 6) {
                continue;
            }
            if (styles[line] == 4) {
                int[] polyX1 = new int[3];
                int[] polyY1 = new int[3];
                polyX1[0] = (int) graph.plotWidth - 4 + 1;
                polyX1[1] = (int) graph.plotWidth + 1 + 1;
                polyX1[2] = (int) graph.plotWidth - 4 + 1;
                int barWidth;
                // Width drops by one before the cap at 20, so 9 gives 8; with dataModel.ready it
                // is 1.
                if (!dataModel.ready) {
                    barWidth = graph.getBarWidth();
                    if (barWidth > 1) {
                        barWidth--;
                    }
                    if (barWidth > 20) {
                        barWidth = 20;
                    }
                } else {
                    barWidth = 1;
                }
                int index;
                int dateIndex;
                // Both the quote and the visible position for packedTime must be found; the
                // position gives the bar's x.
                if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], startIndices[line], dataModel.quoteSeries[seriesIndex].length - 1, packedTime, 0)) != -1
                        && (dateIndex = ChartController.binarySearch(dataModel.dataTimes, dataModel.firstVisibleIndex, dataModel.dataTimes.length - 1, packedTime, 0)) != -1) {
                    int markerY = (int) graph.valueToY(values[line][index], seriesIndex);
                    polyY1[0] = markerY - 5;
                    polyY1[1] = markerY;
                    polyY1[2] = markerY + 5;
                    if (chart.fillMode == 0) {
                        graphics.setColor(getColorAt(line, index));
                        if (Math.abs(x - polyX1[1]) > 8) {
                            graphics.fillPolygon(polyX1, polyY1, 3);
                        }
                    }
                    graphics.setColor(ChartController.cyanColor);
                    int multiLeft = dataModel.barXs[dateIndex - dataModel.firstVisibleIndex] - barWidth / 2;
                    int multiWidth = barWidth;
                    int multiTop = (int) graph.valueToY(values[line][index], seriesIndex);
                    int multiBottom = Math.round(graph.valueToY(0.0F, seriesIndex));
                    if (graph.valueRange.low >= 0.0F) {
                        multiBottom = ChartPanel3.topMargin + (int) graph.plotHeight + 1;
                    }
                    if (graph.valueRange.high <= 0.0F) {
                        multiBottom = ChartPanel3.topMargin - 1;
                    }
                    drawBar(graphics, ChartController.cyanColor, multiLeft, multiWidth, multiTop, multiBottom, barWidth, values[line][index], widths[line]);
                }
            } else {
                int index;
                if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], startIndices[line], dataModel.quoteSeries[seriesIndex].length - 1, packedTime, 0)) != -1) {
                    int markerY = (int) graph.valueToY(values[line][index], seriesIndex);
                    polyY[0] = markerY - 5;
                    polyY[1] = markerY;
                    polyY[2] = markerY + 5;
                    graphics.setColor(getColorAt(line, index));
                    // Eight short strokes form a ring of radius about 3 pixels around the point.
                    graphics.drawLine(x - 1, markerY - 3, x + 1, markerY - 3);
                    graphics.drawLine(x - 1, markerY + 3, x + 1, markerY + 3);
                    graphics.drawLine(x - 3, markerY - 1, x - 3, markerY + 1);
                    graphics.drawLine(x + 3, markerY - 1, x + 3, markerY + 1);
                    graphics.drawLine(x - 2, markerY - 2, x - 2, markerY - 2);
                    graphics.drawLine(x - 2, markerY + 2, x - 2, markerY + 2);
                    graphics.drawLine(x + 2, markerY - 2, x + 2, markerY - 2);
                    graphics.drawLine(x + 2, markerY + 2, x + 2, markerY + 2);
                    if (Math.abs(x - polyX[1]) > 8) {
                        graphics.fillPolygon(polyX, polyY, 3);
                    }
                }
            }
        }

    }

    /**
     * Stores the panel; the flag is not used in this class.
     */
    public void setGraph(ChartPanel3 chartPanel, boolean flag) {
        graph = chartPanel;
    }

    /**
     * Calculates according to graph.state: 0 does nothing and returns true, 2 recalculates
     * everything, and any other state calls updateIncremental. An exception marks the indicator
     * failed and keeps its message; a failed flag, set now or earlier, makes the result false.
     */
    public boolean tryUpdate() {
        boolean flag = true;
        if (graph.state != 0) {
            try {
                computeValues();
                if (graph.state == 2) {
                    // A null first line makes updateIncremental choose a full pass and is one of
                    // the cases in which allocateValues reallocates all lines.
                    values[0] = null;
                    prepareQuotes(dataModel.quoteSeries);
                    computing = false;
                    calculate(dataModel.quoteSeries);
                } else {
                    updateIncremental(dataModel.quoteSeries);
                }
            } catch (Exception exc) {
                flag = false;
                failed = true;
                errorMessage = exc.getMessage();
            }
            if (failed) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Recomputes only the tail of the values when quotes were appended, falling back to a full calculation.
     */
    public void updateIncremental(Quote[][] quotes) {
        // A missing first line or fewer quotes than stored values forces a full calculation.
        if (values[0] == null || values[0].length > quotes[seriesIndex].length) {
            prepareQuotes(quotes);
            computing = false;
            calculate(quotes);
        } else {
            computing = true;
            float[][] vars = new float[values.length][];
            // newCount is the number of new quotes plus one, so the last old value is recalculated
            // too: 1000 values and 1003 quotes give 4.
            int newCount = quotes[seriesIndex].length - values[0].length + 1;
            int start = 0;
            for (int j = 0; j < startIndices.length; j++) {
                start = Math.max(start, startIndices[j]);
            }
            // The tail holds 100 quotes plus the new ones plus ten times the latest line start,
            // e.g. 100 + 4 + 10 * 20 = 304; when that exceeds the quote count the whole series is
            // recalculated.
            int range = 100 + newCount + 10 * start;
            if (range > quotes[seriesIndex].length) {
                prepareQuotes(quotes);
                computing = false;
                calculate(quotes);
                return;
            }
            // If the previous tail buffer is within 50 of that length, the tail takes the buffer's
            // length, at most the quote count, so calculate can reuse the buffer.
            if (savedValues[0] != null && Math.abs(savedValues[0].length - range) < 50) {
                range = quotes[seriesIndex].length;
                range = Math.min(range, savedValues[0].length);
            }
            int total = quotes[seriesIndex].length;
            // values grow to the new quote count, keeping their old contents.
            if (total > values[0].length) {
                for (int j = 0; j < values.length; j++) {
                    vars[j] = values[j];
                    values[j] = new float[total];
                    System.arraycopy(vars[j], 0, values[j], 0, vars[j].length);
                }

            }
            // values[0].length - range is the first quote index of the tail, 1003 - 304 = 699 in
            // the example above.
            onDataChanged(values[0].length - range);
            // The tail is calculated into the saved buffers: values is swapped for savedValues,
            // and calculate gets a copy of only the last range quotes of seriesIndex while the
            // other series entries are null.
            for (int j = 0; j < values.length; j++) {
                vars[j] = values[j];
                values[j] = savedValues[j];
            }

            Quote[][] tail;
            (tail = new Quote[quotes.length][])[seriesIndex] = new Quote[range];
            System.arraycopy(quotes[seriesIndex], quotes[seriesIndex].length - range, tail[seriesIndex], 0, range);
            calculate(tail);
            // The tail results become the new savedValues, the full arrays come back, and only the
            // last newCount tail values overwrite the ends of the full arrays.
            for (int j = 0; j < values.length; j++) {
                savedValues[j] = values[j];
                values[j] = vars[j];
                System.arraycopy(savedValues[j], savedValues[j].length - newCount, values[j], values[j].length - newCount, newCount);
            }

        }
    }

    /**
     * Runs computeValues, resets the legend names to the line names and asks the graph to refresh.
     */
    public void recompute() {
        computeValues();
        resetDisplayNames();
        graph.requestRefresh(2);
    }

    /**
     * nameButton must exist; after renaming, the legend names go back to the plain line names.
     */
    public final void setButtonText(String s1) {
        nameButton.setText(s1);
        resetDisplayNames();
    }

    /**
     * Removes this indicator from both graph lists. If the settings layer is showing this graph,
     * it is hidden when this was the selected indicator and reopened on the same graph otherwise.
     */
    public void removeFromChart() {
        graph.indicators.remove(this);
        ((ListStack) graph.indicatorsByType.get(type)).remove(this);
        if (dataModel.drawingLayer.session == graph && dataModel.drawingLayer.isShowing()) {
            if (graph.selectedIndicator == this) {
                dataModel.drawingLayer.setVisible(false);
            } else {
                dataModel.drawingLayer.openFor(dataModel.drawingLayer.session, true);
            }
        }
    }

    /**
     * Loads the controls from the arrays at line currentParam, including the colouring radio and
     * the matching panel titles, then refreshes which panels are visible; run it after
     * currentParam changes.
     */
    public final void syncControls() {
        upColorChooser.setColor(upColors[currentParam]);
        downColorChooser.setColor(downColors[currentParam]);
        candleUpChooser.setColor(primaryColors[currentParam]);
        candleDownChooser.setColor(secondaryColors[currentParam]);
        styleCombo.selectIndex(styles[currentParam]);
        weightCombo.selectIndex(widths[currentParam]);
        displayLastValueBox.setSelected(displayValueBoxes[currentParam]);
        if (separateDayColors[currentParam]) {
            evenDaysRadio.setSelected(true);
            upColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.evendaystitle")));
            downColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.odddaystitle")));
        } else {
            upDownRadio.setSelected(true);
            upColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.coloruptitle")));
            downColorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colordowntitle")));
        }
        updateVisibility();
    }

    /**
     * Candle styles (8, 10, STYLE_OHLC) show the candle colour choosers in place of the up/down
     * ones and the colouring radios; otherwise the down chooser follows downColorVisible. Hidden
     * lines lose the weight chooser, the checkbox also follows hideValueBoxes, and the layer is
     * repacked to fit.
     */
    public void updateVisibility() {
        if (styles[currentParam] == STYLE_OHLC || styles[currentParam] == 8 || styles[currentParam] == 10) {
            candleUpPanel.setVisible(true);
            candleDownPanel.setVisible(true);
            upColorPanel.setVisible(false);
            downColorPanel.setVisible(false);
            radioPanel.setVisible(false);
        } else {
            candleUpPanel.setVisible(false);
            candleDownPanel.setVisible(false);
            upColorPanel.setVisible(true);
            downColorPanel.setVisible(downColorVisible);
            radioPanel.setVisible(true);
        }
        weightPanel.setVisible(styles[currentParam] != 6);
        displayLastValueBox.setVisible(styles[currentParam] != 6 && !hideValueBoxes);
        dataModel.drawingLayer.validate();
        dataModel.drawingLayer.pack();
    }

    /**
     * Looks up line's value for date. If period and skipNonTrading match the model, date is an
     * exact quote date and is found directly. Otherwise date is compared with
     * GraphPanel.truncatePeriod of each quote, and the last quote in that period wins. Quote dates
     * and their period keys must be ascending.
     */
    public boolean findValueAtDate(int line, long date, int period, boolean skipNonTrading, float[] value, long[] foundDate) {
        boolean found = false;
        boolean samePeriod = skipNonTrading == dataModel.intraday && period == dataModel.getSelectedView();
        if (!samePeriod) {
            int middle;
            int low = 0;
            int high = dataModel.quoteSeries[seriesIndex].length - 1;
            // Narrow the range while it spans more than 8 quotes, keeping low at a quote whose
            // period key is below date (or at the start), then scan forward.
            while ((high - low) > 8) {
                middle = (low + high) / 2;
                if (GraphPanel.truncatePeriod(dataModel.quoteSeries[seriesIndex][middle].date, skipNonTrading, period) >= date) {
                    high = middle;
                } else {
                    low = middle;
                }
            }
            // The scan overwrites on each matching key, so with intraday quotes and a daily period
            // the day's last quote supplies the value and foundDate; it stops at the first key
            // past date.
            for (int index = low; index < dataModel.quoteSeries[seriesIndex].length; ++index) {
                final long periodKey = GraphPanel.truncatePeriod(dataModel.quoteSeries[seriesIndex][index].date, skipNonTrading, period);
                if (periodKey == date) {
                    found = true;
                    value[0] = values[line][index];
                    foundDate[0] = dataModel.quoteSeries[seriesIndex][index].date;
                } else if (periodKey > date) {
                    break;
                }
            }
        } else {
            final int index;
            // In the model's own period the date is searched directly among all quotes of the
            // series.
            if ((index = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], 0, dataModel.quoteSeries[seriesIndex].length - 1, date, 0)) != -1) {
                found = true;
                value[0] = values[line][index];
                foundDate[0] = date;
            }
        }
        return found;
    }

    public String getClassName() {
        return getClass().getName();
    }

    /**
     * Picks a point's colour from its style: histograms use up for values at or above zero and
     * down below; bar and candle styles (7, 8, 10, STYLE_OHLC) use the foreground; other styles
     * use up unless the value fell from the previous one, so 5 then 5 is up and 5 then 4 down.
     * Index 0 and indices past the values use up. Each result goes through
     * ColorUtils.contrastColor against the chart colours.
     */
    public Color getColorAt(int line, int index) {
        Color color;
        if (styles[line] == 4) {
            if (values[line] != null && values[line].length > index) {
                if (values[line][index] >= 0.0F) {
                    color = upColors[line];
                } else {
                    color = downColors[line];
                }
            } else {
                color = upColors[line];
            }
        } else if (styles[line] == STYLE_OHLC || styles[line] == 8 || styles[line] == 7 || styles[line] == 10) {
            return ColorUtils.contrastColor(dataModel.chartForeground, dataModel.chartBackground, dataModel.chartForeground);
        } else if (values[line] != null && index > 0 && values[line].length > index) {
            if (values[line][index] >= values[line][index - 1]) {
                color = upColors[line];
            } else {
                color = downColors[line];
            }
        } else {
            color = upColors[line];
        }
        return ColorUtils.contrastColor(color, dataModel.chartBackground, dataModel.chartForeground);
    }

    /**
     * Returns a new list of the line names in line order; initialize fills a related indicator's
     * curve combo from it.
     */
    public ListStack getNamesList() {
        ListStack arraylist = new ListStack();
        for (int i = 0; i < names.length; i++) {
            arraylist.add(names[i]);
        }

        return arraylist;
    }

    /**
     * Fills texts[0] with display names and texts[1] with formatted values at quote index, for
     * lines not hidden whose start index is at or before index, and returns their colours in the
     * same order, all three arrays of equal length. It returns null and leaves texts untouched
     * when there are no values or index is past them.
     */
    public Color[] fillLegend(String[][] texts, int index) {
        if (values[0] != null && values[0].length > index) {
            int count = 0;
            for (int line = 0; line < startIndices.length; line++) {
                if (styles[line] != 6 && startIndices[line] <= index) {
                    count++;
                }
            }

            texts[0] = new String[count];
            texts[1] = new String[count];
            Color[] colors = new Color[count];
            int position = 0;
            for (int line = 0; line < startIndices.length; line++) {
                if (styles[line] != 6 && startIndices[line] <= index) {
                    texts[0][position] = displayNames[line];
                    texts[1][position] = NumberFormatter.formatValue(values[line][index], -1, true, false, false);
                    colors[position] = getColorAt(line, index);
                    position++;
                }
            }

            return colors;
        } else {
            return null;
        }
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Maps the selected style text to a chart-type code by comparing with the localised titles:
     * Kagi 74, Renko 72, point and figure 71, three line break 73, their codes in
     * BUILT_IN_INDICATORS. Any other text, or none, gives null, meaning a plain style.
     */
    private String getStyleCode() {
        String styleCode = null;
        if (styleCombo.selectedText() == null) {
            styleCode = null;
        } else if (styleCombo.selectedText().equals(TextsManager.getString("indicatorcreation.Kagititle"))) {
            styleCode = "74";
        } else if (styleCombo.selectedText().equals(TextsManager.getString("indicatorcreation.Renkotitle"))) {
            styleCode = "72";
        } else if (styleCombo.selectedText().equals(TextsManager.getString("indicatorcreation.PointAndFiguretitle"))) {
            styleCode = "71";
        } else if (styleCombo.selectedText().equals(TextsManager.getString("indicatorcreation.ThreeLineBreaktitle"))) {
            styleCode = "73";
        }
        return styleCode;
    }

    /**
     * Reads a value counted back from the end of a line: offset 0 is the last value and -2 the
     * third from last. An invalid line, a missing array or an offset reaching before index 0 gives
     * 0 and false.
     */
    public boolean getValueAt(float[] result, int line, int offset) {
        int index;
        if (line < 0 || line >= values.length || values[line] == null || (index = (values[line].length - 1) + offset) < 0) {
            result[0] = 0.0F;
            return false;
        } else {
            result[0] = values[line][index];
            return true;
        }
    }

    /**
     * Title followed by the parameter values in parentheses separated by spaces, so title RSI with
     * one parameter 14 gives "RSI (14)"; with no parameters only the title.
     */
    public String getDisplayTitle() {
        String s2 = title;
        if (params.length > 0) {
            s2 = s2 + " (";
        }

        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                s2 = s2 + " ";
            }

            s2 = s2 + params[i].getValueString(false);
        }

        if (params.length > 0) {
            s2 = s2 + ")";
        }
        return s2;
    }

    /**
     * Returns one value per quote of seriesIndex as input for an indicator built on another curve.
     * Unless this is a curve source or the selected indicator is the price type, it copies the end
     * of the selected indicator's line selectedLine, aligned at the last quote: 500 values and 300
     * quotes copy indices 200 to 499. Otherwise each quote gives a price by the mode
     * PriceIndicator.drawingModes[selectedLine].
     */
    public final float[] getValuesForQuotes(Quote[][] quotes) {
        float[] result;
        if (!isCourbeSource && !graph.selectedIndicator.type.equals("11")) {
            result = new float[quotes[seriesIndex].length];
            System.arraycopy(graph.selectedIndicator.values[selectedLine], graph.selectedIndicator.values[selectedLine].length - result.length, result, 0, result.length);
        } else {
            result = new float[quotes[seriesIndex].length];
            for (int i = 0; i < quotes[seriesIndex].length; i++) {
                result[i] = PriceIndicator.priceOf(quotes[seriesIndex][i], PriceIndicator.drawingModes[selectedLine]);
            }
        }
        return result;
    }

    /**
     * Hook returning the quotes unchanged in this class.
     */
    public Quote[][] transformQuotes(Quote[][] quotes) {
        return quotes;
    }

    public float[] getExtraValues(Quote[][] quotes) {
        return null;
    }

    /**
     * Called with the number a ColorButton was built with; stores that button's colour for line
     * currentParam and redraws. Other numbers and the flag are ignored.
     */
    public void searchIfNotEmpty(int chooser, boolean flag) {
        if (chooser == 0) {
            upColors[currentParam] = upColorChooser.getColor();
            graph.refreshIfNeeded();
        } else if (chooser == 1) {
            downColors[currentParam] = downColorChooser.getColor();
            graph.refreshIfNeeded();
        } else if (chooser == 2) {
            primaryColors[currentParam] = candleUpChooser.getColor();
            graph.refreshIfNeeded();
        } else if (chooser == 3) {
            secondaryColors[currentParam] = candleDownChooser.getColor();
            graph.refreshIfNeeded();
        }
    }

    public boolean isSeparateWindow() {
        return false;
    }

    /**
     * Writes the names of visible lines left to right, 3 pixels apart, then the parameter list
     * followed by 10 pixels, and returns the x after the last text. The parameter list is left out
     * when no name was drawn. Names take the colour of the last value, or the text colour
     * before values exist.
     */
    public int drawLegend(Graphics graphics, int x, int y) {
        int position = x;
        for (int line = 0; line < names.length; line++) {
            if (styles[line] != 6) {
                if (values != null && values[line] != null && values[line].length > 0) {
                    graphics.setColor(getColorAt(line, values[line].length - 1));
                } else {
                    graphics.setColor(dataModel.chartForeground);
                }
                graphics.drawString(names[line], position, y);
                position += graphics.getFontMetrics().stringWidth(names[line]) + 3;
            }
        }

        String s2 = "";
        if (params.length > 0 && position != x) {
            s2 = s2 + "(";
            for (int j = 0; j < params.length; j++) {
                if (j > 0) {
                    s2 = s2 + " ";
                }

                s2 = s2 + params[j].getValueString(false);
            }

            s2 = s2 + ")";
            graphics.drawString(s2, position, y);
            position += graphics.getFontMetrics().stringWidth(s2) + 10;
        }
        return position;
    }

}
