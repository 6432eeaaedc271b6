/*
 * Panel for choosing an order's time validity among three mutually exclusive toggles (no limit,
 * end of day, a chosen date) plus a date chooser. Each component is created lazily by its getter
 * and placed by buildLayout; updateFromOrder and update copy an order's type and validity into the
 * controls, propertyChange reacts to order-kind changes, and applyValidity writes the selection
 * back to an order. Visibility comes from broker modes, either broker-wide or for an instrument's
 * contract.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import com.toedter.calendar.JDateChooser;
import General.orders.Order;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OrderLimitPanel extends JPanel implements PropertyChangeListener, ChangeListener
{
	/**
	 * Set only by the two-argument constructor; null otherwise.
	 */
	Instrument2 context;
    private final Broker broker;
    private BuySellToggle noLimitBox;
    private BuySellToggle eodBox;
    private BuySellToggle dateBox;
    private JDateChooser dateChooser;
    private ButtonGroup buttonGroup;

    protected OrderLimitPanel(Broker broker) 
    {
        this.broker = broker;
        buildLayout();
    }

    protected OrderLimitPanel(Broker broker, Instrument2 context) 
    {
        this.broker = broker;
        this.context = context;
        buildLayout();
    }
    private void buildLayout() 
    {
        // The three rows share the same fill, weights and anchor and differ only in the second
        // GridBagHelper argument (1, 2, 3); the date toggle is not added here but handed to the
        // chooser's DateField.
        setBorder(ChartController.getTitleBorder(TextsManager.getString("order.orderlimitdatetitle")));
        setLayout(new java.awt.GridBagLayout());

        final BuySellToggle noLimitBox = getNoLimitBox();
        GridBagHelper noLimitConstraints = new GridBagHelper(1, 1);
        noLimitConstraints.fill = GridBagConstraints.HORIZONTAL;
        noLimitConstraints = noLimitConstraints.setWeights(1.0, 0.0);
        noLimitConstraints.anchor = GridBagConstraints.EAST;
        add(noLimitBox, noLimitConstraints);

        final BuySellToggle eodBox = getEodBox();
        GridBagHelper eodConstraints = new GridBagHelper(1, 2);
        eodConstraints.fill = GridBagConstraints.HORIZONTAL;
        eodConstraints = eodConstraints.setWeights(1.0, 0.0);
        eodConstraints.anchor = GridBagConstraints.EAST;
        add(eodBox, eodConstraints);

        final JDateChooser dateChooser = getDateChooser();
        GridBagHelper dateConstraints = new GridBagHelper(1, 3);
        dateConstraints.fill = GridBagConstraints.HORIZONTAL;
        dateConstraints = dateConstraints.setWeights(1.0, 0.0);
        dateConstraints.anchor = GridBagConstraints.EAST;
        add(dateChooser, dateConstraints);
    }
    protected final BuySellToggle getDateBox() 
    {
        if (dateBox == null) 
        {
            dateBox = new BuySellToggle(" ", false);
            // All three toggles join one ButtonGroup, so selecting one clears the others; the
            // group is created by whichever getter runs first.
            getButtonGroup().add(dateBox);
            dateBox.setActionCommand("DATEBOX");
            dateBox.setAlignmentX(0.f);
        }
        return dateBox;
    }
    private ButtonGroup getButtonGroup() 
    {
        if (buttonGroup == null) 
        {
            buttonGroup = new ButtonGroup();
        }
        return buttonGroup;
    }
    protected final BuySellToggle getEodBox() 
    {
        if (eodBox == null) 
        {
            eodBox = new BuySellToggle(" " + TextsManager.getString("order.currentdaytitle"), true);
            getButtonGroup().add(eodBox);
            eodBox.setActionCommand("EODBOX");
            eodBox.setAlignmentX(0.f);
        }
        return eodBox;
    }
    
    protected final JDateChooser getDateChooser() 
    {
    	if (dateChooser == null) {
    		// DateUtils is initialized on first need because its calendar and currentTime supply
    		// the chooser's initial date and selectable range.
    		if (!DateUtils.initialized) {
    			DateUtils.initialize();
    		}
    		dateChooser = new JDateChooser(null, DateUtils.calendar.getTime(), null, new DateField(getDateBox()));
    		dateChooser.setLocale(TextsManager.getLocale());
    		dateChooser.getCalendarButton().setBackground(getBackground());
    		dateChooser.getJCalendar().setSundayForeground(Color.RED);
    	          dateChooser.getDateEditor().addPropertyChangeListener("date",new SelectOnChangeListener(this));
    	          dateChooser.getJCalendar().getDayChooser().addDateEvaluator(new CalendarFilter(this));
    	          // selectable range: from the current day to the same day one year later
    	          Calendar top = new GregorianCalendar((int) (DateUtils.currentTime / 10000000000L), DateUtils.getMonth(DateUtils.currentTime) - 1, DateUtils.getDay(DateUtils.currentTime));
    	          // The end of the range is a clone so that moving its year leaves the start
    	          // unchanged; Calendar is lenient by default, so a start of 29 February rolls to
    	          // 1 March of the next year.
    	          Calendar limit = (Calendar) top.clone();
    	          limit.set(Calendar.YEAR, limit.get(Calendar.YEAR) + 1);
    	          dateChooser.setSelectableDateRange(top.getTime(), limit.getTime());
    	    }
        return dateChooser;
    }

    
    protected final BuySellToggle getNoLimitBox() 
    {
        if (noLimitBox == null) 
        {
            noLimitBox = new BuySellToggle(" " + TextsManager.getString("order.nolimittitle"), false);
            getButtonGroup().add(noLimitBox);
            noLimitBox.setActionCommand("NOLIMITBOX");
            noLimitBox.setAlignmentX(0.f);
        }
        return noLimitBox;
    }
    protected final void updateVisibility() 
    {
        // The date toggle and the chooser share one mode flag, so they are shown or hidden
        // together.
        getNoLimitBox().setVisible(broker.useMode(6));
        getEodBox().setVisible(broker.useMode(7));
        getDateBox().setVisible(broker.useMode(8));
        getDateChooser().setVisible(broker.useMode(8));
    }
    public void updateFromOrder(Order order) 
    {
        // With a position, visibility follows that instrument's contract; without one, the
        // broker-wide modes apply.
        if(order.getPosition() != null)
        {
            Position pos= order.getPosition();
            applyModes(pos.instrument);
        }
        else
        {
            updateVisibility();
        }
        // For ATP and MKT orders only the end-of-day toggle stays enabled; every other type
        // enables all four controls.
        if(order.getType().equals("ATP") || order.getType().equals("MKT"))
        {
            getEodBox().setEnabled(true);
            getNoLimitBox().setEnabled(false);
            getDateBox().setEnabled(false);
            getDateChooser().setEnabled(false);
        }
        else
        {
            getEodBox().setEnabled(true);
            getNoLimitBox().setEnabled(true);
            getDateBox().setEnabled(true);
            getDateChooser().setEnabled(true);
        }
        
        // A DATE validity is cast to TimedValue and its time is converted to a Calendar for the
        // chooser.
        if (order.getValidity().getLabel().equals("DATE")) 
        {
            Calendar cal= DateUtils.toCalendar(((TimedValue) order.getValidity()).getTime());
            getDateChooser().setDate(cal.getTime()); 
        }

        // NOLIM is tested first, so it is selected even for ATP or MKT orders; any other label on
        // a non-ATP, non-MKT order that is not EOD selects the date toggle.
        if (order.getValidity().getLabel().equals("NOLIM")) 
        {
            getNoLimitBox().setSelected(true);
        } 
        else if (order.getValidity().getLabel().equals("EOD") || order.getType().equals("ATP") || order.getType().equals("MKT")) 
        {
            getEodBox().setSelected(true);
        } 
        else 
        {
            getDateBox().setSelected(true);
        }
    }
    public final void update(MarketOrder order, Instrument2 nstrument) 
    {
        // applyModes runs after updateFromOrder, so the given instrument's contract overrides the
        // visibility set from the order's position or the broker.
        updateFromOrder(order);
        applyModes(nstrument);
    }
    private void applyModes(Instrument2 nstrument)
    {
        getNoLimitBox().setVisible(broker.useMode(nstrument.contract, 6));
        getEodBox().setVisible(broker.useMode(nstrument.contract, 7));
        getDateBox().setVisible(broker.useMode(nstrument.contract, 8));
        getDateChooser().setVisible(broker.useMode(nstrument.contract, 8));
    }
    public void propertyChange(PropertyChangeEvent arg0)
    {
        // Only kind changes matter: MKT and ATP disable all but the end-of-day toggle and force it
        // selected, while other kinds re-enable everything and keep the current selection.
        if(arg0.getPropertyName().equals("kind"))
        {
            if(arg0.getNewValue().equals("MKT") || arg0.getNewValue().equals("ATP"))
            {
                getEodBox().setEnabled(true);
                getNoLimitBox().setEnabled(false);
                getDateBox().setEnabled(false);
                getDateChooser().setEnabled(false);
                getEodBox().setSelected(true);
            }
            else
            {
                getEodBox().setEnabled(true);
                getNoLimitBox().setEnabled(true);
                getDateBox().setEnabled(true);
                getDateChooser().setEnabled(true);
            }
        }
    }
    public final Order applyValidity(Order order) {
        // If no toggle is selected the validity is left unchanged; the same order is returned so
        // calls can be chained.
        if (getNoLimitBox().isSelected()) {
            order.setValidity(TimeLimit.noLimit);
        } else if (getEodBox().isSelected()) {
            order.setValidity(TimeLimit.endOfDay);
        } else if (getDateBox().isSelected()) {
        		Calendar cal;
            (cal = Calendar.getInstance()).setTime(getDateChooser().getDate());
            // Calendar months start at zero, so a chooser date in March gives MONTH 2 and is
            // packed as month 3; the time part is packed as zeros.
            order.setValidity(new DateValue(DateUtils.pack(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0)));
        }
        return order;
    }

	/**
	 * Change events are ignored; the panel reacts only through propertyChange.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
	}

}
