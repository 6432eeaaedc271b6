/*
 * Builds and caches the order windows and dialogs for one broker. The constructor registers a
 * status listener on the broker, then initialize creates the order list frame, adds menu entries
 * for it and registers the info-frame updater and the drawing manager as listeners on the broker's
 * manager. Most frames are created lazily on first request and kept. A settings table stored by
 * applySettings or getSettings is replayed onto frames created later, and getSettings writes frame
 * geometry and column layout back into it under fixed keys.
 */
package app.ui;

import General.Broker;
import General.orders.Order;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Manages the creation of the various order GUI elements
 * (forms, order lists, order log frame) associated with a given
 * {@link Broker}.
 */

public class OrderWindowManager {
	
	/**
	 * Field initializers run before the constructor body, so this listener exists by the time the
	 * constructor registers it on the broker.
	 */
	private PropertyChangeListener statusListener = new StatusVisibilityListener( this);
    
    final Broker broker;
    /**
     * Created during field initialization, so initialize() can register it and the drawing manager
     * with the broker's manager.
     */
    private final OrderInfoFrameUpdater infoFrameManager = new OrderInfoFrameUpdater( this);
    
    private final OrderDrawingManager drawingObjectManager = new OrderDrawingManager( this);
    private OrdersFrame orderListFrame;
    private TaskQueue2 tasks;
    private LogOrdersFrame orderlogFrame;
    private CancelOrdersDialog cancelOrderFrame;
    private AccountFrame brokerFrame;
    private DefinedOrdersFrame orderTemplateFrame;
    ObjectEditorPanel portfolioPanel;
 	
	/**
	 * Tickets created through the two-argument createOrderTicket are appended here, each with a
	 * close listener that is given this manager.
	 */
	public List realOrderCreatePanel = new ArrayList();
	
	/**
	 * The order detail windows created so far; they are reused by order id.
	 */
	final List orderInfoFrames = new ArrayList();
	
    private Hashtable settings;	// stores the frame specific settings (e.g. location, dimension)
    
    /**
     * The settings table is still null here, so the order list frame built by initialize() gets no
     * restored state until applySettings is called.
     */
    public OrderWindowManager( Broker broker) {
    	this.broker = broker;
    	
    	this.broker.addPropertyChangeListener( "status", this.statusListener);
    	this.initialize();
    }
    
    /**
     * The prefix argument is not used; frames always receive "". Only frames that already exist
     * are updated, and the stored table is applied to the order list, log and account frames when
     * they are created later.
     */
    public void applySettings( Hashtable settings, String prefix) {
    		this.settings = settings;
    		if ( this.orderListFrame != null) this.orderListFrame.restoreState( settings, "");
    		if ( this.orderlogFrame != null) this.orderlogFrame.restoreLayout( settings, "");
    		if ( this.brokerFrame != null) this.brokerFrame.restoreSettings( settings, "");
    }
    
    
	public HtmlMessageDialog createBrokerWarningMessage() {
		return new HtmlMessageDialog( this.broker.bourse);
	}
	
	public OrderPanel createChartOrderPanel( GraphPanel chart) {
		return new OrderPanel( this.getBroker().bourse, chart);
	}
	public OrderBookPanel createOrderBookPanel( OrderBookFrame orderBook) {
		return new OrderBookPanel( this.getBroker(), orderBook);
	}
	
	public OrderHistoryFrame createOrderHistoryFrame() {
		return new OrderHistoryFrame( this.broker.bourse, this.createOrderModel( false, false));
	}
	/**
	 * The order list frame uses an editable model with transactions (true, true); the history
	 * frame and the cancel dialog use (false, false).
	 */
	protected final OrderListTable2 createOrderModel( boolean transactions, boolean editableInput) {
		return new OrderListTable2( this.getBroker().bourse, transactions, editableInput);
	}
	
	
	public OrderTicket createOrderTicket( Instrument2 instrument) {
		return new OrderTicket( this.getBroker(), instrument);
	}
    /**
     * Creates an order ticket from the given order and keeps track of it until it is closed.
     */
    public OrderTicket createOrderTicket( Instrument2 instrument, MarketOrder order) {
		OrderTicket option = new OrderTicket( this.getBroker(), instrument, order);
		option.addWindowListener( new OrderPanelCloseListener( this, option));

		this.realOrderCreatePanel.add( option);
		
		return option;
    }
	public PortfolioTableModel createPortfolioGeneralTable( ObjectEditorPanel detailPanel) {
		PortfolioTableModel out = new PortfolioTableModel( this.broker.bourse, detailPanel);
		out.setPortfolio( this.getBroker().getManager());
		return out;
	}
	/**
	 * The broker's portfolio panel, made on first use.
	 */
	public ObjectEditorPanel getPortfolioPanel() {
		if ( this.portfolioPanel == null) {
			this.portfolioPanel = this.createPortfolioPanel();
		}
		return this.portfolioPanel;
	}

	public ObjectEditorPanel createPortfolioPanel() {
		return new PortfolioPanel( this.getBroker().bourse, this.getBroker());
	}
	public PortfolioTable createPortfolioTable() {
		return new PortfolioTable( this.getBroker().bourse, true, this.getBroker().displaytransactionshistory);
	}
	public OrderQuantityDialog createRealOrderQuantityFrame( ChartPanel3 chart, DrawObject drawObject, Order order, int screenX, int screenY) {
		return new OrderQuantityDialog( this.getBroker().bourse, chart, drawObject, order, screenX, screenY);
	}
	public ConfirmDialog createRealOrderWarningFrame( String title, String message) {
		return new ConfirmDialog( this.broker.bourse, title, message);
	}
	
    /**
     * @return the broker this instance was created for
     */
    public Broker getBroker() {
        return this.broker;
    }
    
    /**
     * The object supervising the accounts. It is created the first time this method is called.
     * @return the account frame
     */
    public AccountFrame getBrokerFrame() {
    		if ( this.brokerFrame == null) {
    			this.brokerFrame = new AccountFrame( this.getBroker());
    			// Settings are replayed only if applySettings or getSettings has stored a table
    			// before this first call.
    			if ( this.settings != null) this.brokerFrame.restoreSettings( this.settings, "");
    		}
    		return brokerFrame;
    }
    
	public CancelOrdersDialog getCancelOrderFrame() {
		if ( this.cancelOrderFrame == null) {
			this.cancelOrderFrame = new CancelOrdersDialog( this.broker.bourse, this.createOrderModel( false, false));
		}
		return this.cancelOrderFrame;
	}
	
    public OrderDrawingManager getDrawingObjectManager() {
    	return drawingObjectManager;
    }
    
    public OrderInfoFrameUpdater getInfoFramemanager() {
    	return infoFrameManager;
    }
    /**
     * Reuse happens only when reloaded is true and an existing window's order id equals the
     * requested id; a null id on either side never matches. With reloaded false, every call
     * creates a new window and appends it, so two calls for the same order give two windows.
     */
    public OrderDetailsWindow getOrderInfoFrame( Order order, boolean reloaded) {
    		OrderDetailsWindow found = null;
    		if ( reloaded) {
    			for( int i=0; i< this.orderInfoFrames.size(); i++) {
    				OrderDetailsWindow current = (OrderDetailsWindow) this.orderInfoFrames.get( i);
    				if ( current.order.getId() != null && order.getId() != null && current.order.getId().equals( order.getId())) {
    					found = current;
    					break;
    				}
    			}
    		}
    		
    		if ( found == null) {
    			found = new OrderDetailsWindow( this.broker.bourse, order, reloaded);
    			this.orderInfoFrames.add( found);
    		}
    		
    		return found;
    }
 
    /**
     * The object supervising the orders. It is created the first time this method is called.
     * @return the order frame
     */
    public OrdersFrame getOrderListFrame() {
    		if ( this.orderListFrame == null) {
    			this.orderListFrame = new OrdersFrame(this.getBroker(), this.createOrderModel( true, true));
    			if ( this.settings != null) this.orderListFrame.restoreState( settings, "");
    		    // Registration happens once, when the frame is first created.
    		    this.broker.bourse.registerFrame( this.orderListFrame);
    		}
    		return orderListFrame;
    }
    
	public LogOrdersFrame getOrderlogFrame() {
		if ( this.orderlogFrame == null) {
			this.orderlogFrame = new LogOrdersFrame( this.broker.bourse, this.getBroker());
			if ( this.settings != null) this.orderlogFrame.restoreLayout( settings, "");
			this.broker.bourse.registerFrame( this.orderlogFrame); // Display menu item (Ctrl+O), as the order list frame
		}
		return this.orderlogFrame;
	}
	
	/**
	 * @return a new frame
	 */
	public OrderModificationFrame getOrderModificationFrame( Order order) {
		return new OrderModificationFrame( this.broker, order);
	}

	/**
	 * The template frame is filled with the bourse's defined orders only when it is created.
	 */
	public DefinedOrdersFrame getOrderTemplateFrame() {
		if ( this.orderTemplateFrame == null) {
			this.orderTemplateFrame = new DefinedOrdersFrame( this.getBroker());
			this.orderTemplateFrame.addOrders( this.getBroker().bourse.definedOrders);
		}
		return this.orderTemplateFrame;
}
	
	/**
	 * Despite its name, this writes into the given table and also keeps it for frames created
	 * later. The prefix is ignored and keyPrefix is "", so keys are fixed names such as
	 * "CURORDERSLOCX". saveBounds is called before savedLocation and savedSize are read.
	 */
	public void getSettings( Hashtable settings, String prefix) {
			this.settings = settings;
			
			if (orderListFrame != null) {
				String keyPrefix = "";
				this.orderListFrame.saveBounds();
				if ( this.orderListFrame.savedLocation != null) {
					settings.put( keyPrefix + "CURORDERSLOCX", Integer.toString( this.orderListFrame.savedLocation.x));
					settings.put( keyPrefix + "CURORDERSLOCY", Integer.toString( this.orderListFrame.savedLocation.y));
				}
				if ( this.orderListFrame.savedSize != null) {
					settings.put( keyPrefix + "CURORDERSWIDTH", Integer.toString( this.orderListFrame.savedSize.width));
					settings.put( keyPrefix + "CURORDERSHEIGHT", Integer.toString( this.orderListFrame.savedSize.height));
				}
				settings.put( keyPrefix + "CURORDERSTAB", Integer.toString( this.orderListFrame.tabs.getSelectedIndex()));
				// "f" is written only when the frame is neither showing nor flagged as displayed;
				// a hidden frame whose displayed flag is set still writes "t".
				settings.put( keyPrefix + "CURORDERSDISPLAYED", !this.orderListFrame.isShowing() && !this.orderListFrame.displayed ? "f" : "t");
				settings.put( keyPrefix + "CURORDERSPOSITIONS", this.orderListFrame.ordersPanel.getOrderString());
				settings.put( keyPrefix + "CURORDERSWEIGHTS", this.orderListFrame.ordersPanel.getWeightString());
				settings.put( keyPrefix + "CURORDERSVISIBLE", this.orderListFrame.ordersPanel.getVisibilityString());
				settings.put( keyPrefix + "CURORDERSORDERCOL", String.valueOf( this.orderListFrame.ordersPanel.selectedRow));
				settings.put( keyPrefix + "CURORDERSORDERUP", this.orderListFrame.ordersPanel.expanded ? "t" : "f");
			}
			if (orderlogFrame != null) {
				String keyPrefix = "";
				this.orderlogFrame.saveBounds();
				if ( this.orderlogFrame.savedLocation != null) {
					settings.put( keyPrefix + "LOGORDERSLOCX", Integer.toString( this.orderlogFrame.savedLocation.x));
					settings.put( keyPrefix + "LOGORDERSLOCY", Integer.toString( this.orderlogFrame.savedLocation.y));
				}
				if ( this.orderlogFrame.savedSize != null) {
					settings.put( keyPrefix + "LOGORDERSWIDTH", Integer.toString( this.orderlogFrame.savedSize.width));
					settings.put( keyPrefix + "LOGORDERSHEIGHT", Integer.toString( this.orderlogFrame.savedSize.height));
				}
				settings.put( keyPrefix + "LOGORDERSDISPLAYED", !this.orderlogFrame.isShowing() && !this.orderlogFrame.displayed ? "f" : "t");
				settings.put( keyPrefix + "LOGORDERSPOSITIONS", this.orderlogFrame.logPanel.getOrderString());
				settings.put( keyPrefix + "LOGORDERSWEIGHTS", this.orderlogFrame.logPanel.getWeightString());
				settings.put( keyPrefix + "LOGORDERSVISIBLE", this.orderlogFrame.logPanel.getVisibilityString());
				settings.put( keyPrefix + "LOGORDERSORDERCOL", String.valueOf( this.orderlogFrame.logPanel.selectedRow));
				settings.put( keyPrefix + "LOGORDERSORDERUP", this.orderlogFrame.logPanel.expanded ? "t" : "f");
			}
			// The account frame writes its own keys; the cancel and template frames save nothing
			// here.
			if (brokerFrame != null) {
				this.brokerFrame.saveSettings( settings, "");
			}
	}

    
	/**
	 * The queue is created and started once, on first request; openOrderHistory enqueues its tasks
	 * here.
	 */
	public TaskQueue2 getTasks() {
		if (this.tasks == null) {
			this.tasks = new TaskQueue2("Order Gui");
			this.tasks.start();
		}
		return this.tasks;
	}
	
	/**
	 * getOrderListFrame must run before arrangeFrames, which adds menu items for that frame. The
	 * drawing manager is registered under three listener types, and the casts choose which
	 * addListener overload each call uses.
	 */
	protected void initialize() {

		this.getOrderListFrame();	// Creates all the GUI elements
		this.arrangeFrames();

		this.broker.getManager().addListener( this.getInfoFramemanager());
		this.broker.getManager().addListener( (DataVisitor) this.getDrawingObjectManager());
		this.broker.getManager().addListener( (IndicatorListener) this.getDrawingObjectManager());
		this.broker.getManager().addListener( (PanelListener) this.getDrawingObjectManager());
		this.broker.getManager().addPropertyListener( this.getDrawingObjectManager());
	}
	
	/**
	 * Makes the trading menu visible, adds a checkbox item and a popup display item for the order
	 * list frame, then attaches the trading options submenu to the trading menu.
	 */
	protected void arrangeFrames() {
		MainMenuBar menuBar = this.broker.bourse.sideMenu;
			
		menuBar.tradingMenu.setVisible( true);

		// Add menu Order Control Panel
		this.getBroker().bourse.sideMenu.addCheckBoxItem( this.getOrderListFrame(), this.getBroker().bourse.sideMenu.tradingMenu);
		this.getBroker().bourse.orderPopup.addDisplayItem( this.getOrderListFrame());

		// Add the trading options submenu
		this.getBroker().bourse.sideMenu.tradingMenu.add( this.getBroker().bourse.sideMenu.tradingOptionsMenu);
		
		if ( !this.getBroker().usemaxtradingvalue) {
			this.getBroker();
		}
	}
	
	public void openOrderHistory( Order order) {
		this.getTasks().enqueue( new OrderHistoryTask( this, order));
	}
	
	
	/**
	 * The dialog is built on every call but filled and shown only when both account and instrument
	 * are given. The quantity is fixed at 100f, so the label shows "100.0".
	 */
	public void openRealOrderExitAllFrame( Frame parent, Account account, Instrument2 option) {
		EndPositionsDialog orderFermerFrame = new EndPositionsDialog( this.getBroker().bourse, parent);
		
		if ( account != null && option != null) {
			orderFermerFrame.order = account;
			orderFermerFrame.security = option;
			orderFermerFrame.maxQuantity = 100f;
			orderFermerFrame.accountLabel.setText( orderFermerFrame.order.name);
			orderFermerFrame.stockLabel.setText( orderFermerFrame.security.name);
			orderFermerFrame.quantityLabel.setText( String.valueOf(orderFermerFrame.maxQuantity));
			
			orderFermerFrame.setVisible( true);
		}
	}
    
 
	
	/**
	 * Modes 1 and 2 go through a validation frame; any other mode hands the order directly to the manager.
	 * @param order the order to be sent
	 * @param mode the operating mode
	 */
	public void showOrderValidationFrame( Order order, int mode) {
		if (mode == 1 || mode == 2) {
			OrderValidationFrame validationFrame = new OrderValidationFrame( this.broker);
			validationFrame.setOrder( order, mode);
		}
		else {
			// The status listener is attached before the order is handed to the manager, so a
			// status change fired while the order is added is still observed.
			order.addPropertyChangeListener( "status", new OrderStatusListener2( this, order, mode));
			this.getBroker().getManager().addOrder( order);
		}
	}
}
