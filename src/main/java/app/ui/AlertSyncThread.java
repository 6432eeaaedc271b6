/*
 * Reconciles the push parameters of owner.dataSource with a target table of key-to-state strings,
 * either on the caller's thread or on this thread. startSync stores the target, and syncOrders
 * polls until the context reports a connection request. It then computes the add, update and
 * delete entries and sends them in one sendPushQuery call. On success, queued indicators,
 * instruments and tick buffers react to their new settings. Setting stopped ends the wait and
 * skips the sync.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Brings owner.dataSource.pushParams in line with a target table by sending "A<key> <state>",
 * "U<key> <state>" and "D<key>" entries.
 */
public final class AlertSyncThread extends Thread {
	/**
	 * Keys and states are both strings, and states are read with Integer.parseInt, so a
	 * non-numeric state throws.
	 */
	Hashtable targetValues;
	int state;
	/**
	 * Checked only while waiting for the connection; once diffing starts, setting it has no
	 * effect.
	 */
	public boolean stopped;
	ChartServices owner;

	public AlertSyncThread ( final ChartServices pApplication ) {
		owner = pApplication;
	}

	public final void startSync(final Hashtable pTarget, final boolean pAsync) {
		targetValues = pTarget;
		state = 1;
		if (pAsync) {
			start();
		} else {
			syncOrders();
		}
	}

	void syncOrders() {
		// wait until the connection is available or the thread is stopped
		while (!owner.context.hasConnectionRequest) {
			if (!stopped) {
				try {
					// Polls every two seconds, and an interrupt is swallowed so the wait simply
					// goes on.
					Thread.sleep(2000L);
				}
				catch(Exception e) {
					
				}
				
			
			}else {
				break;
			}
		}
		if(!stopped) {
			// Diffing and sending happen under retryDelayMillis, the lock sendPushQuery takes, so
			// alertStates cannot change between comparison and update.
			synchronized (owner.dataSource.retryDelayMillis) {
				Hashtable table = null;
				String key = null;
				int currentState = 0;
				int newState = 0;
				final ListStack changes = new ListStack();
				// In a full sync (state 1, as startSync sets it), every existing key other than
				// "0" that the target lacks gets a delete entry.
				if (state == 1) {
					table = owner.dataSource.pushParams;
					final Enumeration existingKeys = table.keys();
					while (existingKeys.hasMoreElements()) {
						key = (String) existingKeys.nextElement();
						if (!key.equals("0") && !targetValues.containsKey(key)) {
							changes.add("D" + key);
						}
					}
				}
				
				final Enumeration targetKeys = targetValues.keys();
				while (targetKeys.hasMoreElements()) {
					key = (String) targetKeys.nextElement();
					int targetState = Integer.parseInt((String) targetValues.get(key));
					
					// Key "0" with a target state of 1 is never sent, and keys other than "0" are
					// sent only in push mode.
					if (!((key.equals("0") && targetState == 1) || (!owner.context.pushMode && !key.equals("0")))) {
						if (!owner.dataSource.pushParams.containsKey(key)) {
							changes.add("A" + key + " " + targetState);
						} else {
							currentState = Integer.parseInt((String) owner.dataSource.pushParams.get(key));
							// States are combined bitwise, but in a full sync only key "0" keeps
							// the union and every other key takes the target. With current 3 and
							// target 4, key "0" becomes 7 and any other key becomes 4. An update
							// is queued only when the result differs from the current state.
							newState = (targetState | currentState);
							if (state == 1) {
								newState = key.equals("0") ? newState : targetState;
							}
							if (((currentState != newState))) {
								changes.add("U" + key + " " + newState);
							}
						}
					}
				}
				
				// Indicators no longer queued in requestQueueB get removeUnfinished(0); looping
				// over a clone stays stable even though each call receives the live listener list.
				synchronized (owner.requestQueueB) {
					final ListStack reqList = (ListStack) owner.context.indicatorListeners.clone();
					for (int i = 0; i < reqList.size(); i++) {
						final IndicatorBase2 req = (IndicatorBase2)reqList.get( (int) i);
						if (!ChartController.isQueued(owner.requestQueueB, req, false)) {
							((SeriesCache)req.logic).removeUnfinished(0, owner.context.indicatorListeners );
						}
					}
				}
				// Nothing is sent when there are no changes, and the follow-up below runs only
				// when sendPushQuery reports success.
				if (!changes.isEmpty() && owner.dataSource.sendPushQuery(changes)) {
					
					final ListStack indicators = (ListStack)owner.context.indicatorListeners.clone();
					IndicatorBase2 indicator = null;
					for (int i = 0; i < indicators.size(); i++) {
						indicator = (IndicatorBase2)indicators.get( (int) i);
						if (ChartController.isQueued(owner.requestQueueB, indicator, false)) {
							final int alertState = owner.getIntSetting(indicator.isin);
							((SeriesCache)indicator.logic).removeUnfinished(alertState, owner.context.indicatorListeners);
						}
					}
					
					final ListStack instruments = (ListStack) owner.context.instrumentListeners.clone();
					Instrument2 instrument = null;
					for (int i = 0; i < instruments.size(); i++) {
						instrument = (Instrument2)instruments.get( (int) i);
						instrument.releaseFrom(owner.getIntSetting(instrument.isin), owner.context.instrumentListeners);
					}
					
					final ListStack tickBuffers = (ListStack) owner.context.tickListeners.clone();
					TickBuffer tickBuffer = null;
					for (int i = 0; i < tickBuffers.size(); i++) {
						tickBuffer = (TickBuffer)tickBuffers.get( (int) i);
						tickBuffer.removeFromList(owner.getIntSetting(tickBuffer.isin), owner.context.tickListeners);
					}
				}
			}
		}



	}

	public final void run() {
		syncOrders();
	}
}
