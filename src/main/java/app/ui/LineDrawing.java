/*
 * Models a two-point chart line whose kind, held in index, decides its behaviour: kinds 1, 5 and 7
 * keep both points at one value across the plot, kind 2 pins both points to one time, and for
 * kinds 5 and 6 an attached Order is shown as a price and type callout. Editing calls such as
 * moveTo, applyAt, setValue and handle write times and values. computeEndpoints resolves them into
 * savedTimes, savedValues and a data-space segment, following indicator links, session bounds,
 * working days and order validity. computeScreenPoints turns that segment into cropped pixels, and
 * paint draws the line, arrowheads, labels, icons and handles from it. lowIndex and highIndex come
 * from computeEndpoints, labelY from computeScreenPoints, and labelWidth and shifted from paint,
 * so measure, which recomputes endpoints through backup, depends on what the last paint left
 * behind.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

/**
 * Also implements OrderHandler, so an Order can be attached through handle; a non-null order
 * changes selection, resizing, colouring, labelling and hit testing throughout the class.
 */
public class LineDrawing extends DrawObject implements OrderHandler
{
   /**
    * Receives the warnings logged when copying an order, updating its volume or casting to
    * PositionPainter fails.
    */
   private final static Logger logger = Logger.getLogger(LineDrawing.class.getName());

   /**
    * When this equals 3 the line is never registrable, and matches accepts it on any panel whose
    * selected indicator type is "11".
    */
   public int mode2;
   public int slot;
   /**
    * Styles are stored per point number, but paint passes arrowStyles[lowIndex] for the start and
    * arrowStyles[highIndex] for the end, so a style follows the point wherever it lies in time.
    */
   public int[] arrowStyles; // 0 = none, 1 = open, 2 = filled
   /**
    * When linked[k] is true, point k was snapped to an indicator and computeEndpoints re-reads its
    * value (or its date) from that indicator on every pass.
    */
   public boolean[] linked;
   /**
    * Indicator style index each point is snapped to, or -1 for none; computeScreenPoints hides the
    * whole line while a linked style is not visible.
    */
   public int[] linkIds;

   /**
    * paint forces this to true for kinds 1, 5, 6 and 7, so for those kinds it stays on after the
    * first paint.
    */
   public boolean showLabel;
   /**
    * Set by computeEndpoints to the point with the earlier (low) and later (high) time; with equal
    * times point 0 is low.
    */
   private int lowIndex, highIndex;
   /**
    * When non-null this replaces the formatted price as the label text; kinds 5 and 6 with an
    * order still prefix it with the volume.
    */
   public String label;
   public DrawObject partner;

   /**
    * Non-null means the line stands for an order; handle sets it and copyOrderFrom gives a copy
    * its own MarketOrder.
    */
   private Order order;
   /**
    * Row of the label baseline, clamped inside the plot; written by computeScreenPoints only when
    * its flag is true, and read by paint and measure.
    */
   public int labelY;
   /**
    * Widest label box drawn so far; paint only ever raises it through Math.max, and both the
    * callout offset and measure use it.
    */
   private int labelWidth;
   /**
    * Records whether the last drawLines call drew the callout form, which measure uses to shift
    * the line and add the connector to its distance.
    */
   private boolean shifted;

   /**
    * Base constructor: every per-point array has exactly two slots, one for each endpoint, and
    * both link ids start at -1, meaning no indicator link.
    */
   public LineDrawing(ChartController cb)
   {
      context = cb;
      times = new long[2];
      savedTimes = new long[2];
      values = new float[2];
      savedValues = new float[2];
      arrowStyles = new int[2];
      linked = new boolean[2];
      flags = new boolean[2];
      linkIds = new int[2];
      for (int i = 0; i < 2; i++)
         linkIds[i] = -1;

      // minIndex is used by setDrawColor and paint as the index into ChartController.colors.
      minIndex = context.colorMode;
   }

   /**
    * Builds a line of kind obj; when flag is true and findByKey returns an existing line for this
    * kind in linesByStock, its settings are copied, otherwise kind-specific defaults are applied.
    */
   public LineDrawing(ChartController cb, int obj, boolean flag)
   {
      this(cb);

      index = obj;

      LineDrawing other = null;
      if (flag)
         other = (LineDrawing) findByKey(context.linesByStock, 0, index);

      // A copied line keeps the other line's arrow styles, link ids and a copy of its order, but
      // both link flags are cleared so its points start unsnapped.
      if (other != null)
      {
         copyOrderFrom(other);
         linked[0] = linked[1] = false;
      }
      else
      {
         // flags[k] true means the line runs past point k; computeScreenPoints and measure skip
         // cropping and off-screen tests at that end.
         flags[0] = true;
         flags[1] = true; // extends beyond both points

         // Kinds 0, 1, 2 and 6 keep both extensions, kind 3 is a segment, kind 5 extends only past
         // point 0, and kinds 4 and 7 change the pen.
         switch (index)
         {
            case 0:
               break;
            case 1:
               break;
            case 2:
               break;
            case 3:
               flags[0] = false;
               flags[1] = false; // shown between the points
               break;
            case 4:
               // With mode 1 drawLines uses a stroke width of mode + 1 = 2, and drawArrowHead
               // keeps its size factor at 1/3 + 1 = 1, giving 10-pixel wings.
               mode = 1;
               arrowStyles[0] = 0; // none
               arrowStyles[1] = 2; // filled
               // maxIndex 0 makes drawLines use a solid stroke instead of a dash pattern.
               maxIndex = 0;
               flags[0] = false;
               flags[1] = false; // shown between the points
               break;
            case 5:
               // Flags are indexed by point number, so this stops kind 5 at point 1 while point 0
               // stays extended.
               flags[1] = false;
               break;
            case 6:
               break;
            case 7:
               mode = 1;
         }
      }
   }

   /**
    * Copies base DrawObject state, arrow styles and links, then gives this line its own
    * MarketOrder built from the other line's order, tagged with origin "LINE" and pointing back to
    * this drawing under "drawingObject".
    */
   private void copyOrderFrom(LineDrawing other)
   {
      super.copyFrom(other);
      arrowStyles[0] = other.arrowStyles[0];
      arrowStyles[1] = other.arrowStyles[1];
      linked[0] = other.linked[0];
      linked[1] = other.linked[1];
      linkIds[0] = other.linkIds[0];
      linkIds[1] = other.linkIds[1];
      if (other.order != null)
      {
         try
         {
            // The new MarketOrder is assigned before copying, so if copyFrom throws, the exception
            // is logged and the line keeps that order object.
            order = new MarketOrder();
            order.copyFrom(other.order);
            order.setOrigin("LINE");
            order.setData("drawingObject", this);
         }
         catch (InputException e)
         {
            ErrorLog.logWarning(logger, e);
         }
      }
   }

   /**
    * Copies only geometry, selection, layer, surface and link state; arrow styles, extension
    * flags, pen mode and the order stay as they were in this line.
    */
   public final void copyFrom(LineDrawing other)
   {
      for (int i = 0; i < times.length; i++)
      {
         savedTimes[i] = other.savedTimes[i];
         times[i] = other.times[i];
         savedValues[i] = other.savedValues[i];
         values[i] = other.values[i];
      }
      lowIndex = other.lowIndex;
      highIndex = other.highIndex;
      selected = other.selected;
      layerId = other.layerId;
      subId = other.subId;
      surface = other.surface;
      linked[0] = other.linked[0];
      linked[1] = other.linked[1];
      linkIds[0] = other.linkIds[0];
      linkIds[1] = other.linkIds[1];
   }

   /**
    * Starts from the base constructor, so the copy gets fresh arrays and then takes the full
    * state, including a separate order copy, through copyOrderFrom.
    */
   public final DrawObject copy()
   {
      LineDrawing other = new LineDrawing(context);
      other.copyOrderFrom(this);
      return other;
   }

   /**
    * Every LineDrawing reports kind 0; paint tells stop-limit lines apart by a kind of 14.
    */
   public final int getKind()
   {
      return 0;
   }

   /**
    * The config panel is created once on the shared context and then reused by every drawing that
    * asks for it.
    */
   public final ConfigPanel2 getRegion()
   {
      if (context.configPanel == null)
         context.configPanel = new ObjectConfigPanel(context);
      return context.configPanel;
   }

   /**
    * Resizing is refused only when an order exists and its broker only displays orders.
    */
   public boolean canResize()
   {
      if (order == null)
         return true;

      if (!order.getBroker().onlyDisplayOrders)
         return true;

      return false;
   }

   /**
    * Maps the kind to a menu text key; kind 0, kind 7 and any unknown kind fall back to the plain
    * line text.
    */
   public final String getName2()
   {
      switch (index)
      {
         case 1:
            return TextsManager.getString("common.horizontallinemenu");
         case 2:
            return TextsManager.getString("common.verticallinemenu");
         case 3:
            return TextsManager.getString("common.segmentmenu");
         case 4:
            return TextsManager.getString("common.arrowmenu");
         case 5:
         case 6:
            return TextsManager.getString("order.ordretitle");
         default:
            return TextsManager.getString("common.linemenu");
      }
   }

   /**
    * True only for lines without an order that are not vertical, whose times differ (kind 1 is
    * exempt), and whose broker is given and allows oblique lines (kind 1 is exempt). For example,
    * a kind 3 segment with equal times returns false.
    */
   public final boolean isAvailableFor(Broker sm)
   {
      if (order == null && !(index == 2)
            && (times[0] != times[1]
            || index == 1)
            && sm != null && (sm.useobliclines || index == 1))
         return true;
      return false;
   }

   /**
    * isDragging already checks that order is non-null, so the modification frame is opened only
    * for an order that can still be changed.
    */
   public final void reset()
   {
      if (isDragging())
         order.getBroker().getGuiManager().getOrderModificationFrame(order).setVisible(true);
   }

   /**
    * True when the order can be cancelled, has not already been modified and its broker allows
    * modification.
    */
   public final boolean isDragging()
   {
      if (order != null && order.canCancelOrder() && !order.isOrderModified() && order.getBroker().canmodifyorders)
         return true;
      return false;
   }

   /**
    * Order lines and kind 7 are selectable; paint and computeScreenPoints give only these the
    * label row and the callout layout.
    */
   public final boolean isSelectable()
   {
      if (order != null || index == 7)
         return true;
      return false;
   }

   public final void collect(List zArray)
   {
      if (isSelectable())
         zArray.add(this);
   }

   /**
    * Kinds 5, 6 and 7 cannot be moved as a whole.
    */
   public boolean canMove()
   {
      return !(index == 5
            || index == 6
            || index == 7);
   }

   /**
    * With close true only non-selectable lines count as active; otherwise every kind but 7 is
    * active unless it has an order that can no longer be cancelled.
    */
   public final boolean isActive(boolean close)
   {
      if (close)
      {
         if (!isSelectable())
            return true;
      }
      else
      {
         if (index != 7
            && (order == null || order.canCancelOrder()))
            return true;
      }
      return false;
   }

   /**
    * Disabled for kind 7, and for an order whose broker cannot modify orders or whose status is 4.
    */
   public boolean isEnabled()
   {
      if (index == 7
         || (order != null && !(order.getBroker().canmodifyorders && order.getStatus() != 4)))
         return false;
      return true;
   }

   /**
    * A modified order locks the line; paint then draws its callout in gray and registers no action
    * hotspot.
    */
   public final boolean isLocked()
   {
      if (order != null)
         if (order.isOrderModified())
            return true;
      return false;
   }

   /**
    * An order line is registrable only if it has a broker that saves soft orders and it is not
    * kind 5; kind 7 and mode2 3 are never registrable.
    */
   public final boolean isRegistrable()
   {
      Broker sm;
      if (order != null)
      {
         if ((sm = order.getBroker()) == null)
            return false;
         if (!sm.savesoftorders || index == 5)
            return false;
      }
      if (index == 7)
         return false;
      if (mode2 == 3)
         return false;
      return true;
   }

   /**
    * Checks run in order: kind 7 needs drawings enabled, mode2 3 matches any panel whose indicator
    * type is "11", a set of kinds is decided by selection and layer, and everything else falls
    * through to matchesSeries.
    */
   public boolean matches(ChartPanel3 panel, boolean flag)
   {
      if (index == 7 && !context.drawingsEnabled)
         return false;

      // This test comes before the others, so a mode2 3 line also matches when the isUnused branch
      // below would reject it.
      if (mode2 == 3 && panel.selectedIndicator.type.equals("11"))
         return true;

      // Kind 6 never takes this branch; kinds 5 and 7 take it even when transferObjects is off.
      if (isUnused(panel.controller) && index != 6
         && (context.transferObjects || index == 5 || index == 7)
         && panel.selectedIndicator.type.equals("11"))
      {
         // With flag true an unselected line always matches, and with flag false a selected one
         // never does; otherwise the panel's selected view must not exceed layerId.
         if (flag && !selected)
            return true;
         if (!flag && selected)
            return false;
         return panel.controller.getSelectedView() <= layerId;
      }

      return matchesSeries(panel.controller);
   }

   /**
    * Kinds 5 and 7 match every series; the rest defer to the base test.
    */
   public final boolean matchesSeries(GraphPanel ls)
   {
      if (index == 5
         || index == 7)
         return true;
      return super.matchesSeries(ls);
   }

   /**
    * Kinds 1, 2, 5 and 7 report exactly one point, so they answer true only for a count of 1.
    */
   public final boolean hasPointCount(int flag)
   {
      if (index == 1
         || index == 2
         || index == 5
         || index == 7)
      {
         if (flag == 1)
            return true;
         return false;
      }
      return super.hasPointCount(flag);
   }

   /**
    * Moves point k to the given time and to the value at pixel row m2; kinds 1, 5 and 7 also drop
    * the other point's link because both points share one value.
    */
   public final void moveTo(ChartPanel3 panel, long time, int m1, int m2, int k)
   {
      // derive anchor based on line endpoint k
      linked[k] = false;
      if (index == 1
         || index == 5
         || index == 7)
         linked[k == 0 ? 1 : 0] = false;
      savedValues[k] = values[k] = panel.valueAt(m2, 0);
      // When data is present and the target time lies beyond the last data bar, the time is
      // clamped to that bar.
      if (!isUnused(panel.controller) && time > panel.controller.allTimes[panel.controller.lastDataBar()])
      {
         int j = k == 0 ? 1 : 0; // anchor

         // For two-point kinds with a set anchor, the point is slid along the line to the last
         // bar. For example, anchor at x 100 with value 10, dragged point at x 300 with value 30,
         // last bar at x 200: slope (10 - 30) / (100 - 300) = 0.1, intercept 10 - 0.1 * 100 = 0,
         // new value 0.1 * 200 + 0 = 20.
         if (index != 1
            && index != 5
            && index != 7
            && time != times[j]
            && times[j] != 0)
         {
            int n1 = panel.controller.screenXOf(panel, time);
            int n2 = panel.controller.screenXOf(panel, times[j]);
            int n3 = panel.controller.screenXOf(panel, panel.controller.allTimes[panel.controller.lastDataBar()]);
            float f1 = (values[j] - values[k]) / (float) (n2 - n1);
            float f2 = values[j] - f1 * n2;
            savedValues[k] = values[k] = f1 * n3 + f2;
            time = panel.controller.allTimes[panel.controller.lastDataBar()];
         }
         else
         {
            // Single-value kinds, or a drag with no distinct anchor time, only clamp the time and
            // keep the value read from the pixel.
            time = panel.controller.allTimes[panel.controller.lastDataBar()];
         }
      }
      else
      {
         // This local slot shadows the field of the same name, so snapping never writes the field.
         int slot;
         // Snapping to an indicator applies to every kind but vertical lines, and only when
         // assistedDrawing (drawing assistance) is on. The value is read from the indicator at that time.
         if (index != 2
            && context.assistedDrawing && (slot = panel.findIndicatorIndex(m1, m2)) != -1)
         {
            // findValueAtDate reports its result through one-slot arrays: distF[0] is read as the
            // value and gF[0] as the date; the value is only used when the call returns true.
            linkIds[k] = slot;
            linked[k] = true;
            float[] distF = new float[1];
            long[] gF = new long[1];
            if (panel.selectedIndicator.findValueAtDate(linkIds[k], time, layerId, selected, distF, gF))
               savedValues[k] = values[k] = distF[0];
         }
      }
      // if line not coupled to an indicator, then reset linkIds
      if (!linked[0] && !linked[1])
         linkIds[0] = linkIds[1] = -1;
      // Link ids are cleared only when neither point is linked, so one linked end keeps both ids.
      // setValue then applies the kind-specific rounding and mirroring.
      setValue(time, values[k], k);
   }

   /**
    * Writes point x and then enforces the kind's shape: kind 5 rounds to a price tick, kinds 1, 5
    * and 7 copy the point into point 1, and kind 2 gives point 1 the same time.
    */
   public final void setValue(long time, float v, int x)
   {
      // The position's instrument is preferred for tick rounding; the surface is used only when
      // there is no order, position or instrument.
      if (index == 5)
      { // convert the price through the position's or the surface's converter
         if (order != null && order.getPosition() != null && (order.getPosition().instrument != null))
            v = (float) order.getPosition().instrument.roundToTick(v);
         else if (surface != null)
            v = (float) surface.roundToTick(v);
      }
      super.setValue(time, v, x);
      // Point 1 always mirrors the latest time and value whichever point was set, so these kinds
      // effectively have one editable point.
      if (index == 1
         || (index == 5)
         || (index == 7))
      {
         savedTimes[1] = times[1] = time;
         savedValues[1] = values[1] = v;
         linked[1] = linked[0];
      }
      if (index == 2)
      {
         savedTimes[1] = times[1] = time;
         // The +100 only makes the two values differ, so computeScreenPoints takes its equal-x
         // branch and stretches the line vertically to the plot edges.
         savedValues[1] = values[1] = v + 100;
      }
   }

   /**
    * Kinds 1, 2, 5 and 7 report a fixed distance of 6 instead of the base geometric distance.
    */
   public final float distanceTo(int m1, float d1, ChartPanel3 panel, int j)
   {
      if (index == 1
         || index == 2
         || index == 5
         || index == 7)
         return 6;
      return super.distanceTo(m1, d1, panel, j);
   }

   /**
    * Backtest queries are never stored; otherwise a Hashtable per key is created on first use and
    * this line is registered in it.
    */
   public final void addToLayer(String obj, String key)
   {
      if (BacktestSettings.isBacktestQuery(obj))
         return;

      if (!context.linesByStock.containsKey(key))
         context.linesByStock.put(key, new Hashtable());
      register((Hashtable) context.linesByStock.get(key), obj, key);
   }

   /**
    * A key that was never added makes removal a no-op.
    */
   public final void removeFromLayer(String obj, String key)
   {
      if (!context.linesByStock.containsKey(key))
         return;
      unregister((Hashtable) context.linesByStock.get(key), obj, key);
   }

   /**
    * Resolves both points into a data-space segment: arr[0] and arr[2] get the x of the earlier
    * and later end and arr[1] and arr[3] their values. With flag true only arr[3] is written,
    * holding the line's value at the quote i bars from the last one. Returns false when nothing
    * can be drawn, and always rewrites savedTimes and savedValues.
    */
   public final boolean computeEndpoints(float[] arr, ChartPanel3 panel, boolean flag, int i)
   {
      // order the points by time
      if (times[0] <= times[1])
      {
         // Ties go to point 0 as the low point.
         lowIndex = 0;
         highIndex = 1;
      }
      else
      {
         lowIndex = 1;
         highIndex = 0;
      }

      float f1, f2;

      // In value-only mode a vertical line, or a two-point line with equal times, has no single
      // value to report.
      if (flag && ((times[0] == times[1] && !(index == 1
            || index == 5
            || index == 7))
         || index == 2))
         return false;

      if (index == 2 && !matchesSeries(panel.controller))
         return false;

      if (index == 2 && isOutOfRange(panel.controller))
         return false;

      // A logarithmic scale cannot place zero or negative values, so such lines are skipped.
      if ((panel.scaleType == 1 && (values[0] <= 0 || values[1] <= 0)))
         return false;

      // When data is present, a two-point line whose earlier point lies before the first loaded
      // time is not drawn.
      if (index != 1
         && index != 5
         && index != 7
         && !isUnused(panel.controller)
         && times[lowIndex] < panel.controller.allTimes[0])
         return false;

      int n1, n2;

      // Bar-based path: the series matches and is in range, or the line is vertical.
      if (!flag && ((!isOutOfRange(panel.controller) && matchesSeries(panel.controller)) || index == 2))
      {
         if (index != 2)
         {
            // Linked points take the indicator value at their own time, so the line follows the
            // indicator as it updates.
            for (int k = 0; k < 2; k++)
               if (linked[k])
               {
                  float[] distF = new float[1];
                  long[] gF = new long[1];
                  if (panel.selectedIndicator.findValueAtDate(linkIds[k], times[k], layerId,
                     selected, distF, gF))
                     values[k] = distF[0];
               }
            // Single-value kinds are drawn from the last visible bar, or from the first one when
            // point 0 already sits there, so the two times always differ.
            if (index == 1
               || index == 5
               || index == 7)
            {
               times[1] = panel.controller.allTimes[panel.controller.lastBar];
               if (times[0] == times[1])
                  times[1] = panel.controller.allTimes[panel.controller.firstBar];
               values[1] = values[0];
            }
         }
         // savedTimes and savedValues hold the resolved points that later code and measure read;
         // times and values stay the user's points.
         savedTimes[0] = times[0];
         savedTimes[1] = times[1];
         savedValues[0] = values[0];
         savedValues[1] = values[1];

         f1 = values[lowIndex];
         f2 = values[highIndex];
         // A kind 5 order ends at its expiry: a timed validity gives that day at 23:59:59 cut to
         // the bar period, "EOD" gives today the same way, and anything else ends at the last
         // visible bar.
         if (index == 5)
         {
            if (order != null)
            {
               if (order.getValidity() instanceof TimedValue)
                  savedTimes[highIndex] = DateUtils.truncateToPeriod(DateUtils.toPackedDate(DateUtils.toDateInt(
                     ((TimedValue) order.getValidity()).getTime()), 235959),
                     panel.controller.intradayUnit, panel.controller.getBarUnits());
               else if (order.getValidity().getLabel().equals("EOD"))
                  savedTimes[highIndex] = DateUtils.truncateToPeriod(DateUtils.toPackedDate(DateUtils.toDateInt(
                     DateUtils.currentTime), 235959), panel.controller.intradayUnit, panel.controller.getBarUnits());
               else
                  savedTimes[highIndex] = panel.controller.allTimes[panel.controller.lastBar];
            }
         }

         // Kinds 1 and 7 span the full plot from x 1 to 1 + plotWidth; kind 5 starts at x 1 and
         // ends at its expiry, or at the right edge when the expiry is past the last bar.
         if (index != 1
            && index != 7)
         {
            if (index == 5)
            {
               n1 = 1;
               if (savedTimes[highIndex] > panel.controller.allTimes[panel.controller.lastBar])
                  n2 = 1 + (int) panel.plotWidth;
               else
                  n2 = panel.controller.screenXOf(panel, savedTimes[highIndex]);
            }
            else
            {
               n1 = panel.controller.screenXOf(panel, savedTimes[lowIndex]);
               n2 = panel.controller.screenXOf(panel, savedTimes[highIndex]);
            }
         }
         else
         {
            n1 = 1;
            n2 = 1 + (int) panel.plotWidth;
         }
         // Two different times landing on the same pixel column would make a spurious vertical
         // line, so the line is dropped.
         if (n1 == n2 && times[0] != times[1])
            return false;
      }
      else
      {
         // Off-series path: points are resolved from times, session bounds and working days
         // instead of loaded bars.
         savedTimes[0] = times[0];
         savedTimes[1] = times[1];
         savedValues[0] = values[0];
         savedValues[1] = values[1];

         if (index != 2)
         {
            // Here a linked point takes the indicator's returned date, not its value.
            if (linked[0])
            {
               float[] distF = new float[1];
               long[] gF = new long[1];
               if (panel.selectedIndicator.findValueAtDate(linkIds[0], times[0], layerId,
                  selected, distF, gF))
                  savedTimes[0] = gF[0];
            }

            if (linked[1])
            {
               float[] distF = new float[1];
               long[] gF = new long[1];
               if (panel.selectedIndicator.findValueAtDate(linkIds[1], times[1], layerId,
                  selected, distF, gF))
                  savedTimes[1] = gF[0];
            }
         }

         // Unlike the bar path, no fallback to the last bar is applied here, so without a timed or
         // "EOD" validity the later point keeps its own time.
         if (index == 5 && order != null)
         {
            if (order.getValidity() instanceof TimedValue)
               savedTimes[highIndex] = DateUtils.truncateToPeriod(DateUtils.toPackedDate(DateUtils.toDateInt(
                  ((TimedValue) order.getValidity()).getTime()), 235959),
                  panel.controller.intradayUnit, panel.controller.getBarUnits());
            else if (order.getValidity().getLabel().equals("EOD"))
               savedTimes[highIndex] = DateUtils.truncateToPeriod(DateUtils.toPackedDate(DateUtils.toDateInt(
                  DateUtils.currentTime), 235959), panel.controller.intradayUnit, panel.controller.getBarUnits());

            n1 = 1;
            if (savedTimes[highIndex] > panel.controller.allTimes[panel.controller.lastBar])
               n2 = 1 + (int) panel.plotWidth;
            else
               n2 = panel.controller.screenXOf(panel, savedTimes[highIndex]);

            // Equal times are split by moving point 1 to the first visible bar; both ends share
            // the value of point 0.
            if (savedTimes[0] == savedTimes[1])
               savedTimes[1] = panel.controller.allTimes[panel.controller.firstBar];
            f1 = f2 = savedValues[1] = savedValues[0];
         }
         else if (index == 1
            || index == 7)
         {
            // Kinds 1 and 7 cover the full plot width at the value of point 0, with point 1 set to
            // the last visible bar, or the first bar on a tie.
            n1 = 1;
            n2 = 1 + (int) panel.plotWidth;
            savedTimes[1] = panel.controller.allTimes[panel.controller.lastBar];
            if (savedTimes[0] == savedTimes[1])
               savedTimes[1] = panel.controller.allTimes[panel.controller.firstBar];
            f1 = f2 = savedValues[1] = savedValues[0];
         }
         else
         {
            // A two-point line is dropped when a non-extended end lies entirely beyond the axis:
            // the earlier point at or after the last time, or the later point at or before the
            // first.
            if ((savedTimes[lowIndex] >= panel.controller.allTimes[panel.controller.allTimes.length - 1] && !flags[lowIndex])
               || (savedTimes[highIndex] <= panel.controller.allTimes[0] && !flags[highIndex])) // out of visible window
               return false;

            int LT1 = 0;
            int LT2 = 0;
            // LT1 and LT2 are the contract's session bounds, left at 0 when the surface has no
            // contract.
            if (panel.controller.isIntraday())
            {
               if (surface.contract == null)
                  LT2 = LT1 = 0;
               else
               {
                  LT1 = surface.contract.getMinimum(surface, context);
                  LT2 = surface.contract.getMaximum(surface, context);
               }
               // Only unselected lines are moved, so a line being edited keeps its exact times.
               // With LT1 = 100 and LT2 = 300 an unlinked point moves to time of day 200; equal
               // bounds give 12 * 60 * 60.
               if (!selected)
               {
                  // place unlinked points in the middle of the session
                  if (linked[0])
                     ;
                  else if (LT2 == LT1)
                     savedTimes[0] = DateUtils.withTimeOfDay(savedTimes[0], 12 * 60 * 60);
                  else
                     savedTimes[0] = DateUtils.withTimeOfDay(savedTimes[0], (LT1 + LT2) / 2);

                  if (linked[1])
                     ;
                  else if (LT2 == LT1)
                     savedTimes[1] = DateUtils.withTimeOfDay(savedTimes[1], 12 * 60 * 60);
                  else
                     savedTimes[1] = DateUtils.withTimeOfDay(savedTimes[1], (LT1 + LT2) / 2);
               }
            }
            else
            {
              // DateUtils.calendar is a single shared instance, and holding its lock keeps the
              // fill, advance and pack steps for both points from being interleaved with other
              // users.
              synchronized (DateUtils.calendar)
              {
                 long rawTime = savedTimes[0];
                 DateUtils.fillCalendar(DateUtils.calendar, rawTime);
                 // The calendar moves forward one day at a time while isNonWorkingToday reports
                 // true; linked points are stepped but keep their indicator date.
                 while (DateUtils.isNonWorkingToday(surface.contract))
                 {
                    DateUtils.calendar.add(Calendar.DATE, 1); // skip non-working days
                 }
                 if (!linked[0])
                    savedTimes[0] = DateUtils.packCalendar(DateUtils.calendar);
                 rawTime = savedTimes[1];
                 DateUtils.fillCalendar(DateUtils.calendar, rawTime);
                 while (DateUtils.isNonWorkingToday(surface.contract))
                 {
                    DateUtils.calendar.add(Calendar.DATE, 1); // skip non-working days
                 }
                 if (!linked[1])
                    savedTimes[1] = DateUtils.packCalendar(DateUtils.calendar);
                 // With intradayUnit 4, unlinked points are moved on to the following Friday by
                 // nextFriday.
                 if (panel.controller.intradayUnit == 4)
                 {
                    if (!linked[0])
                    {
                       savedTimes[0] = DateUtils.nextFriday(savedTimes[0]);
                    }
                    if (!linked[1])
                    {
                       savedTimes[1] = DateUtils.nextFriday(savedTimes[1]);
                    }
                 }
              }
            }

            // Equal times give a vertical line; both ends are placed at that column with their own
            // values.
            if (savedTimes[0] == savedTimes[1])
            {
               f1 = savedValues[lowIndex];
               n1 = panel.controller.screenXOf(panel, savedTimes[lowIndex]);
               f2 = savedValues[highIndex];
               n2 = panel.controller.screenXOf(panel, savedTimes[highIndex]);
            }
            else
            {
               // slope per period
               double f3;
               // f3 is the change per bar period; equal values give a flat slope of 0 without
               // counting periods.
               if (savedValues[0] != savedValues[1])
               {
                  long periods;
                  // The period count comes from countPeriods when isUnused holds, and otherwise
                  // from the difference of the two points' quote indexes found by binary search.
                  if (isUnused(panel.controller))
                     periods = DateUtils.countPeriods(panel.controller.intradayUnit, savedTimes[0],
                           savedTimes[1], LT1, LT2, surface.contract);
                  else
                     periods = ChartController.binarySearchQuotes(panel.controller.quoteSeries[0], 0,
                        panel.controller.quoteSeries[0].length - 1, savedTimes[highIndex], 1) -
                        ChartController.binarySearchQuotes(panel.controller.quoteSeries[0], 0,
                           panel.controller.quoteSeries[0].length - 1, savedTimes[lowIndex], 1);
                  // On a log scale the slope is in base-10 log units: 100 to 1000 over 10 periods
                  // gives (ln 1000 - ln 100) / (10 * ln 10) = 0.1 per period. Linear: 100 to 110
                  // over 5 periods gives 2.
                  if (panel.scaleType == 1)
                     f3 = (Math.log(savedValues[highIndex]) - Math.log(
                        savedValues[lowIndex])) / (periods * Math.log(10));
                  else
                     f3 = (savedValues[highIndex] - savedValues[lowIndex]) / periods;
               }
               else
                  f3 = 0;

               // l1 and l2 are the first and last times of the time axis, used as the crop limits
               // below.
               long l1 = panel.controller.allTimes[0];
               long l2 = panel.controller.allTimes[panel.controller.allTimes.length - 1];
               if (flag)
               {
                  // l2 becomes the date of the quote i bars from the last one when that index is
                  // not negative.
                  if (panel.controller.quoteSeries[0] != null
                     && (panel.controller.quoteSeries[0].length - 1) + i >= 0)
                     l2 = panel.controller.quoteSeries[0][panel.controller.quoteSeries[0].length - 1 + i].date;

                  // The value is extrapolated from the later point. For example, slope 2, later
                  // value 110, 3 periods before the last quote: f2 = 2 * 3 + 110 = 116. The sign
                  // flips when the later point lies past l2.
                  if (savedValues[0] != savedValues[1])
                  {
                     long periods;
                     if (isUnused(panel.controller))
                        periods = DateUtils.countPeriods(panel.controller.intradayUnit, l2, savedTimes[highIndex], LT1, LT2, surface.contract);
                     else
                        periods = (panel.controller.quoteSeries[0].length - 1 - ChartController.binarySearchQuotes(panel.controller.quoteSeries[0],
                           0, panel.controller.quoteSeries[0].length - 1, savedTimes[highIndex], 1));
                     if (savedTimes[highIndex] > l2)
                        periods = -periods;
                     if (panel.scaleType == 1)
                        f2 = (float) Math.pow(10, (float) (f3 * periods + Math.log(
                           savedValues[highIndex]) / Math.log(10)));
                     else
                        f2 = (float) (f3 * periods + savedValues[highIndex]);
                  }
                  else
                     f2 = savedValues[highIndex];
                  // Only arr[3] is written in value-only mode, so these values just satisfy the
                  // compiler.
                  n1 = 0;
                  n2 = 0;
                  f1 = 0;
               }
               else
               {
                  // Reaching here without isUnused means the series did not match or was out of
                  // range, so nothing is drawn.
                  if (!isUnused(panel.controller))
                     return false;

                  // A non-extended earlier point after the axis start is drawn where it is;
                  // otherwise its value is extrapolated to l1 and the point is moved there.
                  if (savedTimes[lowIndex] > l1 && !flags[lowIndex])
                  {
                     f1 = savedValues[lowIndex];
                     n1 = panel.controller.screenXOf(panel, savedTimes[lowIndex]);
                  }
                  else
                  {
                     if (savedValues[0] != savedValues[1])
                     {
                        // Example: slope 2, earlier value 100 and 4 periods before it to l1, so
                        // the sign is flipped to -4 and f1 = 2 * -4 + 100 = 92.
                        long periods = DateUtils.countPeriods(panel.controller.intradayUnit, l1, savedTimes[lowIndex], LT1, LT2, surface.contract);
                        if (savedTimes[lowIndex] > l1)
                           periods = -periods;
                        if (panel.scaleType == 1)
                           f1 = (float) Math.pow(10, (float) (f3 * periods + Math.log(
                              savedValues[lowIndex]) / Math.log(10)));
                        else
                           f1 = (float) (f3 * periods + savedValues[lowIndex]);
                     }
                     else
                        f1 = savedValues[0];
                     // The crop is written back into savedTimes and savedValues, so later readers
                     // see the clipped end.
                     savedValues[lowIndex] = f1;
                     savedTimes[lowIndex] = l1;
                     n1 = panel.controller.screenXOf(panel, l1);
                  }
                  // The later end is handled the same way against l2: kept if before it and not
                  // extended, otherwise extrapolated and moved to l2.
                  if (savedTimes[highIndex] < l2 && !flags[highIndex])
                  {
                     f2 = savedValues[highIndex];
                     n2 = panel.controller.screenXOf(panel, savedTimes[highIndex]);
                  }
                  else
                  {
                     if (savedValues[0] != savedValues[1])
                     {
                        long periods = DateUtils.countPeriods(panel.controller.intradayUnit, l2, savedTimes[highIndex], LT1, LT2, surface.contract);
                        if (savedTimes[highIndex] > l2)
                           periods = -periods;
                        if (panel.scaleType == 1)
                           f2 = (float) Math.pow(10, (float) (f3 * periods + Math.log(
                              savedValues[highIndex]) / Math.log(10)));
                        else
                           f2 = (float) (f3 * periods + savedValues[highIndex]);
                     }
                     else
                        f2 = savedValues[0];
                     savedValues[highIndex] = f2;
                     savedTimes[highIndex] = l2;
                     n2 = panel.controller.screenXOf(panel, l2);
                  }
               }
            }
         }
         // As in the bar path, different times on one pixel column are rejected, except in
         // value-only mode.
         if (!flag && n1 == n2 && times[0] != times[1])
            return false;
      }

      // Value-only callers pass an array whose first three slots are left untouched.
      if (!flag)
      {
         arr[0] = n1;
         arr[1] = f1;
         arr[2] = n2;
      }
      arr[3] = f2;
      return true;
   }

   /**
    * Passes flag2 for both handle flags, so the left and right handles are either both shown or
    * both hidden.
    */
   public final void paint(ChartPanel3 panel, Graphics g, boolean flag1, boolean flag2, boolean flag3)
   {
      drawWithOwner(panel, g, flag1, flag2, flag2, flag3, null);
   }

   public final void drawDefault(ChartPanel3 panel, Graphics g, boolean flag1, boolean flag2, boolean flag3,
                                 boolean flag4)
   {
      drawWithOwner(panel, g, flag1, flag2, flag3, flag4, null);
   }

   /**
    * owner is passed down so the order's action hotspot targets the drawing that owns this line.
    */
   public final void drawWithOwner(ChartPanel3 panel, Graphics g, boolean flag1, boolean flag2, boolean flag3,
                                   boolean flag4, DrawObject owner)
   {
      float[] arr = new float[4];
      int[][] iArray = new int[2][2];
      if (computeScreenPoints(panel, g, flag4, arr, iArray, null))
         paint(panel, g, flag1, flag2, flag3, flag4, owner, arr, iArray);
   }

   /**
    * Converts the resolved segment to pixels and crops it to the plot. It returns false when a
    * linked indicator style is hidden, endpoints cannot be computed, the segment lies outside the
    * plot or any coordinate is NaN. On success arr holds the cropped ends and iArray the rounded,
    * uncropped ends used for handles.
    */
   public final boolean computeScreenPoints(ChartPanel3 panel, Graphics g, boolean flag,
                                            float[] arr, int[][] iArray, int[] eArray)
   {
      // if indicator not visible then object not visible
      if ((linkIds[0] != -1 && !panel.selectedIndicator.isStyleVisible(linkIds[0]))
         || (linkIds[1] != -1 && !panel.selectedIndicator.isStyleVisible(linkIds[1])))
         return false;

      // computeEndpoints also sets lowIndex and highIndex, which the crop below relies on.
      if (!computeEndpoints(arr, panel, false, 0))
         return false;

      arr[1] = panel.valueToY(arr[1], 0);
      arr[3] = panel.valueToY(arr[3], 0);

      // iArray is filled before cropping, so handles stay at the true endpoints even when the line
      // is trimmed.
      iArray[0][0] = Math.round(arr[0]);
      iArray[0][1] = Math.round(arr[1]);
      iArray[1][0] = Math.round(arr[2]);
      iArray[1][1] = Math.round(arr[3]);

      // Crop point0 and/or point1 outside of graph area to edge of graph
      int n2 = 0;
      // n2 becomes 1 whenever the line turns out to be invisible; the cropped coordinates are
      // still written to arr before returning false.
      float f6 = arr[0];
      float f7 = arr[1];
      float f8 = arr[2];
      float f9 = arr[3];

      // A non-extended start past the right edge, or a non-extended end before the left edge,
      // cannot reach the plot.
      if (!flags[lowIndex] && f6 > panel.plotWidth + 1)
         n2 = 1;
      if (!flags[highIndex] && f8 < 1) // out of visible window
         n2 = 1;

      // Same column: an extended end runs to the top or bottom margin in the direction of the
      // line, and a non-extended end is clamped inside the plot height.
      if (f6 == f8)
      {
         if (flags[lowIndex])
            if (f7 <= f9) // up arrow
               f7 = ChartPanel3.topMargin;
            else
               f7 = ChartPanel3.topMargin + panel.plotHeight;
         else
            f7 = Math.min(Math.max(f7, ChartPanel3.topMargin),
               ChartPanel3.topMargin + panel.plotHeight);
         if (flags[highIndex])
         {
            if (f9 < f7)
               f9 = ChartPanel3.topMargin;
            else
               f9 = ChartPanel3.topMargin + panel.plotHeight;
         }
         else
            f9 = Math.min(Math.max(f9, ChartPanel3.topMargin),
               ChartPanel3.topMargin + panel.plotHeight);
      }
      else
      {
         // Line y = f10 * x + f11 in pixels, evaluated at the plot's left edge (x 1) and right
         // edge (x 1 + plotWidth); both above the top or both below the bottom means it misses the
         // plot.
         float f10 = (f9 - f7) / (f8 - f6);
         float f11 = f7 - f10 * f6;
         float f12 = 1, f13 = 1 + panel.plotWidth;
         f7 = f10 * f12 + f11;
         f9 = f10 * f13 + f11;
         if (f7 > ChartPanel3.topMargin + panel.plotHeight &&
            f9 > ChartPanel3.topMargin + panel.plotHeight)
            n2 = 1;
         if (f7 < ChartPanel3.topMargin && f9 < ChartPanel3.topMargin)
            n2 = 1;
         // Where the line crosses the top or bottom margin, x is trimmed to that crossing. For
         // example, y = 2x, topMargin 10, plotHeight 100, plotWidth 199: the start is moved to x =
         // 10 / 2 = 5 and the end to x = 110 / 2 = 55.
         if (f7 < ChartPanel3.topMargin && f9 > ChartPanel3.topMargin)
            f12 = (ChartPanel3.topMargin - f11) / f10;
         else if (f7 > ChartPanel3.topMargin + panel.plotHeight &&
            f9 < ChartPanel3.topMargin + panel.plotHeight)
            f12 = (panel.plotHeight + ChartPanel3.topMargin - f11) / f10;
         if (f7 > ChartPanel3.topMargin && f9 < ChartPanel3.topMargin)
            f13 = (ChartPanel3.topMargin - f11) / f10;
         else if (f7 < ChartPanel3.topMargin + panel.plotHeight &&
            f9 > ChartPanel3.topMargin + panel.plotHeight)
            f13 = (panel.plotHeight + ChartPanel3.topMargin - f11) / f10;
         // A non-extended end may not run past its own point: the start is raised to f6 and the
         // end lowered to f8, each bounded by the other so they never cross.
         if (!flags[lowIndex])
         {
            if (f12 > panel.plotWidth + 1) // out of visible window
               n2 = 1;
            if (f12 < f6)
               f12 = Math.min(f6, f13);
         }
         if (!flags[highIndex])
         {
            if (f13 < 1) // out of visible window
               n2 = 1;
            if (f13 > f8)
               f13 = Math.max(f8, f12);
         }
         // y values are recomputed at the cropped x positions so both ends stay on the same line.
         f6 = f12;
         f8 = f13;
         f7 = f10 * f6 + f11;
         f9 = f10 * f8 + f11;
      }
      arr[0] = f6;
      arr[1] = f7;
      arr[2] = f8;
      arr[3] = f9;
      if (n2 != 0)
         return false;

      if (Float.isNaN(arr[0]) || Float.isNaN(arr[2])
         || Float.isNaN(arr[1]) || Float.isNaN(arr[3]))
         return false;

      // For order lines and kind 7 the label row is the y of the left end, clamped so that a text
      // line fits above and below within the plot.
      if (isSelectable())
      {
         FontMetrics fm = g.getFontMetrics();
         int yPos = Math.round(arr[1]);
         yPos = Math.max(yPos, ChartPanel3.topMargin + 1 + fm.getHeight());
         yPos = Math.min(yPos, (ChartPanel3.topMargin +
            (int) panel.plotHeight) - (fm.getHeight() + 1));
         // labelY is only updated when flag is true, so a pass with flag false keeps the previous
         // row.
         if (flag)
            labelY = yPos;
         // eArray receives the label box extent: [1] the row, and when the line starts at the left
         // edge (x rounds to 1) [0] the top of the price box and [2] the bottom of the type box;
         // otherwise [0] and [2] are -1.
         if (eArray != null)
         {
            eArray[1] = yPos;
            if (Math.round(arr[0]) == 1)
            {
               eArray[0] = eArray[1] - (fm.getHeight() + 1);
               // The icon choice (59 for status 18, else 58) matches the one paint draws, so the
               // computed box height agrees with the drawn one.
               int iconHeight = order == null ? 0 :
                  context.getEventQueue().getImageAt(order.getStatus() == 18 ? 59 : 58).getHeight(panel);
               eArray[2] = eArray[1] + Math.max(fm.getHeight(), iconHeight + 2) + 1;
            }
            else
               eArray[0] = eArray[2] = -1;
         }
      }

      return true;
   }

   /**
    * malt selects the cyan highlight; order kinds 5 and 6 use one colour for sell orders and
    * another for buy orders or no order, kind 7 uses blue, and the rest blend the palette colour
    * into the chart background.
    */
   public void setDrawColor(ChartPanel3 panel, Graphics g, boolean malt)
   {
      if (malt)
         g.setColor(ChartController.cyanColor);
      else
      if (index == 5
         || index == 6)
         if (order != null && !order.isBuy())
            g.setColor(GridTable.GRID_LINE_COLOR);
         else
            g.setColor(GridTable.BORDER_COLOR);
      else
      if (index == 7)
         g.setColor(PositionPainter.blue);
      else
         g.setColor(ColorUtils.blend(ChartController.colors[minIndex], panel.controller.chartBackground, panel.controller.blendAlpha));
   }

   /**
    * Draws the arrowhead at one end and returns the point where the line should stop: the endpoint
    * itself for style 0, otherwise the midpoint of the arrowhead base. flag true selects the end
    * (f3, f4), false the end (f1, f2); i1 is the style and i2 the pen mode.
    */
   private static float[] drawArrowHead(Graphics g, float f1, float f2, float f3, float f4,
                                        boolean flag, int i1, int i2)
   {
      float[] arr = new float[2];
      if (i1 == 0)
      {
         if (flag)
         {
            arr[0] = f3;
            arr[1] = f4;
         }
         else
         {
            arr[0] = f1;
            arr[1] = f2;
         }
         return arr;
      }

      // Three-point triangle: the tip is the chosen endpoint and the two wings come back along the
      // line.
      int[] xArray = new int[3];
      int[] yArray = new int[3];
      float f5 = 1;
      float f6 = 1;
      float f9 = 0;

      xArray[0] = Math.round(flag ? f3 : f1);
      yArray[0] = Math.round(flag ? f4 : f2);

      // angle to horizontal of the line
      double d2 = Math.abs(Math.atan(f9 = (f4 - f2) / (f3 - f1)));
      // f9 is the line's slope; for a vertical line it is infinite, atan gives a right angle, and
      // f7 then picks the wing direction from which end is higher.
      if (f9 < 0)
         f6 = -1;
      // f5 is -1 when the tip lies to the right of the other end, so the wings point back toward
      // the line.
      if ((flag ? f3 : f1) > (flag ? f1 : f3))
         f5 = -1;
      float f7 = f1 == f3 ? (flag ? f4 : f2) > (flag ? f2 : f4) ? -1 : 1 : // vertical
         f9 < 0 ? (-f5) : f5;

      // Wings sit 0.6 radians either side of the line with length 10 * (i2 / 3 + 1), so modes 0 to
      // 2 give 10 pixels and 3 to 5 give 20. Example: horizontal line ending at (100, 50), style
      // 2, mode 1: wings at x 100 - 10 * cos 0.6 ≈ 91.75, y 50 ∓ 5.65, base midpoint (91.75, 50).
      float f10 = (float) ((flag ? f3 : f1) + f5 * 10 * (i2 / 3 + 1) * Math.cos(d2 + f6 * 0.6F));
      float f11 = (float) ((flag ? f3 : f1) + f5 * 10 * (i2 / 3 + 1) * Math.cos(d2 - f6 * 0.6F));
      arr[0] = (f10 + f11) / 2; // midpoint of the arrow base
      xArray[1] = Math.round(f10);
      xArray[2] = Math.round(f11);

      f10 = (float) ((flag ? f4 : f2) + f7 * 10 * (i2 / 3 + 1) * Math.sin(d2 + f6 * 0.6F));
      f11 = (float) ((flag ? f4 : f2) + f7 * 10 * (i2 / 3 + 1) * Math.sin(d2 - f6 * 0.6F));
      arr[1] = (f10 + f11) / 2; // midpoint
      yArray[1] = Math.round(f10);
      yArray[2] = Math.round(f11);

      // Style 1 draws an outline; any other non-zero style fills the triangle.
      if (i1 == 1)
         g.drawPolygon(xArray, yArray, 3);
      else
         g.fillPolygon(xArray, yArray, 3); // filled

      return arr;
   }

   /**
    * Draws within the plot clip: arrowheads first so the line can stop at their bases, then the
    * plain line, labels, close icon, handles and finally the callout line, whose offset needs the
    * labelWidth measured by this pass. The clip is reset to the whole chart at the end.
    */
   public void paint(ChartPanel3 panel, Graphics g, boolean malt, boolean flag2, boolean flag3, boolean flag4,
                     DrawObject callOwner, float[] arr, int[][] iArray)
   {
      float x1 = arr[0];
      float y1 = arr[1];
      float x2 = arr[2];
      float y2 = arr[3];

      // keep the drawing inside the plot area
      g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1, (int) panel.plotHeight + 1);

      // Arrowheads take the line colour; label drawing below changes the colour, so drawLines sets
      // it again.
      setDrawColor(panel, g, malt);

      float[][] fArray = new float[2][];
      // The start uses the style of the earlier point and the end that of the later point.
      fArray[0] = drawArrowHead(g, x1, y1, x2, y2, false, arrowStyles[lowIndex], mode);
      fArray[1] = drawArrowHead(g, x1, y1, x2, y2, true, arrowStyles[highIndex], mode);

      // The plain line is drawn unless this is a selectable line starting at the left edge whose y
      // differs from the label row; that case is drawn later as a callout.
      if (!isSelectable() || Math.round(y1) == labelY
         || Math.round(arr[0]) != 1)
         drawLines(panel, g, malt, fArray, false);

      // price label and, for orders, the order callout
      int textY = Math.round(y1);
      if (index == 1 || index == 5 || index == 6 || index == 7)
         showLabel = true;
      if (showLabel)
      {
         Font font = g.getFont();
         g.setFont(FontManager.INSTANCE.getFont(1, 1));
         int height = g.getFontMetrics().getHeight();
         String text;
         // Without a custom label the value of point 0 is shown; kinds 5 and 7 format it with the
         // main stock's decimals instead of -1.
         if (label == null)
         {
            text = NumberFormatter.formatValue(values[0], -1, true, false, false);
            if (index == 5 || index == 7)
               text = NumberFormatter.formatValue(values[0], panel.controller.mainStock.decimals, true, false, false);
         }
         else
            text = label;
         // Lines without an order callout: kind 7 hands drawing to PositionPainter, which returns
         // the text, and the others just set the foreground colour.
         if (index != 5 && index != 6 || order == null)
         {
            if (index == 7)
            {
               textY = labelY;
               try
               {
                  int[] widthOut = new int[1];
                  // The cast only succeeds when this object is a PositionPainter; otherwise the
                  // warning is logged and the text is left as is.
                  text = ((PositionPainter) this).drawPosition(labelY, height, panel, x1, text, g, widthOut);
                  labelWidth = Math.max(labelWidth, widthOut[0]);
               }
               catch (ClassCastException e)
               {
                  ErrorLog.logWarning(logger, e);
               }
            }
            else
               g.setColor(panel.controller.chartForeground);
         }
         else
         {
            // Order callout: the price box sits above labelY and the order type box just below it.
            textY = labelY;
            double price = 0;
            // Kind 6 shows the line's value at the latest quote, from computeEndpoints in
            // value-only mode, rounded to the stock's decimals.
            if (index == 6)
            {
               float[] ends = new float[4];
               if (computeEndpoints(ends, panel, true, 0))
                  text = NumberFormatter.formatValue(price = (float) NumberFormatter.roundTo(ends[3], panel.controller.mainStock.decimals),
                     panel.controller.mainStock.decimals, true, false, false);
            }
            // An order placed by cash amount gets its volume recomputed from the current price,
            // truncated to an int: 10000 / (25 * 1) gives 400.
            if (index == 6 && order.getVolumeInCash() != 0 && price > 0)
            {
               try
               {
                  order.setVolume((int) (order.getVolumeInCash() / (price * panel.controller.mainStock.getPointValue())));
               }
               catch (IllegalArgumentException e)
               {
                  ErrorLog.logWarning(logger, e);
               }
               catch (InputException e)
               {
                  ErrorLog.logWarning(logger, e);
               }
            }
            // Reads as "volume @ price", with a no-data text when the volume is 0.
            text = (order.getVolume() == 0 ? TextsManager.getString("common.nodataavailable")
               : NumberFormatter.formatValue(order.getVolume(), -1, false, false, false)) + " @ " + text;
            // Fill colours are lightened by adding 130 to each channel capped at 255: (0, 0, 200)
            // becomes (130, 130, 255); a locked order is gray.
            Color color = order.isBuy() ? GridTable.BORDER_COLOR : GridTable.GRID_LINE_COLOR;
            if (isLocked())
               color = Color.GRAY;
            g.setColor(new Color(Math.min(255, color.getRed() + 130), Math.min(255, color.getGreen() + 130),
               Math.min(255, color.getBlue() + 130)));
            g.fillRect(Math.round(x1 + 1), Math.round(labelY - height),
               g.getFontMetrics().stringWidth(text) + 3, height);
            g.setColor(color);
            g.drawRect(Math.round(x1), Math.round(labelY - (height + 1)),
               g.getFontMetrics().stringWidth(text) + 4, height + 1);
            // labelWidth keeps the widest box, which the callout offset and measure use.
            labelWidth = Math.max(labelWidth, g.getFontMetrics().stringWidth(text) + 4);
            g.setColor(Color.black);
            // The action icon is drawn only for brokers that allow more than displaying orders,
            // image 56 when active and unlocked and 62 otherwise.
            if (!order.getBroker().onlyDisplayOrders)
            {
               Image image = context.getEventQueue().getImageAt(isActive(false) && !isLocked() ? 56 : 62);
               g.drawImage(image, Math.round(x1) + g.getFontMetrics().stringWidth(text) + 5,
                  Math.round(labelY - image.getHeight(panel)), panel);
               // Only an active, unlocked order registers a clickable hotspot, aimed at the owner
               // when one was given.
               if (isActive(false) && !isLocked())
               {
                  Hotspot hotspot = new Hotspot();
                  hotspot.target = callOwner == null ? this : callOwner;
                  hotspot.action = 0;
                  hotspot.bounds = new Rectangle(Math.round(x1) + g.getFontMetrics().stringWidth(text) + 5,
                     Math.round(labelY - image.getHeight(panel)), image.getWidth(panel), image.getHeight(panel));
                  panel.orderLines.add(hotspot);
               }
            }
            String title = (order.isBuy() ? TextsManager.getString("common.buytitle")
               : TextsManager.getString("common.selltitle")) + ":";
            // For stop-limit lines treated as OCO, the title gets the pair's number: ocoIndex
            // counts, starting at 1, the matching stop-limit drawings with orders that come before
            // the one holding this line.
            if (callOwner instanceof StopLimitLine && context.broker.useStopLimitOrdersasOCO)
            {
               // number of the OCO pair this order belongs to
               int ocoIndex = 1;
               if (surface != null)
               {
                  ListStack keys = context.getCategoryKeys(surface);
                  keyLoop:
                  for (int keyIndex = 0; keyIndex < keys.size(); keyIndex++)
                  {
                     String key = (String) keys.get(keyIndex);
                     Hashtable hashtable;
                     if (context.textsByStock.containsKey(key) && (hashtable = (Hashtable) context.textsByStock.get(key)) != null
                        && hashtable.containsKey(panel.selectedIndicator.type))
                     {
                        ListStack drawings = (ListStack) hashtable.get(panel.selectedIndicator.type);
                        for (int drawingIndex = 0; drawingIndex < drawings.size(); drawingIndex++)
                        {
                           DrawObject drawing;
                           // A drawing counts only if its kind is 14, it matches the panel and it
                           // has an order; finding the one that holds this line ends both loops.
                           if ((drawing = (DrawObject) drawings.get(drawingIndex)).getKind() == 14
                              && drawing.matches(panel, panel.controller.isIntraday())
                              && ((StopLimitLine) drawing).getOrder() != null)
                           {
                              if (((StopLimitLine) drawing).lines[0] == this || ((StopLimitLine) drawing).lines[1] == this)
                                 break keyLoop;
                              ocoIndex++;
                           }
                        }
                     }
                  }
               }
               // If no drawing holds this line, the number is one more than the count of matching
               // drawings.
               title = title + TextsManager.getString("order.OCOordertype") + "_" + ocoIndex + " ";
            }
            String typeText = title + order.getStringFromType();
            // For SRD stocks a suffix marks cash payment, or delayed payment for a delayed
            // position or an inactive MarketOrder.
            if (context.broker.isSRDStock(context.broker.getCurrentPortfolio(), surface))
            {
               if (!(order.getPosition() instanceof DelayedPosition)
                  && (!(order instanceof MarketOrder) || ((MarketOrder) order).isActive()))
                  typeText = typeText + " " + TextsManager.getString("order.cashpaymentshorttitle");
               else
                  typeText = typeText + " " + TextsManager.getString("order.delayedpaymentshorttitle");
            }
            Color color1 = order.isBuy() ? GridTable.BORDER_COLOR : GridTable.GRID_LINE_COLOR;
            if (isLocked())
               color1 = Color.GRAY;
            g.setColor(new Color(Math.min(255, color1.getRed() + 130),
               Math.min(255, color1.getGreen() + 130), Math.min(255, color1.getBlue() + 130)));
            // Status 18 selects image 59, any other status image 58, the same choice
            // computeScreenPoints uses for eArray.
            Image icon = context.getEventQueue().getImageAt(order.getStatus() == 18 ? 59 : 58);
            int width = icon.getWidth(panel);
            int height1 = icon.getHeight(panel);
            // The type box is as tall as the larger of the text height and the icon height plus 2,
            // and wide enough for icon and text.
            g.fillRect(Math.round(x1 + 1), Math.round(labelY + 1),
               g.getFontMetrics().stringWidth(typeText) + 3 + width, Math.max(height, height1 + 2));
            g.setColor(color1);
            g.drawImage(icon, (int) x1 + 2, labelY + 1 + (Math.max(height, height1 + 2) - height1) / 2, panel);
            g.drawRect(Math.round(x1), Math.round(labelY),
               g.getFontMetrics().stringWidth(typeText) + 4 + width, Math.max(height, height1 + 2) + 1);
            labelWidth = Math.max(labelWidth, g.getFontMetrics().stringWidth(typeText) + 4 + width);
            g.setColor(Color.black);
            // The type text is placed right of the icon, nudged down when the icon is taller than
            // the text.
            g.drawString(typeText, Math.round(x1 + 2 + width),
               Math.round(labelY + Math.max(0, (height1 + 2 - height) / 2)
               + g.getFontMetrics().getAscent() + 1));
         }
         // Every label branch ends here: text sits on textY, lifted by the font descent, and the
         // caller's font is restored.
         g.drawString(text, Math.round(x1 + 2), textY - g.getFontMetrics().getDescent());
         g.setFont(font);
      }

      // close icon of the entry this line belongs to
      if (order == null)
         for (int j = 0; j < context.alertElements.size(); j++)
         {
            // For lines without an order, only the first alert entry whose symbol is this line and
            // whose chart is enabled gets a close icon: 89 if that chart has an order, else 88.
            Instrument entry = (Instrument) context.alertElements.get(j);
            if (entry.symbol == this && !entry.chart.disabled)
            {
               Image closeImage = entry.chart.order != null ?
                  context.getEventQueue().getImageAt(89) :
                  context.getEventQueue().getImageAt(88);
               // y is lowered as needed so the icon stays above the bottom of the plot.
               y1 = Math.min(y1, ChartPanel3.topMargin +
                  (int) panel.plotHeight - closeImage.getHeight(panel) - 2);
               g.drawImage(closeImage, (int) x1 + 2, (int) y1 + 2, panel);
               break;
            }
         }

      // Handles use the line's palette colour regardless of malt or order colouring.
      g.setColor(ColorUtils.blend(ChartController.colors[minIndex], panel.controller.chartBackground, panel.controller.blendAlpha));

      // draw endpoint handles
      if (index != 1 && index != 2 && index != 5 && index != 7)
      {
         // Two-point kinds get 7x7 handles centred on the uncropped endpoints: flag2 governs the
         // left-hand one and flag3 the right-hand one, and a handle outside the plot is skipped.
         if ((iArray[0][0] <= iArray[1][0] && flag2)
            || (iArray[0][0] > iArray[1][0] && flag3))
            if (iArray[0][0] >= 1 && iArray[0][0] <= 1 + panel.plotWidth && // clip handle to visible window
               iArray[0][1] >= ChartPanel3.topMargin && iArray[0][1] <= ChartPanel3.topMargin + panel.plotHeight)
               g.fillRect(Math.round(iArray[0][0] - 3), Math.round(iArray[0][1] - 3), 7, 7);
         if ((iArray[1][0] < iArray[0][0] && flag2)
            || (iArray[1][0] >= iArray[0][0] && flag3))
            if (iArray[1][0] >= 1 && iArray[1][0] <= 1 + panel.plotWidth && // clip handle to visible window
               iArray[1][1] >= ChartPanel3.topMargin && iArray[1][1] <= ChartPanel3.topMargin + panel.plotHeight)
               g.fillRect(Math.round(iArray[1][0] - 3), Math.round(iArray[1][1] - 3), 7, 7);
      }

      // Exact complement of the earlier test, so each line is drawn once, either plain or as a
      // callout.
      if (isSelectable() && Math.round(y1) != labelY
         && Math.round(arr[0]) == 1)
         drawLines(panel, g, malt, fArray, true);

      g.setClip(0, 0, (int) panel.chartWidth, (int) panel.chartHeight);
   }

   /**
    * Saves the caller's stroke, draws with width mode + 1, solid or dashed, and restores the
    * stroke afterwards.
    */
   private void drawLines(ChartPanel3 panel, Graphics g, boolean malt, float[][] fArray, boolean callOut)
   {
      Stroke stroke = ((Graphics2D) g).getStroke();
      setDrawColor(panel, g, malt);
      // The dash and gap come from defaultWidths and altWidths at maxIndex - 1, clamped to the
      // last entry and scaled by mode / 3 + 1; maxIndex 2 with mode 0 uses entry 1 unscaled.
      if (maxIndex != 0)
      {
         float[] arr = new float[2];
         arr[0] = defaultWidths[Math.min(maxIndex - 1, defaultWidths.length - 1)] * (mode / 3 + 1);
         arr[1] = altWidths[Math.min(maxIndex - 1, defaultWidths.length - 1)] * (mode / 3 + 1);
         ((Graphics2D) g).setStroke(new BasicStroke(mode + 1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL, 1, arr, 0));
      }
      else
         ((Graphics2D) g).setStroke(new BasicStroke(mode + 1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL, 1, null, 0));

      // The callout shifts the line's start right by labelWidth + (plot bottom - labelY) / 8 + 20:
      // labelWidth 80, bottom 300, labelY 140 gives 80 + 20 + 20 = 120 pixels.
      if (callOut)
      {
         // line shifted right of the label, joined to it by a connector
         int ext = labelWidth + (ChartPanel3.topMargin + (int) panel.plotHeight - labelY) / 8 + 20;
         g.drawLine(Math.round(fArray[0][0]) + ext, Math.round(fArray[0][1]),
            Math.round(fArray[1][0]), Math.round(fArray[1][1]));
         // A horizontal connector runs from the start along the label row, and a vertical one
         // drops from it to the line's start height.
         g.drawLine(Math.round(fArray[0][0]), Math.round(labelY), Math.round(fArray[0][0]) + ext, labelY);
         g.drawLine(Math.round(fArray[0][0]) + ext, Math.round(labelY),
            Math.round(fArray[0][0]) + ext, Math.round(fArray[0][1]));
         // shifted tells measure which form was drawn last.
         shifted = true;
      }
      else
      {
         g.drawLine(Math.round(fArray[0][0]), Math.round(fArray[0][1]),
            Math.round(fArray[1][0]), Math.round(fArray[1][1]));
         shifted = false;
      }
      ((Graphics2D) g).setStroke(stroke);
   }

   /**
    * Places the selected drawing's shape at the cursor: single-value kinds just move their point,
    * while other kinds copy the selected line's pixel slope and bar span centred on the cursor.
    */
   public final void applyAt(long aT, int coordinateX, int coordinateY, ChartPanel3 panel)
   {
      if (index == 1
         || index == 5
         || index == 7)
         moveTo(panel, aT, coordinateX, coordinateY, 0);
      else
      {
         // The selected drawing is cast to LineDrawing and used as the template for slope and
         // span.
         LineDrawing source = (LineDrawing) panel.controller.selectedDrawing;

         float m2 = coordinateY;
         linked[0] = linked[1] = false;

         // Positions are compared as bar offsets so the span is kept in bars, not in time.
         long T1 = panel.controller.barOffsetAt(source.times[0]);
         long T2 = panel.controller.barOffsetAt(source.times[1]);
         long T3 = panel.controller.barOffsetAt(aT);
         // Same bar: the pixel height between the template's ends is kept and centred on the
         // cursor row, and both points take the cursor's time, clamped to the last data bar.
         if (T1 == T2) // both ends on the same bar
         {
            float step = (panel.valueToY(source.values[1], 0) - panel.valueToY(source.values[0], 0)) / 2f;
            if (!DrawObject.isUnused(panel.controller) && aT > panel.controller.allTimes[panel.controller.lastDataBar()])
               aT = panel.controller.allTimes[panel.controller.lastDataBar()];
            savedValues[0] = values[0] = panel.valueAt(m2 - step, 0);
            times[1] = aT;
            savedValues[1] = values[1] = panel.valueAt(m2 + step, 0);
            savedTimes[0] = savedTimes[1] = times[0] = aT;
         }
         else
         {
            long t1 = panel.controller.screenXOf(panel, source.times[0]);
            long t2 = panel.controller.screenXOf(panel, source.times[1]);
            long t3 = panel.controller.screenXOf(panel, aT);
            // k1 is the template's slope in pixels; the new line passes through the cursor with
            // intercept k2.
            float k1 = (panel.valueToY(source.values[1], 0) - panel.valueToY(source.values[0], 0)) / (t2 - t1);
            float k2 = m2 - k1 * t3;

            // Bars split around the cursor: span 5 at offset 10 with firstBar 100 gives i1 = 110 -
            // 2 = 108 and i2 = 110 + 3 = 113, keeping 5 bars. The ends are clamped to the axis
            // and, when data is present, to the last data bar.
            int i1 = (int) (T3 + panel.controller.firstBar - (Math.abs(T2 - T1)) / 2);
            if (i1 < 0)
               i1 = 0;
            if (!DrawObject.isUnused(panel.controller) && i1 > panel.controller.lastDataBar())
               i1 = panel.controller.lastDataBar();
            int i2 = (int) (T3 + panel.controller.firstBar + (Math.abs(T2 - T1) + 1) / 2);
            if (i2 > panel.controller.allTimes.length - 1)
               i2 = panel.controller.allTimes.length - 1;
            if (!DrawObject.isUnused(panel.controller) && i2 > panel.controller.lastDataBar() + 1)
               i2 = panel.controller.lastDataBar() + 1;

            long px1 = panel.controller.screenXOf(panel, panel.controller.allTimes[i1]);
            long px2 = panel.controller.screenXOf(panel, panel.controller.allTimes[i2]);

            float m1 = k1 * px1 + k2;
            m2 = k1 * px2 + k2;
            // The template's direction is kept: if its point 0 was later, point 0 takes the later
            // bar.
            if (T1 <= T2)
            {
               savedTimes[0] = times[0] = panel.controller.allTimes[i1];
               savedTimes[1] = times[1] = panel.controller.allTimes[i2];
               savedValues[0] = values[0] = panel.valueAt(m1, 0);
               savedValues[1] = values[1] = panel.valueAt(m2, 0);
            }
            else
            {
               savedTimes[0] = times[0] = panel.controller.allTimes[i2];
               savedTimes[1] = times[1] = panel.controller.allTimes[i1];
               savedValues[0] = values[0] = panel.valueAt(m2, 0);
               savedValues[1] = values[1] = panel.valueAt(m1, 0);
            }
         }
         // setValue applies the kind rules to both rebuilt points.
         setValue(times[0], values[0], 0);
         setValue(times[1], values[1], 1);
      }
   }

   /**
    * Refreshes savedTimes and savedValues for the current panel; the endpoint array is discarded.
    */
   public final void backup(ChartPanel3 panel)
   {
      computeEndpoints(new float[4], panel, false, 0);
   }

   /**
    * Returns the pixel distance from (x, y) to the line for hit testing, or -1 when the line
    * cannot be hit: kind 7, a display-only order, or a line off the plot. It uses the label width
    * and callout state left by the last paint.
    */
   public final float measure(ChartPanel3 panel, int x, float y)
   {
      float[] arr = new float[2];
      float[] distF = new float[2];
      if (index == 7)
         return -1;
      if (order != null)
         if (order.getBroker().onlyDisplayOrders)
            return -1;

      backup(panel);
      // Works in pixel rows from the refreshed saved values, not the raw points.
      distF[0] = panel.valueToY(savedValues[0], 0);
      distF[1] = panel.valueToY(savedValues[1], 0);
      // Kind 1 spans the full plot, kind 5 runs from the left edge to its later time, and other
      // kinds use both times.
      if (index == 1)
      {
         arr[0] = 1;
         arr[1] = 1 + (int) panel.plotWidth;
      }
      else if (index == 5)
      {
         arr[0] = 1;
         arr[1] = panel.controller.screenXOf(panel, Math.max(savedTimes[0], savedTimes[1]));
      }
      else
      {
         arr[0] = panel.controller.screenXOf(panel, savedTimes[0]);
         arr[1] = panel.controller.screenXOf(panel, savedTimes[1]);
      }
      // With a callout the hittable line starts after the label box plus 20 pixels.
      if (shifted)
         arr[0] = 1 + labelWidth + 20;
      // lx and hx index the left and right ends, ly and hy the upper and lower rows, so the
      // extension flags are tested per side.
      int lx = arr[0] <= arr[1] ? 0 : 1;
      int hx = arr[0] <= arr[1] ? 1 : 0;
      int ly = distF[0] <= distF[1] ? 0 : 1;
      int hy = distF[0] <= distF[1] ? 1 : 0;
      if (!flags[lx] && arr[lx] > 1 + panel.plotWidth)
         return -1; // off "right" of screen
      if (!flags[hx] && arr[hx] < 1)
         return -1;                  // off "left" of screen
      float close, f1, b1;
      float m1;
      // Vertical: the nearest point keeps the cursor row, clamped to the ends that are not
      // extended.
      if (arr[0] == arr[1]) // vline
      {
         if (!flags[hy] && distF[hy] < ChartPanel3.topMargin)
            return -1; // off top
         if (!flags[ly] && distF[ly] > ChartPanel3.topMargin + panel.plotHeight)
            return -1; // off bottom
         close = arr[0];
         f1 = y;
         if (!flags[ly] && f1 < distF[ly])
            f1 = distF[ly];
         else if (!flags[hy] && f1 > distF[hy])
            f1 = distF[hy];
      }
      else
      {
         // Line y = m1 * x + b1 in pixels; its rows at both plot edges decide whether it is off
         // the top or bottom.
         m1 = (distF[1] - distF[0]) / (arr[1] - arr[0]);
         b1 = distF[0] - m1 * arr[0];
         // line values at the left and right edges of the plot area
         distF[0] = m1 * 1 + b1;
         distF[1] = m1 * (1 + panel.plotWidth) + b1;
         if (distF[0] > ChartPanel3.topMargin + panel.plotHeight && distF[1] > ChartPanel3.topMargin + panel.plotHeight)
            return -1; // off bottom
         if (distF[0] < ChartPanel3.topMargin && distF[1] < ChartPanel3.topMargin)
            return -1; // offscreen top
         // Nearly flat lines use the cursor's x; otherwise the foot of the perpendicular is taken.
         // For y = x and point (0, 10): (10 + 0 - 0) / (1 + 1) = 5, so the foot is (5, 5) at
         // distance about 7.07.
         if (Math.abs(m1) < 0.0001)
            close = x; // horizontal
         else // foot of the perpendicular through (x, y)
            close = (y + x / m1 - b1) / (m1 + 1 / m1);
         // The foot is clamped to non-extended ends so a segment is measured to its nearest
         // endpoint.
         if (!flags[lx] && close < arr[lx])
            close = arr[lx];
         if (!flags[hx] && close > arr[hx])
            close = arr[hx];
         if (shifted)
            close = Math.max(close, 1 + labelWidth + 20);
         f1 = m1 * close + b1;
      }
      double f3 = NumberFormatter.square(Math.abs(x - close));
      double f4 = NumberFormatter.square(Math.abs(y - f1));
      double exception = Math.sqrt(f3 + f4);
      // With a callout, the distance to the connector along labelY, from the left edge to the
      // shifted start, is also tried and the smaller one is returned.
      if (shifted)
      {
         double f5 = x <= 1 + labelWidth + 20 ? 0 :
            NumberFormatter.square((float) Math.abs(x - (1 + labelWidth + 20)));
         double f6 = NumberFormatter.square(Math.abs(y - labelY));
         exception = Math.min(exception, Math.sqrt(f5 + f6));
      }
      return (float) exception;
   }

   /**
    * Mode 0 on an order line marks it as coming from "LINE" and opens the order validation frame;
    * any other mode does nothing.
    */
   public final void setMode(int i)
   {
      if (order != null && i == 0)
      {
         order.setOrigin("LINE");
         order.getBroker().getGuiManager().showOrderValidationFrame(order, 1);
      }
   }

   public final Order getOrder()
   {
      return order;
   }

   /**
    * Attaching a limit order to kind 5 moves both points to the limit price, and a stop order to
    * the stop price; other types and kinds keep their values.
    */
   public final void handle(Order order)
   {
      this.order = order;
      if (order != null && index == 5)
      {
         if (order.getType().equals("LIM"))
         {
            values[0] = values[1] = (float) order.getLimit();
            return;
         }
         if (order.getType().equals("STP"))
            values[0] = values[1] = (float) order.getStop();
      }
   }
}
