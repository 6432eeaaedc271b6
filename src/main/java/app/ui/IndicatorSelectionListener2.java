package app.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class IndicatorSelectionListener2 implements ItemListener {

	private ChartController target;

	private int index;

	public IndicatorSelectionListener2(ChartController target, int index) {
		this.target = target;
		this.index = index;
	}

	/**
	 * Passes the index to the target when the item gets selected.
	 */
	public final void itemStateChanged(ItemEvent e) {
		// The DESELECTED event fired for the previous item is ignored, so setMode runs once per
		// change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			target.setMode(index);
		}
	}
}
