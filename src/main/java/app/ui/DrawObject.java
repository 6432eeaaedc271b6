/*
 * Holds a chart drawing's anchor points as parallel arrays of times and values, with saved copies
 * of both, and maps numeric kinds to drawing subclasses through two factories. Drawings live in
 * three ChartController tables (objectsByStock, linesByStock, textsByStock), each keyed by stock
 * key, then by indicator type, down to a ListStack of objects. paintObjects and findClosest walk
 * the same category keys for a surface, matching each object against the chart's view and units.
 * paintObjects paints or collects lines, sorts their labels and shifts them apart before painting.
 * register and unregister edit those tables and add the key to dirtyModels.
 */
package app.ui;

import General.PlugInInterface;

import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for chart drawing objects.
 *
 * <p>Object coordinates are stored as times and values, with screen
 * coordinates resolved on the fly as needed.
 * </p>
 */
public abstract class DrawObject {
    public static final int[] defaultWidths = new int[] { 20, 12, 3 };
	public static final int[] altWidths = new int[] { 8, 12, 3 };

    /**
     * Point i is (times[i], values[i]); the shown methods index savedTimes, savedValues and flags
     * with the same i up to times.length, so those arrays must be at least as long as times.
     */
    public long[] times;
    public float[] values;
    public long[] savedTimes;
    public float[] savedValues;
    public boolean[] flags;

    /**
     * Together with getKind, this is the lookup key used by findByKey.
     */
    public int index;
    public ChartController context;
    public int minIndex;
    /**
     * Filled in lazily by paintList, paintListSimple and findNearest when still null and they were
     * given a surface.
     */
    public IndicatorBase2 surface;
    public int maxIndex;
    public int mode;
    /**
     * Compared in matches with the boolean passed in, and in matchesSeries with the context's
     * isIntraday.
     */
    public boolean selected;
    /**
     * layerId must equal the controller's getSelectedView, and subId its getCustomUnits, for
     * matches and matchesSeries to accept this object.
     */
    public int layerId;
    public int subId;

    /**
     * Draws this object onto the given graphics context.
     */
    public abstract void paint(ChartPanel3 chart, Graphics g, boolean selected, boolean showHandles, boolean showLabels);

    /**
     * The value findByKey compares against its kind argument; paintObjects treats kind 9 as a
     * SignalMarker and casts it.
     */
    public abstract int getKind();

    public abstract void applyAt(long time, int index, int value, ChartPanel3 chart);

    public abstract DrawObject copy();

    public abstract String getName2();

    /**
     * findNearest counts only results above zero as hits, and a smaller result is a closer hit.
     */
    public abstract float measure(ChartPanel3 chart, int index, float value);

    public abstract ConfigPanel2 getRegion();

    /**
     * Factory method for object instances.
     *
     * <p>The returned type corresponds to the numeric {@code kind}; unknown
     * kinds yield {@code null}.</p>
     */
	public static DrawObject create(int kind, ChartController context) {
		// Kinds 0 to 15 are covered except 14; any other kind, 14 included, falls to default and
		// returns null, so callers must check the result.
		DrawObject drawing = null;
        switch (kind) {
	        case 0:
	            drawing = new LineDrawing(context);
	            break;

	        case 1:
	            drawing = new PriceTextMarker(context);
	            break; // text
	        case 10:
	            drawing = new RectangleTool(context);
	            break; // rect
	        case 7:
	            drawing = new EllipseTool(context);
	            break; // ellipse
        	case 2:
        		drawing = new FibonacciRetracement(context);
        		break; // fibo
		    case 4:
		    	drawing = new FibonacciFan(context);
		    	break; // fan

		    case 15:
		    	drawing = new AndrewsPitchforkIndicator(context);
		    	break;

		    case 3:
		    	drawing = new FiboArc(context);
		    	break;

		    case 13:
		    	drawing = new PercentageLine(context);
	        	break;

	        case 11:
	        	drawing = new SpeedLineTool(context);
	        	break; // speed line

	        case 12:
	        	drawing = new TriangleIndicator(context);
	        	break; // triangle

	        case 9:
	        	drawing = new SignalMarker(context);
	        	break; // signal

	        case 5:
	            drawing = new GannTool(context);
	            break; // Gann

	        case 8:
	            drawing = new RegressionChannel(context);
	            break; // indicator regression

	        case 6:
	            drawing = new AngleLine(context);
	            break; // angle

	        default:
	            break;
        }
        return drawing;
    }

	/**
	 * Uses its own numbering, separate from create. LineDrawing gets a second argument of 0 to 6
	 * for kinds 1, 2, 3, 4, 25, 32 and 33. RegressionChannel gets 0, 1, 3 and 2 for kinds 20, 21,
	 * 22 and 23. Unknown kinds, such as 0, return null.
	 */
	public static DrawObject createVariant(int kind, ChartController context) {
		DrawObject drawing = null;
        switch (kind) {

	        case 32:
	        	drawing = new LineDrawing(context, 5, true);
	        	break;

	        case 33:
	        	drawing = new LineDrawing(context, 6, true);
	        	break;

	        case 21:
	        	drawing = new RegressionChannel(context, 1);
	        	break;

	        case 20:
	        	drawing = new RegressionChannel(context, 0);
	        	break;

	        case 22:
	        	drawing = new RegressionChannel(context, 3);
	        	break;

	        case 23:
	        	drawing = new RegressionChannel(context, 2);
	        	break;

		    case 35:
		    	drawing = new AndrewsPitchforkIndicator(context);
	        	break;

        	case 25:
        		drawing = new LineDrawing(context, 4, true);
        		break;

	        case 19:
	        	drawing = new SpeedLineTool(context);
	        	break; // speed line

	        case 34:
	        	drawing = new StopLimitLine(context);
	        	break;

	        case 18:
		    	drawing = new FibonacciFan(context);
		    	break; // fan

	        case 29:
		        drawing = new PercentageLine(context);
	        	break; // percentage lines

	        case 16:
	        	drawing = new GannTool(context, 0);
	        	break; // Gann

	        case 17:
	        	drawing = new GannTool(context, 1);
	            break; // Gann

	        case 28:
	            drawing = new AngleLine(context);
	            break; // angle

	        case 1:
		        drawing = new LineDrawing(context, 0, true);
	        	break;

	        case 2:
		        drawing = new LineDrawing(context, 1, true);
	        	break;

	        case 3:
		        drawing = new LineDrawing(context, 2, true);
	        	break;

	        case 4:
		        drawing = new LineDrawing(context, 3, true);
	        	break;

		    case 13:
		    	drawing = new RectangleTool(context);
	        	break; // rectangle

	        case 24:
        		drawing = new FiboArc(context);
        		break; // arc

        	case 5:
        		drawing = new FibonacciRetracement(context);
        		break; // retracement

	        case 15:
	        	drawing = new TriangleIndicator(context);
	        	break; // triangle

	        case 27:
	        	drawing = new SignalMarker(context, 1);
	        	break;

	        case 26:
	        	drawing = new SignalMarker(context, 0);
	        	break;

	        case 6:
	        	drawing = new PriceTextMarker(context);
	        	break; // text

	        case 14:
	        	drawing = new EllipseTool(context);
	        	break; // ellipse

	        default:
	            break;
        }
        return drawing;
    }

    /**
     * Does nothing here, so in deferred painting a subclass that does not override it adds nothing
     * to the collected list.
     */
    public void collect(List list) {
    }

    /* selectable objects are collected instead of painted when deferred is set; the collected ones are returned */
    private static ListStack paintList(Graphics g, ListStack list, ChartPanel3 chart, boolean selected, boolean multiple, boolean deferred, IndicatorBase2 surface) {
		// Holds whatever collect adds for selectable objects when deferred is set; non-deferred
		// calls return it empty.
		ListStack ret = new ListStack();
		for (int i = 0; i < list.size(); i++) {
			DrawObject drawing;
			// Objects that still have no surface after this step, because null was passed, fail
			// the next test and are neither painted nor collected.
			if ((drawing = (DrawObject) list.get(i)).surface == null && surface != null) {
				drawing.setCategory(surface);
			}

			// The selected argument is passed to matches, where it is compared with each object's
			// selected field. With multiple set, only selectable objects get through.
			if (drawing.surface != null && (!multiple || drawing.isSelectable()) && drawing.matches(chart, selected)) {
				if (!deferred || !drawing.isSelectable()) {
					drawing.paint(chart, g, false, false, false);
				} else {
	                drawing.collect(ret);
				}
			}
		}
		return ret;
    }

    /**
     * Unlike paintList there is no null-surface test and nothing is collected; each match goes to
     * paintOne, which does nothing unless overridden.
     */
    private static void paintListSimple(Graphics g, ListStack list, ChartPanel3 chart, boolean selected, boolean multiple, IndicatorBase2 surface) {
		for (int i = 0; i < list.size(); i++) {
			DrawObject drawing;
			if ((drawing = (DrawObject) list.get(i)).surface == null && surface != null) {
				drawing.setCategory(surface);
			}

			if ((!multiple || drawing.isSelectable()) && drawing.matches(chart, selected)) {
				drawing.paintOne(chart, g, false);
			}
		}
    }

	/**
	 * True only when there is no order panel and none of tick-by-tick, ticks or volume is
	 * selected; moveTo skips its time clamp in that case.
	 */
	public static boolean isUnused(GraphPanel context) {
		if (context.orderPanel == null && !context.isTicksByTickSelected() && !context.isTicksSelected() && !context.isVolumeSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads each list from ht itself while taking keys from a clone. The |= keeps visiting every
	 * active object even after a true result.
	 */
	private static boolean updateAll(ChartController context, Hashtable ht) {
		boolean ret = false;
		Hashtable copy = (Hashtable) ht.clone();
		for (Enumeration keys = copy.keys(); keys.hasMoreElements(); ) {
			ListStack list;
			for (Iterator iter = (list = (ListStack) ht.get((String) keys.nextElement())).iterator(); iter.hasNext(); ) {
				DrawObject drawing;
				if ((drawing = (DrawObject) iter.next()).isActive(true)) {
					ret |= Alert.containsFor(context, drawing);
				}
			}
		}
		return ret;
	}

	/* iterates over a copy of the keys so that entries can be removed from the table */
	private static void removeMatching(ChartController context, Hashtable ht) {
		// Enumerating a cloned table lets ht.remove(key) run safely inside the loop. Since
		// isActive defaults to true, every object is removed unless a subclass overrides it.
		Hashtable copy = (Hashtable) ht.clone();
		for (Enumeration keys = copy.keys(); keys.hasMoreElements(); ) {
			String key = (String) keys.nextElement();
			ListStack list;
			for (Iterator iter = (list = (ListStack) ht.get(key)).iterator(); iter.hasNext(); ) {
				DrawObject drawing;
				if ((drawing = (DrawObject) iter.next()).isActive(true)) {
					iter.remove();
					Alert.removeFor(context, drawing);
				}
			}
			// Drops the key once its list is empty, so callers never see empty lists under a key.
			if (list.isEmpty()) {
				ht.remove(key);
			}
		}
	}

	/**
	 * Returns true if Alert.containsFor reported true for any active object in any of the three
	 * tables under this key.
	 */
	public static boolean update(ChartController context, String key) {
	    boolean ret = false;
	    if (context.objectsByStock.containsKey(key)) {
			ret |= updateAll(context, (Hashtable) context.objectsByStock.get(key));
	    }

	    if (context.linesByStock.containsKey(key)) {
			ret |= updateAll(context, (Hashtable) context.linesByStock.get(key));
	    }

	    if (context.textsByStock.containsKey(key)) {
			ret |= updateAll(context, (Hashtable) context.textsByStock.get(key));
		}

	    return ret;
	}

    public static void remove(ChartController context, String key) {
	    if (context.objectsByStock.containsKey(key)) {
	        removeMatching(context, (Hashtable) context.objectsByStock.get(key));
	    }

	    if (context.linesByStock.containsKey(key)) {
	        removeMatching(context, (Hashtable) context.linesByStock.get(key));
	    }

	    if (context.textsByStock.containsKey(key)) {
	        removeMatching(context, (Hashtable) context.textsByStock.get(key));
	    }

	    // Marks the key dirty once, even when none of the tables held it, then refreshes the views
	    // for that key.
	    if (!context.dirtyModels.contains(key)) {
	    	context.dirtyModels.add(key);
	    }

	    GraphPanel.refreshMatching(context, key, (String) null);
	}

    public void paintOne(ChartPanel3 chart, Graphics g, boolean selected) {
    }

    public boolean isSelectable() {
        return false;
    }

    public void reset() {
    }

    public boolean isDragging() {
        return false;
    }

    public boolean canMove() {
        return true;
    }

    public boolean canResize() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * The base answer is true for every object, so updateAll and removeMatching act on all objects
     * unless this is overridden.
     */
    public boolean isActive(boolean cummulative) {
    	return true;
    }

    public void setMode(int mode) {
    }

    /* true if any point lies outside the loaded date range */
    public final boolean isOutOfRange(GraphPanel context) {
    	// Treats the first and last entries of allTimes as the loaded range, so allTimes must be
    	// non-empty whenever times is. Stops at the first point outside that range.
    	boolean ret = false;
    	for (int i = 0; i < times.length; i++) {
		    if (times[i] < context.allTimes[0] || times[i] > context.allTimes[context.allTimes.length - 1]) {
		    	ret = true;
		    	break;
		    }
    	}
    	return ret;
    }

    /**
     * backup is public and not final, so the saved arrays hold whatever an override leaves there
     * before they are copied back into times and values.
     */
    public final void commit(ChartPanel3 chart) {
    	backup(chart);
    	for (int i = 0; i < times.length; i++) {
    		times[i] = savedTimes[i];
        	values[i] = savedValues[i];
    	}
    }

	/**
	 * True only when all three match: the flag equals selected, the view equals layerId and the
	 * custom units equal subId.
	 */
	public boolean matches(ChartPanel3 chart, boolean multiple) {
		if (multiple == selected && chart.controller.getSelectedView() == layerId && chart.controller.getCustomUnits() == subId) {
			return true;
		}
		return false;
	}

	public boolean matchesSeries(GraphPanel context) {
		if (context.isIntraday() == selected && context.getSelectedView() == layerId && context.getCustomUnits() == subId) {
			return true;
		}
		return false;
	}

    /**
     * Loops over this object's length, so obj's arrays must be at least as long. Each point goes
     * into both the current and saved arrays. surface is shared by reference; context is not
     * touched.
     */
    public final void copyFrom(DrawObject obj) {
		for (int i = 0; i < times.length; i++) {
			savedTimes[i] = times[i] = obj.times[i];
			savedValues[i] = values[i] = obj.values[i];
			flags[i] = obj.flags[i];
		}

        maxIndex = obj.maxIndex;
        minIndex = obj.minIndex;
        mode = obj.mode;
        selected = obj.selected;
        index = obj.index;
        layerId = obj.layerId;
        subId = obj.subId;
        surface = obj.surface;
    }

    /* paint all drawObjects */
    public static void paintObjects(Graphics g, IndicatorBase2 surface, ChartPanel3 chart, boolean multiple, boolean direct, ChartController context) {
        // With auto scale on and the selected indicator of type "11", the trade markers of every
        // backtest chart in the graph are gathered and painted first.
        if (direct) {
        	if (ChartDefaults.autoScale) {
        		int cnt = 0;
        		ListStack tmpDrawObjects = new ListStack();
        		if (chart.selectedIndicator.type.equals("11")) {
	                GraphPanel graph = chart.controller;
	                for (int i = 0; i < graph.chartList.size(); i++) {
	                	ChartPanel3 chart2;
	                	if ((chart2 = (ChartPanel3) graph.chartList.get(i)).selectedIndicator != null && chart2.selectedIndicator.isBacktest) {
	                		// A clone of the trades list is walked, not the list itself.
	                		ListStack arrows = (ListStack) ((BacktestPanel) chart2.selectedIndicator).trades.clone();
	                		for (int i2 = 0; i2 < arrows.size(); i2++) {
	                			DrawObject drawing = (DrawObject) arrows.get(i2);
	                			tmpDrawObjects.add(drawing);
	                			// Counts labeled signal markers that match this chart and have a
	                			// first time between the first and last visible bars.
	                			if (drawing.getKind() == 9 && ((SignalMarker) drawing).text != null && drawing.matches(chart, multiple) && drawing.times[0] >= chart.controller.allTimes[chart.controller.firstBar] && drawing.times[0] <= chart.controller.allTimes[chart.controller.lastBar]) {
	                				cnt++;
	                			}
	                		}
	                	}
	                }

	                // For example, 201 such markers hide labels while this batch is painted; the
	                // flag is reset right after.
	                if (cnt > 200) {
	                	SignalMarker.hideLabels = true;
	                }
		            // The surface passed is null, so markers that have no surface yet are skipped
		            // by paintList.
		            paintList(g, tmpDrawObjects, chart, multiple, false, false, null);
		            SignalMarker.hideLabels = false;
	        	}
        	}
        	// For keys other than the surface's own isin, only selectable objects are taken.
        	// Deferred is true, so selectable lines and objects are collected and not painted
        	// here; what paintList returns for texts is dropped.
        	ListStack all = context.getCategoryKeys(surface);
        	ListStack clone;
            clone = new ListStack();
			for (int i = 0; i < all.size(); i++) {
				String key;
                if (context.objectsByStock.containsKey(key = (String) all.get(i))) {
                   Hashtable models;
                   if ((models = (Hashtable) context.objectsByStock.get(key)) != null && models.containsKey(chart.selectedIndicator.type)) {
					   clone.addAll(paintList(g, (ListStack) models.get(chart.selectedIndicator.type), chart, multiple, !surface.isin.equals(key), true, surface));
					}
				}
				if (context.linesByStock.containsKey(key = (String) all.get(i))) {
					Hashtable models;
					if ((models = (Hashtable) context.linesByStock.get(key)) != null && models.containsKey(chart.selectedIndicator.type)) {
						clone.addAll(paintList(g, (ListStack) models.get(chart.selectedIndicator.type), chart, multiple, !surface.isin.equals(key), true, surface));
					}
				}
				if (context.textsByStock.containsKey(key = (String) all.get(i))) {
					Hashtable models;
					if ((models = (Hashtable) context.textsByStock.get(key)) != null && models.containsKey(chart.selectedIndicator.type)) {
						paintList(g, (ListStack) models.get(chart.selectedIndicator.type), chart, multiple, !surface.isin.equals(key), true, surface);
					}
				}
			}

			/* sort the collected lines by label position */
			ListStack process = new ListStack();
			// Every collected entry is cast to LineDrawing. Entries whose computeScreenPoints
			// fails are dropped. The rest are inserted in ascending indexes[0]; an equal value
			// goes after existing ones, so [10, 30] plus 20 becomes [10, 20, 30].
			for (int i = 0; i < clone.size(); i++) {
				   LineDrawing drawing = (LineDrawing) clone.get(i);
				    float[] val = new float[4];
				    int[][] pars = new int[2][2];
				    int[] labels = new int[3];
				    if (drawing.computeScreenPoints(chart, g, false, val, pars, labels)) {
				    	IndicatorData data = new IndicatorData();
				    	data.values = val;
				    	data.matrix = pars;
				    	data.indexes = labels;
				    	data.source = (LineDrawing) drawing;

				    	boolean flag = false;
				        for (int i2 = 0; i2 < process.size(); i2++) {
				        	IndicatorData track;
				        	if (data.indexes[0] < (track = (IndicatorData) process.get(i2)).indexes[0]) {
				        		process.add(i2, data);
				        		flag = true;
				        		break;
				        	}
				        }

				        if (!flag) {
				        	process.add(data);
				        }
				    }
			}

			// Only entries with indexes[0] or indexes[2] other than -1 take part in the shifting;
			// process still holds all of them for painting.
			clone = new ListStack();
			for (int i = 0; i < process.size(); i++) {
				if (((IndicatorData) process.get(i)).indexes[0] != -1 || ((IndicatorData)  process.get(i)).indexes[2] != -1) {
					clone.add(process.get(i));
				}
			}

			/* shift the labels apart so that they don't overlap */
			if (clone.size() > 1) {
				for (int i = 1; i < clone.size(); i++) {
					IndicatorData track;
					IndicatorData zero = (IndicatorData) clone.get(i);
					if (zero.indexes[0] - 2 < (track = (IndicatorData) clone.get(i - 1)).indexes[2]) {
						// The cap keeps indexes[2] from passing topMargin + plotHeight - 1.
						int value = Math.min(track.indexes[2] - zero.indexes[0] + 2, ChartPanel3.topMargin + (int) chart.plotHeight - 1 - zero.indexes[2]);
						zero.indexes[0] += value;
						zero.indexes[1] += value;
						zero.indexes[2] += value;
					}
				}

				// Backward pass: an earlier label that overlaps the next is moved the other way,
				// limited by how far its start is from topMargin. It repeats clone.size() times.
				for (int i = 0; i < clone.size(); i++) {
					for (int i2 = 0; i2 < clone.size() - 1; i2++) {
						IndicatorData zero = (IndicatorData) clone.get(i2);
						IndicatorData one = (IndicatorData) clone.get(i2 + 1);
						if (zero.indexes[2] > one.indexes[0] - 2) {
							int value = Math.min(zero.indexes[2] - one.indexes[0] + 2, zero.indexes[0] - ChartPanel3.topMargin + 1);
							zero.indexes[0] -= value;
							zero.indexes[1] -= value;
							zero.indexes[2] -= value;
						}
					}
				}

				// The forward pass is repeated clone.size() times to settle overlaps created by
				// the backward pass.
				for (int i = 0; i < clone.size(); i++) {
					for (int i2 = 1; i2 < clone.size(); i2++) {
						IndicatorData track;
						IndicatorData zero = (IndicatorData) clone.get(i2);
						if (zero.indexes[0] - 2 < (track = (IndicatorData) clone.get(i2 - 1)).indexes[2]) {
							int value = Math.min(track.indexes[2] - zero.indexes[0] + 2, ChartPanel3.topMargin + (int) chart.plotHeight - 1 - zero.indexes[2]);
							zero.indexes[0] += value;
							zero.indexes[1] += value;
							zero.indexes[2] += value;
						}
					}
				}
			}

			// clone and process share the IndicatorData objects, so the shifted indexes show here;
			// entries left out of clone are painted with their original indexes.
			for (int i = 0; i < process.size(); i++) {
				IndicatorData drawing = (IndicatorData) process.get(i);

				drawing.source.labelY = drawing.indexes[1];
				drawing.source.paint(chart, g, false, false, false, false, drawing.source.partner, drawing.values, drawing.matrix);
			}
        }

		// Plug-in objects are painted straight away, whatever direct is, for the selected
		// indicator type only.
		for (int i = 0; i < context.plugIns.size(); i++) {
			Hashtable list;
			if ((list = ((PlugInInterface) context.plugIns.get(i)).getObjectsToDraw(surface, chart, direct)) != null && list.containsKey(chart.selectedIndicator.type)) {
				DrawObject.paintList(g, (ListStack) list.get(chart.selectedIndicator.type), chart, multiple, false, false, surface);
			}
		}
    }

    /**
     * Same walk as paintObjects but with no backtest markers, collecting or label layout; each
     * list goes to paintListSimple.
     */
    public static void paintObjectsSimple(Graphics g, IndicatorBase2 surface, ChartPanel3 chart, boolean multiple, boolean direct, ChartController context) {
        if (direct) {
        	ListStack all = context.getCategoryKeys(surface);
			for (int i = 0; i < all.size(); i++) {
				String key;
                if (context.objectsByStock.containsKey(key = (String) all.get(i))) {
                   Hashtable models;
                   if ((models = (Hashtable) context.objectsByStock.get(key)) != null && models.containsKey(chart.selectedIndicator.type)) {
					   paintListSimple(g, (ListStack) models.get(chart.selectedIndicator.type), chart, multiple, !surface.isin.equals(key), surface);
					}
				}
				if (context.linesByStock.containsKey(key = (String) all.get(i))) {
					Hashtable models;
					if ((models = (Hashtable) context.linesByStock.get(key)) != null && models.containsKey(chart.selectedIndicator.type)) {
						paintListSimple(g, (ListStack) models.get(chart.selectedIndicator.type), chart, multiple, !surface.isin.equals(key), surface);
					}
				}
				if (context.textsByStock.containsKey(key = (String) all.get(i))) {
					Hashtable models;
					if ((models = (Hashtable) context.textsByStock.get(key)) != null && models.containsKey(chart.selectedIndicator.type)) {
						paintListSimple(g, (ListStack) models.get(chart.selectedIndicator.type), chart, multiple, !surface.isin.equals(key), surface);
					}
				}
			}
        }

		for (int i = 0; i < context.plugIns.size(); i++) {
			Hashtable list;
			if ((list = ((PlugInInterface) context.plugIns.get(i)).getObjectsToDraw(surface, chart, direct)) != null && list.containsKey(chart.selectedIndicator.type)) {
				DrawObject.paintListSimple(g, (ListStack) list.get(chart.selectedIndicator.type), chart, multiple, false, null);
			}
		}
    }

	public void setCategory(IndicatorBase2 surface) {
		this.surface = surface;
	}

	public boolean hasPointCount(int count) {
		if (times.length == count) {
			return true;
		}
		return false;
	}

	public boolean isLocked() {
		return false;
	}

    /**
     * x is not used; the value comes from y alone. Unless isUnused holds, a time past the last
     * data bar is clamped to that bar's time.
     */
    public void moveTo(ChartPanel3 chart, long time, int x, int y, int index) {

        /* clamp to the last bar time */
    	if (!DrawObject.isUnused(chart.controller) && time > chart.controller.allTimes[chart.controller.lastDataBar()]) {
    		time = chart.controller.allTimes[chart.controller.lastDataBar()];
    	}

        setValue(time, chart.valueAt((float) y, 0), index);
    }

	/**
	 * Writes the saved arrays too, so a later backup or commit keeps the new point.
	 */
	public void setValue(long time, float value, int index) {
    	times[index] = time;
    	savedTimes[index] = time;
        values[index] = value;
        savedValues[index] = value;
    }

	public void backup(ChartPanel3 chart) {
		for (int i = 0; i < times.length; i++) {
			savedTimes[i] = times[i];
			savedValues[i] = values[i];
		}
	}

    /**
     * Returns null and leaves dist untouched when the summary is not showing. Otherwise dist[0]
     * gets the best distance, or 0 when nothing was hit.
     */
    public static DrawObject findClosest(int x, float y, float[] dist, ChartPanel3 chart, IndicatorBase2 context, boolean all, boolean mainLayerOnly, ChartController context2, boolean unlocked) {
        DrawObject[] drawing = new DrawObject[1];
        if (!context2.showingSummary) {
        	return null;
        }
        DrawObject ret = null;
        boolean next = false;
        float value = 0;
        float value2 = 0;
        	ListStack all2 = context2.getCategoryKeys(context);
			for (int i = 0; i < all2.size(); i++) {
				String key;
				// Pass 0 searches lines, 1 objects and 2 texts; mainLayerOnly limits the search to
				// lines.
				for (int i2 = 0; i2 < (mainLayerOnly ? 1 : 3); i2++) {
					// Cleared each pass because value2 keeps its old value when a table lacks the
					// key; the null check below then ignores that stale value.
					drawing[0] = null;
					switch (i2) {
					case 0:
			            if (context2.linesByStock.containsKey(key = (String) all2.get(i))) {
			                value2 = findNearest((Hashtable) context2.linesByStock.get(key), drawing, x, y, chart, all, mainLayerOnly, !context.isin.equals(key), unlocked, context);
			            }
			            break;
					case 1:
			            if (context2.objectsByStock.containsKey(key = (String) all2.get(i))) {
			            	value2 = findNearest((Hashtable) context2.objectsByStock.get(key), drawing, x, y, chart, all, false, !context.isin.equals(key), unlocked, context);
			            }
			            break;
					case 2:
						if (context2.textsByStock.containsKey(key = (String) all2.get(i))) {
							value2 = findNearest((Hashtable) context2.textsByStock.get(key), drawing, x, y, chart, all, false, !context.isin.equals(key), unlocked, context);
						}
						break;
					}
					// Only a strictly smaller distance replaces the best, so on a tie the earlier
					// hit stays. Lines at 8 and objects at 5 pick the object.
					if (drawing[0] != null && (!next || value > value2)) {
						ret = drawing[0];
						value = value2;
						next = true;
					}
				}
	        }

        dist[0] = value;
        return ret;
    }

    /* screen distance from (x, y) to the point at index, or -1 when that point is off the plot */
    public float distanceTo(int x, float y, ChartPanel3 chart, int index) {
        float scrY = chart.valueToY(values[index], 0);
        float scrX = chart.controller.screenXOf(chart, times[index]);
        if (scrX < 1 || scrX > 1 + chart.plotWidth ||
        		scrY < ChartPanel3.topMargin || scrY > ChartPanel3.topMargin + chart.plotHeight) {
            return -1f;
        }
        return (float) Math.sqrt(NumberFormatter.square(Math.abs(x - scrX)) + NumberFormatter.square(Math.abs(y - scrY)));
    }

    /**
     * Backtest queries are never stored; otherwise the key's table is created on first use.
     */
    public void addToLayer(String indicator, String key) {
    	if (BacktestSettings.isBacktestQuery(indicator)) {
    		return;
    	}

    	if (!context.objectsByStock.containsKey(key)) {
        	context.objectsByStock.put(key, new Hashtable());
        }

    	register((Hashtable) context.objectsByStock.get(key), indicator, key);
    }

    public void removeFromLayer(String indicator, String key) {
    	if (!context.objectsByStock.containsKey(key)) {
        	return;
        }

    	unregister((Hashtable) context.objectsByStock.get(key), indicator, key);
    }

    /**
     * Searches only the "-1" key's "99" list and returns the first object with this kind and
     * index, else null.
     */
    public static DrawObject findByKey(Hashtable c, int kind, int index) {
    	DrawObject ret = null;
    	Hashtable objs;
		if (c.containsKey("-1") && (objs = (Hashtable) c.get("-1")).containsKey("99")) {
			ListStack temp6;
			for (int i = 0; i < (temp6 = (ListStack) objs.get("99")).size(); i++) {
				DrawObject drawing;
				if ((drawing = (DrawObject) temp6.get(i)).getKind() == kind && drawing.index == index) {
					return (DrawObject) temp6.get(i);
				}
			}
		}
		return ret;
    }

    /**
     * An object already in the list is not added again; the key is marked dirty only when
     * isRegistrable is true.
     */
    public final void register(Hashtable c, String indicator, String key) {
		if (!c.containsKey(indicator)) {
			c.put(indicator, new ListStack());
		}
		ListStack temp6;
		if (!(temp6 = (ListStack) c.get(indicator)).contains(this)) {
			temp6.add(this);
		}
		if (!context.dirtyModels.contains(key) && isRegistrable()) {
        	context.dirtyModels.add(key);
        }
    }

    public boolean isRegistrable() {
		return true;
	}

	/**
	 * Returns early only when the indicator has no list. After that the key is marked dirty even
	 * if this object was not in it, and a list left empty is dropped.
	 */
	public final void unregister(Hashtable c, String indicator, String key) {
		if (!c.containsKey(indicator)) {
			return;
		}
		ListStack temp6;
		if ((temp6 = (ListStack) c.get(indicator)).contains(this)) {
			temp6.remove(this);
		}
		if (temp6.isEmpty()) {
			c.remove(indicator);
		}
		if (!context.dirtyModels.contains(key)) {
        	context.dirtyModels.add(key);
        }
	}

	/**
	 * Skips selectable objects when mainLayerOnly is set, non-selectable ones in another group,
	 * and locked ones when unlocked is asked. It keeps the strictly smallest positive measure and
	 * returns 0 with found[0] null when nothing hits.
	 */
	private static float findNearest(Hashtable data, DrawObject[] found, int x, float y, ChartPanel3 chart, boolean all, boolean mainLayerOnly, boolean otherGroup, boolean unlocked, IndicatorBase2 context) {
		boolean b = false;
		DrawObject drawing = null;
		float dist = 0;
		if (data.containsKey(chart.selectedIndicator.type)) {
		    ListStack objs;
		    for (int i = 0; i < (objs = (ListStack) data.get(chart.selectedIndicator.type)).size(); i++) {
		    	DrawObject obj = (DrawObject) objs.get(i);
		    	if (obj.surface == null && context != null) {
		    		 obj.setCategory(context);
				}

		    	float measured;
		    	if ((!mainLayerOnly || !obj.isSelectable()) && (!otherGroup || obj.isSelectable()) && (!unlocked || !obj.isLocked()) && obj.matches(chart, all)
		    			&& (measured = obj.measure(chart, x, y)) > 0 && (!b || dist > measured)) {
		            b = true;
		            dist = measured;
		            drawing = obj;
		        }
		    }
		}

		if (!b) {
	        found[0] = null;
	    } else {
	    	found[0] = drawing;
	    }
		return dist;
	}
}
