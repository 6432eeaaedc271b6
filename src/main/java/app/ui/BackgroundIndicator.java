/*
 * Base class for background commands, each run on its own thread. Callers fill the public fields,
 * mostly through one of the set methods. Each set method records a numeric state code for the
 * command kind, and the concrete subclass reads the fields and state in run and execute.
 * Subclasses also supply loading, configuration and the URLs used for searching, images, saving
 * and listing.
 */
package app.ui;

import General.Broker;
import General.ChartPeriod;
import General.orders.Order;

import java.awt.Image;

public abstract class BackgroundIndicator extends Thread {
	public ChartController owner;
	public String title;
	public String text;
	public GraphPanel graph;
	public int depth;
	public int step;
	public TradesFrame trades;
	public boolean orderFlag;
	public int count;
	public Object payload;
	public Image image;
	/**
	 * state holds the command code written by the set methods below: 2 model, 5 backtest, 11
	 * image, 20 broker info, 28 order.
	 */
	public int x, y, state;
	public WindowControl windowControl;
	public int offset;
	public boolean active;
	public boolean hidden, forced, done, paused, busy, failed;
	/** Set to ask the command to stop; the command checks it while it runs. */
	public volatile boolean stopRequested;
	/** Extra wait, in milliseconds, that the update thread adds before polling again for this command. */
	public int delay;
	public Order order;
	public int size;
	public String brokerName, brokerId;
	public Broker broker;
	public int length;
	public long timestamp;
	public Alert alert;
	public ListStack items;
	public ListStack previousItems, changedItems, removedItems;
	public int rank;
	public int index;
	public ModelState backtestModel;
	public int imageType;
	public ChartPeriod period;
	public String comment;
	public boolean visible, enabled;
	public Instrument2[] instruments;
	public int[] indices;
	public int limit;
	public GridTable chartComponent;
	public ValidityPeriod validity;

	/**
	 * Priority 1 is Thread.MIN_PRIORITY, so these commands yield to interface and data threads.
	 * The constructor does not start the thread; the command starts inactive and without a window.
	 */
	public BackgroundIndicator(ChartController owner) {
		this.owner = owner;
		this.active = false;
		this.windowControl = null;
		this.setPriority(1);
	}

	public abstract void run();

	/**
	 * The lifecycle hooks from here to setMinimumDelay do nothing by default; subclasses override
	 * only the ones they need.
	 */
	public void onStart() {
	}

	public void onStop() {
	}

	public void startNext() {
	}

	public void abort() {
	}

	public void pause() {
	}

	public void begin() {
	}

	public abstract void execute();

	public void hSetup() {
	}

	public void setMinimumDelay(float progress) {
	}

	public abstract void configure(final ListStack itemList, final ListStack otherList, final ListStack extraList, final int start, final int end, boolean show, final boolean update, final int width, final int height, final GraphPanel graphPanel, final TradesFrame tradesFrame, final WindowControl windowControl, final boolean redraw, final long time, final int mode);

	public abstract void stopLoading();

	public abstract void load(final ListStack itemList, final ListStack otherList, final boolean flag, final int mode);

	/**
	 * The flag argument is not stored; only the title and model are recorded, and the state
	 * becomes 2.
	 */
	public final void setModel(String title, ModelState model, boolean flag) {
		this.title = title;
		this.backtestModel = model;
		this.state = 2;
	}

	/**
	 * Like setModel, but it also records whether the backtest runs hidden, and it marks the state
	 * as 5.
	 */
	public final void setBacktest(String title, ModelState model, boolean hidden) {
		this.title = title;
		this.backtestModel = model;
		this.hidden = hidden;
		this.state = 5;
	}

	/**
	 * Each set method overwrites only its own fields and the state, so values left by an earlier
	 * call stay in the other fields.
	 */
	public void setImage(Image image, String title, int imageType, WindowControl windowControl) {
		this.title = title;
		this.image = image;
		this.imageType = imageType;
		this.windowControl = windowControl;
		this.state = 11;
	}

	public final void setBrokerInfo(Broker broker, String brokerName, String brokerId) {
		this.broker = broker;
		this.brokerName = brokerName;
		this.brokerId = brokerId;
		this.state = 20;
	}

	/**
	 * The broker is shared with setBrokerInfo, so either call replaces the broker the other
	 * stored.
	 */
	public final void setOrderInfo(Broker broker, Alert alert, Order order, boolean orderFlag) {
		this.broker = broker;
		this.alert = alert;
		this.order = order;
		this.orderFlag = orderFlag;
		this.state = 28;
	}

	/**
	 * Subclasses build the address of a search request from the given parts; the other abstract
	 * URL methods give fixed addresses or ones built from an index.
	 */
	public abstract String getSearchURL(final String name, final String label, final String type, final String value, final int index, final String unit, final String extra);

	public abstract String getImageURL(final int index, final String text);

	public abstract String getSaveURL();

	public abstract String getSaveNewURL();

	public abstract String getListURL();
}
