/*
 * Chart drawing that shows a stop-limit order as two line drawings: slot 0 holds the stop price
 * and slot 1 the limit. handle accepts only a "STPLIM" order and takes its prices. refresh then
 * rebuilds both lines from the shared times, values and display state, giving each line its own
 * cloned order. setValue and applyAt move the anchors and call refresh. paintOne, paint and
 * collect copy the master order's modified flag, status and volume onto the line orders, and the
 * broker's OCO and double-stop flags decide labels, line types and whether the price band is
 * shaded.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;
import java.util.logging.Logger;

public final class StopLimitLine extends DrawObject implements OrderHandler {
	private static final Logger logger = Logger.getLogger(StopLimitLine.class.getName());

	private Order order;
	/**
	 * Index 0 draws the stop and index 1 the limit; both are rebuilt by refresh whenever the order
	 * or anchors change.
	 */
	public LineDrawing[] lines;

	public StopLimitLine(ChartController context) {
		this.context = context;
		// Every per-point array has two slots, one for each anchor time shared by both lines.
		this.times = new long[2];
		this.savedTimes = new long[2];
		this.values = new float[2];
		this.savedValues = new float[2];
		this.flags = new boolean[2];
		this.lines = new LineDrawing[2];
		this.minIndex = this.context.colorMode;

		for (int i = 0; i < this.lines.length; ++i) {
			// Each line keeps its own LineDrawing for its whole life; only its order and values
			// are replaced later.
			this.lines[i] = new LineDrawing(this.context, 5, false);
		}
	}

	public final DrawObject copy() {
		StopLimitLine dst = new StopLimitLine(this.context);
		StopLimitLine src = this;
		// copyFrom brings over the base drawing state; the order is then copied into a new
		// MarketOrder whose "drawingObject" data points at the copy, not at this line.
		dst.copyFrom(this);

		if (this.order != null) {
			try {
				dst.order = new MarketOrder();
				dst.order.copyFrom(src.order);
				dst.order.setOrigin("LINE");
				dst.order.setData("drawingObject", dst);
			} catch (InputException e) {
				// A failing order copy is only logged as a warning, and the copy is still
				// refreshed and returned.
				ErrorLog.logWarning(logger, e);
			}
		}

		dst.refresh();
		return dst;
	}

	public final int getKind() {
		return 14;
	}

	public final void reset() {
		// Reopens the order modification frame only under the conditions isDragging checks.
		if (this.isDragging()) {
			this.order.getBroker().getGuiManager().getOrderModificationFrame(this.order)
					.setVisible(true);
		}

	}

	public final boolean isDragging() {
		// True only when an order exists, can be cancelled, is not already marked modified, and
		// its broker allows modifications.
		if (this.order != null && this.order.canCancelOrder() && !this.order.isOrderModified()
				&& this.order.getBroker().canmodifyorders) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isSelectable() {
		return this.order != null;
	}

	public final void collect(List collector) {
		// Without an order nothing is collected; with one, both lines are added marked as partners
		// of this drawing, even if syncing their orders fails.
		if (this.isSelectable()) {
			for (int i = 0; i < 2; ++i) {
				try {
					this.lines[i].partner = this;
					this.lines[i].showLabel = true;
					this.lines[i].getOrder().setOrderModified(this.order.isOrderModified());
					this.lines[i].getOrder().setStatus(this.order.getStatus());
					this.lines[i].getOrder().setVolume(this.order.getVolume());
				} catch (IllegalArgumentException e) {
					ErrorLog.logWarning(logger, e);
				} catch (InputException e) {
					ErrorLog.logWarning(logger, e);
				}

				collector.add(this.lines[i]);
			}
		}

	}

	public final boolean canMove() {
		return false;
	}

	public final boolean isActive(boolean dragging) {
		// Never active during a drag, and otherwise only for a cancellable order.
		return !dragging && this.order != null && this.order.canCancelOrder();
	}

	public final boolean isEnabled() {
		// && binds tighter than ||, so a line with no order is always enabled; with an order, the
		// broker must allow modifications and the status must not be 4.
		return this.order == null || this.order.getBroker().canmodifyorders
				&& this.order.getStatus() != 4;
	}

	public final void setCategory(IndicatorBase2 buffer) {
		this.surface = buffer;
		this.refresh();
	}

	public final boolean isRegistrable() {
		return false;
	}

	public final ConfigPanel2 getRegion() {
		// One configuration panel is created lazily and then shared through the context.
		if (this.context.stopLimitConfigPanel == null) {
			this.context.stopLimitConfigPanel = new ConfigPanel(this.context);
		}

		return this.context.stopLimitConfigPanel;
	}

	public final String getName2() {
		return this.context.broker.useStopLimitOrdersasOCO
				? TextsManager.getString("order.OCOlinesmenu")
				: TextsManager.getString("order.stoplimitlinesmenu");
	}

	public final boolean isLocked() {
		return this.order != null && this.order.isOrderModified();
	}

	public final boolean hasPrices() {
		// A zero in either slot counts as no price, which hides the limit line and the band.
		return this.values[0] != 0.0F && this.values[1] != 0.0F;
	}

	public final void refresh() {
		for (int i = 0; i < this.lines.length; ++i) {
			if (this.order != null) {
				try {
					// Each line gets its own clone, so setting the type or origin there leaves the
					// master order unchanged.
					this.lines[i].handle((Order) this.order.clone());
					this.lines[i].getOrder().setOrigin("LINE");
					// first line carries the stop, second the limit
					if (i == 0) {
						this.lines[i].getOrder().setType("STP");
					} else {
						// In double-stop mode the limit line is typed as a second stop.
						this.lines[i].getOrder()
								.setType(this.context.broker.useStopLimitOrdersasDoubleStop ? "STP"
										: "LIM");
					}
				} catch (CloneNotSupportedException e) {
					ErrorLog.logWarning(logger, e);
				} catch (InputException e) {
					ErrorLog.logWarning(logger, e);
				}
			} else {
				this.lines[i].handle((Order) null);
			}

			// Both anchors of a line get the same price, so each line runs flat at its own price
			// between the two shared times.
			this.lines[i].setValue(this.times[0], this.values[i], 0);
			this.lines[i].setValue(this.times[1], this.values[i], 1);
			this.lines[i].flags[0] = this.flags[0];
			this.lines[i].flags[1] = this.flags[1];
			this.lines[i].layerId = this.layerId;
			this.lines[i].subId = this.subId;
			this.lines[i].selected = this.selected;
			this.lines[i].minIndex = this.minIndex;
			this.lines[i].mode = this.mode;
			this.lines[i].surface = this.surface;
		}

	}

	public final boolean matches(ChartPanel3 panel, boolean selected) {
		return panel.selectedIndicator.type.equals("11");
	}

	public final boolean matchesSeries(GraphPanel graph) {
		return true;
	}

	public final void setValue(long time, float value, int slot) {
		// After refresh, each line's first-point price is copied back into values and savedValues,
		// so the stored prices match what the lines hold.
		super.setValue(time, value, slot);
		this.refresh();
		this.values[0] = this.lines[0].values[0];
		this.savedValues[0] = this.values[0];
		this.values[1] = this.lines[1].values[0];
		this.savedValues[1] = this.values[1];
	}

	public final void paintOne(ChartPanel3 panel, Graphics g, boolean selected) {
		// The band between stop and limit is shaded only when the broker does not treat these
		// orders as OCO and both prices are set.
		if (!this.context.broker.useStopLimitOrdersasOCO && this.hasPrices()) {
			g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1,
					(int) panel.plotHeight + 1);
			Color col;
			// shade the band between stop and limit relative to the background brightness
			if (panel.controller.chartBackground.getRed() + panel.controller.chartBackground.getGreen()
					+ panel.controller.chartBackground.getBlue() < 255) {
				col = ColorUtils.darken(panel.controller.chartBackground, 20);
			} else {
				col = ColorUtils.darken(panel.controller.chartBackground, -15);
			}

			if (selected) {
				// Selection makes the band translucent with alpha 100.
				col = new Color(col.getRed(), col.getGreen(), col.getBlue(), 100);
			}

			g.setColor(col);
			int y0 = Math.round(panel.valueToY(this.values[0], 0));
			int y1 = Math.round(panel.valueToY(this.values[1], 0));
			// The height is the absolute pixel gap, so the band fills correctly whichever price is
			// higher.
			g.fillRect(1, Math.min(y0, y1), (int) panel.plotWidth + 1,
					y1 > y0 ? y1 - y0 : y0 - y1);
			// Resets the clip to the whole chart so later painting is not cut to the plot area.
			g.setClip(0, 0, (int) panel.chartWidth, (int) panel.chartHeight);
		}

	}

	public final void paint(ChartPanel3 panel, Graphics g, boolean highlighted, boolean arrows,
			boolean sign) {
		for (int i = 0; i < this.lines.length; ++i) {
			this.lines[i].showLabel = true;
			if (this.lines[i].getOrder() != null) {
				try {
					this.lines[i].getOrder().setOrderModified(this.order.isOrderModified());
					this.lines[i].getOrder().setStatus(this.order.getStatus());
					this.lines[i].getOrder().setVolume(this.order.getVolume());
				} catch (IllegalArgumentException e) {
					ErrorLog.logWarning(logger, e);
				} catch (InputException e) {
					ErrorLog.logWarning(logger, e);
				}
			}

			if (i == 0 || this.hasPrices()) {
				this.lines[i].drawWithOwner(panel, g, highlighted, arrows && i == 1,
						arrows && i == 0, sign, this);
			}
		}

		// With sign set and both prices present, a connector joins the stop at the first time to
		// the limit at the second.
		if (sign && this.hasPrices()) {
			g.setClip(1, ChartPanel3.topMargin, (int) panel.plotWidth + 1,
					(int) panel.plotHeight + 1);
			g.setColor(ColorUtils.contrastColor(ChartController.colors[this.minIndex],
					panel.controller.chartBackground, panel.controller.chartForeground));
			int y0 = Math.round(panel.valueToY(this.values[0], 0));
			int x0 = panel.controller.screenXOf(panel, this.times[0]);
			int y1 = Math.round(panel.valueToY(this.values[1], 0));
			int x1 = panel.controller.screenXOf(panel, this.times[1]);
			g.drawLine(x0, y0, x1, y1);
			g.setClip(0, 0, (int) panel.chartWidth, (int) panel.chartHeight);
		}

	}

	public final void applyAt(long first, int xFirst, int yFirst, ChartPanel3 panel) {
		// The selected drawing holds the pre-drag anchors whose bar span is kept.
		StopLimitLine savedState = (StopLimitLine) panel.controller.selectedDrawing;
		float value = panel.valueAt((float) yFirst, 0);
		int index0 = 0;
		int index1 = 1;
		// index0 always names the earlier anchor, whatever the slot order.
		if (this.times[0] > this.times[1]) {
			index0 = 1;
			index1 = 0;
		}

		// Records whether the earlier anchor has the lower (or equal) price, so the move keeps
		// that orientation.
		boolean snapFirst = this.values[index0] <= this.values[index1];
		int savedX0 = panel.controller.barOffsetAt(savedState.times[0]);
		int savedX1 = panel.controller.barOffsetAt(savedState.times[1]);
		int xF = panel.controller.barOffsetAt(first);
		int fullWidth = panel.controller.firstBar;
		// keep the original bar span centred on the pointer
		int xFInt = xF + fullWidth - Math.abs(savedX1 - savedX0) / 2;
		if (xFInt < 0) {
			xFInt = 0;
		}

		// Unless DrawObject.isUnused holds, the start cannot pass the last data bar and the end
		// cannot pass one bar beyond it.
		if (!DrawObject.isUnused(panel.controller) && xFInt > panel.controller.lastDataBar()) {
			xFInt = panel.controller.lastDataBar();
		}

		int xLInt = xF + fullWidth + (Math.abs(savedX1 - savedX0) + 1) / 2;
		if (xLInt > panel.controller.allTimes.length - 1) {
			xLInt = panel.controller.allTimes.length - 1;
		}

		if (!DrawObject.isUnused(panel.controller) && xLInt > panel.controller.lastDataBar() + 1) {
			xLInt = panel.controller.lastDataBar() + 1;
		}

		// The price gap is centred on the pointer: stop 10 and limit 14 with the pointer at 20
		// give 18 and 22.
		float vFirst = value - Math.abs(this.values[0] - this.values[1]) / 2.0F;
		float vLast = value + Math.abs(this.values[0] - this.values[1]) / 2.0F;
		// Each setValue call runs refresh, so both lines follow the moved anchors.
		this.setValue(panel.controller.allTimes[xFInt], snapFirst ? vFirst : vLast, index0);
		this.setValue(panel.controller.allTimes[xLInt], snapFirst ? vLast : vFirst, index1);
	}

	public final float measure(ChartPanel3 panel, int value, float tolerance) {
		// Returns the smallest positive distance reported by either line, or -1 when neither line
		// reports a hit; a tie keeps the stop line's value.
		float smallest = -1.0F;
		boolean found = false;

		for (int i = 0; i < this.lines.length; ++i) {
			float tempSmallest;
			if ((tempSmallest = this.lines[i].measure(panel, value, tolerance)) > 0.0F
					&& (!found || smallest > tempSmallest)) {
				found = true;
				smallest = tempSmallest;
			}
		}

		return smallest;
	}

	public final void setMode(int action) {
		// Only action 0 with an order present marks it as coming from the line and opens the order
		// validation frame.
		if (this.order != null && action == 0) {
			this.order.setOrigin("LINE");
			this.order.getBroker().getGuiManager().showOrderValidationFrame(this.order, 1);
		}

	}

	public final Order getOrder() {
		return this.order;
	}

	public final void handle(Order newOrder) {
		// Any type other than "STPLIM" is rejected; null clears the order but keeps the last
		// prices.
		if (newOrder != null && !newOrder.getType().equals("STPLIM")) {
			throw new IllegalArgumentException("Order should be Stop-Limit");
		} else {
			this.order = newOrder;
			if (newOrder != null) {
				// The limit goes to slot 1 and the stop to slot 0, matching the line types refresh
				// assigns.
				this.values[1] = (float) newOrder.getLimit();
				this.values[0] = (float) newOrder.getStop();
			}

			this.refresh();
		}
	}
}
