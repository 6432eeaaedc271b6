/*
 * Keeps an ordered list of open lots (StopLevel entries) whose signed direction field holds a
 * position size, long or short. add appends a new lot or, when settings.secondEnabledOption is on,
 * merges it into the last lot. reduce consumes a quantity from the newest lot backwards and drops
 * each lot it brings to zero.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class LotQueue {
	public IndicatorSeries2 owner;
	private TradeSettings settings;
	public DrawState source;
	public List lots;
	int quantity;
	float averagePrice;
	public int direction;
	public float cost = Float.NaN;
	public int openCount = 0;
	
	public LotQueue(IndicatorSeries2 owner, TradeSettings settings, DrawState source) {
		this.owner = owner;
		this.settings = settings;
		this.source = source;
		lots = new ArrayList();
	}

	/**
	 * Walks from the newest lot to the oldest, taking from each as much of the remaining quantity
	 * as its absolute size allows, then stops once nothing remains. Example: lots of 30 then 50,
	 * reduced by 60, remove the 50 lot and leave the first at 20; a short lot of -30 reduced by 10
	 * becomes -20.
	 */
	void reduce(int quantity) {
		for (int i = lots.size()-1; i >= 0; i--) {
			StopLevel lot = ((StopLevel)lots.get(i));
			int delta = 0;
			int qty = quantity;
			if (lot.direction > 0) {
				if (lot.direction > qty) {
					lot.direction -= qty;
					delta = qty;
				} else {
					delta = lot.direction;
					lot.direction = 0;				
				}
			} else if (lot.direction < 0) {
				if (-lot.direction > qty) {
					lot.direction += qty;
					delta = qty;
				} else {
					delta = -lot.direction;
					lot.direction = 0;				
				}
			}
			quantity -= delta;
			// A lot with direction 0 consumes nothing, but it is still removed here.
			if (lot.direction == 0) {
				lots.remove(i);
			}
			if (quantity == 0) break;
		}
	}

	void add(int time, int value, float price) {
		StopLevel lot = new StopLevel(this, time, value, price, price);
		// Without merging, or when the queue is empty, each add becomes its own lot.
		if (settings.secondEnabledOption == false || lots.size() == 0 ) {
			lots.add(lot);
		} else if (lots.size() > 0) {
			// merge into the last lot, averaging prices weighted by quantity
			StopLevel prev = (StopLevel) lots.get(lots.size() - 1);
			// Example: 100 at 10 merged with 50 at 13 gives 150 at 11. A merge whose sizes cancel
			// to zero closes the last lot.
			if (prev.direction + lot.direction != 0) {
				// The merged lot keeps the later start index and has its triggered flag cleared.
				prev.startIndex = Math.max(prev.startIndex, lot.startIndex);
				prev.price = (prev.direction * prev.price + lot.direction * lot.price) / (prev.direction + lot.direction);
				prev.threshold = (prev.direction * prev.threshold + lot.direction * lot.threshold) / (prev.direction + lot.direction);
				prev.direction += lot.direction;
				prev.triggered = false;
			} else {
				lots.remove(lots.size() - 1);
			}
		}

	}
}
