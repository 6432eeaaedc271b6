/*
 * Draws one stacked pane of a multi-pane price chart and turns mouse and keyboard input on it into
 * chart actions. A GraphPanel owner holds the list of panes and the state they share: the bar
 * layout (barXs, first and last visible indices), the current tool mode, drag state and the
 * drawing in progress. Each pane keeps its own indicators, value range and scale type. recalculate
 * rebuilds the indicator values, tempBaseValues and tempRange under controller.syncLock;
 * swapBuffers then publishes them, draws the chart into the back image and swaps it with the front
 * image, which paintComponent blits before drawing the crosshair, tooltips and drawing previews on
 * top. The mouse handlers record the hover pane and position on the host and drive the header
 * icons, pane resize and swap, panning and multi-click drawing tools, whose finished line drawings
 * can carry orders that are handed to the broker.
 */
package app.ui;

import General.PlugInInterface;
import General.Quote;
import General.TextsManager;
import General.orders.Order;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The ChartPanel3 class contains the code to draw a chart panel.
 */
public final class ChartPanel3 extends JComponent implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

   /**
    * Logger for the warnings from recalculation, order building and drawing completion.
    */
   private static final Logger logger = Logger.getLogger(ChartPanel3.class.getName());
   /**
    * Pixel offset of the plot area from the top of the pane. It is static, so every pane shares
    * it; paintToImage raises it by one font line for an export and then sets it back to 5.
    */
   public static int topMargin = 5;

   /**
    * Colour of the crosshair lines, with alpha 150 so the chart stays visible under it; shared by
    * all panes.
    */
   private static Color crosshairColor = new Color(255, 80, 80, 150);
   /**
    * scaleType selects the value-to-pixel mapping in valueToY, valueAt and computeRange: 1 is
    * logarithmic, 2 maps each series relative to its base value, and any other value is linear.
    * prevScaleType is written beside it by createGraphInfo, and refType chooses how
    * computeBaseValues picks each series' base value.
    */
   public int scaleType, prevScaleType, refType;
   /**
    * Packed reference date used by computeBaseValues when refType is 2.
    */
   public long refDate;

   /**
    * Base value per series slot (8 slots, indexed by stock number), read by valueToY and
    * formatValue for scale type 2. Only swapBuffers replaces it, with tempBaseValues, so painting
    * never reads an array that is still being filled.
    */
   private float[] baseValues;
   /**
    * Working array filled by computeBaseValues during recalculate and read by computeRange before
    * swapBuffers publishes it.
    */
   private float[] tempBaseValues;
   /**
    * Application-level object holding the state shared by all panes: hover pane, mouse position,
    * crosshair, broker, plug-ins, popups and the image cache.
    */
   public ChartController host;
   public int graphId;
   /**
    * When set, computeRange returns minBound and maxBound as the range instead of the indicators'
    * extremes.
    */
   public boolean scaleLocked;
   /**
    * When set, computeRange does not stretch a type "11" range to keep the last value 10% of the
    * data span away from the edges.
    */
   public boolean manualScale;
   /**
    * One-shot request: the next computeRange uses minBound and maxBound as the range, derives
    * zoomIn and zoomOut back from them and then clears this flag.
    */
   public boolean rescaleRequested;
   /**
    * Slot of this pane in controller.chartList. removeFromChart and the pane swap in mouseReleased
    * keep the remaining positions in step with the list, and a pane at position 0 cannot be
    * resized from its top edge.
    */
   public int position;
   /**
    * refMode chooses how formatValue shows values on scale type 2 (0 as a percent change from the
    * base, 1 indexed to 100). state 2 means a recalculation has been queued on host.refreshTask;
    * recalculate sets it back to 0.
    */
   public int refMode, state;
   /**
    * Pane size in pixels when the image buffers were made; when it differs from getSize(),
    * paintComponent rebuilds the buffers and swapBuffers refuses to draw.
    */
   public float chartWidth;
   public float chartHeight;
   /**
    * Share of the vertical space the layout gives this pane; the divider drag in mouseReleased
    * rescales it and createGraphInfo saves it.
    */
   public float weight;
   /**
    * Set by drawChart as chartHeight - topMargin - 3.
    */
   public float plotHeight;//pixel height of plot area
   /**
    * Set by drawChart as chartWidth - 4: one pixel of frame on the left and three on the right.
    */
   public float plotWidth;//pixel width of plot area
   /**
    * Manual range bounds used when scaleLocked or rescaleRequested is set.
    */
   public float maxBound;
   public float minBound;
   /**
    * Published value range read by valueToY and valueAt; only swapBuffers copies tempRange into
    * it.
    */
   public PriceRange valueRange;
   /**
    * Range that computeRange is building. It is kept apart from valueRange so a paint during
    * recalculation still uses the last published scale.
    */
   private PriceRange tempRange;
   /**
    * Hit rectangles of the legend icons, rebuilt by drawLegend on each screen draw. (-1,-1,-1,-1)
    * marks a hidden icon, because Rectangle.contains is false for a negative width.
    */
   private Rectangle refreshBounds;
   private Rectangle moveBounds;
   private Rectangle settingsBounds;
   private Rectangle deleteBounds;
   private Rectangle swapBounds;
   private Rectangle alertsBounds;
   private Rectangle buyBounds;
   private Rectangle sellBounds;
   /**
    * List of indicators painted on this panel.
    */
   public ListStack indicators;
   /**
    * Clickable order hotspots (bounds, target, action). drawChart clears the list at the start of
    * each draw, and mousePressed and paintToolTip test it in mode 11.
    */
   public ListStack orderLines;
   public ListStack hiddenLayers;
   public ListStack layerCache;
   public ListStack backLayers;
   /**
    * Y positions of the horizontal grid lines.
    */
   public ListStack markers;
   public ListStack extraMarkers;
   /**
    * Maps an indicator type to the ListStack of this pane's indicators of that type; drawLegend
    * reads the list for the main indicator's type.
    */
   public Hashtable indicatorsByType;
   /**
    * Owning chart that holds the shared bar layout, tool mode, selection and drag state for all of
    * its panes.
    */
   public GraphPanel controller;
   /**
    * Main indicator of the pane. It decides the legend, the availability checks, which drawing
    * layer drawings go to and, for backtest owners, the pane weight.
    */
   public Indicator selectedIndicator;
   /**
    * Two images made at the pane size; frontBuffer and backBuffer point at them and trade places
    * after each draw.
    */
   private BufferedImage primaryImage, secondaryImage;
   private BufferedImage backBuffer, frontBuffer;
   /**
    * True while the mouse is over the pane; with displayTitleMode 1 the legend is drawn only then.
    */
   private boolean mouseInside;
   /**
    * When set, mouseEntered and mouseExited return at once.
    */
   public boolean ignoreMouse;
   /**
    * Set when the range must be rebuilt from scratch. While it is false, computeRange keeps
    * earlier extremes that are still on screen instead of shrinking the scale.
    */
   public boolean needsRecalc;
   /**
    * Set by computeRange after a full rebuild; swapBuffers then clears both this and needsRecalc,
    * so later recalculations merge with the published range.
    */
   public boolean pendingRescale;
   /**
    * Fractions of the data span added below (zoomIn) and above (zoomOut) the data extremes. With
    * 0.05, data from 100 to 200 shows from 95 to 205.
    */
   public float zoomIn = 0.05F;
   public float zoomOut = 0.05F;
   /**
    * Value scales beside the pane, created only when the controller enables that side and null
    * otherwise, so each use is null-checked.
    */
   private ScaleCanvas leftAxis;
   private ScaleCanvas rightAxis;
   /**
    * Class objects cached on first use by getIndicatorClassNames; each is loaded once through
    * class$ and only its name is used.
    */
   private static Class hLineClass;
   private static Class vLineClass;
   private static Class movingAverageClass;
   private static Class bollingerClass;
   private static Class dynamicHLineClass;
   private static Class sarClass;
   private static Class volumeByPriceClass;
   private static Class pivotPointsClass;
   private static Class ichimokuClass;
   private static Class linearRegressionClass;
   private static Class envelopesClass;
   private static Class demaClass;
   private static Class temaClass;
   private static Class superTrendClass;
   private static Class chandeKrollClass;
   private static Class zigZagClass;

   /**
    * Constructs a new ChartPanel3 that belongs to the given GraphPanel.
    */
   public ChartPanel3(GraphPanel controller) {
      this.controller = controller;
      // host is taken from the owning controller, so the controller's app must already be set.
      host = this.controller.app;
      weight = 1.0f;
      setFocusable(true);

      // Registers this pane with the host's shared event handler for mouse, motion, wheel and key
      // events.
      host.eventHandler.attachMouseListener(this);
      host.eventHandler.attachMouseMotionListener(this);
      host.eventHandler.attachMouseWheelListener(this);
      host.eventHandler.attachKeyListener(this);
      scaleType = 0;
      prevScaleType = 0;
      refMode = 0;
      // refType 3 bases each series on its first quote at or after the first visible bar; see
      // computeBaseValues.
      refType = 3;
      // The default reference date is January 1 of DateUtils.year at midnight.
      refDate = DateUtils.pack(DateUtils.year, 1, 1, 0, 0, 0);
      indicators = new ListStack();
      indicatorsByType = new Hashtable();
      orderLines = new ListStack();
      valueRange = new PriceRange();
      tempRange = new PriceRange();
      hiddenLayers = new ListStack();
      layerCache = new ListStack();
      backLayers = new ListStack();
      markers = new ListStack();
      extraMarkers = new ListStack();
      // Every header hit area starts empty until drawLegend lays out the icons.
      swapBounds = new Rectangle(-1, -1, -1, -1);
      settingsBounds = new Rectangle(-1, -1, -1, -1);
      moveBounds = new Rectangle(-1, -1, -1, -1);
      refreshBounds = new Rectangle(-1, -1, -1, -1);
      deleteBounds = new Rectangle(-1, -1, -1, -1);
      alertsBounds = new Rectangle(-1, -1, -1, -1);
      buyBounds = new Rectangle(-1, -1, -1, -1);
      sellBounds = new Rectangle(-1, -1, -1, -1);
      // Both fields start as one array filled with 1, so scale type 2 divides by 1 rather than 0
      // before the first recalculation. computeBaseValues later allocates a separate working
      // array.
      tempBaseValues = baseValues = new float[8];

      for (int i = 0; i < 8; i++) {
         baseValues[i] = 1;
      }
      // Makes the first computeRange build a fresh range instead of merging with the empty initial
      // one.
      needsRecalc = true;
      // createAxes reads the controller's left and right scale settings, so it runs after
      // controller is set and before the pane is registered with it.
      createAxes();
      this.controller.addChart(this);
   }

   /**
    * Detaches the pane: stops listening, removes each indicator, takes the pane out of the owner
    * and releases the axes and image buffers. With isMove false it also hides the drawing layer
    * bound to this pane, closes the gap in the positions, leaves selection mode if this pane was
    * focused and relays out the owner.
    */
   public final void removeFromChart(boolean isMove) {
      removeMouseListener(host.eventHandler);
      removeMouseMotionListener(host.eventHandler);
      removeMouseWheelListener(host.eventHandler);
      removeKeyListener(host.eventHandler);
      // Iterates over a clone so the loop is not disturbed if an indicator's removal changes the
      // indicators list.
      ListStack inds = (ListStack) indicators.clone();
      // Read before the indicators are removed, because the main indicator's flags decide whether
      // the owner's stocks must be refreshed at the end.
      boolean needLegend = selectedIndicator != null && selectedIndicator.isChartTypeIndicator;
      boolean needPoints = selectedIndicator != null && selectedIndicator.isOverlay();

      for (int i = 0; i < inds.size(); i++) {
         ((Indicator) inds.get(i)).removeFromChart();
      }
      controller.removeChart(this);
      if (leftAxis != null) {
         leftAxis.dispose();
      }
      if (rightAxis != null) {
         rightAxis.dispose();
      }
      if (!isMove) {
         if (controller.drawingLayer.session == this) {
            controller.drawingLayer.setVisible(false);
         }
         // Closes the gap left in the ordering: each pane below this one moves up one slot.
         // Removing position 1 from 0,1,2,3 leaves 0,1,2.
         for (int i = 0; i < controller.chartList.size(); i++) {
            ChartPanel3 pn = (ChartPanel3) controller.chartList.get(i);
            if (pn.position > position) {
               pn.position--;
            }
         }
         // Selection mode bound to this pane ends with it, so the owner does not keep a focused
         // pane that no longer exists.
         if (controller.selectionMode && controller.focusedChart == this) {
            controller.selectionMode = false;
            controller.focusedChart = null;
         }
         controller.refreshLayout(false, true);
         if (needLegend || needPoints) {
            controller.refreshStocks(true, false, false, false);
         }
      }
      // Buffers are released last, after the owner no longer lists the pane.
      clearBuffers();
   }

   /**
    * Replaces both axes according to the controller's current useLeftScale and useRightScale; a
    * disabled side becomes null.
    */
   public final void createAxes() {
      leftAxis = controller.useLeftScale ? new ScaleCanvas(this, controller, host, true) : null;
      rightAxis = controller.useRightScale ? new ScaleCanvas(this, controller, host, false) : null;
   }

   /**
    * Puts the pane between its axes in one GridBag row: the axes get weightx 0 and keep their own
    * width, the pane gets weightx 1 and takes all the extra width, and all three stretch
    * vertically.
    */
   public final JPanel createPanel() {
      JPanel ret = new JPanel(new BorderLayout());
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();

      ret.setLayout(layout);
      ret.setBackground(controller.scaleBackground);
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weighty = 1;
      if (leftAxis != null) {
         constraints.weightx = 0;
         constraints.insets = new Insets(0, 0, 0, 0);
         layout.setConstraints(leftAxis, constraints);
         ret.add(leftAxis);
      }
      constraints.weightx = 1;
      // A 2-pixel inset stands in for a missing axis on that side, matching the 2 pixels
      // paintToImage subtracts for a side without a scale.
      constraints.insets = new Insets(0, leftAxis != null ? 0 : 2, 0, rightAxis != null ? 0 : 2);
      layout.setConstraints(this, constraints);
      ret.add(this);
      if (rightAxis != null) {
         constraints.weightx = 0;
         constraints.insets = new Insets(0, 0, 0, 0);
         layout.setConstraints(rightAxis, constraints);
         ret.add(rightAxis);
      }
      return ret;
   }

   /**
    * Makes ind the main indicator: adds its horizontal lines and takes its button panel out of its
    * content panel. A backtest owner also sets the pane weight to its strategy's ratio.
    */
   public final void setMainIndicator(Indicator ind) {
      selectedIndicator = ind;
      selectedIndicator.addHorizontalLines();
      selectedIndicator.contentPanel.remove(selectedIndicator.buttonPanel);
      if (selectedIndicator.isBacktestOwner) {
         weight = ((BacktestQuantityIndicator) selectedIndicator).strategy.getRatio();
      }
   }

   /**
    * Creates the saved description of this panel: position, weight and scale settings.
    */
   public final NamedRange createGraphInfo(int graphId, boolean special) {
      this.graphId = graphId;
      // Builds KEY=value pairs joined by '|': GRAPHID, POSITION, WEIGHT, PREVSCALETYPE, SCALETYPE,
      // REFMODE, REFTYPE, then REFDATE with no trailing bar. GRAPHID is written from
      // controller.chartLevel, while the graphId argument is stored in the pane and in the
      // returned pair's startIndex.
      StringBuffer ret = new StringBuffer();
      NamedRange pair = new NamedRange();
      ret.append("GRAPHID").append("=").append(controller.chartLevel).append("|");
      ret.append("POSITION").append("=").append(position).append("|");
      ret.append("WEIGHT").append("=").append(weight).append("|");
      ret.append("PREVSCALETYPE").append("=").append(prevScaleType).append("|");
      // Scale type 2 is written as such only when special is set or prevScaleType equals it;
      // otherwise prevScaleType is written in its place. Example: scaleType 2, prevScaleType 0 and
      // special false store SCALETYPE=0.
      if (special || scaleType != 2 || prevScaleType == scaleType) {
         ret.append("SCALETYPE").append("=").append(scaleType).append("|");
      } else {
         //keep the percent scale only as previous value
         ret.append("SCALETYPE").append("=").append(prevScaleType).append("|");
      }
      ret.append("REFMODE").append("=").append(refMode).append("|");
      ret.append("REFTYPE").append("=").append(refType).append("|");
      ret.append("REFDATE").append("=").append(refDate);
      // A backtest main indicator saves its own state whenever the pane description is built.
      if (selectedIndicator != null && selectedIndicator.isBacktest) {
         ((BacktestPanel) selectedIndicator).saveState();
      }
      // The returned pair carries endIndex 1, the graph id as startIndex and the encoded text as
      // label.
      pair.endIndex = 1;
      pair.startIndex = this.graphId;
      pair.label = ret.toString();
      return pair;
   }

   /**
    * Draws the vertical grid on the specified graphics object.
    */
   private void drawVerticalGrid(Graphics g) {
      if (!controller.scaleVLines) {
         return;
      }

      // Both lists hold x pixel positions from the controller; if either is null no vertical grid
      // is drawn.
      if (controller.secondaryList == null || controller.secondaryRefs == null) {
         return;
      }

      // Bottom edge of the plot area, so every line spans exactly the plot height.
      int bottomY = topMargin + (int) plotHeight;
      g.setColor(controller.shadeLight);
      // Primary lines are drawn in shadeLight first, then the reference lines in shadeLighter.
      for (int i = 0; i < controller.secondaryList.size(); i++) {
         int linePos = ((Integer) controller.secondaryList.get(i)).intValue();

         g.drawLine(linePos, topMargin, linePos, bottomY);
      }

      g.setColor(controller.shadeLighter);
      for (int i = 0; i < controller.secondaryRefs.size(); i++) {
         int linePos = ((Integer) controller.secondaryRefs.get(i)).intValue();

         g.drawLine(linePos, topMargin, linePos, bottomY);
      }
   }

   /**
    * Draws one line across the plot width at each y stored in markers; drawChart calls
    * ScaleCanvas.computeTicks just before this.
    */
   private void drawHorizontalGrid(Graphics g) {
      if (!controller.scaleHLines) {
         return;
      }

      g.setColor(controller.shadeLight);

      for (int i = 0; i < markers.size(); i++) {
         int markerY = ((Integer) markers.get(i)).intValue();

         g.drawLine(1, markerY, 1 + (int) plotWidth, markerY);
      }
   }

   /**
    * Lets each indicator draw its markers for bar time drawDate at pixel column x; paintToolTip
    * uses it for the crosshair in crosshairMode 0.
    */
   private void drawIndicators(Graphics g, long drawDate, int x) {
      int i = 0;

      while (i < indicators.size()) {
         Indicator ind = (Indicator) indicators.get(i);

         ind.drawMarkers(g, drawDate, x);
         i++;
      }
   }

   /**
    * Returns the class names of the indicators that can be added to this panel.
    */
   public final ListStack getIndicatorClassNames() {
      ListStack ret = new ListStack();
      // Only a main indicator of type "11" adds the four extra entries below.
      boolean hasVol = selectedIndicator != null && selectedIndicator.type.equals("11");

      // Each class is resolved by name once and cached in its static field; a missing class
      // surfaces as NoClassDefFoundError from class$.
      ret.add((hLineClass == null ? (hLineClass = class$("app.ui.HLineIndicator")) : hLineClass).getName());
      ret.add((vLineClass == null ? (vLineClass = class$("app.ui.VLineIndicator")) : vLineClass).getName());
      ret.add((movingAverageClass == null ? (movingAverageClass = class$("app.ui.MovingAverageIndicator")) : movingAverageClass).getName());
      ret.add((bollingerClass == null ? (bollingerClass = class$("app.ui.BollingerIndicator")) : bollingerClass).getName());
      ret.add((dynamicHLineClass == null ? (dynamicHLineClass = class$("app.ui.DynamicHLine")) : dynamicHLineClass).getName());
      if (hasVol) {
         ret.add((sarClass == null ? (sarClass = class$("app.ui.SarIndicator")) : sarClass).getName());
         ret.add((volumeByPriceClass == null ? (volumeByPriceClass = class$("app.ui.VolumeByPrice")) : volumeByPriceClass).getName());
         ret.add((pivotPointsClass == null ? (pivotPointsClass = class$("app.ui.PivotPointsSettings")) : pivotPointsClass).getName());
         ret.add((ichimokuClass == null ? (ichimokuClass = class$("app.ui.IchimokuIndicator")) : ichimokuClass).getName());
      }
      ret.add((linearRegressionClass == null ? (linearRegressionClass = class$("app.ui.LinearRegressionIndicator")) : linearRegressionClass).getName());
      ret.add((envelopesClass == null ? (envelopesClass = class$("app.ui.Envelopes")) : envelopesClass).getName());
      ret.add((demaClass == null ? (demaClass = class$("app.ui.DemaIndicator")) : demaClass).getName());
      ret.add((temaClass == null ? (temaClass = class$("app.ui.TemaIndicator")) : temaClass).getName());
      ret.add((superTrendClass == null ? (superTrendClass = class$("app.ui.SuperTrendIndicator")) : superTrendClass).getName());
      ret.add((chandeKrollClass == null ? (chandeKrollClass = class$("app.ui.ChandeKrollStopIndicator")) : chandeKrollClass).getName());
      ret.add((zigZagClass == null ? (zigZagClass = class$("app.ui.ZigZagIndicator")) : zigZagClass).getName());
      // A main indicator that is not modifiable and is neither a chart-type nor a backtest
      // indicator is also offered, by its own class name.
      if (selectedIndicator != null) {
         if (!selectedIndicator.modifiable
                 && !selectedIndicator.isChartTypeIndicator
                 && !selectedIndicator.isBacktest
                 && !selectedIndicator.isBacktestOwner) {
            ret.add(selectedIndicator.getClassName());
         }
      }
      // User indicators are listed by id after the built-in classes, in the order the host's table
      // enumerates them.
      Enumeration enu = host.userIndicators.elements();
      UserIndicator ind;
      while (enu.hasMoreElements()) {
         ind = (UserIndicator) enu.nextElement();
         ret.add(ind.id);
      }
      // Each plug-in may append its own entries to the list.
      for (int i = 0; i < host.plugIns.size(); i++) {
         PlugInInterface plugin;
         plugin = ((PlugInInterface) host.plugIns.get(i));
         plugin.addIndicatorInGraph(this, ret);
      }
      return ret;
   }

   /**
    * Converts a series value to a Y value. The scale type and the current value
    * range are taken into account.
    */
   public final float valueToY(float value, int stockNumber) {
      // Log scale: y = topMargin + plotHeight - (ln v - ln low) * plotHeight / (ln high - ln low),
      // with v raised to 0.001 so the logarithm stays finite. Example: low 10, high 100,
      // plotHeight 200, topMargin 5: v 10 gives 205 (bottom), v 100 gives 5 (top), v 31.62 gives
      // about 105.
      if (scaleType == 1) {
         if (value < 0.001f) {
            value = 0.001f;
         }
         return (float) (topMargin + plotHeight - (Math.log(value) - Math.log(valueRange.low)) * plotHeight / (Math.log(valueRange.high) - Math.log(valueRange.low)));
      } else if (scaleType == 2) {
         // Percent scale: the value is rescaled to series 0 by its relative change from its own
         // base, so several series share one axis. Example: bases 50 for series 0 and 200 for
         // series 1; a series-1 value of 220 is +10% and is plotted like the series-0 value 55.
         float percentValue = baseValues[0] + baseValues[0] * (value - baseValues[stockNumber]) / baseValues[stockNumber];

         return topMargin + plotHeight - (percentValue - valueRange.low) * plotHeight / (valueRange.high - valueRange.low);
      } else {
         // Linear scale. Example: low 100, high 200, plotHeight 100, topMargin 5: value 150 gives
         // 5 + 100 - 50 = 55, and value 200 gives 5.
         return topMargin + plotHeight - (value - valueRange.low) * plotHeight / (valueRange.high - valueRange.low);
      }
   }

   /**
    * Log mapping like valueToY but against tempRange, so computeRange can measure pixel positions
    * under the range it is still building. It raises tempRange's bounds to at least 0.001 in
    * place, which also changes the range being built.
    */
   private float logValueToY(float value) {
      if (value < 0.001f) {
         value = 0.001f;
      }
      if (tempRange.high < 0.001f) {
         tempRange.high = 0.001f;
      }
      if (tempRange.low < 0.001f) {
         tempRange.low = 0.001f;
      }
      return (float) (topMargin + plotHeight - (Math.log(value) - Math.log(tempRange.low)) * plotHeight / (Math.log(tempRange.high) - Math.log(tempRange.low)));
   }

   /**
    * Paints the contents of the panel with its scales into the given Graphics. This is
    * used for print and clipboard functions.
    */
   public final void paintToImage(float imageWidth, float imageHeight, Graphics g, int topOffset) {
      // Swaps the screen sizes and the static topMargin for the export size, draws, and puts
      // everything back, all under controller.syncLock.
      Image buffer;

      synchronized (controller.syncLock) {
         // The plot width is the image width minus each side's scale width, or 2 pixels for a side
         // without a scale. Example: an 800-pixel image with two 50-pixel scales leaves 700.
         float width = imageWidth - (leftAxis != null ? ScaleCanvas.scaleWidth : 2.0F);

         width -= (rightAxis != null ? ScaleCanvas.scaleWidth : 2.0F);

         try {
            // If the image cannot be made the export returns without drawing anything into g.
            buffer = createImage((int) width, (int) imageHeight);
         } catch (Exception sie) {
            return;
         }

         Graphics bufferGraphics;

         // Without a graphics context or a bar layout there is nothing to draw.
         if ((bufferGraphics = buffer.getGraphics()) == null || controller.barXs == null) {
            return;
         }
         bufferGraphics.setFont(FontManager.INSTANCE.getFont(3, 1));
         //save the sizes used for painting on screen
         float contentChartHeight = chartHeight;
         float contentChartWidth = chartWidth;
         float contentPlotHeight = plotHeight;
         float contentPlotWidth = plotWidth;

         chartHeight = imageHeight;
         chartWidth = width;
         int[] bak = new int[controller.endVisibleIndex - controller.firstVisibleIndex + 1];

         // drawChart with forExport set lays the bars out again for the export width when the
         // quotes are complete, so the on-screen x positions are copied first.
         for (int i = 0; i < controller.barXs.length; i++) {
            bak[i] = controller.barXs[i];
         }
         // Raises the plot top by one font line so the export legend, drawn from y 5, sits above
         // the plot; drawChart then draws a separator at topMargin - 1.
         topMargin = 5 + FontManager.heights[1] - 1;
         try {
            // Drawing failures are swallowed so the sizes and bar positions below are still put
            // back.
            drawChart(bufferGraphics, true);
         } catch (Exception e) {
         }

         // The axes are rendered at the full image height; the right one is placed after the left
         // scale and the plot width.
         if (leftAxis != null) {
            g.drawImage(leftAxis.renderImage((int) imageHeight), 1, topOffset, this);
         }
         if (rightAxis != null) {
            g.drawImage(rightAxis.renderImage((int) imageHeight),
                    1 + (int) width + (leftAxis != null ? ScaleCanvas.scaleWidth : 2),
                    topOffset, this);
         }

         //restore the screen sizes
         topMargin = 5;
         chartHeight = contentChartHeight;
         chartWidth = contentChartWidth;
         plotHeight = contentPlotHeight;
         plotWidth = contentPlotWidth;
         for (int i = 0; i < controller.barXs.length; i++) {
            controller.barXs[i] = bak[i];
         }
         bufferGraphics.dispose();
      }
      // The plot image is drawn after the lock is released, offset by the left scale width or 2
      // pixels.
      if (buffer != null) {
         g.drawImage(buffer, 1 + (leftAxis != null ? ScaleCanvas.scaleWidth : 2), topOffset, this);
      }
   }

   /**
    * Publishes the last computed base values and range, draws the chart into the back image and
    * makes it the front image. It returns false without drawing when a buffer is missing or was
    * made for another size, which leaves the rebuild to paintComponent. It is synchronized on the
    * pane, and refresh and recalculate call it while holding controller.syncLock.
    */
   private synchronized boolean swapBuffers() {
      if (backBuffer == null
              || frontBuffer == null
              || primaryImage == null
              || secondaryImage == null
              || chartWidth != getSize().width
              || chartHeight != getSize().height) {
         return false;
      }
      // Published before drawing so that valueToY inside drawChart uses the new scale.
      baseValues = tempBaseValues;
      valueRange.copyFrom(tempRange);
      // A finished full rebuild is consumed here; later computeRange calls then merge with
      // valueRange instead of starting over.
      if (pendingRescale) {
         needsRecalc = false;
         pendingRescale = false;
      }

      Graphics g = backBuffer.getGraphics();

      if (g == null) {
         return false;
      }
      g.setFont(FontManager.INSTANCE.getFont(3, 1));
      try {
         // Exceptions from drawChart are not passed on, so the swap and the axis refresh below
         // still happen.
         drawChart(g, false);
      } catch (Exception e) {
      }
      g.dispose();

      //do not need to copy, just switch
      Image tmp = frontBuffer;

      frontBuffer = backBuffer;
      backBuffer = (BufferedImage) tmp;
      // The axes refresh after the swap so their labels match the range just published.
      if (leftAxis != null) {
         leftAxis.refresh();
      }
      if (rightAxis != null) {
         rightAxis.refresh();
      }
      return true;
   }

   /**
    * Repaints the axes along with the pane so the labels and the plot stay in step.
    */
   public final void repaint() {
      super.repaint();
      if (leftAxis != null) {
         leftAxis.repaint();
      }
      if (rightAxis != null) {
         rightAxis.repaint();
      }
   }

   /**
    * Do the basic work of re-drawing us.
    */
   public final void paintComponent(Graphics g) {
      boolean refreshScheduled = false;

      // On the first paint or after a resize both images are made again at the new size and the
      // size is recorded so swapBuffers accepts them; nothing is drawn in this pass.
      if (primaryImage == null
              || secondaryImage == null
              || chartWidth != getSize().width
              || chartHeight != getSize().height) {
         if (primaryImage != null) {
            primaryImage.flush();
            primaryImage = null;
         }
         if (secondaryImage != null) {
            secondaryImage.flush();
            secondaryImage = null;
         }
         try {
            // If allocation throws, this paint is abandoned and the next one tries again.
            frontBuffer = primaryImage = (BufferedImage) createImage(getSize().width, getSize().height);
            backBuffer = secondaryImage = (BufferedImage) createImage(getSize().width, getSize().height);
         } catch (Exception sie) {
            return;
         }
         chartHeight = getSize().height;
         chartWidth = getSize().width;
         refreshScheduled = true;
      }

      //a resized panel is recalculated in its own thread
      if (refreshScheduled) {
         OwnerRefreshThread rt = new OwnerRefreshThread(this);

         rt.start();
      } else {
         // Normal path: blit the last finished image, then draw the mouse-dependent overlays on
         // top of it.
         g.drawImage(frontBuffer, 0, 0, this);
         // A pan whose anchor bar has scrolled out of view is cancelled and every pane's cursor
         // reset to the arrow.
         if (controller.panning && (controller.dragAnchor < controller.firstVisibleIndex || controller.dragAnchor > controller.endVisibleIndex)) {
            controller.panning = false;
            for (int i = 0; i < controller.chartList.size(); i++) {
               ((ChartPanel3) controller.chartList.get(i)).setCursor(ChartController.arrowCursor);
            }
         }

         try {
            // Overlay errors are ignored so the blitted chart still shows; the one-element array
            // receives the distance found by DrawObject.findClosest.
            paintToolTip(g, new float[1]);
         } catch (Exception e3) {
         }
      }
   }

   /**
    * Paints the mouse dependent items: cursors, drawings in progress, selection,
    * crosshair and panel drag feedback.
    */
   private void paintToolTip(Graphics g, float[] distance) {
      // Reads the shared hover state written by the mouse handlers: the pane under the mouse and
      // the mouse position in that pane's coordinates.
      ChartPanel3 cPanl = host.hoverPanel;
      int x = host.mouseX;
      int y = host.mouseY;

      if (cPanl == null) {
         return;
      }
      g.setFont(FontManager.INSTANCE.getFont(3, 1));

      boolean unavailable = false;

      if (!controller.hasAllQuotes() || !isIndicatorAvailable()) {
         unavailable = true;
      }
      // secondaryMode is set during drags and pane resize or swap, and cleared on release. Outside
      // it the full set of overlays applies; inside it only the resize and swap feedback further
      // down is drawn.
      if (!controller.secondaryMode) {
         boolean asCursor = false;

         if (cPanl == this) {
            // Cursor choice in priority order: header icons, order hotspots in mode 11, the legend
            // box (hand, for a pane swap), the top margin of any pane but the first (resize) and
            // the right edge (crosshair). The first match wins.
            if (deleteBounds.contains(x, y) || settingsBounds.contains(x, y) || refreshBounds.contains(x, y)
                    || moveBounds.contains(x, y) || alertsBounds.contains(x, y) || buyBounds.contains(x, y)
                    || sellBounds.contains(x, y)) {
               setCursor(ChartController.crosshairCursor);
               asCursor = true;
            }

            if (!asCursor && controller.mode == 11) {
               for (int i = 0; i < orderLines.size() && !asCursor; i++) {
                  Hotspot order = (Hotspot) orderLines.get(i);

                  if (order.bounds.contains(x, y)) {
                     setCursor(ChartController.crosshairCursor);
                     asCursor = true;
                  }
               }
            }
            if (!asCursor && swapBounds.contains(x, y) && !controller.dragActive && !controller.panning) {
               setCursor(ChartController.handCursor);
               asCursor = true;
            }
            if (!asCursor && position > 0 && y < topMargin && x < plotWidth + 1.0F && !controller.dragActive && !controller.panning) {
               setCursor(ChartController.resizeCursor);
               asCursor = true;
            }
            if (!asCursor && !unavailable && x > chartWidth - 3.0F && !controller.dragActive && !controller.panning) {
               setCursor(ChartController.crosshairCursor);
               asCursor = true;
            }
            // cursorPending remembers that a special cursor is showing, so the arrow comes back
            // once the mouse leaves those areas.
            if (asCursor) {
               controller.cursorPending = true;
            }
            if (!asCursor && controller.cursorPending) {
               setCursor(ChartController.arrowCursor);
               controller.cursorPending = false;
            }
         }
         // Without data for the main indicator only the cursor is handled.
         if (unavailable) {
            return;
         }
         if (!asCursor) {
            if (controller.drawingPreview != null) {
               controller.drawingPreview.paintOne(this, g, true); // a stop-limit band under the drawing in progress
            }
            // Mode 0 selection: a frame from the anchor bar to the bar under the mouse, filled
            // with a light translucent tint when the background's RGB sum is below 300 and a
            // darker grey tint otherwise.
            if (controller.mode == 0 && controller.panning && cPanl.controller == controller) {
               // getSnapIndex gives an index relative to the first visible bar while dragAnchor is
               // absolute, hence the subtraction of firstVisibleIndex.
               int cx = controller.barXs[controller.getSnapIndex(x, false)];
               int startX = controller.barXs[controller.dragAnchor - controller.firstVisibleIndex];

               if (g != null) {
                  int min = Math.min(cx, startX);
                  int max = Math.max(cx, startX);

                  g.setColor(controller.chartForeground);
                  if (min < startX) {
                     g.drawRect(min, topMargin, startX - min, (int) chartHeight - topMargin - 3);
                  } else {
                     g.drawRect(startX, topMargin, max - startX, (int) chartHeight - topMargin - 3);
                  }
                  if (controller.chartBackground.getRed() + controller.chartBackground.getGreen() + controller.chartBackground.getBlue() < 300) {
                     g.setColor(new Color(200, 200, 200, 120));
                  } else {
                     g.setColor(new Color(150, 150, 150, 80));
                  }
                  if (min < startX) {
                     g.fillRect(min + 1, topMargin + 1, startX - min - 1, (int) chartHeight - topMargin - 3);
                  } else if (max > startX) {
                     g.fillRect(startX + 1, topMargin, max - startX - 1, (int) chartHeight - topMargin - 3);
                  }
               }
            }
            // Mode 12 highlights the drawing within 5 pixels of the mouse; findClosest writes that
            // distance into distance[0].
            if (controller.mode == 12 && cPanl == this && controller.mainStock != null) {
               setCursor(ChartController.handCursor);
               DrawObject newDraw = DrawObject.findClosest(x, y, distance, this, controller.mainStock, controller.intraday, true, host, true);

               if (newDraw != null && distance[0] < 5.0F) {
                  newDraw.paint(this, g, true, true, true);
               }
            }
            if (ChartDefaults.autoScale && controller.mode == 30 && controller.mainStock != null
                    && !selectedIndicator.isBacktest && !selectedIndicator.isBacktestOwner) {
               setCursor(ChartController.handCursor);
            }
            // While a drawing tool is mid-drag in this owner, the preview follows the mouse at its
            // current point dragState. Line drawings of index 5 or 6 and kind-14 drawings also
            // update their order from the new position before being painted.
            if (host.showingSummary && controller.dragActive && controller.drawingPanel == this && cPanl.controller == controller
                    && (controller.mode == 7 && controller.snapToHandle
                    || controller.mode == 1 || controller.mode == 4 || controller.mode == 2
                    || controller.mode == 3 || controller.mode == 18 || controller.mode == 5
                    || controller.mode == 13 || controller.mode == 14 || controller.mode == 15
                    || controller.mode == 17 || controller.mode == 19 || controller.mode == 20
                    || controller.mode == 21 || controller.mode == 23 || controller.mode == 22
                    || controller.mode == 16 || controller.mode == 24 || controller.mode == 25
                    || controller.mode == 26 || controller.mode == 27 || controller.mode == 28
                    || controller.mode == 29 || controller.mode == 35
                    || (controller.mode == 32 || controller.mode == 33 || controller.mode == 34)
                    && selectedIndicator != null && selectedIndicator.type.equals("11"))) {
               long xTime = controller.timeAt(x, true);

               controller.drawingPreview.minIndex = host.colorMode;
               if (cPanl == this) {
                  // Only the pane under the mouse moves the preview, because x and y are in that
                  // pane's coordinates.
                  controller.drawingPreview.moveTo(this, xTime, x, y, controller.dragState);
               }
               if (controller.drawingPreview.getKind() == 0 && (controller.drawingPreview.index == 5 || controller.drawingPreview.index == 6)) {
                  createOrder((LineDrawing) controller.drawingPreview, x, y);
               }
               if (controller.drawingPreview.getKind() == 14) {
                  createStopLimitOrderFromDrawing((StopLimitLine) controller.drawingPreview, x);
               }
               controller.drawingPreview.paint(this, g, false, false, true);
            }
            // Modes 7 to 10 without a drag: highlight the nearest drawing, or go back to the arrow
            // cursor when there is none.
            if (cPanl == this && host.showingSummary && !controller.dragActive
                    && (controller.mode == 9 || controller.mode == 8 || controller.mode == 7 || controller.mode == 10)) {
               DrawObject newDraw = DrawObject.findClosest(x, y, distance, this, controller.mainStock, controller.intraday, false, host, true);

               if (newDraw != null) {
                  drawPendingObject(newDraw, x, y, g);
               } else {
                  setCursor(ChartController.arrowCursor);
               }
            }
            // Mode 8, or mode 7 when no handle was grabbed: the whole preview is moved with
            // applyAt instead of a single point.
            if (cPanl.controller == controller && controller.drawingPanel == this && host.showingSummary && controller.dragActive
                    && (controller.mode == 8 || controller.mode == 7 && !controller.snapToHandle)) {
               controller.drawingPreview.minIndex = host.colorMode;
               if (cPanl == this) {
                  controller.drawingPreview.applyAt(controller.timeAt(x, true), x, y, this);
               }
               if (controller.drawingPreview.getKind() == 0 && (controller.drawingPreview.index == 5 || controller.drawingPreview.index == 6)) {
                  createOrder((LineDrawing) controller.drawingPreview, x, y);
               }
               if (controller.drawingPreview.getKind() == 14) {
                  createStopLimitOrderFromDrawing((StopLimitLine) controller.drawingPreview, x);
               }
               controller.drawingPreview.paint(this, g, false, false, true);
            }
         }
         // hasDrawn tells whether this pane drew a crosshair in this pass.
         controller.hasDrawn = false;
         //crosshair, shared by the panels showing the same symbol
         if (cPanl.controller != controller && (host.crosshair == null || !host.crosshair.active)
                 || controller.mainStock == null
                 || controller.isGraphAlert
                 || !controller.mainStock.symbol.equals(cPanl.controller.mainStock.symbol)
                 || !controller.container.isShowing()) {
            // No crosshair when another chart's pane has the mouse and there is no active shared
            // crosshair, when there is no main stock, for an alert chart, for a different symbol,
            // or when the container is not showing.
            return;
         }
         boolean canDraw;

         // A chart follows another chart's crosshair only if the source is not coarser: an
         // intraday source always works on a daily chart, a daily source never on an intraday one,
         // and otherwise the source's selected view must not be greater than this one's.
         if (cPanl.controller.intraday && !controller.intraday) {
            canDraw = true;
         } else {
            canDraw = !(!cPanl.controller.intraday && controller.intraday
                    || cPanl.controller.getSelectedView() > controller.getSelectedView());
         }
         if (!canDraw || !cPanl.controller.hasAllQuotes()) {
            return;
         }
         // Time of the bar under the mouse in the hovered chart: its relative snap index plus its
         // first visible index.
         long crosshairDate = cPanl.controller.dataTimes[cPanl.controller.getSnapIndex(x, false) + cPanl.controller.firstVisibleIndex];
         //corresponding bar on this chart, which may use another time unit
         int newX = controller.indexOfTime(DateUtils.truncateToPeriod(crosshairDate, controller.intradayUnit, controller.getBarUnits()));

         // The crosshair is drawn only if the matching bar is visible in this chart.
         if (newX >= controller.firstVisibleIndex && newX <= controller.endVisibleIndex) {
            int panelIndex = newX - controller.firstVisibleIndex;
            // Only the hovered pane knows the mouse y; other panes get y 0, which fails the
            // horizontal-line test, so they draw only the vertical line.
            int crosshairPosition = cPanl == this ? y : 0;
            boolean mouseLocationExist = cPanl == this;
            int lineX = controller.barXs[panelIndex];
            long xCurrentTime = controller.dataTimes[controller.firstVisibleIndex + panelIndex];

            if (isIndicatorAvailable()) {
               // crosshairMode 1 draws the vertical line; 2 adds the horizontal line unless a line
               // drawing of index 5 or 1 is being previewed; 0 instead lets the indicators draw
               // markers at that bar, clipped to the plot.
               if (host.crosshairMode == 1 || host.crosshairMode == 2) {
                  g.setColor(crosshairColor);
                  g.drawLine(lineX, topMargin, lineX, (int) chartHeight - 3);
                  if (host.crosshairMode == 2
                          && (controller.drawingPreview == null || controller.drawingPreview.getKind() != 0
                          || controller.drawingPreview.index != 5 && controller.drawingPreview.index != 1)
                          && mouseLocationExist && crosshairPosition > topMargin && crosshairPosition < (int) chartHeight - 3) {
                     g.drawLine(1, crosshairPosition, (int) chartWidth - 3, crosshairPosition);
                  }
               }
               if (host.crosshairMode == 0) {
                  g.setClip(1, topMargin, (int) plotWidth + 1, (int) plotHeight + 1);
                  drawIndicators(g, xCurrentTime, lineX);
                  g.setClip(0, 0, getSize().width + 1, getSize().height + 1);
               }
            }
            controller.hasDrawn = true;
            // Value boxes use the matching bar's x but the raw mouse y.
            if (!controller.panning && host.valueBoxes && host.crosshair != null && host.crosshair.active) {
               drawOrderTooltip(controller.barXs[newX - controller.firstVisibleIndex], y, g);
            }
         }
         return;
      }
      // Resize feedback. y is relative to chartTop, the pressed pane: y >= 0 draws the divider
      // inside it at most 20 pixels above its bottom, and y < 0 draws it inside chartBottom,
      // shifted down by that pane's height and at least 20 pixels below its top.
      if (controller.mode == 100) {
         if (this == controller.chartTop && y >= 0 && getSize().height >= 20) {
            if (y > getSize().height - 20) {
               y = getSize().height - 20;
            }
            drawDashedLine(g, y);
         }
         if (this == controller.chartBottom && y < 0 && getSize().height >= 20) {
            if (y < 20 - getSize().height) {
               y = 20 - getSize().height;
            }
            y += getSize().height;
            drawDashedLine(g, y);
         }
      }
      // Swap feedback appears only on the pane under the mouse within the same owner, as a centred
      // box naming both main indicators.
      if (controller.mode != 103 || controller != cPanl.controller) {
         return;
      }
      // findChartAt takes a screen y, so the hovered pane's local y is shifted by that pane's
      // screen location.
      controller.swapTarget = controller.findChartAt(y + cPanl.getLocationOnScreen().y);
      if (controller.swapTarget != this) {
         return;
      }
      g.setColor(controller.chartBackground);
      String message = TextsManager.getString("common.swaptitle") + " " + cPanl.selectedIndicator.title + " - " + selectedIndicator.title;
      int stringWidth = g.getFontMetrics().stringWidth(message);

      g.fillRect((getSize().width - stringWidth - 10) / 2, (getSize().height - 20) / 2, stringWidth + 10, 20);
      g.setColor(controller.chartForeground);
      g.drawRect((getSize().width - stringWidth - 10) / 2, (getSize().height - 20) / 2, stringWidth + 10, 20);
      g.setColor(controller.chartForeground);
      g.drawString(message, (getSize().width - stringWidth - 10) / 2 + 5, (getSize().height - 20) / 2 + 15);
   }

   /**
    * Decides whether the main indicator can be shown with the current data. It is false with no
    * main stock or main indicator, or when the owner's separate-day indicator is another
    * indicator.
    */
   public final boolean isIndicatorAvailable() {
      Indicator activeIndicator;

      if (controller.mainStock != null && selectedIndicator != null
              && ((activeIndicator = controller.findSeparateDayIndicator()) == null || activeIndicator == selectedIndicator)) {
         // Separate-window indicators check the opposite data set: daily availability in intraday
         // mode and intraday availability otherwise.
         if (selectedIndicator.isSeparateWindow()) {
            return controller.intraday ? controller.mainStock.dailyAvailable : controller.mainStock.intradayAvailable;
         }
         if (selectedIndicator.isStored) {
            boolean available = false;

            if (controller.intraday && (selectedIndicator.type.equals("67") || selectedIndicator.type.equals("69")
                    || selectedIndicator.type.equals("68") || selectedIndicator.type.equals("70"))) {
               available = false;
            }
            return available;
         }
         // Type "78" needs an intradayUnit of at least 1; every other type is available here.
         if (!selectedIndicator.type.equals("78") || controller.intradayUnit >= 1) {
            return true;
         }
      }
      return false;
   }

   /**
    * Drops both images and the axes' buffers; the next paintComponent makes them again at the
    * current size and schedules a refresh.
    */
   public final void clearBuffers() {
      frontBuffer = null;
      backBuffer = null;
      if (primaryImage != null) {
         primaryImage.flush();
         primaryImage = null;
      }
      if (secondaryImage != null) {
         secondaryImage.flush();
         secondaryImage = null;
      }
      if (leftAxis != null) {
         leftAxis.clearBuffers();
      }
      if (rightAxis != null) {
         rightAxis.clearBuffers();
      }
   }

   /**
    * Main method that draws the chart.
    */
   private void drawChart(Graphics g, boolean forExport) {
      Indicator ind;
      String message;

      // The frame reserves 3 pixels below, 1 on the left and 3 on the right. Example: a 300x200
      // pane with topMargin 5 gives plotWidth 296 and plotHeight 192.
      plotHeight = chartHeight - topMargin - 3;
      plotWidth = chartWidth - 1 - 3;
      // The shared bar layout is redone only when the width changed or for an export, and in
      // selection mode only by the focused pane.
      if (controller.hasAllQuotes() && (forExport || plotWidth != controller.pixelWidth)
              && (!controller.selectionMode || this == controller.focusedChart)) {
         controller.layoutBars(plotWidth);
      }
      g.setColor(controller.scaleBackground);
      g.fillRect(0, 0, (int) chartWidth, (int) chartHeight);
      g.setColor(controller.chartBackground);
      // The plot background starts at y 5 whatever topMargin is, so the export legend strip gets
      // it too.
      g.fillRect(1, 5, (int) plotWidth + 1, (int) chartHeight - 5 - 3 + 1);
      if (host.backgroundImage != null) {
         g.drawImage(host.backgroundImage, 20, 30, this);
      }
      // Intraday charts alternate backgrounds by period: oddBackground fills each run of bars for
      // which isEvenPeriod is false, from the x where the run began to the x of the next even bar.
      if (controller.hasAllQuotes() && !controller.chartBackground.equals(controller.oddBackground) && controller.intraday) {
         g.setColor(controller.oddBackground);
         boolean bg = controller.isEvenPeriod(controller.allTimes[controller.firstBar]);
         int lastPainted = 0;

         for (int i = controller.firstBar; i <= controller.lastBar; i++) {
            if (controller.isEvenPeriod(controller.allTimes[i])) {
               if (!bg) {
                  int next = controller.visibleXs[i - controller.firstBar];
                  g.fillRect(lastPainted, 5, next - lastPainted, (int) chartHeight - 5 - 3 + 1);
                  lastPainted = next;
                  bg = true;
               }
            } else if (bg) {
               if (i == controller.firstBar) {
                  lastPainted = 0;
               } else {
                  lastPainted = controller.visibleXs[i - controller.firstBar];
               }
               bg = false;
            }
         }
         // An odd run still open at the last bar is filled to the right edge of the plot.
         if (!bg) {
            g.fillRect(lastPainted, 5, (int) plotWidth + 1 + 1 - lastPainted, (int) chartHeight - 5 - 3 + 1);
         }
      }
      g.setColor(controller.chartForeground);
      g.drawRect(0, 4, (int) plotWidth + 2, (int) chartHeight - 5 - 3 + 2);
      g.setColor(controller.chartForeground);
      g.drawLine(2, (int) chartHeight - 3 + 2, (int) plotWidth + 2 + 1, (int) chartHeight - 3 + 2);
      g.drawLine((int) plotWidth + 2 + 1, 6, (int) plotWidth + 2 + 1, (int) chartHeight - 3 + 2);
      // Separator under the export legend strip, drawn only while paintToImage has raised
      // topMargin.
      if (topMargin != 5) {
         g.setColor(controller.chartForeground);
         g.drawLine(1, topMargin - 1, (int) plotWidth + 1 + 1, topMargin - 1);
      }
      // Order hotspots are rebuilt during this draw, so the old ones are dropped first.
      orderLines.clear();
      // Incomplete data: draw the legend and, for the first indicator whose series or stock has no
      // quotes, a centred message, then stop.
      if (!controller.hasAllQuotes()) {
         drawLegend(g, forExport);
         if (controller.indicatorSlots[0] != null) {
            for (int i = 0; i < indicators.size(); i++) {
               ind = (Indicator) indicators.get(i);
               if (!controller.hasQuotes(ind.seriesIndex) || !controller.hasQuotes(ind.stockNumber)) {
                  // Picks whichever of the two slots has no quotes, choosing seriesIndex when both
                  // lack them.
                  int index = controller.hasQuotes(ind.seriesIndex) ? ind.stockNumber : ind.seriesIndex;

                  g.setColor(controller.chartBackground);
                  if (selectedIndicator != null && selectedIndicator.isChartTypeIndicator && controller.hasData) {
                     message = selectedIndicator.title + ": " + TextsManager.getString("common.invalidchartduetoparamatersmessage");
                  } else {
                     message = TextsManager.getString("common.noavailabledatatitle");
                     if (controller.indicatorSlots[index] != null) {
                        message += " " + controller.indicatorSlots[index].title;
                        // The indicator's own title is added only for slots other than the first.
                        if (index > 0) {
                           message += " (" + ind.title + ")";
                        }
                     }
                  }
                  // The message box is the text width plus 10 by 20 pixels, centred in the pane,
                  // with the text inset 5 pixels and its baseline 15 pixels down.
                  int dx = g.getFontMetrics().stringWidth(message);
                  g.fillRect(((int) chartWidth - dx - 10) / 2, ((int) chartHeight - 20) / 2, dx + 10, 20);
                  g.setColor(controller.chartForeground);
                  g.drawRect(((int) chartWidth - dx - 10) / 2, ((int) chartHeight - 20) / 2, dx + 10, 20);
                  g.setColor(controller.chartForeground);
                  g.drawString(message, ((int) chartWidth - dx - 10) / 2 + 5, ((int) chartHeight - 20) / 2 + 15);
                  return;
               }
            }
         }
         return;
      }
      // Data is present but the main indicator cannot be shown: pick the reason text, then draw
      // the legend and a centred box sized to the font height.
      if (!isIndicatorAvailable()) {
         Indicator activeIndicator = controller.findSeparateDayIndicator();

         if (activeIndicator != null && activeIndicator != selectedIndicator) {
            message = TextsManager.getString("common.unavailableinthismodetitle");
         } else if (selectedIndicator != null && selectedIndicator.isStored) {
            if (controller.mainStock != null && controller.mainStock.contract != null
                    && host.delayedSymbols.containsKey(controller.mainStock.contract.name)) {
               message = TextsManager.getString("common.unavailabletimeunittitle");
            } else {
               message = TextsManager.getString("common.nomarketindicatorstitle");
            }
         } else if (selectedIndicator != null && selectedIndicator.type.equals("78") && controller.intradayUnit < 1) {
            message = TextsManager.getString("common.unavailabletimeunittitle");
         } else {
            message = TextsManager.getString("common.noavailablevolumetitle");
         }
         drawLegend(g, forExport);
         g.setColor(controller.chartBackground);
         int stringwidth = g.getFontMetrics().stringWidth(message);
         int stringheight = g.getFontMetrics().getHeight();

         g.fillRect(((int) chartWidth - stringwidth - 10) / 2, ((int) chartHeight - stringheight) / 2, stringwidth + 10, stringheight);
         g.setColor(controller.chartForeground);
         g.drawRect(((int) chartWidth - stringwidth - 10) / 2, ((int) chartHeight - stringheight) / 2, stringwidth + 10, stringheight);
         g.setColor(controller.chartForeground);
         g.drawString(message, ((int) chartWidth - stringwidth - 10) / 2 + 5, ((int) chartHeight - stringheight) / 2 + g.getFontMetrics().getAscent());
         return;
      }
      // computeTicks runs before the grids; drawings are painted both before and after the
      // indicators.
      ScaleCanvas.computeTicks(controller, this);
      drawVerticalGrid(g);
      drawHorizontalGrid(g);
      DrawObject.paintObjects(g, controller.mainStock, this, controller.intraday, host.showingSummary, host);
      //indicators are painted in layers according to their type
      for (int i = 0; i < indicators.size(); i++) {
         ind = (Indicator) indicators.get(i);
         // Type "80" is the first and lowest layer.
         if (ind.type.equals("80")) {
            ind.drawIndicator(g);
         }
      }
      for (int i = 0; i < indicators.size(); i++) {
         ind = (Indicator) indicators.get(i);
         if (ind.type.equals("23") || ind.type.equals("76")) {
            ind.drawIndicator(g);
         }
      }
      for (int i = 0; i < indicators.size(); i++) {
         ind = (Indicator) indicators.get(i);
         if (ind.type.equals("77")) {
            ind.drawIndicator(g);
         }
      }
      for (int i = 0; i < indicators.size(); i++) {
         ind = (Indicator) indicators.get(i);
         // All remaining types come last, so they paint over the three earlier groups.
         if (!ind.type.equals("23") && !ind.type.equals("76") && !ind.type.equals("77") && !ind.type.equals("80")) {
            ind.drawIndicator(g);
         }
      }
      DrawObject.paintObjects(g, controller.mainStock, this, controller.intraday, host.showingSummary, host);
      // A simple alert with neither a secondary series nor a symbol gets a horizontal line at its
      // threshold on the series-0 scale.
      if (controller.instrument != null) {
         AlertSeries alertSeries = (AlertSeries) controller.instrument;

         if (alertSeries.secondary == null && alertSeries.symbol == null) {
            int y = (int) valueToY(alertSeries.threshold, 0);

            g.setColor(controller.chartForeground);
            g.drawLine(1, y, (int) plotWidth + 1, y);
         }
      }
      // Only the owner's top pane draws the footer.
      if (controller.isTopChart(this)) {
         drawFooter(g, forExport);
      }
      // displayTitleMode 0 always shows the legend and 1 only while the mouse is inside; an export
      // always shows it.
      if (controller.displayTitleMode == 0 || controller.displayTitleMode == 1 && mouseInside || forExport) {
         drawLegend(g, forExport);
      }
   }

   /**
    * Draws the two value labels of the selected alert on the given scale.
    */
   public final void drawPriceLabels(ScaleCanvas targetAxis, Graphics g) {
      // Needs controller.instrument to be set.
      AlertSeries alertSeries = (AlertSeries) controller.instrument;
      float lossValue = alertSeries.primaryValue;
      String lossLabel = alertSeries.getCurrency();

      // Each label is placed at its value's y on the series-0 scale, rounded to a whole pixel; the
      // first uses Alert.lossColor and the second Alert.profitColor.
      targetAxis.drawLabel(Math.round(valueToY(lossValue, 0)), lossLabel, Alert.lossColor, controller.chartBackground, g);
      float profitValue = alertSeries.secondaryValue;
      String profitLabel = alertSeries.getExchange();

      targetAxis.drawLabel(Math.round(valueToY(profitValue, 0)), profitLabel, Alert.profitColor, controller.chartBackground, g);
   }

   /**
    * An even share of the plot width, less 10 pixels, for each bar from firstBar to lastBar, never
    * below 1. Example: plotWidth 410 and 50 bars give 8; 1000 bars give 1.
    */
   public final int getBarWidth() {
      return Math.max(1, (int) ((this.plotWidth - 10) / (this.controller.lastBar - this.controller.firstBar + 1)));
   }

   /**
    * Fills tempBaseValues with one reference value per series slot for scale type 2; on other
    * scales every entry ends up 0.01. refType 0 takes the highest max of the visible quotes, 1 the
    * lowest min, 2 the last price at or after refDate, and 3 the last price at or after the first
    * visible bar.
    */
   private void computeBaseValues() {
      Quote tempQuote;

      // A new array each time, so the one already published in baseValues is never written while
      // painting reads it.
      tempBaseValues = new float[8];
      for (int i = 0; i < 8; i++) {
         if (scaleType != 2) {
            tempBaseValues[i] = 0;
            continue;
         }
         if (controller.stocks[i] != null && controller.quoteSeries[i] != null) {
            int quoteIndex;

            // The search starts from refDate for refType 2 and from the first visible bar
            // otherwise.
            if (refType == 2) {
               quoteIndex = ChartController.binarySearchQuotes(controller.quoteSeries[i], 0, controller.quoteSeries[i].length - 1, refDate, 1);
            } else {
               quoteIndex = ChartController.binarySearchQuotes(controller.quoteSeries[i], 0, controller.quoteSeries[i].length - 1, controller.dataTimes[controller.firstVisibleIndex], 1);
            }
            // A failed search (-1) falls back to the last quote.
            if (quoteIndex == -1) {
               quoteIndex = controller.quoteSeries[i].length - 1;
            }
            boolean found;

            switch (refType) {
               case 0:
                  // Seeded with the first quote's max in case no quote lies in the visible range;
                  // the first visible quote replaces it and higher ones raise it. The scan stops
                  // at the first quote at or after the last visible time.
                  tempBaseValues[i] = controller.quoteSeries[i][0].max;
                  found = false;
                  for (; quoteIndex <= controller.quoteSeries[i].length - 1; quoteIndex++) {
                     tempQuote = controller.quoteSeries[i][quoteIndex];
                     if (tempQuote.date >= controller.dataTimes[controller.firstVisibleIndex] && tempQuote.date <= controller.dataTimes[controller.endVisibleIndex]) {
                        if (!found) {
                           found = true;
                           tempBaseValues[i] = tempQuote.max;
                        } else if (tempBaseValues[i] < tempQuote.max) {
                           tempBaseValues[i] = tempQuote.max;
                        }
                     }
                     if (tempQuote.date >= controller.dataTimes[controller.endVisibleIndex]) {
                        break;
                     }
                  }
                  break;
               case 1:
                  // Mirror of case 0 using min and keeping the lowest value.
                  tempBaseValues[i] = controller.quoteSeries[i][0].min;
                  found = false;
                  for (; quoteIndex <= controller.quoteSeries[i].length - 1; quoteIndex++) {
                     tempQuote = controller.quoteSeries[i][quoteIndex];
                     if (tempQuote.date >= controller.dataTimes[controller.firstVisibleIndex] && tempQuote.date <= controller.dataTimes[controller.endVisibleIndex]) {
                        if (!found) {
                           found = true;
                           tempBaseValues[i] = tempQuote.min;
                        } else if (tempBaseValues[i] > tempQuote.min) {
                           tempBaseValues[i] = tempQuote.min;
                        }
                     }
                     if (tempQuote.date >= controller.dataTimes[controller.endVisibleIndex]) {
                        break;
                     }
                  }
                  break;
               // The first quote at or after refDate. If none is found the loop ends at the array
               // length and the last quote examined is used.
               case 2:
                  tempQuote = controller.quoteSeries[i][0];
                  for (; quoteIndex <= controller.quoteSeries[i].length - 1; quoteIndex++) {
                     tempQuote = controller.quoteSeries[i][quoteIndex];
                     if (tempQuote.date >= refDate) {
                        tempBaseValues[i] = tempQuote.last;
                        break;
                     }
                  }
                  if (quoteIndex == controller.quoteSeries[i].length) {
                     tempBaseValues[i] = tempQuote.last;
                  }
                  break;
               // Same as case 2, measured from the first visible bar's time instead of refDate.
               case 3:
                  tempQuote = controller.quoteSeries[i][0];
                  for (; quoteIndex <= controller.quoteSeries[i].length - 1; quoteIndex++) {
                     tempQuote = controller.quoteSeries[i][quoteIndex];
                     if (tempQuote.date >= controller.dataTimes[controller.firstVisibleIndex]) {
                        tempBaseValues[i] = tempQuote.last;
                        break;
                     }
                  }
                  if (quoteIndex == controller.quoteSeries[i].length) {
                     tempBaseValues[i] = tempQuote.last;
                  }
                  break;
               default:
                  break;
            }
         }
         // A zero (no data, another scale type or a zero price) becomes 0.01 so the divisions in
         // valueToY, computeRange and formatValue stay finite.
         if (tempBaseValues[i] == 0) {
            tempBaseValues[i] = .01f;
         }
      }
   }

   /**
    * Draws the footer text at the bottom left of the plot, clipped to it, then a bold data-delay
    * notice for the main stock's contract. The notice is left out of exports. Clip and font are
    * restored at the end.
    */
   private void drawFooter(Graphics g, boolean forExport) {
      PlugInInterface item;
      String message;
      String message2;

      g.setColor(controller.chartForeground);
      g.setClip(1, topMargin, (int) plotWidth + 1, (int) plotHeight + 1);

      Font originalFont = g.getFont();

      g.setFont(FontManager.INSTANCE.getPlainFont());

      message = "\u00a9 charts.example";
      //a plug-in may replace the footer text
      for (int i = 0; i < host.plugIns.size(); i++) {
         item = (PlugInInterface) host.plugIns.get(i);
         message2 = item.getLicenceMessage(this);
         if (message2 != null) {
            message = message2;
         }
      }

      g.drawString(message, 3, topMargin + (int) plotHeight - 1);
      int stringWidth = 3 + g.getFontMetrics().stringWidth(message);

      // The notice says end of day for an inactive contract, real time for a zero time offset, or
      // gives the offset followed by the delayed text; it appears only while
      // host.applet.showDelayNotice is false.
      if (!host.applet.showDelayNotice && !forExport && controller.mainStock != null && controller.mainStock.contract != null) {
         message = TextsManager.getString("common.delaymessagefirstpart") + " ";
         if (!controller.mainStock.contract.isActive) {
            message += TextsManager.getString("common.delaymessageendofday");
         } else if (controller.mainStock.contract.timeOffset == 0) {
            message += TextsManager.getString("common.delaymessagerealtime");
         } else {
            message += Integer.toString(controller.mainStock.contract.timeOffset) + " " + TextsManager.getString("common.delaymessagedelayed");
         }
         g.setFont(FontManager.INSTANCE.getBoldFont());
         g.drawString(message, stringWidth + 5, topMargin + (int) plotHeight - 1);
      }
      g.setClip(0, 0, (int) chartWidth + 1, (int) chartHeight + 1);
      g.setFont(originalFont);
   }

   /**
    * Needs controller.mainStock and selectedIndicator to be set. Keeps the alerts with no chart
    * position whose legend symbol is the current symbol and which match the main indicator's type.
    */
   private ListStack getOrdersForSelected() {
      ListStack validList = new ListStack();
      Instrument alert;

      // An element is kept when its chart is not silent, its legend's symbol equals the main
      // stock's symbol and it matches the main indicator's type.
      for (int j = 0; j < host.alertElements.size(); j++) {
         alert = (Instrument) host.alertElements.get(j);
         if (!alert.chart.silent && alert.getLegend() != null && alert.getLegend().symbol.equals(controller.mainStock.symbol) && alert.matches(selectedIndicator.type)) {
            validList.add(alert);
         }
      }
      return validList;
   }

   /**
    * Draw the information panel at the top of the chart.
    */
   private void drawLegend(Graphics g, boolean forExport) {
      // Export legend: each indicator draws its own entry on one line at the top, starting where
      // the previous one ended, clipped to the plot.
      if (forExport) {
         Indicator ind;
         Font oldFont = g.getFont();

         g.setClip(1, 5, (int) plotWidth, (int) plotHeight);
         g.setFont(FontManager.INSTANCE.getFont(1, 1));
         int startX = 4;
         for (int i = 0; i < indicators.size(); i++) {
            ind = (Indicator) indicators.get(i);
            startX = ind.drawLegend(g, startX, 5 + FontManager.ascents[1] - 2);
         }
         g.setFont(oldFont);
         g.setClip(0, 0, (int) chartWidth + 1, (int) chartHeight + 1);
         return;
      }
      // Screen legend: a dark box with the titles of the main indicator's type, followed by icons
      // whose hit rectangles are stored for mousePressed and paintToolTip.
      if (selectedIndicator == null) {
         return;
      }
      int rightMargin;

      // Space reserved for icons: 60 pixels in a multi-pane chart (40 for chart-type or
      // backtest-owner indicators), 20 for a single pane or an alert chart, plus 20 for an active
      // backtest rule and 20 when alerts exist. Example: multi-pane chart, ordinary indicator, one
      // alert: 80.
      if (!controller.isGraphAlert && controller.chartList.size() != 1) {
         if (!selectedIndicator.isChartTypeIndicator && !selectedIndicator.isBacktestOwner) {
            rightMargin = 60;
         } else {
            rightMargin = 40;
         }
      } else {
         rightMargin = 20;
      }
      if (selectedIndicator.isBacktest && ((BacktestPanel) selectedIndicator).hasActiveRule()) {
         rightMargin += 20;
      }
      ListStack validOrders;

      if (!controller.isGraphAlert) {
         validOrders = getOrdersForSelected();
      } else {
         validOrders = new ListStack();
      }
      if (validOrders.size() > 0) {
         rightMargin += 20;
      }
      String resultText = "";
      int startX = 4;
      // The list for the main indicator's type is read without a null check, so it must exist in
      // indicatorsByType.
      ListStack inds2 = (ListStack) indicatorsByType.get(selectedIndicator.type);
      Indicator ind;

      // Titles are appended while they end before the icon area; a title that does not fit is
      // skipped but the space after it is still added. If the first title does not fit, "..." is
      // used when it fits and the loop stops.
      for (int i = 0; i < inds2.size(); i++) {
         ind = (Indicator) inds2.get(i);
         String fieldName = ind.getDisplayTitle();
         int stringWidth = g.getFontMetrics().stringWidth(fieldName);

         if (stringWidth + startX < (int) chartWidth - 3 - rightMargin) {
            resultText = resultText + fieldName;
            startX += stringWidth;
         } else if (i == 0) {
            String elipsis = "...";
            int elipsisWidth = g.getFontMetrics().stringWidth("...");

            if (elipsisWidth + startX < (int) chartWidth - 3 - rightMargin) {
               resultText = resultText + elipsis;
            }
            break;
         }
         if (i < inds2.size() - 1) {
            resultText = resultText + " ";
         }
      }
      // The box is one font line plus 4 pixels high; its width is the text plus 10 plus the icon
      // area.
      int stringHeight = FontManager.heights[1] + 4;
      int stringwidth = g.getFontMetrics().stringWidth(resultText) + 10 + rightMargin;

      g.setColor(ChartController.blackColor);
      g.fillRect(1, topMargin, stringwidth + 1, stringHeight);
      g.setColor(controller.chartForeground);
      g.drawLine(1, topMargin + stringHeight - 1, stringwidth + 1, topMargin + stringHeight - 1);
      g.drawLine(stringwidth + 1, topMargin, stringwidth + 1, topMargin + stringHeight - 1);
      // The whole box is the handle for dragging the pane to a swap.
      swapBounds = new Rectangle(1, topMargin, stringwidth, stringHeight);
      // Icons start 5 pixels into the reserved area, one 20-pixel slot each. Example: box width
      // 200 and rightMargin 60 put the first icon at x 146.
      int pos = stringwidth + 1 - (rightMargin - 5);

      // Shown only for an active backtest rule; a click on it calls optimize(false) on the
      // BacktestPanel.
      if (selectedIndicator.isBacktest && ((BacktestPanel) selectedIndicator).hasActiveRule()) {
         int imageOffset = topMargin + (stringHeight - host.getEventQueue().getImageAt(21).getHeight(this)) / 2;

         deleteBounds = new Rectangle(pos, imageOffset, host.getEventQueue().getImageAt(21).getWidth(this), host.getEventQueue().getImageAt(21).getHeight(this));
         g.drawImage(host.getEventQueue().getImageAt(21), pos, imageOffset, this);
         pos += 20;
      } else {
         deleteBounds = new Rectangle(-1, -1, -1, -1);
      }
      // Every main indicator except a backtest owner gets the settings icon, which opens the
      // drawing layer for this pane.
      if (!selectedIndicator.isBacktestOwner) {
         int imageOffset = topMargin + (stringHeight - host.getEventQueue().getImageAt(36).getHeight(this)) / 2;

         settingsBounds = new Rectangle(pos, imageOffset, host.getEventQueue().getImageAt(36).getWidth(this), host.getEventQueue().getImageAt(36).getHeight(this));
         g.drawImage(host.getEventQueue().getImageAt(36), pos, imageOffset, this);
         pos += 20;
      } else {
         settingsBounds = new Rectangle(-1, -1, -1, -1);
      }
      // In a multi-pane chart that is not an alert chart, panes without a chart-type indicator get
      // the focus toggle icon, drawn differently while focused, and every pane gets the icon whose
      // click removes the pane.
      if (!controller.isGraphAlert && controller.chartList.size() > 1) {
         int imageOffset = topMargin + (stringHeight - host.getEventQueue().getImageAt(38).getHeight(this)) / 2;

         if (selectedIndicator == null || !selectedIndicator.isChartTypeIndicator) {
            moveBounds = new Rectangle(pos, imageOffset, host.getEventQueue().getImageAt(38).getWidth(this), host.getEventQueue().getImageAt(38).getHeight(this));
            if (controller.selectionMode && controller.focusedChart == this) {
               g.drawImage(host.getEventQueue().getImageAt(38), pos, imageOffset, this);
            } else {
               g.drawImage(host.getEventQueue().getImageAt(37), pos, imageOffset, this);
            }
            pos += 20;
         }

         imageOffset = topMargin + (stringHeight - host.getEventQueue().getImageAt(19).getHeight(this)) / 2;
         refreshBounds = new Rectangle(pos, imageOffset, host.getEventQueue().getImageAt(19).getWidth(this), host.getEventQueue().getImageAt(19).getHeight(this));
         g.drawImage(host.getEventQueue().getImageAt(19), pos, imageOffset, this);
         pos += 20;
      } else {
         moveBounds = new Rectangle(-1, -1, -1, -1);
         refreshBounds = new Rectangle(-1, -1, -1, -1);
      }
      // The alerts icon switches to the repeating variant as soon as one listed alert repeats; a
      // click opens the only alert directly or the alerts dialog.
      if (validOrders.size() > 0) {
         Image icon = host.getEventQueue().getImageAt(83);

         for (int i = 0; i < validOrders.size(); i++) {
            if (((Instrument) validOrders.get(i)).chart.repeating) {
               icon = host.getEventQueue().getImageAt(84);
               break;
            }
         }
         int imageOffset = topMargin + (stringHeight - icon.getHeight(this)) / 2;

         alertsBounds = new Rectangle(pos, imageOffset, icon.getWidth(this), icon.getHeight(this));
         g.drawImage(icon, pos, imageOffset, this);
      } else {
         alertsBounds = new Rectangle(-1, -1, -1, -1);
      }
      g.setColor(ChartController.headerTextColor);
      g.drawString(resultText, 4, topMargin + FontManager.ascents[1] + 1);
      // The top pane may add a 35-pixel box with buy and sell buttons after the legend, only when
      // host.crosshairDirty is set and the broker is absent or uses the order ticket. For a main
      // stock that is not eligible, other images are drawn and the hit areas cleared.
      if (controller.isTopChart(this)) {
         int posX = stringwidth + 1;
         int newWidth;

         if (!host.crosshairDirty) {
            newWidth = posX;
         } else if (host.crosshairDirty && host.broker != null && !host.broker.useorderticket) {
            newWidth = posX;
         } else {
            Image imageLevel1 = host.getEventQueue().getImageAt(50);
            Image imageLevel2 = host.getEventQueue().getImageAt(51);
            boolean disabled = false;

            if (host.crosshairDirty && !controller.mainStock.isEligibleFor(host)) {
               disabled = true;
            }
            if (disabled) {
               imageLevel1 = host.getEventQueue().getImageAt(64);
               imageLevel2 = host.getEventQueue().getImageAt(65);
            }
            int buttonX = posX;
            int offsetY = topMargin + (stringHeight - host.getEventQueue().getImageAt(21).getHeight(this)) / 2;

            //box for the buy and sell buttons
            g.setColor(ChartController.blackColor);
            g.fillRect(buttonX, topMargin, 35, stringHeight);
            g.setColor(controller.chartForeground);
            g.drawLine(buttonX, topMargin + stringHeight - 1, buttonX + 35, topMargin + stringHeight - 1);
            g.drawLine(buttonX + 35, topMargin + stringHeight - 1, buttonX + 35, topMargin);
            // The buttons sit 3 pixels inside the box and 16 pixels apart.
            buttonX += 3;

            g.drawImage(imageLevel1, buttonX, offsetY, this);
            if (!disabled) {
               buyBounds = new Rectangle(buttonX, offsetY, imageLevel1.getWidth(this), imageLevel1.getHeight(this));
            } else {
               buyBounds = new Rectangle(-1, -1, -1, -1);
            }
            buttonX += 16;
            g.drawImage(imageLevel2, buttonX, offsetY, this);
            if (!disabled) {
               sellBounds = new Rectangle(buttonX, offsetY, imageLevel2.getWidth(this), imageLevel1.getHeight(this));
            } else {
               sellBounds = new Rectangle(-1, -1, -1, -1);
            }
            newWidth = posX + 35;
         }
         stringwidth = newWidth;
      }
      // The range text starts 5 pixels after the right edge of the legend or the button box.
      stringwidth += 4;
      int rangeX = stringwidth + 1;

      //high and low of the day or of the year
      if (selectedIndicator.type.equals("11") && controller.highLowMode) {
         String rangeText = null;
         Quote quote;

         if (controller.intraday) {
            if (controller.mainStock.lastQuote != null) {
               quote = controller.mainStock.lastQuote;
               rangeText = TextsManager.getString("common.daylabeltitle") + " : "
                       + TextsManager.getString("common.highertitle") + " "
                       + NumberFormatter.formatValue(quote.max, controller.mainStock.decimals, true, false, false)
                       + " " + TextsManager.getString("common.lowertitle") + " "
                       + NumberFormatter.formatValue(quote.min, controller.mainStock.decimals, true, false, false);
            }
         } else {
            quote = controller.mainStock.logic.getQuoteAt(DateUtils.startOfYear(DateUtils.currentPackedTime()));
            if (quote != null) {
               rangeText = TextsManager.getString("common.yearlabeltitle") + " : "
                       + TextsManager.getString("common.highertitle") + ":"
                       + NumberFormatter.formatValue(quote.max, controller.mainStock.decimals, true, false, false)
                       + " " + TextsManager.getString("common.lowertitle") + ":"
                       + NumberFormatter.formatValue(quote.min, controller.mainStock.decimals, true, false, false);
            }
         }
         if (rangeText != null) {
            Shape bak = g.getClip();

            g.setClip(1, topMargin, (int) plotWidth + 1, (int) plotHeight + 1);
            g.setColor(controller.chartForeground);
            g.drawString(rangeText, rangeX, topMargin + FontManager.ascents[1] + 1);
            rangeX += g.getFontMetrics().stringWidth(rangeText);
            g.setClip(bak);
         }
      }
   }

   /**
    * Redraws from the range already computed, without recalculating; with repaint set it also
    * schedules a Swing repaint of the pane and its axes.
    */
   public final void refresh(boolean repaint) {
      // controller.syncLock first, then this panel, as recalculate and the axes' refresh take them.
      synchronized (controller.syncLock) {
      swapBuffers();
      }
      if (repaint) {
         repaint();
      }
   }

   /**
    * Requests a recalculation of the panel.
    */
   public final void requestRefresh(int changeType) {
      state = 2;
      needsRecalc = true;
      if (selectedIndicator != null && (selectedIndicator.isChartTypeIndicator || selectedIndicator.isOverlay())) {
         controller.refreshStocks(true, false, false, false);
         return;
      }
      // With state 2 set just above, refreshIfNeeded queues the pane on host.refreshTask instead
      // of recalculating on this thread.
      refreshIfNeeded();
   }

   /**
    * Queues the pane when a refresh was requested (state 2), otherwise recalculates at once on the
    * caller's thread.
    */
   public final void refreshIfNeeded() {
      if (state == 2) {
         host.refreshTask.enqueue(this);
         return;
      }
      recalculate();
   }

   /**
    * Recalculates the indicators and the value range, then repaints.
    */
   public final void recalculate() {
      // Indicators are recomputed under controller.syncLock. Their listeners are told only after the
      // lock is released and a repaint is requested.
      ListStack calculated = new ListStack();

      synchronized (controller.syncLock) {
         Indicator ind;

         // Indicators are updated in list order, only when all quotes are present and the main
         // indicator is available.
         if (controller.hasAllQuotes() && isIndicatorAvailable()) {
            for (int i = 0; i < indicators.size(); i++) {
               ind = (Indicator) indicators.get(i);
               if (!ind.tryUpdate()) {
                  // A failing main indicator removes the whole pane, any other failing indicator
                  // only itself. The method then returns without swapping the buffers or
                  // repainting.
                  if (selectedIndicator.type.equals(ind.type)) {
                     removeFromChart(false);
                  } else {
                     ind.removeFromChart();
                  }
                  // The error dialog is skipped for indicators with pendingUpdate set.
                  if (!ind.pendingUpdate) {
                     new TaskThread(host).startSelection(TextsManager.getString("indicatorcreation.calculationerrortitle"), TextsManager.getString("indicatorcreation.indicatorerrortitle") + ": " + ind.title + "\n" + ind.errorMessage, 2);
                  }
                  return;
               }
               calculated.add(ind);
            }
            // Base values come first because computeRange divides by tempBaseValues on the percent
            // scale; a failure is logged and the buffers are still swapped.
            try {
               computeBaseValues();
               computeRange();
            } catch (Exception e) {
               ErrorLog.logWarning(logger, "Exception in refcalc or maxminCalc", e);
            }
         }
         // With incomplete quotes but some data, a chart-type main indicator still gets its
         // pending settings shown after the repaint.
         if (!controller.hasAllQuotes() && selectedIndicator != null && selectedIndicator.isChartTypeIndicator && controller.hasData) {
            calculated.add(selectedIndicator);
         }
         // Clears the queued state before publishing, so a later requestRefresh queues the pane
         // again.
         state = 0;
         swapBuffers();
         // An open alert condition editor showing this chart's alert is updated with the new
         // values.
         if (controller.instrument != null) {
            AlertCreationFrame dlg = (AlertCreationFrame) host.alertFrame;
            Instrument alertElement = controller.instrument;
            AlertConditionPanel conditionEditor = dlg.conditionEditor;

            if (conditionEditor.alert == alertElement && conditionEditor.isShowing()) {
               conditionEditor.handler.update();
            }
         }
      }
      // Repaint is requested outside the lock, before the indicators show their pending settings.
      repaint();

      for (int i = 0; i < calculated.size(); i++) {
         ((Indicator) calculated.get(i)).showPendingSettings();
      }
   }

   /**
    * Sets the scale type with refType 0, which bases each series on its highest visible max, and
    * requests a refresh.
    */
   public final void refreshAll(int type) {
      setScaleAndDecimals(type, 0);
   }

   /**
    * Setting both scale fields to the same value makes createGraphInfo save the new type as it is.
    */
   public final void setScaleAndDecimals(int scale, int refType) {
      scaleType = scale;
      prevScaleType = scale;
      this.refType = refType;
      requestRefresh(2);
   }

   /**
    * Recalculates the value range from all the indicators of the panel. If the
    * scale is locked then the fixed bounds are used.
    *
    * @return true if at least one indicator gave a range
    */
   private boolean computeRange() {
      // Locked scale: the fixed bounds, raised to 0.001 on a log scale. needsRecalc stays set, so
      // once the scale is unlocked the range is rebuilt rather than merged.
      if (scaleLocked) {
         needsRecalc = true;
         tempRange.low = minBound;
         tempRange.high = maxBound;
         if (scaleType == 1) {
            if (tempRange.low < 0.001f) {
               tempRange.low = 0.001f;
            }
            if (tempRange.high < 0.001f) {
               tempRange.high = 0.001f;
            }
         }
         return false;
      }
      int lowIndex = 0;
      int highIndex = 0;
      ListStack ranges = new ListStack();
      PriceRange range;
      boolean rangeCalculated = false;
      boolean leveledSeries = true;

      // Collects each indicator's range. leveledSeries stays true only while every range is flat
      // and all have the first range's value.
      for (int i = 0; i < indicators.size(); i++) {
         Indicator ind = (Indicator) indicators.get(i);
         range = new PriceRange();

         if (ind.computeMinMax(range)) {
            leveledSeries = leveledSeries && range.high == range.low
                    && (ranges.isEmpty() || ((PriceRange) ranges.get(0)).high == range.high);
            ranges.add(range);
         }
      }
      for (int i = 0; i < ranges.size(); i++) {
         range = (PriceRange) ranges.get(i);
         if (leveledSeries) {
            //a flat series gets an artificial range around its value
            float shift = Math.abs(range.high * .1f);
            // Example: a flat series at 50 gets 45 to 55, one at 0 gets -1 to 1 because a zero
            // shift becomes 1.
            if (shift == 0) {
               shift = 1;
            }
            range.high += shift;
            range.low -= shift;
            // On a log scale the widened low end is kept at 0.001 or more.
            if (scaleType == 1 && range.low < 0.001f) {
               range.low = 0.001f;
               range.high = Math.max(range.high, 0.001f);
            }
         }
         // Percent scale: ranges are compared by relative change from their own series' base,
         // remembering which series gave the high and the low. Example: bases 10 and 100 with
         // highs 12 and 110: +20% beats +10%, so the high stays 12 from series 0.
         if (scaleType == 2) {
            if (rangeCalculated) {
               float rangeHigh = (range.high - tempBaseValues[range.index]) / tempBaseValues[range.index];
               float currentHigh = (tempRange.high - tempBaseValues[highIndex]) / tempBaseValues[highIndex];

               // A tie goes to the range with the later highDate; lows use lowDate the same way.
               if (rangeHigh > currentHigh || rangeHigh == currentHigh && tempRange.highDate < range.highDate) {
                  highIndex = range.index;
                  tempRange.high = range.high;
                  tempRange.highDate = range.highDate;
               }
               float rangeLow = (range.low - tempBaseValues[range.index]) / tempBaseValues[range.index];
               float currentLow = (tempRange.low - tempBaseValues[lowIndex]) / tempBaseValues[lowIndex];

               if (rangeLow < currentLow || rangeLow == currentLow && tempRange.lowDate < range.lowDate) {
                  lowIndex = range.index;
                  tempRange.low = range.low;
                  tempRange.lowDate = range.lowDate;
               }
            } else {
               tempRange.copyFrom(range);
               highIndex = range.index;
               lowIndex = range.index;
            }
         } else if (rangeCalculated) {
            if (tempRange.high < range.high || tempRange.high == range.high && tempRange.highDate < range.highDate) {
               tempRange.high = range.high;
               tempRange.highDate = range.highDate;
            }
            if (tempRange.low > range.low || tempRange.low == range.low && tempRange.lowDate < range.lowDate) {
               tempRange.low = range.low;
               tempRange.lowDate = range.lowDate;
            }
         } else {
            tempRange.copyFrom(range);
         }
         rangeCalculated = true;
      }
      if (rangeCalculated) {
         if (scaleType == 2) {
            //convert to the scale of the first series
            tempRange.high = tempBaseValues[0] + tempBaseValues[0] * (tempRange.high - tempBaseValues[highIndex]) / tempBaseValues[highIndex];
            tempRange.low = tempBaseValues[0] + tempBaseValues[0] * (tempRange.low - tempBaseValues[lowIndex]) / tempBaseValues[lowIndex];
         }
         float high = tempRange.high;
         float low = tempRange.low;

         if (rescaleRequested) {
            //the margins are derived from the manually set bounds
            rescaleRequested = false;
            needsRecalc = true;
            // The inverse of the margin formulas below: given the data extremes, zoomOut and
            // zoomIn become the fractions of the data span between each bound and the data.
            // Example (linear): data 100 to 200 with bounds 90 and 220 give zoomIn 0.1 and zoomOut
            // 0.2.
            tempRange.low = minBound;
            tempRange.high = maxBound;
            if (scaleType == 1 && plotHeight != 0) {
               // On a log scale the same fractions are measured in pixels, through logValueToY
               // under the bounds just set.
               zoomIn = (plotHeight + topMargin - logValueToY(low)) / (logValueToY(low) - logValueToY(high));
               zoomOut = (logValueToY(high) - topMargin) / (logValueToY(low) - logValueToY(high));
            } else {
               zoomOut = (maxBound - high) / (high - low);
               zoomIn = (low - minBound) / (high - low);
            }
         } else if (selectedIndicator.values[0] != null && selectedIndicator.values[0].length > 0) {
            float lastValue = selectedIndicator.values[0][selectedIndicator.values[0].length - 1];

            if (scaleType == 1 && plotHeight != 0) {
               // Log scale: a first guess is made here and refined below so the gaps above and
               // below the data come to zoomOut and zoomIn of the data's pixel span.
               float span = logValueToY(low) - logValueToY(high);

               tempRange.high += zoomOut * span;
               tempRange.low -= zoomIn * span;
               boolean clampHigh = false;
               boolean clampLow = false;

               // For type "11" with no manual scale and the last quote inside the view, a side
               // whose margin would leave the last value closer than 10% of the data span to the
               // edge is switched to keep the last value exactly 10% in.
               if (!manualScale && selectedIndicator.type.equals("11")
                       && controller.quoteSeries[0][controller.quoteSeries[0].length - 1].date <= controller.dataTimes[controller.endVisibleIndex]) {
                  if (high + zoomOut * (high - low) < lastValue + 0.1F * (high - low)) {
                     clampHigh = true;
                  }
                  if (low - zoomIn * (high - low) > lastValue - 0.1F * (high - low)) {
                     clampLow = true;
                  }
               }
               //bisection of both bounds until the pixel margins are reached
               float lowUpper = (tempRange.high + 1.0F) * 10.0F;
               float lowLower = 0.001F;
               float highUpper = (tempRange.high + 1.0F) * 10.0F;
               float highLower = 0.001F;

               // Each pass moves the bound with the larger error by halving its bracket, which
               // starts as 0.001 to (high + 1) * 10. It stops when both errors are within 0.01 or
               // after 200 passes; logValueToY is evaluated again each time because it reads the
               // moving tempRange.
               for (int i = 0; i < 200; i++) {
                  float currentSpan = logValueToY(low) - logValueToY(high);
                  float lowError;

                  if (clampLow) {
                     lowError = 0.1F - (plotHeight + topMargin - logValueToY(lastValue)) / currentSpan;
                  } else {
                     lowError = zoomIn - (plotHeight + topMargin - logValueToY(low)) / currentSpan;
                  }
                  float highError;

                  if (clampHigh) {
                     highError = 0.1F - (logValueToY(lastValue) - topMargin) / currentSpan;
                  } else {
                     highError = zoomOut - (logValueToY(high) - topMargin) / currentSpan;
                  }
                  if (Math.max(Math.abs(lowError), Math.abs(highError)) <= 0.01) {
                     break;
                  }
                  // A positive error lowers the bracket's upper end for the low bound but raises
                  // the lower end for the high bound, since the two bounds move pixels in opposite
                  // directions.
                  if (Math.abs(lowError) > Math.abs(highError)) {
                     if (lowError > 0.01) {
                        lowUpper = tempRange.low;
                     }
                     if (lowError < 0.01) {
                        lowLower = tempRange.low;
                     }
                     tempRange.low = (lowLower + lowUpper) / 2.0F;
                  } else {
                     if (highError < 0.01) {
                        highUpper = tempRange.high;
                     }
                     if (highError > 0.01) {
                        highLower = tempRange.high;
                     }
                     tempRange.high = (highLower + highUpper) / 2.0F;
                  }
               }
            } else {
               // Linear: margins are fractions of the data span. Example: data 100 to 200 with
               // both margins 0.05 gives 95 to 205; with a last value of 203 the top is raised to
               // 213 to keep it 10 away.
               tempRange.high += zoomOut * (high - low);
               tempRange.low -= zoomIn * (high - low);
               if (!manualScale && selectedIndicator.type.equals("11")
                       && controller.quoteSeries[0][controller.quoteSeries[0].length - 1].date <= controller.dataTimes[controller.endVisibleIndex]) {
                  if (tempRange.high - lastValue < (high - low) * 0.1f) {
                     tempRange.high = (high - low) * 0.1f + lastValue;
                  }
                  if (lastValue - tempRange.low < (high - low) * 0.1f) {
                     tempRange.low = lastValue - (high - low) * 0.1f;
                  }
               }
            }
         }
      }
      //keep the previous extremes while they are still visible
      if (!needsRecalc) {
         // A previous high above the new one is kept while its date is not before the first
         // visible bar; lows are kept the same way.
         if (valueRange.high > tempRange.high && valueRange.highDate >= controller.dataTimes[controller.firstVisibleIndex]) {
            tempRange.high = valueRange.high;
            tempRange.highDate = valueRange.highDate;
         }
         if (valueRange.low < tempRange.low && valueRange.lowDate >= controller.dataTimes[controller.firstVisibleIndex]) {
            tempRange.low = valueRange.low;
            tempRange.lowDate = valueRange.lowDate;
         }
      }
      // pendingRescale tells swapBuffers that a full rebuild is ready to publish; there
      // needsRecalc is cleared.
      if (needsRecalc && plotHeight != 0) {
         pendingRescale = true;
      }
      // A final clamp so the published log range never reaches zero or below.
      if (scaleType == 1) {
         if (tempRange.low < 0.001f) {
            tempRange.low = 0.001f;
         }
         if (tempRange.high < 0.001f) {
            tempRange.high = 0.001f;
         }
      }
      return rangeCalculated;
   }

   /**
    * Draws the values of the indicators at the bar under the given position.
    */
   private void drawOrderTooltip(int x, int y, Graphics g) {
      ListStack localIndicators = new ListStack();
      Indicator cz;
      int dateIndex;

      // Absolute bar index under x; nothing is drawn past the end of the data.
      if ((dateIndex = controller.firstVisibleIndex + controller.getSnapIndex(x, false)) >= controller.dataTimes.length) {
         return;
      }
      long lxDate = controller.dataTimes[dateIndex];
      ListStack colorArrays = new ListStack();
      ListStack textArrays2 = new ListStack();
      int lineCount = 0;
      int maxValueWidth = 0;
      int maxLabelWidth = 0;

      // Indicators of type "43" are listed last, after all others in their original order.
      for (int i = 0; i < indicators.size(); i++) {
         cz = (Indicator) indicators.get(i);
         if (!cz.type.equals("43")) {
            localIndicators.add(cz);
         }
      }
      for (int i = 0; i < indicators.size(); i++) {
         cz = (Indicator) indicators.get(i);
         if (cz.type.equals("43")) {
            localIndicators.add(cz);
         }
      }
      for (int i = 0; i < localIndicators.size(); i++) {
         cz = (Indicator) localIndicators.get(i);
         String[][] textArrays = new String[2][];
         int quoteIndex;
         Color[] colors;

         // Each indicator fills label and value pairs for the quote at that date and returns one
         // colour per line; indicators with no quote there or no lines are skipped.
         if ((quoteIndex = ChartController.binarySearchQuotes(controller.quoteSeries[cz.seriesIndex], 0, controller.quoteSeries[cz.seriesIndex].length - 1, lxDate, 0)) != -1
                 && (colors = cz.fillLegend(textArrays, quoteIndex)) != null && colors.length > 0) {
            colorArrays.add(colors);
            textArrays2.add(textArrays);
            lineCount += textArrays[0].length;
            for (int cx = 0; cx < textArrays[0].length; cx++) {
               if (g.getFontMetrics().stringWidth(textArrays[0][cx]) > maxLabelWidth) {
                  maxLabelWidth = g.getFontMetrics().stringWidth(textArrays[0][cx]);
               }
               if (g.getFontMetrics().stringWidth(textArrays[1][cx]) > maxValueWidth) {
                  maxValueWidth = g.getFontMetrics().stringWidth(textArrays[1][cx]);
               }
            }
         }
      }
      // The box goes to the left of the bar when it fits with a 44-pixel gap, else 20 pixels to
      // the right if it fits in the plot, else at the left edge. Example: x 300 and width 120 give
      // x 136.
      int width = maxLabelWidth + maxValueWidth + 5;
      if (x - 14 - 30 - width > 1) {
         x = x - 14 - 30 - width;
      } else if (x + 20 + 14 + width < (int) plotWidth + 1) {
         x += 20;
      } else {
         x = 1;
      }
      if (textArrays2.size() > 0) {
         y -= 10;
         // y starts 10 pixels above the mouse and is clamped so the whole box of lineCount lines
         // stays inside the plot.
         y = Math.min(Math.max(y, topMargin + 1), topMargin + (int) plotHeight - ((FontManager.heights[1] + 1) * lineCount + 1));
         g.setColor(controller.chartForeground);
         g.drawRect(x + 10, y - 1, width + 4, (FontManager.heights[1] + 1) * lineCount + 2);
         g.setColor(controller.chartBackground);
         g.fillRect(x + 11, y, width + 3, (FontManager.heights[1] + 1) * lineCount + 1);
         int ids = 0;

         for (int i = 0; i < textArrays2.size(); i++) {
            String[][] textArrays = (String[][]) textArrays2.get(i);
            Color[] colors = (Color[]) colorArrays.get(i);

            for (int cx = 0; cx < textArrays[0].length; cx++) {
               g.setColor(colors[cx]);
               g.drawString(textArrays[0][cx], x + 12, y + (FontManager.heights[1] + 1) * (cx + ids) + FontManager.ascents[1] + 1);
               // Values are right-aligned against the box's inner edge, labels left-aligned 2
               // pixels inside it.
               g.drawString(textArrays[1][cx], x + 10 + width - g.getFontMetrics().stringWidth(textArrays[1][cx]),
                       y + (FontManager.heights[1] + 1) * (cx + ids) + FontManager.ascents[1] + 1);
            }
            ids += textArrays[0].length;
         }
      }
   }

   /**
    * Asks each indicator (only the main one when param3 is set) for its nearest point to (param1,
    * param2) and keeps the closest by results[0]. results receives the winner's four values;
    * results[1] stays -1 when nothing is found, and the main indicator is returned then.
    */
   private Indicator findIndicatorAt(int[] results, int param1, int param2, boolean param3) {
      int[] xdist2 = new int[4];
      Indicator ret = selectedIndicator;
      boolean found = false;
      int j = 0;

      results[1] = -1;
      Indicator ind;

      while (j < indicators.size()) {
         ind = (Indicator) indicators.get(j);
         if (!param3 || ind == selectedIndicator) {
            ind.findNearestIndicator(xdist2, param1, param2, param3);
            if (xdist2[1] != -1) {
               if (!found || xdist2[0] < results[0]) {
                  found = true;
                  ret = ind;
                  results[0] = xdist2[0];
                  results[1] = xdist2[1];
                  results[2] = xdist2[2];
                  results[3] = xdist2[3];
               }
            }
         }
         j++;
      }
      return ret;
   }

   /**
    * Formats the value for view on the chart. The output changes according to
    * the scale mode.
    *
    * @return the formatted value
    */
   public final String formatValue(double value, int digits, boolean isAxis, int stockNumber) {
      boolean percent = false;

      // On the percent scale, refMode 0 shows the change from the series' base as a fraction
      // formatted as percent, and refMode 1 the value indexed to 100. Example: base 80 and value
      // 100 give 0.25 shown as a percent, or 125.
      if (scaleType == 2) {
         switch (refMode) {
            case 0:
               value = (value - baseValues[stockNumber]) / baseValues[stockNumber];
               percent = true;
               break;
            case 1:
               value = value * 100 / baseValues[stockNumber];
               break;
            default:
               break;
         }
      }
      if (percent) {
         return NumberFormatter.formatValue(value, digits, isAxis, true, false);
      }
      // Large values lose decimals: above 100000 none, above 10000 at most one. Example: 12345.678
      // with 2 digits is shown with 1.
      if (value > 100000.0 && digits > 0) {
         digits = 0;
      }
      if (value > 10000.0 && digits > 1) {
         digits = 1;
      }
      return NumberFormatter.formatValue(value, digits, isAxis, false, false);
   }

   public final void startDrawing(DrawObject pending) {
      host.startDrawing(pending, this);
   }

   /**
    * Shows the dialog of the given drawing next to the chart window.
    */
   public final void showOrderDialog(DrawObject object) {
      // The drawing supplies its own config panel, which is bound to it and this pane and becomes
      // the only content of the shared popup window; it is recorded once in host.dockedPanels.
      ConfigPanel2 dialog = object.getRegion();

      dialog.bindTarget(object, this);
      host.popupWindow.getContentPane().removeAll();
      host.popupWindow.getContentPane().add("Center", dialog);
      if (!host.dockedPanels.contains(dialog)) {
         host.dockedPanels.add(dialog);
      }
      host.popupWindow.pack();

      // Placement happens only when the chart has its own Window: the popup goes left of it if the
      // screen has room, else right, else above, else below, else at the screen's left edge,
      // centred along the window's side and clamped to the screen.
      if (controller.container instanceof Window) {
         ManagedWindow window = host.popupWindow;
         Window parent = (Window) controller.container;
         Rectangle defaultBounds = parent.getGraphicsConfiguration().getBounds();

         if (parent == null) {
            window.setLocation(Math.max(defaultBounds.x, (defaultBounds.x + defaultBounds.width - window.getSize().width) / 2), Math.max(defaultBounds.y, (defaultBounds.y + defaultBounds.height - window.getSize().height) / 2));
         } else {
            int shiftY;

            // Example: screen from x 0, chart window at x 1000, popup 400 wide: there is room on
            // the left, so the popup is placed at x 600.
            if (parent.getLocation().x - defaultBounds.x >= window.getSize().width) {
               shiftY = Math.min(parent.getLocation().y + parent.getSize().height / 2 - window.getSize().height / 2, defaultBounds.y + defaultBounds.height - window.getSize().height);
               shiftY = Math.max(defaultBounds.y, shiftY);
               window.setLocation(parent.getLocation().x - window.getSize().width, shiftY);
            } else if (defaultBounds.x + defaultBounds.width - (parent.getLocation().x + parent.getSize().width) >= window.getSize().width) {
               shiftY = Math.min(parent.getLocation().y + parent.getSize().height / 2 - window.getSize().height / 2, defaultBounds.y + defaultBounds.height - window.getSize().height);
               shiftY = Math.max(defaultBounds.y, shiftY);
               window.setLocation(parent.getLocation().x + parent.getSize().width, shiftY);
            } else if (parent.getLocation().y - defaultBounds.y >= window.getSize().height) {
               shiftY = Math.min(defaultBounds.x + defaultBounds.width - window.getSize().width, parent.getLocation().x + parent.getSize().width / 2 - window.getSize().width / 2);
               shiftY = Math.max(shiftY, defaultBounds.x);
               window.setLocation(shiftY, parent.getLocation().y - window.getSize().height);
            } else if (defaultBounds.y + defaultBounds.height - (parent.getLocation().y + parent.getSize().height) >= window.getSize().height) {
               shiftY = Math.min(defaultBounds.x + defaultBounds.width - window.getSize().width, parent.getLocation().x + parent.getSize().width / 2 - window.getSize().width / 2);
               shiftY = Math.max(shiftY, defaultBounds.x);
               window.setLocation(shiftY, parent.getLocation().y + parent.getSize().height);
            } else {
               shiftY = Math.min(parent.getLocation().y + parent.getSize().height / 2 - window.getSize().height / 2, defaultBounds.y + defaultBounds.height - window.getSize().height);
               shiftY = Math.max(defaultBounds.y, shiftY);
               window.setLocation(defaultBounds.x, shiftY);
            }
         }
      }
      host.popupWindow.setVisible(true);
      dialog.onShow();
   }

   /**
    * Starts a drag on an existing drawing: create selects mode 7 and false mode 8. The drawing is
    * copied into drawingPreview for the drag and the original is kept as selectedDrawing.
    */
   public final void startOrder(DrawObject object, boolean create, int x, int y, boolean addToList) {
      float distance, ldist = 10000f;

      controller.selectedDrawing = object;
      controller.mode = create ? 7 : 8;
      controller.drawingPanel = this;
      host.setColorMode(object.minIndex);
      controller.dragActive = true;
      controller.drawingPreview = object.copy();
      // maxIndex 3 is carried over explicitly to the copy of a line drawing.
      if (create && object.getKind() == 0 && ((LineDrawing) object).maxIndex == 3) {
         ((LineDrawing) controller.drawingPreview).maxIndex = 3;
      }
      // In mode 7 a drawing with an order (a line of index other than 6, or kind 14) gets a clone
      // of that order on its copy, so the original order is left alone during the drag. Any other
      // drawing is taken off its layer and the matching charts redrawn; it goes back on the layer
      // when the drag ends or is cancelled.
      if (create) {
         if (object.getKind() == 0 && ((LineDrawing) object).getOrder() != null && object.index != 6) {
            try {
               ((LineDrawing) controller.drawingPreview).handle((Order) ((LineDrawing) object).getOrder().clone());
            } catch (CloneNotSupportedException e) {
               ErrorLog.logWarning(logger, e);
            }
         } else if (object.getKind() == 14 && ((StopLimitLine) object).getOrder() != null) {
            try {
               ((StopLimitLine) controller.drawingPreview).handle((Order) ((StopLimitLine) object).getOrder().clone());
            } catch (CloneNotSupportedException e) {
               ErrorLog.logWarning(logger, e);
            }
         } else {
            object.removeFromLayer(selectedIndicator.type, object.surface.isin);
            GraphPanel.refreshMatching(host, controller.mainStock.isin, selectedIndicator.type);
         }
      }
      // In mode 8 the order of the copy, if it has one, gets status 18.
      if (!create) {
         Order order = null;

         if (controller.drawingPreview.getKind() == 0 && ((LineDrawing) controller.drawingPreview).getOrder() != null) {
            order = ((LineDrawing) controller.drawingPreview).getOrder();
         } else if (controller.drawingPreview.getKind() == 14 && ((StopLimitLine) controller.drawingPreview).getOrder() != null) {
            order = ((StopLimitLine) controller.drawingPreview).getOrder();
         }
         if (order != null) {
            try {
               if (false) {
                  throw (InputException) null;
               }
               order.setStatus(18);
            } catch (InputException ie) {
               ErrorLog.logWarning(logger, ie);
            }
         }
      }
      setCursor(ChartController.crosshairCursor);
      // In mode 7 without addToList, a handle within 5 pixels (at any distance for kind 14) is
      // grabbed: the closest becomes dragState and snapToHandle is set.
      if (create) {
         controller.snapToHandle = false;
         if (!addToList) {
            for (int i = 0; i < object.times.length; i++) {
               if ((distance = object.distanceTo(x, y, this, i)) >= 0 && distance < ldist
                       && (distance < 5 || object.getKind() == 14)) {
                  setCursor(ChartController.handCursor);
                  ldist = distance;
                  controller.snapToHandle = true;
                  controller.dragState = i;
               }
            }
         }
      }
      // Otherwise the whole copy is placed at the press position.
      if (!create || create && !controller.snapToHandle) {
         controller.drawingPreview.applyAt(controller.timeAt(x, true), x, y, this);
      }
      repaint();
   }

   /**
    * Inverse of valueToY for a y in pane pixels. Example (linear): low 100, high 200, plotHeight
    * 100, topMargin 5, y 55 gives 150; log scale with low 10, high 100 and plotHeight 200: y 105
    * gives about 31.6.
    */
   public final float valueAt(float y, int stockNumber) {
      if (scaleType == 1) {
         return (float) Math.exp(Math.log(valueRange.low) + ((-y + topMargin + plotHeight) * (Math.log(valueRange.high) - Math.log(valueRange.low)) / plotHeight));
      } else if (scaleType == 2) {
         float val = valueRange.low + ((-y + topMargin + plotHeight) * (valueRange.high - valueRange.low) / plotHeight);

         return baseValues[0] + baseValues[0] * (val - baseValues[0]) / baseValues[0];
      } else {
         return valueRange.low + ((-y + topMargin + plotHeight) * (valueRange.high - valueRange.low) / plotHeight);
      }
   }

   /**
    * Create an order from a line drawing object.
    */
   public final Order createOrder(LineDrawing line, int x, int y) {
      float[] values = new float[4];
      // The price is the line's value at its end point when computeEndpoints reports the point on
      // the line, else the value under y on series 0; it is then rounded to the stock's decimals.
      boolean onLine = line.computeEndpoints(values, this, true, 0);
      double rawValue = onLine ? values[3] : valueAt((float) y, 0);
      double orderValue = NumberFormatter.roundTo(rawValue, controller.mainStock.decimals);

      // A negative price is clamped to 0; for index 5 the line is also moved to the y of 0 and the
      // mouse pointer moved there with Robot, ignoring failures.
      if (orderValue < 0.0) {
         if (line.index == 5) {
            orderValue = 0.0;
            line.values[0] = line.values[1] = valueToY(0.0F, 0);
            try {
               new Robot().mouseMove(getLocationOnScreen().x + x, getLocationOnScreen().y + (int) line.values[0]);
            } catch (AWTException e) {
            }
         } else {
            orderValue = 0.0;
         }
      }
      // up says whether the price is above the last trade; it decides the side and the order type
      // below.
      boolean up = orderValue > controller.mainStock.lastQuote.last;

      try {
         Order order;

         // A new line takes a copy of the order panel's selected order, sized from its cash amount
         // when set. Example: 10000 in cash at price 25 with point value 1 gives 400.
         if (line.getOrder() == null) {
            double quantity = 0.0;

            if ((order = controller.orderPanel.copySelectedOrder()).getVolumeInCash() != 0.0) {
               quantity = (int) (order.getVolumeInCash() / (orderValue * controller.mainStock.getPointValue()));
            } else if (order.getVolume() != 0.0) {
               quantity = order.getVolume();
            }
            order.setOrigin("LINE");
            order.setStatus(18);
            order.setVolume(quantity);
            line.handle(order);
            order.setData("drawingObject", line);
         } else if ((order = line.getOrder()).getVolumeInCash() != 0.0) {
            order.setVolume((int) (order.getVolumeInCash() / (orderValue * controller.mainStock.getPointValue())));
         }
         // Auto-buy: a stop buys when the price is above the last trade and sells below it, other
         // types do the reverse. Auto-limit: buying above or selling below becomes a stop,
         // everything else a limit.
         if (order instanceof MarketOrder) {
            MarketOrder marketOrder = (MarketOrder) order;

            if (marketOrder.isAutoBuy()) {
               marketOrder.setBuy(marketOrder.getType().equals("STP") ? up : !up);
            }
            if (marketOrder.isAutoLimit()) {
               if (up && marketOrder.isBuy() || !up && !marketOrder.isBuy()) {
                  marketOrder.setType("STP");
               } else {
                  marketOrder.setType("LIM");
               }
            }
         }
         // The price goes into the limit or the stop field according to the order type.
         if (order.getType().equals("LIM")) {
            order.setLimit(orderValue);
         } else if (order.getType().equals("STP")) {
            order.setStop(orderValue);
         }
         return order;
      } catch (InputException ie) {
         ErrorLog.logWarning(logger, ie);
         return null;
      }
   }

   /**
    * Builds or updates the stop-limit order of a kind-14 drawing from its two lines: the stop from
    * lines[0].values[0] and the limit from lines[1].values[0], each rounded to the stock's
    * decimals and clamped to 0, with the pointer moved by Robot when clamped.
    */
   private Order createStopLimitOrderFromDrawing(StopLimitLine line, int x) {
      double stopValue = NumberFormatter.roundTo(line.lines[0].values[0], controller.mainStock.decimals);

      if (stopValue < 0.0) {
         stopValue = 0.0;
         line.lines[0].values[0] = line.lines[1].values[1] = valueToY(0.0F, 0);
         try {
            new Robot().mouseMove(getLocationOnScreen().x + x, getLocationOnScreen().y + (int) line.lines[0].values[0]);
         } catch (AWTException e) {
         }
      }
      // Here a stop equal to the last price counts as up.
      boolean up = stopValue >= controller.mainStock.lastQuote.last;

      try {
         Order order;

         if (line.getOrder() == null) {
            double quantity = 0.0;

            if ((order = controller.orderPanel.copySelectedOrder()).getVolumeInCash() != 0.0) {
               quantity = (int) (order.getVolumeInCash() / (stopValue * controller.mainStock.getPointValue()));
            } else if (order.getVolume() != 0.0) {
               quantity = order.getVolume();
            }
            order.setOrigin("LINE");
            order.setStatus(18);
            order.setVolume(quantity);
         } else if ((order = line.getOrder()).getVolumeInCash() != 0.0) {
            order.setVolume((int) (order.getVolumeInCash() / (stopValue * controller.mainStock.getPointValue())));
         }
         // The type is always STPLIM; an auto-buy order buys when up is true.
         order.setType("STPLIM");
         if (order instanceof MarketOrder && ((MarketOrder) order).isAutoBuy()) {
            order.setBuy(up);
         }
         // Unless the broker treats stop-limits as double stops, a limit on the wrong side of the
         // stop is pulled to the stop: for a buy with OCO or a sell without it the limit may not
         // exceed the stop, otherwise it may not be below it.
         if (line.hasPrices()) {
            boolean rev = false;

            if (!host.broker.useStopLimitOrdersasDoubleStop) {
               if (order.isBuy() && host.broker.useStopLimitOrdersasOCO || !order.isBuy() && !host.broker.useStopLimitOrdersasOCO) {
                  if (line.lines[1].values[0] > line.lines[0].values[0]) {
                     rev = true;
                  }
               } else if (line.lines[1].values[0] < line.lines[0].values[0]) {
                  rev = true;
               }
            }
            if (rev) {
               line.lines[1].values[0] = line.lines[0].values[0];
               try {
                  new Robot().mouseMove(getLocationOnScreen().x + x, getLocationOnScreen().y + (int) valueToY(line.lines[0].values[0], 0));
               } catch (AWTException e) {
               }
            }
         }
         // The limit is read after any correction above, so it reflects the pulled value.
         double limitValue = NumberFormatter.roundTo(line.lines[1].values[0], controller.mainStock.decimals);

         if (limitValue < 0.0) {
            limitValue = 0.0;
            line.lines[1].values[0] = line.lines[1].values[1] = valueToY(0.0F, 0);
            try {
               new Robot().mouseMove(getLocationOnScreen().x + x, getLocationOnScreen().y + (int) line.lines[1].values[0]);
            } catch (AWTException e) {
            }
         }
         // The order is attached to the drawing and records it under "drawingObject".
         order.setStopLimit(stopValue, limitValue);
         line.handle(order);
         order.setData("drawingObject", line);
         return order;
      } catch (IllegalArgumentException ia) {
         ErrorLog.logWarning(logger, ia);
      } catch (InputException ie) {
         ErrorLog.logWarning(logger, ie);
      }
      return null;
   }

   /**
    * Converts a synthetic market order into a real order of the current portfolio.
    */
   private Order buildOrder(MarketOrder order, boolean buy) throws InputException {
      // Gets a position for the main stock in the current portfolio, through openSrdPosition when
      // the order is not active and the portfolio is an InstrumentContainer, creates an order on
      // it and copies the synthetic order's fields into it.
      Position position;

      if (!order.isActive() && host.broker.getCurrentPortfolio() instanceof InstrumentContainer) {
         position = ((ProOrderManager) host.broker.getManager()).openSrdPosition((InstrumentContainer) host.broker.getCurrentPortfolio(), controller.mainStock);
      } else {
         position = host.broker.getManager().getOrCreatePosition(host.broker.getCurrentPortfolio(), controller.mainStock);
      }

      Order realOrder;

      if (buy) {
         realOrder = host.broker.getManager().createOrder(position);
      } else {
         realOrder = host.broker.getManager().createOrder(position);
      }
      realOrder.copyFrom(order);

      return realOrder;
   }

   /**
    * Finish a drawing that carries an order.
    */
   public final void finishDrawing(DrawObject object, float gdate, int x, int y, boolean showRegion) throws InputException {
      // Line drawings of index 6 set the stop or limit to the last price, turn a synthetic order
      // into a real one and validate it; lines whose index is neither 5 nor 6 do nothing.
      if (object.getKind() == 0) {
         LineDrawing line = (LineDrawing) object;
         Order order = line.getOrder();

         if (line.index != 5) {
            if (line.index == 6) {
               if (order.getType().equals("STP")) {
                  order.setStop(controller.mainStock.lastQuote.last);
               } else if (order.getType().equals("LIM")) {
                  order.setLimit(controller.mainStock.lastQuote.last);
               }
               if (order instanceof MarketOrder) {
                  MarketOrder marketOrder = (MarketOrder) order;

                  order = buildOrder(marketOrder, true);
                  order.setOrigin("LINE");
                  order.setStatus(18);
                  line.handle(order);
                  order.setData("drawingObject", line);
                  // Without a defined quantity a quantity frame is shown instead, and validation
                  // is left to it.
                  if (!marketOrder.isQuantityDefined()) {
                     host.broker.getGuiManager().createRealOrderQuantityFrame(this, object, order, x, y).setVisible(true);
                     return;
                  }
               }
               validateOrder(order, object, showRegion);
            }
            return;
         }
         // Index 5: the line is deselected and given layer 365 and sub id 0, then its synthetic
         // order is made real and validated.
         line.selected = false;
         line.layerId = 365;
         line.subId = 0;
         if (order instanceof MarketOrder) {
            MarketOrder marketOrder = (MarketOrder) order;

            order = buildOrder(marketOrder, false);
            order.setOrigin("LINE");
            line.handle(order);
            order.setData("drawingObject", line);
            if (!marketOrder.isQuantityDefined()) {
               host.broker.getGuiManager().createRealOrderQuantityFrame(this, object, line.getOrder(), x, y).setVisible(true);
               return;
            }
         }
         validateOrder(order, object, showRegion);
      } else if (object.getKind() == 14) {
         StopLimitLine stopLimit = (StopLimitLine) object;
         Order order = createStopLimitOrderFromDrawing(stopLimit, x);

         stopLimit.selected = false;
         stopLimit.layerId = 365;
         stopLimit.subId = 0;
         stopLimit.refresh();
         if (order instanceof MarketOrder) {
            MarketOrder marketOrder = (MarketOrder) order;

            order = buildOrder(marketOrder, false);
            order.setOrigin("LINE");
            stopLimit.handle(order);
            order.setData("drawingObject", stopLimit);
            if (!marketOrder.isQuantityDefined()) {
               host.broker.getGuiManager().createRealOrderQuantityFrame(this, object, stopLimit.getOrder(), x, y).setVisible(true);
               return;
            }
         }
         validateOrder(order, object, showRegion);
      }
   }

   /**
    * Validates an order: alert lines create or update their alert, other
    * orders open the validation frame.
    */
   public final void validateOrder(Order order, DrawObject object, boolean showDialog) {
      // Index 6 lines with showDialog create an alert from the line and take the order out of its
      // position; without showDialog an existing alert is linked to the order. Other drawings open
      // the broker's validation frame, mode 0 with showDialog and 2 without.
      if (object.getKind() == 0 && object.index == 6) {
         if (showDialog) {
            Alert.create(host, null, this, (LineDrawing) object, order);
            order.getPosition().removeOrder(order);
            return;
         }
         if (order.getData("alert") != null) {
            ((Alert) order.getData("alert")).order = order;
            return;
         }
      } else {
         host.broker.getGuiManager().showOrderValidationFrame(order, showDialog ? 0 : 2);
      }
   }

   /**
    * Searches only the main indicator; a hit closer than one fiftieth of the plot height returns
    * results[2], else -1. Example: plotHeight 250 needs a distance below 5.
    */
   public final int findIndicatorIndex(int x, int y) {
      int[] lineNear2 = new int[4];
      int ret = -1;

      findIndicatorAt(lineNear2, x, y, true);
      if (lineNear2[1] != -1 && lineNear2[0] < plotHeight / 50) {
         ret = lineNear2[2];
      }
      return ret;
   }

   /**
    * Initialises drawingPreview for the main stock and the current view, places its first point
    * (dragState 0) at the mouse and makes this pane the drawing pane.
    */
   private void startPendingDrawing(int x, int y) {
      long lxDate;

      lxDate = controller.timeAt(x, true);
      controller.drawingPreview.surface = controller.mainStock;
      controller.drawingPreview.minIndex = host.colorMode;
      controller.drawingPreview.selected = controller.intraday;
      controller.drawingPreview.layerId = controller.getSelectedView();
      controller.drawingPreview.subId = controller.getCustomUnits();
      controller.dragState = 0;
      controller.drawingPanel = this;
      controller.drawingPreview.moveTo(this, lxDate, x, y, controller.dragState);
      controller.dragActive = true;
      setCursor(ChartController.crosshairCursor);
   }

   /**
    * For the auto-restarting tools and tool 34, starts a new preview right away so the next click
    * continues it; tools 32 and 34 need a type "11" main indicator.
    */
   private void tryStartDrawing(int x, int y) {
      if (isDrawingTool(controller.mode) || controller.mode == 34) {
         if ((controller.mode == 32 || controller.mode == 34) && (selectedIndicator == null || !selectedIndicator.type.equals("11"))) {
            return;
         }
         controller.drawingPreview = DrawObject.createVariant(controller.mode, host);
         startPendingDrawing(x, y);
      }
   }

   /**
    * In mode 7 the hand cursor shows when the mouse is within 5 pixels of a handle (at any
    * distance for kind 14); the drawing is painted as highlighted in both modes.
    */
   private void drawPendingObject(DrawObject object, int x, int y, Graphics g) {
      float distance;

      setCursor(ChartController.crosshairCursor);
      if (controller.mode == 7) {
         for (int i = 0; i < object.times.length; i++) {
            if ((distance = object.distanceTo(x, y, this, i)) >= 0 && (distance < 5 || object.getKind() == 14)) {
               setCursor(ChartController.handCursor);
            }
         }
         object.paint(this, g, true, true, false);
      } else {
         object.paint(this, g, true, false, false);
      }
   }

   /**
    * Cursor changes go to the owner on the Swing event thread; calls from other threads are posted
    * with invokeLater.
    */
   public final void setCursor(Cursor cursor) {
      if (!SwingUtilities.isEventDispatchThread()) {
         SwingUtilities.invokeLater(new CursorSetter(this, cursor));
      } else {
         controller.setCursor(cursor);
      }
   }

   /**
    * Draws 5-pixel dashes every 11 pixels (the loop adds 10 and then 1), one pixel below y.
    * Example: dashes start at x -1, 10, 21 and so on.
    */
   private void drawDashedLine(Graphics g, int y) {
      g.setColor(controller.chartForeground);
      for (int x = -1; x < getSize().width - 3; x += 10, x++) {
         g.drawLine(x, y + 1, x + 5, y + 1);
      }
   }

   /**
    * Tools whose drawing restarts automatically after each finished drawing.
    */
   private static boolean isDrawingTool(int toolId) {
      switch (toolId) {
         case 2:
         case 3:
         case 16:
         case 17:
         case 26:
         case 27:
         case 32:
            return true;
         default:
            return false;
      }
   }

   /**
    * Handles the popup trigger: cancels the current action or shows a context menu.
    */
   private void handleRightClick(MouseEvent e) {
      float[] xdist = new float[1];

      // An auto-restarting tool is dropped: back to tool 11 with the selection cleared.
      if (isDrawingTool(controller.mode)) {
         host.setMode(11);
         controller.clearSelection();
         controller.drawingPanel.setCursor(ChartController.arrowCursor);
         controller.drawingPanel.repaint();
         return;
      }
      // Any other tool that is neither mid-drag nor panning simply returns to tool 11.
      if (!controller.dragActive && !controller.panning && controller.mode != 11) {
         host.setMode(11);
         return;
      }
      // Tool 11: a drawing within 15 pixels gets the order menu, else an indicator line closer
      // than a tenth of the pane height gets the chart menu (not for backtest owners), else the
      // order popup for the main stock opens.
      if (controller.mode == 11) {
         if (controller.hasAllQuotes() && isIndicatorAvailable()) {
            int[] res = new int[4];
            Indicator ind = findIndicatorAt(res, e.getX(), e.getY(), false);
            DrawObject lyNearestMk;

            if ((lyNearestMk = DrawObject.findClosest(e.getX(), e.getY(), xdist, this, controller.mainStock, controller.intraday, false, host, false)) != null
                    && xdist[0] < 15.0F) {
               OrderPopupMenu2 popup = host.chartOrderMenu;

               popup.lineIndex = e.getX();
               popup.quantity = e.getY();
               popup.panel = this;
               popup.selectedObject = lyNearestMk;
               popup.panel.repaint();
               // Menus are shown directly on the event thread and posted with invokeLater
               // otherwise.
               if (SwingUtilities.isEventDispatchThread()) {
                  popup.showMenu(e);
                  return;
               }
               SwingUtilities.invokeLater(new MouseEventTask3(popup, e));
            } else if (res[1] != -1 && res[0] < getSize().height / 10) {
               if (!selectedIndicator.isBacktestOwner) {
                  ChartPopupMenu2 popup = host.chartPopupMenu;

                  popup.seriesItem = this;
                  popup.indicator = ind;
                  popup.chartIndex = res[2];
                  popup.window = popup.seriesItem.controller;
                  if (SwingUtilities.isEventDispatchThread()) {
                     popup.showMenu(e);
                     return;
                  }
                  SwingUtilities.invokeLater(new MouseEventTask(popup, e));
               }
            } else {
               host.orderPopup.open(e, controller.mainStock);
            }
            return;
         }
         host.orderPopup.open(e, controller.mainStock);
         return;
      }
      if (controller.mode == 0 && controller.panning) {
         //cancel the started selection
         controller.panning = false;
         for (int i = 0; i < controller.chartList.size(); i++) {
            ChartPanel3 panel = (ChartPanel3) controller.chartList.get(i);

            panel.refresh(true);
            panel.setCursor(ChartController.arrowCursor);
         }
         return;
      }
      // During a multi-point drawing the last placed point is undone. At point 0 the drawing is
      // cancelled; tool 34 instead restarts a new drawing, unless the count went below 0, which
      // ends the tool.
      if (host.showingSummary && controller.dragActive) {
         if (controller.mode != 2 && controller.mode != 3 && controller.mode != 32
                 && (controller.mode == 4 || controller.mode == 1 || controller.mode == 2 || controller.mode == 3 || controller.mode == 18
                 || controller.mode == 5 || controller.mode == 13 || controller.mode == 14 || controller.mode == 15 || controller.mode == 20
                 || controller.mode == 17 || controller.mode == 19 || controller.mode == 21 || controller.mode == 23 || controller.mode == 22
                 || controller.mode == 24 || controller.mode == 16 || controller.mode == 25 || controller.mode == 26 || controller.mode == 27
                 || controller.mode == 28 || controller.mode == 35 || controller.mode == 29 || controller.mode == 33 || controller.mode == 34)) {
            //step back to the previous point of the drawing
            controller.dragState--;
            if (controller.dragState > 0) {
               controller.drawingPreview.moveTo(this, 0L, 0, 0, controller.dragState + 1);
            } else if (controller.mode == 34) {
               if (controller.dragState == -1) {
                  host.setMode(11);
                  controller.clearSelection();
                  controller.drawingPanel.setCursor(ChartController.arrowCursor);
                  controller.drawingPanel.repaint();
               } else {
                  tryStartDrawing(e.getX(), e.getY());
               }
            } else {
               controller.clearSelection();
               controller.drawingPanel.setCursor(ChartController.arrowCursor);
            }
            controller.drawingPanel.repaint();
            return;
         }
         // While an existing drawing is being dragged, a right click cancels; in mode 7 a drawing
         // without an order goes back onto the layer that startOrder took it from.
         if (controller.mode == 8 || controller.mode == 7) {
            controller.drawingPanel.setCursor(ChartController.arrowCursor);
            if (controller.mode == 7
                    && (controller.selectedDrawing.getKind() != 0 || controller.selectedDrawing.index != 5 || ((LineDrawing) controller.selectedDrawing).getOrder() == null)
                    && (controller.selectedDrawing.getKind() != 14 || ((StopLimitLine) controller.selectedDrawing).getOrder() == null)) {
               controller.selectedDrawing.addToLayer(controller.drawingPanel.selectedIndicator.type,
                       controller.selectedDrawing.surface.isin);
            }
            controller.clearSelection();
            controller.selectedDrawing = null;
            controller.orderPending = false;
            GraphPanel.refreshMatching(host, controller.mainStock.isin, selectedIndicator.type);
         }
      }
   }

   public final void mouseClicked(MouseEvent e) {
   }

   /**
    * Outside a pane resize or swap, drags are handled within the lock: tool 11 moves the bars
    * unless the press was on the legend box, and tool 0 records the hover position for the
    * selection frame.
    */
   public final void mouseDragged(MouseEvent event) {
      if (controller.mode != 100 && controller.mode != 103) {
         synchronized (controller.syncLock) {
            controller.secondaryMode = true;
            boolean unavailable = false;

            if (!controller.hasAllQuotes() || !isIndicatorAvailable()) {
               unavailable = true;
            }
            // The legend box is excluded because a drag from it belongs to the pane swap.
            if (controller.mode == 11 && controller.selecting && !unavailable) {
               if (swapBounds.contains(event.getX(), event.getY())) {
                  return;
               }
               controller.dragBars(this, event.getX(), event.getY());
            }
            if (controller.mode == 0) {
               host.hoverPanel = this;
               host.mouseX = event.getX();
               host.mouseY = event.getY();
               if (host.crosshair != null) {
                  host.crosshair.update(event.getX(), event.getY());
               }
               host.refreshCursorInfo();
            }
            return;
         }
      }
      // During a resize or swap only the hover position is recorded, so paintToolTip can draw the
      // divider or the swap box.
      synchronized (controller.syncLock) {
         controller.secondaryMode = true;
         host.hoverPanel = this;
         host.mouseX = event.getX();
         host.mouseY = event.getY();
         if (host.crosshair != null) {
            host.crosshair.update(event.getX(), event.getY());
         }
      }
      host.refreshCursorInfo();
   }

   /**
    * The mouse entered this panel: refresh it and start the drawing of the
    * selected tool.
    */
   public final void mouseEntered(MouseEvent e) {
      if (ignoreMouse) {
         return;
      }
      mouseInside = true;
      // The pane is redrawn with mouseInside set, so a hover-only legend appears.
      refresh(true);
      synchronized (controller.syncLock) {
         host.hoverPanel = this;
         host.mouseX = e.getX();
         host.mouseY = e.getY();

         if (!controller.hasAllQuotes() || !isIndicatorAvailable()) {
            return;
         }
         // An auto-restarting tool starts its next drawing here, unless this pane is already
         // mid-drawing.
         if (!controller.dragActive || controller.drawingPanel != this) {
            tryStartDrawing(e.getX(), e.getY());
         }
      }
   }

   /**
    * Ends a panel resize or a panel swap.
    */
   public final void mouseReleased(MouseEvent event) {
      int value;

      synchronized (controller.syncLock) {
         controller.secondaryMode = false;
         // The popup trigger is checked on release as well as on press, because platforms differ
         // on which of the two reports it.
         if (event.isPopupTrigger()) {
            handleRightClick(event);
         }
         // Only the left button ends a selection, resize or swap.
         if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
         }
         controller.selecting = false;
         host.hoverPanel = this;
         host.mouseX = event.getX();
         host.mouseY = event.getY();

         // End of a resize: the release y relative to the upper pane is clamped as in
         // paintToolTip, then converted into new weights.
         if (controller.mode == 100) {
            controller.mode = controller.previousTool;
            setCursor(ChartController.arrowCursor);
            if ((value = event.getY()) >= 0) {
               if (controller.chartTop.getSize().height < 20) {
                  return;
               }
               if (value > controller.chartTop.getSize().height - 20) {
                  value = controller.chartTop.getSize().height - 20;
               }
            } else {
               if (controller.chartBottom.getSize().height < 20) {
                  return;
               }
               if (value < 20 - controller.chartBottom.getSize().height) {
                  value = 20 - controller.chartBottom.getSize().height;
               }
            }
            ChartPanel3 top = controller.chartTop;
            ChartPanel3 bottom = controller.chartBottom;

            // Each pane's weight scales with its new height. Example: top pane 200 pixels with
            // weight 1, lower 100 pixels with weight 0.5 and y 50: both become 150 * 1 / 200 =
            // 0.75 and 150 * 0.5 / 100 = 0.75.
            top.weight = (top.getSize().height - value) * top.weight / top.getSize().height;
            bottom.weight = (bottom.getSize().height + value) * bottom.weight / bottom.getSize().height;
            // Weights are truncated to three decimals.
            top.weight = (int) (1000 * top.weight) / 1000f;
            bottom.weight = (int) (1000 * bottom.weight) / 1000f;
            controller.refreshLayout(false, true);
         } else if (controller.mode == 103) {
            setCursor(ChartController.arrowCursor);
            controller.mode = controller.previousTool;
            ChartPanel3 p = controller.findChartAt(event.getY() + this.getLocationOnScreen().y);

            if (p != null && p != this) {
               int old;

               old = p.position;
               p.position = this.position;
               this.position = old;
               controller.chartList.remove(p);
               controller.chartList.remove(this);
               if (p.position < this.position) {
                  controller.chartList.add(p.position, p);
                  controller.chartList.add(this.position, this);
               } else {
                  controller.chartList.add(this.position, this);
                  controller.chartList.add(p.position, p);
               }
               controller.refreshLayout(false, true);
               controller.refreshStocks(true, false, false, false);
            } else {
               repaint();
            }
         }
      }
   }

   /**
    * The mouse just exited this panel: refresh it so that it looks inactive.
    */
   public final void mouseExited(MouseEvent e) {
      if (ignoreMouse) {
         return;
      }

      // refresh(false) redraws without mouseInside but leaves the repaint to Swing.
      mouseInside = false;
      refresh(false);
      host.refreshCursorInfo();
      synchronized (controller.syncLock) {
         if (host.hoverPanel == this) {
            host.hoverPanel = null;
         }
      }
      // A special cursor set by paintToolTip is reset when the mouse leaves.
      if (controller.cursorPending) {
         setCursor(ChartController.arrowCursor);
      }
   }

   /**
    * Handles the header buttons, panel dragging and the action of the current tool.
    */
   public final void mousePressed(MouseEvent e) {
      float[] xdist = new float[1];

      synchronized (controller.syncLock) {
         if (e.isPopupTrigger()) {
            handleRightClick(e);
         }
         if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
         }
         // Focus is requested so keyPressed receives the zoom and arrow keys.
         requestFocusInWindow();
         host.hoverPanel = this;
         host.mouseX = e.getX();
         host.mouseY = e.getY();
         boolean unavailable = false;

         if (!controller.hasAllQuotes() || !isIndicatorAvailable()) {
            unavailable = true;
         }

         // All panes of the owner are repainted before the press is handled.
         controller.repaintAll();
         // Header icons come first and end the press: settingsBounds opens the drawing layer for
         // this pane, refreshBounds removes the pane, moveBounds toggles focus, deleteBounds calls
         // optimize(false), and alertsBounds opens the single alert or the alerts dialog.
         if (settingsBounds.contains(e.getX(), e.getY())) {
            controller.drawingLayer.openFor(this, true);
            return;
         }
         if (refreshBounds.contains(e.getX(), e.getY())) {
            removeFromChart(false);
            return;
         }
         if (moveBounds.contains(e.getX(), e.getY())) {
            controller.toggleFocus(this);
            return;
         }
         if (deleteBounds.contains(e.getX(), e.getY())) {
            ((BacktestPanel) selectedIndicator).optimize(false);
            return;
         }
         if (alertsBounds.contains(e.getX(), e.getY())) {
            ListStack valid;

            if ((valid = getOrdersForSelected()).size() == 1) {
               new TaskThread(host).startSync((Instrument) valid.get(0));
            } else {
               host.alertsDialog.setVisible(true);
            }
            return;
         }
         // The buy and sell buttons start an order for the main stock, a buy when the press is on
         // buyBounds.
         if (buyBounds.contains(e.getX(), e.getY()) || sellBounds.contains(e.getX(), e.getY())) {
            IndicatorBase2 entry = controller.mainStock;
            host.startOrder(entry, buyBounds.contains(e.getX(), e.getY()));
         }

         // A press on the legend box starts a pane swap (103); a press in the top margin of any
         // pane but the first starts a resize (100) against the pane before it. The current tool
         // is kept in previousTool and restored on release.
         int dragMode = -1;

         if (swapBounds.contains(e.getX(), e.getY()) && !controller.dragActive && !controller.panning) {
            dragMode = 103;
         }
         if (dragMode == -1 && position > 0 && e.getY() < topMargin && e.getX() < plotWidth + 1.0F && !controller.dragActive && !controller.panning) {
            dragMode = 100;
         }
         if (dragMode != -1) {
            controller.secondaryMode = true;
            if (dragMode == 100) {
               controller.chartTop = this;
               controller.chartBottom = controller.chartBefore(this);
               controller.chartBottom.setCursor(ChartController.resizeCursor);
               setCursor(ChartController.resizeCursor);
            }
            if (dragMode == 103) {
               setCursor(ChartController.handCursor);
               controller.swapTarget = null;
            }
            controller.previousTool = controller.mode;
            controller.mode = dragMode;
         }
         if (unavailable) {
            return;
         }
         if (dragMode != -1) {
            return;
         }
         // Tool 11: an order hotspot under the mouse switches its target's mode; otherwise a bar
         // drag starts from the bar and price under the press.
         if (controller.mode == 11) {
            boolean handled = false;

            for (int i = 0; i < orderLines.size() && !handled; i++) {
               Hotspot order = (Hotspot) orderLines.get(i);

               if (order.bounds.contains(e.getX(), e.getY())) {
                  order.target.setMode(order.action);
                  handled = true;
               }
            }
            if (!handled) {
               controller.selecting = true;
               controller.dragStartIndex = controller.getSnapIndex(e.getX(), true);
               controller.dragStartPrice = valueAt((float) e.getY(), 0);
            }
         }
         // Tool 0: the first press anchors a selection, the second scrolls to the pressed bar and
         // ends it.
         if (controller.mode == 0) {
            if (controller.panning) {
               for (int i = 0; i < controller.chartList.size(); i++) {
                  ((ChartPanel3) controller.chartList.get(i)).setCursor(ChartController.arrowCursor);
               }
               controller.panning = false;
               controller.scrollBy(controller.getSnapIndex(e.getX(), false));
               if (host.orderPending) {
                  host.setMode(11);
               }
            } else {
               controller.panning = true;
               for (int i = 0; i < controller.chartList.size(); i++) {
                  ((ChartPanel3) controller.chartList.get(i)).setCursor(ChartController.moveCursor);
               }
               controller.dragAnchor = controller.getSnapIndex(e.getX(), false) + controller.firstVisibleIndex;
               controller.repaintAll();
            }
         }
         // Tool 12 adds an alert condition at the pressed price, linked to a line drawing within 5
         // pixels if there is one, after going back to tool 11.
         if (controller.mode == 12 && controller.mainStock != null && !selectedIndicator.isBacktest && !selectedIndicator.isBacktestOwner) {
            host.setMode(11);
            DrawObject lyNearMk;

            if ((lyNearMk = DrawObject.findClosest(e.getX(), e.getY(), xdist, this, controller.mainStock, controller.intraday, true, host, true)) != null
                    && xdist[0] < 5.0F) {
               ((AlertCreationFrame) host.alertFrame).addCondition(((AlertCreationFrame) host.alertFrame).pendingCondition,
                       this, valueAt((float) e.getY(), 0), (LineDrawing) lyNearMk);
            } else {
               ((AlertCreationFrame) host.alertFrame).addCondition(((AlertCreationFrame) host.alertFrame).pendingCondition,
                       this, valueAt((float) e.getY(), 0), null);
            }
         }
         // Tools 30 and 31 hand this pane to the backtest condition dialog or to the screener's
         // condition, then go back to tool 11.
         if (ChartDefaults.autoScale && (controller.mode == 30 || controller.mode == 31) && controller.mainStock != null
                 && !selectedIndicator.isBacktest && !selectedIndicator.isBacktestOwner) {
            if (controller.mode == 30) {
               ((BacktestConditionDialog) host.conditionDialog).validateCondition(this);
            } else {
               ChartPanel3 panel = this;
               BacktestDialog frame = host.screenerDialog;

               frame.condition.reset();
               if (frame.condition.build(panel)) {
                  frame.condition.refreshPanel(frame, 0);
                  frame.toFront();
               } else {
                  host.setMode(31);
                  frame.toFront();
               }
            }
            host.setMode(11);
         }
         if (host.showingSummary && (controller.mode == 4 || controller.mode == 1
                 || controller.mode == 2 || controller.mode == 3 || controller.mode == 18
                 || controller.mode == 5 || controller.mode == 13 || controller.mode == 14
                 || controller.mode == 15 || controller.mode == 20 || controller.mode == 17
                 || controller.mode == 19 || controller.mode == 21 || controller.mode == 23
                 || controller.mode == 22 || controller.mode == 24 || controller.mode == 16
                 || controller.mode == 25 || controller.mode == 26 || controller.mode == 27
                 || controller.mode == 28 || controller.mode == 29 || controller.mode == 35
                 || controller.mode == 6
                 || (controller.mode == 32 || controller.mode == 33 || controller.mode == 34)
                 && selectedIndicator != null && selectedIndicator.type.equals("11"))) {
            // Tool 6 shows the drawing's dialog once the drawing is complete.
            boolean showDialog = controller.mode == 6;
            long lxDate = controller.timeAt(e.getX(), true);

            // The first press starts a preview; each press then places the point dragState until
            // hasPointCount reports enough points.
            if (!controller.dragActive) {
               controller.drawingPreview = DrawObject.createVariant(controller.mode, host);
               startPendingDrawing(e.getX(), e.getY());
            }
            if (controller.drawingPanel == this) {
               controller.drawingPreview.moveTo(this, lxDate, e.getX(), e.getY(), controller.dragState);
               if (controller.drawingPreview.hasPointCount(controller.dragState + 1)) {
                  //the drawing is complete
                  DrawObject lyActMk = controller.drawingPreview;

                  controller.drawingPreview.addToLayer(selectedIndicator.type, controller.drawingPreview.surface.isin);
                  setCursor(ChartController.arrowCursor);
                  if (!host.modifiedStocks.contains(controller.mainStock.isin)) {
                     host.modifiedStocks.add(controller.mainStock.isin);
                  }
                  GraphPanel.refreshMatching(host, controller.mainStock.isin, selectedIndicator.type);
                  controller.clearSelection();
                  // With switch to cursor (Options menu) and for tools 32 to 34, back to tool 11 after one drawing.
                  if (host.orderPending || controller.mode == 32 || controller.mode == 33 || controller.mode == 34) {
                     host.setMode(11);
                  }
                  if (lyActMk.getKind() == 14 || lyActMk.getKind() == 0 && (lyActMk.index == 5 || lyActMk.index == 6)) {
                     try {
                        finishDrawing(lyActMk, -1.0F, e.getX(), e.getY(), true);
                     } catch (IllegalArgumentException iae) {
                        ErrorLog.logWarning(logger, iae);
                     } catch (InputException ie) {
                        ErrorLog.logWarning(logger, ie);
                     }
                  }
                  if (showDialog) {
                     showOrderDialog(lyActMk);
                  }
                  tryStartDrawing(e.getX(), e.getY());
               } else {
                  // Not complete yet: the next press places the following point.
                  controller.dragState++;
                  controller.dragActive = true;
                  setCursor(ChartController.crosshairCursor);
               }
            }
         }
         DrawObject lyNearestAttValue;

         // Tool 9 on an active drawing: an attached order opens the validation frame, a synthetic
         // order first copied into a real order on the stock's position; a drawing without an
         // order is applied by the controller.
         if (host.showingSummary && controller.mode == 9
                 && (lyNearestAttValue = DrawObject.findClosest(e.getX(), e.getY(), xdist, this, controller.mainStock, controller.intraday, false, host, true)) != null
                 && lyNearestAttValue.isActive(false)) {
            controller.selectedDrawing = lyNearestAttValue;
            Order o = null;

            if (lyNearestAttValue.getKind() == 0) {
               o = ((LineDrawing) lyNearestAttValue).getOrder();
            } else if (lyNearestAttValue.getKind() == 14) {
               o = ((StopLimitLine) lyNearestAttValue).getOrder();
            }

            if (o != null) {
               try {
                  if (o instanceof MarketOrder) {
                     Position p = host.broker.getManager().getOrCreatePosition(host.broker.getCurrentPortfolio(), controller.mainStock);
                     Order o2 = host.broker.getManager().createOrder(p);

                     o2.copyFrom(o);
                     o = o2;
                  }
                  host.broker.getGuiManager().showOrderValidationFrame(o, 1);
               } catch (InputException ie) {
                  ErrorLog.logWarning(logger, ie);
               }
            } else {
               controller.applyDrawing(this, controller.selectedDrawing, 9, e.getX(), e.getY(), false);
            }
            if (host.orderPending) {
               host.setMode(11);
            }
         }
         DrawObject lyNearMk;

         // Tool 10 acts on the nearest drawing that can be moved.
         if (host.showingSummary && controller.mode == 10
                 && (lyNearMk = DrawObject.findClosest(e.getX(), e.getY(), xdist, this, controller.mainStock, controller.intraday, false, host, true)) != null
                 && lyNearMk.canMove()) {
            controller.selectedDrawing = lyNearMk;
            // A drawing of another period first switches the chart to it; one of this period is applied at once.
            if (!controller.selectedDrawing.matchesSeries(controller)) {
               controller.pendingDrawing = controller.selectedDrawing;
               controller.dragChart = this;
               controller.dragAction = 10;
               controller.dragX = e.getX();
               controller.dragY = e.getY();
               controller.hasDragged = false;
               controller.applyObjectType(controller.selectedDrawing);
            } else {
               controller.applyDrawing(this, controller.selectedDrawing, 10, e.getX(), e.getY(), false);
            }
         }

         // Tools 7 and 8: the first press picks a drawing (one that can be resized for 8, an
         // enabled one for 7), the next press on the drawing pane drops the preview.
         if (host.showingSummary && (controller.mode == 8 || controller.mode == 7)) {
            if (!controller.dragActive) {
               DrawObject lyNearestStMm;

               if ((lyNearestStMm = DrawObject.findClosest(e.getX(), e.getY(), xdist, this, controller.mainStock, controller.intraday, false, host, true)) != null
                       && (controller.mode == 8 && lyNearestStMm.canResize() || controller.mode == 7 && lyNearestStMm.isEnabled())) {
                  controller.selectedDrawing = lyNearestStMm;
                  if (!controller.selectedDrawing.matchesSeries(controller)) {
                     controller.pendingDrawing = controller.selectedDrawing;
                     controller.dragChart = this;
                     controller.dragAction = controller.mode;
                     controller.dragX = e.getX();
                     controller.dragY = e.getY();
                     controller.hasDragged = false;
                     controller.applyObjectType(controller.selectedDrawing);
                  } else {
                     controller.applyDrawing(this, controller.selectedDrawing, controller.mode, e.getX(), e.getY(), false);
                  }
               }
            } else if (controller.drawingPanel == this) {
               long lxDate = controller.timeAt(e.getX(), true);

               // A grabbed handle moves only that point; otherwise the whole preview is placed.
               if (controller.mode == 7 && controller.snapToHandle) {
                  controller.drawingPreview.moveTo(this, lxDate, e.getX(), e.getY(), controller.dragState);
               } else {
                  controller.drawingPreview.applyAt(lxDate, e.getX(), e.getY(), this);
               }
               setCursor(ChartController.arrowCursor);

               DrawObject pOld = controller.drawingPreview;

               // The preview goes onto the layer unless, in mode 7, it carries an order (a line of
               // index other than 6, or kind 14); in mode 7 alerts are also moved from the
               // original to the preview.
               if ((controller.mode != 7 || controller.selectedDrawing.getKind() != 0 || ((LineDrawing) controller.selectedDrawing).getOrder() == null
                       || ((LineDrawing) controller.selectedDrawing).index == 6)
                       && (controller.mode != 7 || controller.selectedDrawing.getKind() != 14
                       || ((StopLimitLine) controller.selectedDrawing).getOrder() == null)) {
                  if (controller.mode == 7) {
                     Alert.retarget(host, controller.selectedDrawing, controller.drawingPreview);
                  }
                  controller.drawingPreview.addToLayer(selectedIndicator.type, controller.drawingPreview.surface.isin);
               }
               controller.clearSelection();
               if (!host.modifiedStocks.contains(controller.mainStock.isin)) {
                  host.modifiedStocks.add(controller.mainStock.isin);
               }
               GraphPanel.refreshMatching(host, controller.mainStock.isin, selectedIndicator.type);
               boolean modifyOrder = controller.mode == 8;

               if (host.orderPending || controller.orderPending) {
                  controller.orderPending = false;
                  host.setMode(11);
               }
               // Order drawings on a type "11" pane are finished; showRegion is true only in mode
               // 8.
               if ((pOld.getKind() == 14 || pOld.getKind() == 0 && (pOld.index == 5 || pOld.index == 6))
                       && selectedIndicator != null && selectedIndicator.type.equals("11")) {
                  try {
                     finishDrawing(pOld, -1.0F, e.getX(), e.getY(), modifyOrder);
                  } catch (IllegalArgumentException iae) {
                     ErrorLog.logWarning(logger, iae);
                  } catch (InputException ie) {
                     ErrorLog.logWarning(logger, ie);
                  }
               }
               controller.selectedDrawing = null;
            }
         }
      }
   }

   /**
    * Records the hover pane and position for paintToolTip, moves the shared crosshair and lets the
    * host refresh its cursor info.
    */
   public final void mouseMoved(MouseEvent e) {
      host.hoverPanel = this;
      host.mouseX = e.getX();
      host.mouseY = e.getY();
      if (host.crosshair != null) {
         host.crosshair.update(e.getX(), e.getY());
      }
      host.refreshCursorInfo();
   }

   /**
    * Zooms out or in depending on the wheel direction.
    */
   public final void mouseWheelMoved(MouseWheelEvent e) {
      // Positive rotation (towards the user) zooms out by 10 and anything else zooms in by 10,
      // whatever the size of the rotation.
      if (e.getWheelRotation() > 0) {
         controller.zoomOut(10);
      } else {
         controller.zoomIn(10);
      }
   }

   /**
    * Zooms with plus and minus, resets the zoom with enter or space and
    * scrolls with the arrow keys.
    *
    * @param key
    */
   public final void keyPressed(KeyEvent key) {
      if (!controller.hasAllQuotes() || !isIndicatorAvailable()) {
         return;
      }
      // Codes are KeyEvent.VK_ADD (107), VK_SUBTRACT (109), VK_ENTER (10), VK_SPACE (32) and the
      // arrows VK_LEFT, VK_UP, VK_RIGHT, VK_DOWN (37 to 40).
      if (key.getKeyCode() == 107) {
         controller.zoomIn(2);
      } else if (key.getKeyCode() == 109) {
         controller.zoomOut(2);
      } else if (key.getKeyCode() == 10 || key.getKeyCode() == 32) {
         controller.resetZoom();
      } else if (key.getKeyCode() == 38 || key.getKeyCode() == 40 || key.getKeyCode() == 37 || key.getKeyCode() == 39) {
         // Arrows simulate a 10-pixel drag from the pane centre through dragBars, with the start
         // bar and price set as a mouse press would set them.
         synchronized (controller.syncLock) {
            controller.dragStartIndex = controller.getSnapIndex(getWidth() / 2, true);
            controller.dragStartPrice = valueAt(getHeight() / 2, 0);
            if (key.getKeyCode() == 38) {
               controller.dragBars(this, getWidth() / 2, getHeight() / 2 + 10);
            } else if (key.getKeyCode() == 40) {
               controller.dragBars(this, getWidth() / 2, getHeight() / 2 - 10);
            } else if (key.getKeyCode() == 37) {
               int inc2 = controller.getSnapIndex(getWidth() / 2 + 10, true);

               // If 10 pixels do not reach another bar, the start index is shifted by one so each
               // key press still moves the view by at least one bar.
               if (inc2 == controller.dragStartIndex) {
                  controller.dragStartIndex--;
               }
               controller.dragBars(this, getWidth() / 2 + 10, getHeight() / 2);
            } else if (key.getKeyCode() == 39) {
               int inc2 = controller.getSnapIndex(getWidth() / 2 - 10, true);

               if (inc2 == controller.dragStartIndex) {
                  controller.dragStartIndex++;
               }
               controller.dragBars(this, getWidth() / 2 - 10, getHeight() / 2);
            }
         }
      }
   }

   public final void keyReleased(KeyEvent key) {
   }

   public final void keyTyped(KeyEvent key) {
   }

   /**
    * Loads a class by name and rethrows a missing class as NoClassDefFoundError with the cause
    * attached.
    */
   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
