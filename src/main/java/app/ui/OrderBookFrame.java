/*
 * Shows one instrument's order book in a window: bid and ask tables, a ratio bar, an info bar, a
 * selected-point panel and an optional order entry area. layoutPanels arranges these in one of
 * three layouts chosen by context.orderBookLayout. Data comes from the TickBuffer kept for the
 * instrument in context.orderBooks, and refreshBook pushes it into every part on creation, after
 * option changes, after a new selection and when the level spinner moves. The frame registers as a
 * selection handler when built and unregisters in onDisposed. componentResized shows or hides the
 * info bar and the selected-point panel as the window grows or shrinks. Order entry stays on only
 * while the broker has an open push connection, a portfolio and an eligible instrument.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class OrderBookFrame extends ManagedWindow implements ActionListener, ComponentListener, ChangeListener, SelectionHandler {

	/**
	 * Layout codes matched against context.orderBookLayout: MODE_BIDASK puts the info bar,
	 * selected point and tables side by side, MODE_ASKBID stacks them, and MODE_BOTH puts the info
	 * bar and selected point in one row above the ratio bar and tables.
	 */
	public static int MODE_BIDASK=0;
	public static int MODE_ASKBID=1;
    public static int MODE_BOTH=2;
	private RatioBar bidPanel;
	private RatioBar askPanel;
    private TimeSeriesIndicator ariSelectedPointIndicator;
    private QuoteInfoBar ariInfoBar;
    private JPanel mainPanel;
    private GridBagLayout mainLayout;
    private GridBagConstraints constraints;
    private JPanel infoPanel;
    private OrderTablePanel ariAskPanel;
    private OrderTablePanel ariAskVolumePanel;
    private OrderTablePanel ariBidVolumePanel;
    private OrderTablePanel ariBidPanel;
    private ToolbarButton toolbar;
    private ImageButton orderButton;
    ModeOptionsDialog optionsDialog;
	public Instrument2 instrument;
    public OrderBookPanel orderBookPanel;
    /**
     * Whether the follow button (13) shows as active; every pass through case 13 of
     * searchIfNotEmpty sets it.
     */
    private boolean orderFlag;
    /**
     * True when the last resize left the window exactly at its preferred size; only then does
     * refreshBook repack after a font size change.
     */
    private boolean sizedToContent;
    /**
     * Order entry state, changed only through setOrderActive.
     */
    private boolean orderActivated;
    private JSpinner levelSpinner;
    /**
     * Levels requested per side when trading is enabled; starts at 5 and stays within the
     * spinner's range of 1 to 20.
     */
    private int levelCount;

    /**
     * The book of one instrument: the info bar, the selected-point table, the bid and ask tables
     * with the ratio bar, the order entry below them, and a toolbar to follow the selection (13),
     * set the options (15), toggle order entry and choose how many levels are shown.
     */
    public OrderBookFrame(ChartController context, Instrument2 instrument) {
    	super(context, false);
    	this.instrument = instrument;
    	// Set before the spinner is built, because the spinner takes it as its starting value.
    	levelCount = 5;
    	ariSelectedPointIndicator = new TimeSeriesIndicator(context, 0, false);
    	ariInfoBar = new QuoteInfoBar(context, this);
    	ariAskPanel = new OrderTablePanel(context, this);
    	ariAskVolumePanel = new OrderTablePanel(context, this);
    	ariBidVolumePanel = new OrderTablePanel(context, this);
    	ariBidPanel = new OrderTablePanel(context, this);
    	if (instrument != null) {
    		// The tables and the indicator show the instrument's decimals, as after a follow (13).
    		ariSelectedPointIndicator.decimals = ariAskPanel.index = ariAskVolumePanel.index = ariBidVolumePanel.index = ariBidPanel.index = instrument.decimals;
    	}
    	optionsDialog = new ModeOptionsDialog(context, this);
    	toolbar = new ToolbarButton(context, this, 13, "orderbookfollowicon");
    	ToolbarButton optionsButton = new ToolbarButton(context, this, 15, "orderbookoptionsicon");
    	orderButton = new ImageButton(TextsManager.getString("order.orderdeactivatedtitle"), context);
    	orderButton.setActionCommand("MODEACTIONORDERPANEL");
    	orderButton.addActionListener(this);
    	// The order entry button only appears when trading is enabled.
    	orderButton.setVisible(context.tradingEnabled);
    	ImageButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), context);
    	closeButton.setActionCommand("MODEACTIONORDERBOOKFRAMECLOSE");
    	closeButton.addActionListener(this);
    	levelSpinner = new JSpinner(new javax.swing.SpinnerNumberModel(levelCount, 1, 20, 1));
    	levelSpinner.addChangeListener(this);
    	JPanel toolPanel = new JPanel();
    	toolPanel.add(toolbar);
    	toolPanel.add(optionsButton);
    	toolPanel.add(levelSpinner);
    	toolPanel.add(orderButton);
    	toolPanel.add(closeButton);
    	mainLayout = new GridBagLayout();
    	constraints = new GridBagConstraints();
    	mainPanel = new JPanel(mainLayout);
    	infoPanel = new JPanel(new GridBagLayout());
    	// Hidden until setOrderActive turns order entry on.
    	infoPanel.setVisible(false);
    	getContentPane().setLayout(new java.awt.BorderLayout());
    	getContentPane().add("North", toolPanel);
    	getContentPane().add("Center", mainPanel);
    	getContentPane().add("South", infoPanel);
    	// The order entry panel is only built when there is an instrument, trading is enabled and
    	// a broker exists; otherwise infoPanel stays empty.
    	if (instrument != null && context.tradingEnabled && context.broker != null) {
    		orderBookPanel = context.broker.getGuiManager().createOrderBookPanel(this);
    		infoPanel.add(orderBookPanel);
    	}
    	// Registers for selection notifications; onDisposed removes the registration again.
    	context.selectionHandlers.add(this);
    	addComponentListener(this);
    	// Parts are placed before refreshBook fills them and before pack sizes the window to them.
    	layoutPanels();
	if (instrument != null && !context.orderBooks.containsKey(instrument.isin)) context.orderBooks.put(instrument.isin, new TickBuffer()); // the books QuoteUpdateThread fills from push
    	// Because the previous line ensures a buffer exists, the buffer is null only when there is
    	// no instrument.
    	refreshBook(instrument != null && context.orderBooks.containsKey(instrument.isin) ? (TickBuffer) context.orderBooks.get(instrument.isin) : null);
    	pack();
    }

    /** Lays the parts out again after the display options changed. */
    final void applyOptions() {
    	layoutPanels();
    	refreshBook(instrument != null && context.orderBooks.containsKey(instrument.isin) ? (TickBuffer) context.orderBooks.get(instrument.isin) : null);
    	pack();
    }

    public final void onShown() {
    }
    
	public final void onDisposed() {
		// Stops selection notifications from reaching this frame, then releases the four tables.
		context.selectionHandlers.remove(this);
		
		ariAskPanel.dispose();
		ariAskVolumePanel.dispose();
		ariBidVolumePanel.dispose();
		ariBidPanel.dispose();
	}
	
	/**
	 * Handles notification code 13 by following the current selection when relay is set, and code
	 * 15 by refreshing the options dialog; other codes do nothing.
	 */
	public final void searchIfNotEmpty(int from, boolean relay) {
		Instrument2 instr;

		switch (from) {
		case 13:
			if (relay) {
				instr=null;
				if (context.selection!=null) {
					instr=context.selection.instrument;
				}
				if (instr!=null) {
					// A frame without an instrument adopts the selection. Reselecting the same id
					// only reactivates the toolbar and does not rebuild.
					if (this.instrument == null || !this.instrument.isin.equals(instr.isin)) {
						// When a new instrument is adopted, the flag is set and every table and
						// the indicator take its decimals before the book is refilled.
						orderFlag=true;
						instrument=instr;
						ariSelectedPointIndicator.decimals = instrument.decimals;
						ariAskPanel.index = instrument.decimals;
						ariAskVolumePanel.index = instrument.decimals;
						ariBidVolumePanel.index = instrument.decimals;
						ariBidPanel.index = instrument.decimals;
						if(context.tradingEnabled && (context.broker != null)) {
							if(orderBookPanel != null){
								// The previous order panel is removed first, so only the one for
								// the new instrument remains.
								infoPanel.remove(orderBookPanel);
							}
							orderBookPanel = context.broker.getGuiManager().createOrderBookPanel(this);
							GridBagHelper gc = new GridBagHelper(1,1);
							gc.fill = GridBagConstraints.BOTH;
							infoPanel.add(orderBookPanel, gc.setInsets(2, 2, 0, 2));
						}
						// A buffer is created for a new instrument, so the book is refilled from
						// that buffer rather than from null.
						if (!context.orderBooks.containsKey(instrument.isin)) context.orderBooks.put(instrument.isin, new TickBuffer());
						if (context.orderBooks.containsKey(instrument.isin)) {
							refreshBook((TickBuffer)context.orderBooks.get(instrument.isin));
						} else {
							refreshBook(null);
						}
						// The main frame is repainted and this frame is made visible.
						context.frame.repaint();
						setVisible(true);
					} else {
						orderFlag=true;
					}
				}else{
					// A selection without an instrument, like relay being false, leaves the follow
					// button inactive.
					orderFlag=false;
				}
			} else {
				orderFlag=false;
			}
			// Every path through case 13 ends here, so the button mirrors orderFlag.
			toolbar.setActive(orderFlag);
			break;
		case 15:
			optionsDialog.refreshControls();
			break;
		}
	}

	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("MODEACTIONORDERBOOKFRAMECLOSE")) {
			dispose();
		}
		else if (e.getActionCommand().equals("MODEACTIONORDERPANEL")) {
			if (context.tradingEnabled) {
				// When order entry is off and there is no open push connection or no portfolio,
				// the broker window is opened instead of toggling.
				if(!orderActivated && (!context.broker.isPushOpened()||context.broker.getCurrentPortfolio()==null)) {
					context.broker.getGuiManager().getBrokerFrame().setVisible(true);
				}else {
					// setOrderActive can still refuse, for example when the instrument is missing
					// or not eligible.
					setOrderActive(!orderActivated);
				}
			}
			// Repacks after any order action, since infoPanel's visibility may have changed.
			pack();
		}
	}
	
	public final void componentResized(ComponentEvent e) {
		int height=getSize().height;
		int width=getSize().width;
		int prefHeight=getPreferredSize().height;
		int prefWidth=getPreferredSize().width;

		// Recorded for refreshBook, which only repacks a window left at its preferred size.
		sizedToContent=(prefHeight == height) && (prefWidth == width);
		// A hidden info bar is shown once it fits. In MODE_BOTH with the selected point visible,
		// the two share a row, so the bar's height replaces the panel's: with preferred 300, panel
		// 40 and bar 30, it fits from a height of 290. MODE_BIDASK checks widths because its parts
		// sit side by side.
		if ((context.showInfoBar) && (!ariInfoBar.isVisible())) {
			if ((   (context.orderBookLayout==MODE_BOTH) && (context.showSelectedPoint && ariSelectedPointIndicator.getPanel().isVisible()) && ((prefHeight-ariSelectedPointIndicator.getPanel().getPreferredSize().height+ariInfoBar.getPreferredSize().height)<=height))
				|| ((context.orderBookLayout==MODE_BOTH) && (!context.showSelectedPoint || (context.showSelectedPoint && !ariSelectedPointIndicator.getPanel().isVisible())) && ((prefHeight+ariInfoBar.getPreferredSize().height)<=height))
				|| ((context.orderBookLayout==MODE_ASKBID) && ((prefHeight+ariInfoBar.getPreferredSize().height)<=height))
				|| ((context.orderBookLayout==MODE_BIDASK) && ((prefWidth+ariInfoBar.getPreferredSize().width)<=(width)))) {
				ariInfoBar.setVisible(true);
			}
		} else {
			if ((context.showInfoBar) && (ariInfoBar.isVisible())) {
				// A visible info bar is hidden only after the window shrinks more than 5 pixels
				// below its preferred size, for example below 295 for a preferred 300.
				if (   ((context.orderBookLayout==MODE_BOTH) && (height<(prefHeight-5)))
					|| ((context.orderBookLayout==MODE_ASKBID) && (height<(prefHeight-5)))
					|| ((context.orderBookLayout==MODE_BIDASK) && (width<(prefWidth-5)))) {
					ariInfoBar.setVisible(false);
				}
			}
		}
		// The selected-point panel follows the same rule; in MODE_BOTH with the info bar visible,
		// their combined widths must also fit the window.
		if ((context.showSelectedPoint) && (!ariSelectedPointIndicator.getPanel().isVisible())) {
			if (   ((context.orderBookLayout==MODE_BOTH) && ((!context.showInfoBar || (context.showInfoBar && !ariInfoBar.isVisible())) && ((prefHeight+ariSelectedPointIndicator.getPanel().getPreferredSize().height)<=height) && ((!context.showInfoBar || (context.showInfoBar && !ariInfoBar.isVisible())) || (context.showInfoBar && ariInfoBar.isVisible() && ((ariInfoBar.getPreferredSize().width+ariSelectedPointIndicator.getPanel().getPreferredSize().width)<=(width))))))
			    || ((context.orderBookLayout==MODE_BOTH) && (context.showInfoBar) && (ariInfoBar.isVisible()) && ((prefHeight-ariInfoBar.getPreferredSize().height+ariSelectedPointIndicator.getPanel().getPreferredSize().height)<=height) && ((!context.showInfoBar || (context.showInfoBar && !ariInfoBar.isVisible())) || (context.showInfoBar && ariInfoBar.isVisible() && ((ariInfoBar.getPreferredSize().width+ariSelectedPointIndicator.getPanel().getPreferredSize().width)<=(width)))))
				|| ((context.orderBookLayout==MODE_ASKBID) && ((prefHeight+ariSelectedPointIndicator.getPanel().getPreferredSize().height)<=height))
				|| ((context.orderBookLayout==MODE_BIDASK) && ((prefWidth+ariSelectedPointIndicator.getPanel().getPreferredSize().width)<=(width)))) {
				ariSelectedPointIndicator.getPanel().setVisible(true);
			}
		} else { 
			if ((context.showSelectedPoint) && (ariSelectedPointIndicator.getPanel().isVisible())) {
				if (   ((context.orderBookLayout==MODE_BOTH) && (height<(prefHeight-5)))
					|| ((context.orderBookLayout==MODE_BOTH) && (context.showInfoBar) && (ariInfoBar.isVisible()) && (width<(ariInfoBar.getPreferredSize().width+ariSelectedPointIndicator.getPanel().getPreferredSize().width-5)))
				    || ((context.orderBookLayout==MODE_ASKBID) && (height<(prefHeight-5)))
					|| ((context.orderBookLayout==MODE_BIDASK) && (width<(prefWidth-5)))) {
					ariSelectedPointIndicator.getPanel().setVisible(false);
				}
			}
		}
	}

	public final void componentMoved(ComponentEvent e) {
	}

	public final void componentShown(ComponentEvent e) {
	}

	public final void componentHidden(ComponentEvent e) {
	}

	/**
	 * Created on first use; MODE_BOTH and MODE_ASKBID place this bar, while MODE_BIDASK places the
	 * ask bar.
	 */
	private RatioBar getBidPanel() {
		if (bidPanel==null) {
			bidPanel=new RatioBar(true);
		}
		return bidPanel;
	}

	private RatioBar getAskPanel() {
		if (askPanel==null) {
			askPanel=new RatioBar(false);
		}
		return askPanel;
	}

    private void setOrderActive(boolean active) {
    	// Turning on needs an open push connection, a current portfolio and an eligible
    	// instrument; without them, or when active is false, order entry is switched off.
    	if(active && context.broker.isPushOpened() && context.broker.getCurrentPortfolio()!=null && instrument!=null && instrument.isEligibleFor(context)) {
    		orderButton.setIconIndex(4);
    		orderButton.setText(TextsManager.getString("order.orderactivatedtitle"));
    		infoPanel.setVisible(true);
    		orderActivated=true;
    	}else {
    		orderButton.setIconIndex(-1);
    		orderButton.setText(TextsManager.getString("order.orderdeactivatedtitle"));
    		infoPanel.setVisible(false);
    		orderActivated=false;
    	}
    	// Parts are placed again so the change in infoPanel's visibility takes effect.
    	layoutPanels();
    	doLayout();
    }

    public final void refreshBook(TickBuffer ds) {
    	int prevWidth;
    	ListStack bidOrders;
    	ListStack askOrders;

    	// The title gets the instrument name, or nothing after the dash when there is no
    	// instrument.
    	this.setTitle(TextsManager.getString("common.orderbookframetitle")+" - "+(instrument!=null ? instrument.name : ""));
        ariSelectedPointIndicator.updateWithData(instrument, ds == null ? null : ds.getTicks());
    	// Largest table font size before the update, compared at the end to decide whether to
    	// repack.
    	prevWidth=Math.max(ariAskPanel.fontSize,ariBidPanel.fontSize);
        // Without a buffer, every part is cleared with null.
        if (ds == null) {
        	bidOrders=null;
        	askOrders=null;
        } else if(context.tradingEnabled) {
        	bidOrders=ds.getTicksWithLimit(true, context.orderBookMode != 0, levelCount);
        	askOrders=ds.getTicksWithLimit(false, context.orderBookMode != 0, levelCount);
        } else {
        	bidOrders=ds.getTicksBetween(true, context.orderBookMode != 0);
        	askOrders=ds.getTicksBetween(false, context.orderBookMode != 0);
        }
        ariAskPanel.setOrderBook(ds,bidOrders);
        ariAskPanel.mergeSelections();
        ariAskVolumePanel.setOrderBook(ds,bidOrders);
        ariAskVolumePanel.mergeSelections();
        ariBidVolumePanel.setOrderBook(ds,askOrders);
        ariBidVolumePanel.mergeSelections();
        ariBidPanel.setOrderBook(ds,askOrders);
        ariBidPanel.mergeSelections();
        // The info bar's time comes from the buffer's last change, or 0 without a buffer.
        ariInfoBar.lastClickTime = ds == null ? 0 : ds.lastModified;
        ariInfoBar.repaint();
        // Both ratio bars get the same two snapshots, with the true side first.
        getBidPanel().setCounts(ds == null ? null :ds.getSnapshot(true), ds == null ? null :ds.getSnapshot(false));
        getAskPanel().setCounts(ds == null ? null :ds.getSnapshot(true), ds == null ? null :ds.getSnapshot(false));
        
        if (context.tradingEnabled) {
        	// enabled can only be true when orderActivated already is, so this check only ever
        	// switches order entry off, for instance after the push connection closes.
        	boolean enabled = orderActivated&&context.broker.isPushOpened()&&context.broker.getCurrentPortfolio()!=null&&instrument!=null&&instrument.isEligibleFor(context);
        	
	        if(orderActivated != enabled) {
	        	setOrderActive(enabled);
	        }
        }
        // Repacks only if the font size changed and the window was still at its preferred size.
        if ((Math.max(ariAskPanel.fontSize,ariBidPanel.fontSize)!=prevWidth) && sizedToContent) {
			layoutPanels();
        	pack();
        }
    }


	public final void stateChanged(ChangeEvent e) {
		if (e.getSource()==levelSpinner) {
			// The spinner's model holds Integer values, so the cast holds; the book is then
			// refilled with the new level count.
			levelCount=(Integer)levelSpinner.getValue();
			if (instrument != null && context.orderBooks.containsKey(instrument.isin)) {
				refreshBook((TickBuffer)context.orderBooks.get(instrument.isin));
			} else {
				refreshBook(null);
			}
		}
	}

    /**
     * Rebuilds the main panel from scratch for the current layout and show flags; each branch sets
     * the fields of the shared constraints object again before using them.
     */
    private void layoutPanels() {
    	JPanel tablePanel;

    	// Kept hidden while it is rebuilt and shown again at the end.
    	mainPanel.setVisible(false);
    	mainPanel.removeAll();
		ariAskPanel.resetLayout();
		ariAskVolumePanel.resetLayout();
		ariBidVolumePanel.resetLayout();
		ariBidPanel.resetLayout();
    	tablePanel=new JPanel();
    	// The ask and bid tables go side by side or stacked in one panel.
    	if (context.tablesSideBySide) {
    		tablePanel.setLayout(new GridLayout(1,2));
    		tablePanel.add(ariAskPanel.getPanel());
    		tablePanel.add(ariBidPanel.getPanel());
    	} else {
    		tablePanel.setLayout(new GridLayout(2,1));
    		tablePanel.add(ariAskPanel.getPanel());
    		tablePanel.add(ariBidPanel.getPanel());
    	}
    	if (context.orderBookLayout==MODE_BOTH) {
    		JPanel colPanel;
    		GridBagLayout colLayout;

    		colLayout=new GridBagLayout();
    		colPanel=new JPanel(colLayout);
    		// colPanel, the tables and the ratio bar each end their row, so they stack from top to
    		// bottom in the order they are added.
    		constraints.weightx=1.0;
    		constraints.weighty=1.0;
    		constraints.fill=GridBagConstraints.BOTH;
    		constraints.gridwidth=GridBagConstraints.REMAINDER; //end row
    		constraints.insets=new Insets(2,2,2,2);
    		mainLayout.setConstraints(colPanel, constraints);
    		mainLayout.setConstraints(tablePanel, constraints);
    		constraints.fill=GridBagConstraints.HORIZONTAL;
    		mainLayout.setConstraints(getBidPanel(), constraints);

    		constraints.fill=GridBagConstraints.BOTH;
    		// Inside colPanel the info bar and selected point share one row, which is why
    		// componentResized compares their widths in this layout.
    		constraints.gridwidth=1;
    		colLayout.setConstraints(ariInfoBar, constraints);
    		colLayout.setConstraints(ariSelectedPointIndicator.getPanel(), constraints);

    		if (context.showInfoBar) {
    			colPanel.add(ariInfoBar);
    		}
    		if (context.showSelectedPoint) {
    			colPanel.add(ariSelectedPointIndicator.getPanel());
    		}
    		// colPanel is added only when it holds something.
    		if (context.showInfoBar || context.showSelectedPoint) {
    			mainPanel.add(colPanel);
    		}
    		// The ratio bar sits above the tables and only appears with them.
    		if (context.showOrderTables) {
    			if (context.showRatioBar) {
    				mainPanel.add(getBidPanel());
    			}
    			mainPanel.add(tablePanel);
    		}
    	} else if (context.orderBookLayout==MODE_BIDASK) {
    		JPanel colPanel;
    		GridBagLayout colLayout;

    		colLayout=new GridBagLayout();
    		colPanel=new JPanel(colLayout);
    		constraints.weightx=1.0;
    		constraints.weighty=1.0;
    		constraints.gridwidth=GridBagConstraints.REMAINDER; //end row
    		constraints.insets=new Insets(2,2,2,2);
    		constraints.fill=GridBagConstraints.BOTH;
    		mainLayout.setConstraints(colPanel, constraints);
    		// The ask ratio bar ends its row in colPanel, so it sits to the right of the tables
    		// and stretches vertically.
    		constraints.fill=GridBagConstraints.VERTICAL;
    		colLayout.setConstraints(getAskPanel(), constraints);

    		constraints.fill=GridBagConstraints.BOTH;
    		constraints.gridwidth=1;
    		// The info bar and selected point take one cell each on the main row ahead of
    		// colPanel, so widths decide what fits in componentResized.
    		mainLayout.setConstraints(ariSelectedPointIndicator.getPanel(), constraints);
    		mainLayout.setConstraints(ariInfoBar, constraints);
    		colLayout.setConstraints(tablePanel, constraints);
    		colPanel.add(tablePanel);
    		if (context.showRatioBar) {
    			colPanel.add(getAskPanel());
    		}
    		if (context.showInfoBar) {
    			mainPanel.add(ariInfoBar);
    		}
    		if (context.showSelectedPoint) {
    			mainPanel.add(ariSelectedPointIndicator.getPanel());
    		}
        	if (context.showOrderTables) {
        		mainPanel.add(colPanel);
        	}
    	} else if (context.orderBookLayout==MODE_ASKBID) {
    		JPanel colPanel;
    		GridBagLayout colLayout;

    		colLayout=new GridBagLayout();
    		colPanel=new JPanel(colLayout);
    		constraints.weightx=1.0;
    		constraints.weighty=1.0;
    		constraints.fill=GridBagConstraints.BOTH;
    		constraints.gridwidth=GridBagConstraints.REMAINDER; //end row
    		constraints.insets=new Insets(2,2,2,2);
    		// Here every part ends its row, so the info bar, selected point and tables stack
    		// vertically and heights decide what fits.
    		mainLayout.setConstraints(ariInfoBar, constraints);
    		mainLayout.setConstraints(ariSelectedPointIndicator.getPanel(), constraints);
    		constraints.fill=GridBagConstraints.HORIZONTAL;
    		// The bid ratio bar stretches across the top of the table panel.
    		colLayout.setConstraints(getBidPanel(), constraints);

    		constraints.fill=GridBagConstraints.BOTH;
    		colLayout.setConstraints(tablePanel, constraints);
    		mainLayout.setConstraints(colPanel, constraints);
    		if (context.showRatioBar) {
    			colPanel.add(getBidPanel());
    		}
    		colPanel.add(tablePanel);
    		if (context.showInfoBar) {
    			mainPanel.add(ariInfoBar);
    		}
    		if (context.showSelectedPoint) {
    			mainPanel.add(ariSelectedPointIndicator.getPanel());
    		}
        	if (context.showOrderTables) {
        		mainPanel.add(colPanel);
        	}
    	}
    	mainPanel.setVisible(true);
    }
}
