/*
 * Keeps an alert built from chart elements, publishes it to the controller and fires it. update()
 * adds, replaces or removes an alert by matching its id against context.alerts. It calls
 * register() to list the alert and its elements in context.alertElements, and unregister() to
 * withdraw an older alert with the same id. evaluate() fires the alert when every element reports
 * empty: it marks it triggered, shows a popup, plays a sound and turns any attached order into a
 * market order for validation. create() builds an order-linked alert from a chart drawing.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Color;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Logger;

import javax.sound.sampled.Clip;

public final class Alert {
	
	private ChartController context;
	
	public int id;
	/**
	 * Holds Instrument elements whose chart field points back to the owning alert; unregister(),
	 * removeFor() and copy() rely on that back link.
	 */
	public List items;
	// 0: idle, 1: on hold, 2: triggered
	public int state;
	
	public boolean repeating;
	public boolean endOfPeriod;
	public boolean enabled;
	public boolean triggered;
	public boolean disabled;
	public boolean silent;
    
	// 0: neutral, 1: enter long, 2: enter short, 3: exit with gains, 4: exit with losses
	public int alertType = 0;
	/**
	 * Selects the rule in getOffset(); the constructor starts at 30, which yields no offset.
	 */
	public int timeMode;
	public Order order;
	
	/**
	 * Signature from the last successful parse(), or null after a failed one.
	 */
	private String parsedName;
	/**
	 * Popup created on the first trigger and then reused, with its content rebuilt each time.
	 */
	private AlertTriggerDialog window;
	
	public static final Color lossColor = new Color(180, 100, 90);
	public static final Color profitColor = new Color(100, 180, 90);

	private static final Logger logger = Logger.getLogger(Alert.class.getName());
    
    public Alert(ChartController context) {
    	
    	this.context = context;
    	// An id of -1 marks an alert that register() has not yet numbered.
    	this.timeMode = 30;
    	this.id = -1;
    	this.items = new ListStack();
    	
    }
    
    public static synchronized void register(Alert alert, ChartController context) {
    	
    	// Post-increment: with alertCounter at 5 the alert gets id 5 and the counter moves to 6.
    	if (alert.id == -1)
    		alert.id = context.alertCounter++;
    	context.alerts.add(alert);
    	for (int i = 0; i < alert.items.size(); i++)
    		context.alertElements.add(alert.items.get(i));
    	((AlertsDialog)context.alertsDialog).updateVisibility();
    	
    	((AlertTableModel) context.alertsTable).setRows(context.alertElements);
    	
    	// Every chart frame repaints so its alert markers match the new set.
    	for (int i = 0; i < context.chartFrames.size(); i++) {
    		
    		final GraphPanel graphPanel = (GraphPanel)context.chartFrames.get(i);
    		graphPanel.invalidateCharts(0);
    		
    	}
    	
    }
    
    public static synchronized void unregisterById(int id, ChartController context) {
    	
    	Alert found = null;
    	for (int i = 0; i < context.alerts.size(); i++)
    		if (((Alert)context.alerts.get(i)).id == id) {
    			found = (Alert)context.alerts.get(i);
    			break;
    		}
    	if (found != null)
    		unregister(found, context);
    	
    }
    
    private static synchronized void unregister(Alert alert, ChartController context) {
    	
    	context.alerts.remove(alert);
    	// Iterates over a clone so removals from alertElements do not skip entries that shift
    	// down.
    	final ListStack x = (ListStack)context.alertElements.clone();
    	for (int i = 0; i < x.size(); i++) {
    		Instrument element;
    		if ((element = (Instrument)x.get(i)).chart == alert)
    			context.alertElements.remove(element);
    	}
    	((AlertsDialog)context.alertsDialog).updateVisibility();
    	
    	// Detaches and cancels the linked order before the charts repaint.
    	alert.release();
    	
    	for (int i = 0; i < context.chartFrames.size(); i++) {
    		
    		final GraphPanel graphPanel = (GraphPanel)context.chartFrames.get(i);
    		graphPanel.invalidateCharts(0);
    		
    	}

    }
    
	public static void create(ChartController context, AlertSeries template, ChartPanel3 chart, LineDrawing drawing, Order order) {
		
		Alert alert = new Alert(context);
		
		AlertSeries series = new AlertSeries(context);
		series.chart = alert;
		// If the series cannot attach to the chart, nothing is created or registered.
		if (!series.attach(chart.controller, chart, context))
			return;
		// Buy orders make an enter-long alert and all others enter-short, which later picks the
		// sound in evaluate().
		if (order.isBuy())
			series.chart.alertType = 1;
		else
			series.chart.alertType = 2;
		series.chart.repeating = false;
		series.chart.enabled = false;
		series.chart.endOfPeriod = false;
		series.loaded = false;
		alert.items.add(series);
		
		series.primary = chart.selectedIndicator;
		series.primaryIndex = 0;
		series.secondary = null;
		series.secondaryIndex = -1;
		series.threshold = 0;
		series.symbol = drawing;
		series.refreshValues();
		// refreshValues() may have changed the study, so the primary indicator is reread from its
		// first chart.
		series.primary = ((ChartPanel3)series.study.chartList.get(0)).selectedIndicator;
		series.selected = false;
		// visible is true for stop buys and for limit sells; for any other order type it is true
		// when the primary value is currently below the secondary.
		if (order.getType().equals("STP"))
			series.visible = order.isBuy();
		else if (order.getType().equals("LIM"))
			series.visible = !order.isBuy();
		else
			series.visible = series.primaryValue < series.secondaryValue;
		series.enabled = false;
		
		alert.order = order;
		// Order and alert reference each other; release() removes this link again.
		order.setData("alert", alert);
		// Order-linked alerts are silent, so evaluate() skips the popup, sound and markers for
		// them.
		alert.silent = true;
		
		// Not forced, so this registers a new alert or replaces one with the same id.
		alert.update(/* forced */ false, /* save */ true, /* changed */ false);

	}
    
	public final Alert copy() {
		
		Alert alert;
		(alert = new Alert(context)).id = id;
		alert.enabled = enabled;
		alert.state = state;
		alert.triggered = triggered;
		alert.repeating = repeating;
		alert.alertType = alertType;
		alert.endOfPeriod = endOfPeriod;
		alert.disabled = disabled;
		alert.silent = silent;
		alert.timeMode = timeMode;
		if (order != null) {
			try {
				alert.order = (Order)order.clone();
			} catch (final CloneNotSupportedException e) {
				ErrorLog.logWarning(logger, e);
			}
			// The cloned order is linked to the copy, not to the original.
			alert.order.setData("alert", alert);
		}
		for (int i = 0; i < items.size(); i++) {
			Instrument element;
			// An element that cannot be copied makes the whole copy fail with null, and the
			// elements copied so far are dropped.
			if ((element = ((Instrument)items.get(i)).copy()) == null)
				return null;
			alert.items.add(element);
			// Re-parents the copied element so lookups by owning alert find it under the copy.
			element.chart = alert;
		}
		
		return alert;
		
	}
	
	public final void release() {
		
		if (order != null) {
			order.removeData("alert");
			try {
				// A refused status change is only logged; the order reference is cleared either
				// way.
				order.setStatus(10);
			} catch (final InputException e) {
				ErrorLog.logWarning(logger, e);
			}
			order = null;
		}
		
		// Elements refresh after the order is gone so they redraw without it.
		for (int i = 0; i < items.size(); i++)
			((Instrument)items.get(i)).refresh();
		
	}
	
	public final synchronized void evaluate() {
		
		// An alert without elements never fires.
		if (items.size() == 0)
			return;

		// While on hold (state 1) the alert is not evaluated at all.
		if (state == 1)
			return;
		
		boolean empty = true;
		for (int i = 0; i < items.size(); i++)
			empty = ((Instrument)items.get(i)).isEmpty() && empty;
		if (!empty) {
			
			if (!repeating)
				for (int i = 0; i < items.size(); i++) {
					final Instrument element;
					// A one-shot alert goes on hold when any element is dirty and both that
					// element and its parent are marked changed.
					if ((element = (Instrument)items.get(i)).isDirty() && element.changed && element.getParent().changed)
						state = 1;
				}
			
			// Once the condition stops holding, a triggered alert is rearmed so it can fire again.
			if (state == 2) {
				state = 0;
				triggered = false;
			}
			return;
			
		}
		
		// Acts only on the transition into state 2; further evaluations while still triggered do
		// nothing.
		if (state != 2) {
			
			state = 2;
			triggered = true;
			((AlertsDialog)context.alertsDialog).updateVisibility();
			
			if (repeating)
				context.getCommandForChart().execute();
			
			/*
			 * Selected items are cleared once the alert has triggered.
			 */
			for (int i = 0; i < items.size(); i++) {
				final Instrument element;
				if ((element = (Instrument)items.get(i)).selected) {
					element.clear();
					// Clearing a selected element sets the state back to 0, so the alert does not
					// stay in the triggered state.
					state = 0;
				}
			}
			
			// The popup, sound and markers each need silent to be false and the controller's
			// matching option to be set.
			if (context.popupAlert && !silent) {
				if (window == null)
					window = new AlertTriggerDialog(context, this);
				window.getContentPane().removeAll();
				window.buildContent();
				window.setVisible(true);
			}
			
			if (context.alertSong && !silent) {
				
				// A clip still playing from an earlier trigger is stopped so the new one does not
				// play over it.
				if (context.currentClip != null) {				
					context.currentClip.stop();	
					context.currentClip = null;
				}

	    		// Each alert type uses the user's chosen clip and falls back to the matching
	    		// default; types outside 1 to 4 use the neutral clips.
	    		Clip clip = null;
	    		if (alertType == 1) {
	    			if ((clip = context.alertUpSound) == null)
	    				clip = context.defaultLongClip;
	    		} else if (alertType == 2) {
	    			if ((clip = context.alertDownSound) == null)
	    				clip = context.defaultShortClip;
	    		} else if (alertType == 3) {
	    			if ((clip = context.alertExitGainSound) == null)
	    				clip = context.defaultGainClip;
	    		} else if (alertType == 4) {
	    			if ((clip = context.alertExitLossSound) == null)
	    				clip = context.defaultLossClip;
	    		} else
	    			if ((clip = context.alertNeutralSound) == null)
	    				clip = context.defaultClip;
	    		if (clip != null) {
		    		if (clip != null) {				
						// Remembered so the next trigger can stop it, which matters when it loops
						// continuously.
						context.currentClip= clip;			
		        		// Rewinds because a clip that already played would otherwise resume at its
		        		// end.
		        		clip.setFramePosition(0);
		        		if (context.alertLoopSong) 				
		    				clip.loop(Clip.LOOP_CONTINUOUSLY);
		    			else   			    			
		    				clip.start();
		    			
		    		} 	  		
	    		}
	    				 	
			}
			
			if (context.displayAlert && !silent) {
				
				final ListStack x = new ListStack();
				for (int i = 0; i < items.size(); i++)
					((Instrument)items.get(i)).addMarker(x);
				
			}
			
			if (order != null) {
				
				synchronized (order) {
					
					try {
						
						Order destination;
						// The managed order for the same position receives this alert's order
						// fields and is the one passed on.
						destination = order.getManager().findOrder(order.getPosition());						
						destination.copyFrom(order);
						// Clearing the reference keeps a later trigger from passing the order on
						// again; the order's drawing is also taken off layer "11" of its
						// instrument.
						order = null;
						if (destination.getData("drawingObject") != null) {
							((DrawObject)destination.getData("drawingObject")).removeFromLayer("11", destination.getPosition().instrument.isin);
						}
						
			        	// The user's order type is kept under "usertype" before the order becomes
			        	// a market order valid until end of day.
			        	destination.setData("usertype", destination.getType());
						destination.setType("MKT");
						destination.setValidity(TimeLimit.endOfDay);
						// A cash volume is then turned into units as cash / (last × exchange
						// rate), truncated and signed like the old volume: cash 1000, last 20,
						// rate 1 gives 50, or -50 if the old volume was negative.
						destination.setOrigin("ALERT");
						
						// convert the volume given in cash into units
						if (destination.getVolumeInCash()!= 0 && destination.getPosition().instrument.lastQuote != null)
							destination.setVolume((destination.getVolume() < 0 ? -1 : 1) * (int)(destination.getVolumeInCash() / (destination.getPosition().instrument.lastQuote.last * destination.getPosition().exchangeRate)));
						destination.getBroker().getGuiManager().showOrderValidationFrame(destination, 0);
						
					} catch (final InputException e) {
						
						ErrorLog.logWarning(logger, e);
						
					}
					
				}
				
			} 
			return;
			
		}
				
	}
	
	public static boolean containsFor(ChartController context, DrawObject drawing) {
		
		// Scans the whole list without stopping at the first match.
		boolean found = false;
		for (int i = 0; i < context.alertElements.size(); i++) {
			final Instrument element;
			if ((element = (Instrument)context.alertElements.get(i)).symbol == drawing)
				found = true;
		}
		return found;
		
	}
	
	public static void removeFor(ChartController context, DrawObject drawing) {
		
		// Collects each owning alert once, even when several of its elements use the drawing.
		final ListStack x = new ListStack();
		for (int i = 0; i < context.alertElements.size(); i++) {
			final Instrument element;
			if ((element = (Instrument)context.alertElements.get(i)).symbol == drawing) {
				if (!x.contains(element.chart))
					x.add(element.chart);
			}
		}
		Alert alert;
		for (int i = 0; i < x.size(); i++) {
			alert = (Alert)x.get(i);
			// A forced update means removal, so every alert using the drawing is unregistered.
			alert.update(/* forced */ true, true, false);
		}
		
		((AlertCreationFrame)context.alertFrame).setChartData(drawing, null);
		
	}
	
	public final String serialize() {
		
		final IndicatorScriptWriter writer = new IndicatorScriptWriter((FunctionLinker)context.linker);
		String s = "";
		for (int i = 0; i < items.size(); i++)
			s += ((Instrument)items.get(i)).format(writer, false, true) + "\n";
		// Each element sits on its own line, followed by the flags; for elements a and b, at end
		// of period and not disabled, the result is "a\nb\n;endofperiod=t;disabled=f".
		return s + ";endofperiod=" + (endOfPeriod ? "t" : "f") + ";disabled=" + (disabled ? "t" : "f");
		
	}

	public final boolean parse(boolean forced) {
		
		final IndicatorScriptWriter writer = new IndicatorScriptWriter((FunctionLinker)context.linker);
		String s = "";
		for (int i = 0; i < items.size(); i++)
			s += ((Instrument)items.get(i)).format(writer, forced, false) + "\n";
		IndicatorParser parser = null;
		try {
			// The elements are parsed together as one function under the fixed name "@PARSENAME@";
			// a false result is turned into an exception so that both kinds of failure show the
			// parser's error.
			if (!(parser = new IndicatorParser(new StringReader(s))).parse((FunctionLinker)context.linker, "@PARSENAME@", 103, new String[] {}, new float[] {}, true))
				throw new Exception();
		} catch (final Exception e) {
			context.messageDialogs.showMessageDetailed(parser.errorMessage, TextsManager.getString("common.errortitle"), false, 2, e);
			parsedName = null;
			return false;
		}
		final FunctionLinker linker = (FunctionLinker)context.linker;
		parsedName = linker.buildSignature(linker.getFunction("@PARSENAME@"));
		if (parsedName == null)
			context.messageDialogs.showMessageDetailed(linker.errorMessage, TextsManager.getString("common.errortitle"), false, 2, null);
		
		linker.declareFunction("@PARSENAME@");
		if (parsedName != null)
			return true;
		return false;
		
	}
	
    public final String getLabel() {
    	
        String s = "";
        // Any alertType outside 0 to 4 yields an empty label.
        switch (alertType) {
        	
	        case 0:
	        	s = TextsManager.getString("alerts.neutralalert");
	        	break;
	        case 1:
	        	s = TextsManager.getString("alerts.enterlongalert");
	        	break;
	        case 2:
	        	s = TextsManager.getString("alerts.entershortalert");
	        	break;
	        case 3:
	        	s = TextsManager.getString("alerts.exitwithgainsalert");
	        	break;
	        case 4:
	        	s = TextsManager.getString("alerts.exitwithlossesalert");
	        	break;
        }
        return s;
        
    }
	
	public static void retarget(ChartController context, DrawObject drawing, DrawObject newDrawing) {
		
		boolean updated = false;
		for (int i = 0; i < context.alertElements.size(); i++) {
			final Instrument element;
			if ((element = (Instrument)context.alertElements.get(i)).symbol == drawing) {
				element.setSymbol((LineDrawing)newDrawing);
				updated = true;
			}
		}
		
		((AlertCreationFrame)context.alertFrame).setChartData(drawing, newDrawing);
		
		// The table is rebuilt only when at least one element got the new drawing.
		if (updated)
			((AlertTableModel) context.alertsTable).setRows(context.alertElements);
		
	}
	
	public static boolean checkLimit(ChartController context) {
		
		int i = 0;
		for (int i1 = 0; i1 < context.alertElements.size(); i1++) {
			final Instrument element;
			if ((element = (Instrument)context.alertElements.get(i1)).isReady())
				i++;
		}
		// Only ready elements count: with 19 the check passes, and at 20 the message is shown and
		// false is returned.
		if (i >= 20) {
			new TaskThread(context).startSelection(TextsManager.getString("alerts.toomanyalerstitle"), TextsManager.getString("help.HelpTooManyAlertsMessage"), 1);
			return false;
		}
		return true;
		
	}
	
	/**
	 * The changed flag is ignored; this is always a forced update with saving, which means
	 * removal.
	 */
	public final void fireForced(boolean changed) {
		
		update(/* forced */ true, true, false);
		
	}
	
	/**
	 * Both arguments are ignored; this is a non-forced update with saving, which registers or
	 * replaces.
	 */
	public final void trigger(boolean save, boolean changed) {
		
		update(/* forced */ false, true, false);
		
	}
	
	private void update(boolean forced, boolean save, boolean changed) {
		
		// 0: new alert, 1: replaces a registered alert, 2: removal
		int code = forced ? 2 : 0;
		Alert deleted = null;
		for (int i1 = 0; i1 < context.alerts.size(); i1++) {
			final Alert alert;
			if ((alert = (Alert)context.alerts.get(i1)).id == id) {
				deleted = alert;
				break;
			}
		}
		
		// Removing an alert that is not registered does nothing.
		if (code == 2 && deleted == null)
			return;
		
		if (code != 2 && deleted != null)
			code = 1;

		if (code != 2) {
			// A repeating alert wraps each ready element in a ConditionalOrder, detaches its
			// drawing and must parse before anything is registered.
			if (repeating) {
				
				final ListStack x = new ListStack();
				for (int i = 0; i < items.size(); i++) {
					if (((Instrument)items.get(i)).isReady()) {
						AlertSeries d;
						x.add(new ConditionalOrder(context, (d = (AlertSeries)items.get(i))));
						d.symbol = null;
						d.refresh();
					} else
						x.add(items.get(i));
				}
				items = x;
				// A parse failure leaves this alert unregistered and skips all later steps,
				// including withdrawing the older alert.
				if (!parse(changed))
					return;
				
			}
		}
		
		if (code == 0 || code == 1) {
			
			for (int i = 0; i < items.size(); i++) {
				
				final Instrument element = (Instrument)items.get(i);
				// Index elements load their data only while the alert is not disabled.
				if (!disabled && element.isIndex())
					element.load();
				
			}
			register(this, context);
			
			if (order != null) {
				
		        synchronized (order) {
		        	
			        if (order.getData("drawingObject") != null) {
			        	
			        	// The order's drawing is taken off layer "11" unless a ready element of
			        	// this alert still uses it.
			        	boolean found = false;
			        	for (int i = 0; i < items.size(); i++) {
			        		if (((Instrument)items.get(i)).isReady()) {
			        			final AlertSeries d = (AlertSeries)items.get(i);
			        			if (d.symbol == order.getData("drawingObject")) {
				        			found = true;
			        				break;
			        			}
			        		}
			        	}
			        	if (!found) {
				        	((DrawObject)order.getData("drawingObject")).removeFromLayer("11", order.getPosition().instrument.isin);
				        	order.removeData("drawingObject");
			        	}
			        }
					long now;
		            // The shared calendar is locked while it is filled with the current date.
		            synchronized (DateUtils.calendar) {
		                DateUtils.currentDate(DateUtils.calendar);
		                now = DateUtils.packCalendar(DateUtils.calendar);
		            }
		            // The broker's gmtoffset, times 60, is added to the current date, and the
		            // result becomes the order's date.
		            int offset = 60 * ((Broker)context.brokersByName.get(order.getBroker().id)).gmtoffset;
					order.setDate(DateUtils.addTimeSpan(now, 0, offset, 0));
					
			        final BackgroundIndicator command;
					(command = context.createCommand()).setOrderInfo(order.getBroker(), this, order, true);
					command.start();
					
		        }
		        
			}
			
		}
		
		if (code == 2 || code == 1) {
			
			if (deleted.order != null) {
				
				final BackgroundIndicator command;
				(command = context.createCommand()).setOrderInfo((Broker)context.brokersByName.get(deleted.order.getBroker().id), deleted, deleted.order, false);
				command.start();
				
			}
			
			// In a replace the new alert is already registered; elements are matched by owning
			// alert, so those of a different new Alert object stay listed.
			if (deleted != null)
				unregister(deleted, context);
			
		}
		
		// A repeating alert that was added or replaced closes the alert frame.
		if (code != 2 && repeating) {
			context.alertFrame.setVisible(false);
		}
			
		if (repeating || deleted != null && deleted.repeating) {
			
			// Pending lists change only for alerts without an order: a withdrawn repeating alert's
			// id is recorded once as a string, and an enabled repeating alert that was added or
			// replaced is queued.
			if (order == null) {
				if (deleted != null && deleted.repeating && (code == 2 || code == 1) && !context.pendingAlertIds.contains(String.valueOf(this.id)))
					context.pendingAlertIds.add(String.valueOf(this.id));
				if (repeating && (code == 0 || code == 1) && !disabled)
					context.pendingAlerts.add(this);
			}
			// The save request is honoured only when this alert or the replaced one is repeating.
			if (save)
				context.showSavingAlert();
			
		} else {
			
			// A non-repeating alert closes the frame unless this was a removal.
			if (code != 2)
				context.alertFrame.setVisible(false);
			
		}
		
	}
	
	public final int getOffset(Market market) {
		
		int offset;
		// A timeMode of 30 gives 0; 31 gives minus the market time scale and DateUtils.version;
		// any other value is taken relative to the time scale, so timeMode 60 with timeScale 15
		// gives 45.
		if (timeMode == 30)
			offset = 0;
		else if (timeMode == 31)
			offset = -market.timeScale - DateUtils.version;
		else
			offset = timeMode - market.timeScale;
		return offset;
		
	}
	
	public final boolean isAnyActive() {
		
		boolean active = false;
		// Stops at the first dirty element.
		for (int i = 0; !active && i < items.size(); i++)
			if (((Instrument)items.get(i)).isDirty())
				active = true;
    	return active;
    	
	}
    
}
