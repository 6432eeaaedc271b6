/*
 * Dialog for entering, editing or deleting one order of a portfolio. populate fills the fields
 * from an instrument, an existing order or a signed default quantity, then shows the dialog. The
 * instrument button hides the dialog and opens the search dialog with this as caller.
 * selectInstrument then calls populate again with the kept portfolio and order. On validate, the
 * fields are parsed, the chosen side sets the quantity's sign, and the date and time pickers are
 * packed into one long. The order is then updated, or a new market order is added, through
 * portfolio.context.
 */
package app.ui;

import General.TextsManager;
import com.toedter.calendar.JDateChooser;
import General.orders.Order;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

public final class OrderDialog extends ManagedDialog implements ActionListener
{
	private static final Logger log = Logger.getLogger(OrderDialog.class.getName());
	/**
	 * These fields carry state from populate to actionPerformed. order holds what populate got
	 * from order1.clone(), and validate updates that object while remove deletes it.
	 */
	private Instrument2 instrument;
	private Account portfolio;
	private Order order;
	private final JButton instrumentButton, removeButton;
	private final JLabel currencyLabel = new JLabel("   "), rateLabel = new JLabel(), portfolioCurrencyLabel = new JLabel();
	private final JTextField quantityField = new JTextField(8), priceField = new JTextField(8), chargeField = new JTextField(8),
			rateField = new JTextField(6), cashField = new JTextField(8);
	private final JPanel ratePanel = new JPanel();
	private final BuySellToggle buyToggle, sellToggle;
	private final JDateChooser dateChooser = new JDateChooser();
	private final TimeSpinner timeSpinner = new TimeSpinner();

	/**
	 * Order entry of a virtual portfolio: instrument, side, quantity, price, charge, the rate from
	 * the instrument's currency, and the date of the operation.
	 */
	public OrderDialog(ChartController mainFrame)
	{
		super(mainFrame, mainFrame.frame, true, true);
		setResizable(false);
		instrumentButton = new ImageButton(TextsManager.getString("common.searchbuttontitle"), mainFrame);
		instrumentButton.setActionCommand("MODEACTIONORDERVALUE");
		instrumentButton.addActionListener(this);
		buyToggle = new BuySellToggle(" " + TextsManager.getString("common.buytitle"), true);
		sellToggle = new BuySellToggle(" " + TextsManager.getString("common.selltitle"), false);
		buyToggle.setColor(GridTable.BORDER_COLOR);
		sellToggle.setColor(GridTable.GRID_LINE_COLOR);
		// The group lets only one of buy and sell be selected at a time.
		ButtonGroup side = new ButtonGroup();
		side.add(buyToggle);
		side.add(sellToggle);
		// Display only; populate fills it with the portfolio's cash when no existing order is
		// given.
		cashField.setEditable(false);
		ratePanel.add(rateLabel);
		ratePanel.add(rateField);
		ratePanel.add(portfolioCurrencyLabel);
		// Zero rows with two columns lets the grid grow as needed, so each label sits beside its
		// field and the buy and sell toggles share one row.
		JPanel form = new JPanel(new GridLayout(0, 2, 4, 2));
		form.add(new JLabel(TextsManager.getString("common.stocktitle")));
		form.add(instrumentButton);
		form.add(buyToggle);
		form.add(sellToggle);
		form.add(new JLabel(TextsManager.getString("common.quantitytitle")));
		form.add(quantityField);
		form.add(new JLabel(TextsManager.getString("common.pricetitle")));
		JPanel pricePanel = new JPanel(new BorderLayout());
		pricePanel.add("Center", priceField);
		pricePanel.add("East", currencyLabel);
		form.add(pricePanel);
		form.add(new JLabel(TextsManager.getString("common.chargetitle")));
		form.add(chargeField);
		form.add(new JLabel(TextsManager.getString("common.cashtitle")));
		form.add(cashField);
		form.add(new JLabel(TextsManager.getString("common.datetitle")));
		JPanel datePanel = new JPanel();
		datePanel.add(dateChooser);
		datePanel.add(timeSpinner);
		form.add(datePanel);
		ImageButton validateButton = new ImageButton(TextsManager.getString("common.validatetitle"), mainFrame);
		validateButton.setActionCommand("MODEACTIONORDERVALIDATE");
		validateButton.addActionListener(this);
		removeButton = new ImageButton(TextsManager.getString("common.deletetitle"), mainFrame);
		removeButton.setActionCommand("MODEACTIONORDERREMOVE");
		removeButton.addActionListener(this);
		ImageButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
		cancelButton.setActionCommand("MODEACTIONORDERCANCEL");
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(validateButton);
		buttons.add(removeButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("North", form);
		// The rate row sits apart from the form, so populate can hide it whenever the two
		// currencies match.
		getContentPane().add("Center", ratePanel);
		getContentPane().add("South", buttons);
		// Pressing Enter triggers validate.
		getRootPane().setDefaultButton(validateButton);
	}

	/**
	 * portfolio1 must be non-null, because setTitle reads its name in both branches. When flag is
	 * true, the price is taken from instrument2.lastQuote, which must then be non-null. d is a
	 * signed quantity: 0 leaves the field blank, and a negative value selects sell for a new
	 * order. Values from an existing order override those from the instrument.
	 */
	public final void populate(Account portfolio1, Instrument2 instrument2, Order order1, boolean flag, double d)
	{
		portfolio = portfolio1;
		try
		{
			// If cloning fails, the warning is logged and order keeps whatever it held before.
			order = order1 == null ? null : (Order) order1.clone();
		}
		catch (CloneNotSupportedException cloneNotSupportedException)
		{
			ErrorLog.logWarning(log, cloneNotSupportedException);
		}
		// af[0] is read as the rate from the instrument's currency to the portfolio's. Without a
		// contract, the rate is 1.
		if (instrument2 != null && instrument2.contract != null)
		{
			float af[] = new float[2];
			CurrencyRates.resolveRates(af, instrument2.contract.zone, portfolio.currency, new ListStack(), mainFrame.exchangeRates);
			rateField.setText(Float.toString(af[0]));
		}
		else
			rateField.setText("1");
		currencyLabel.setText("   ");
		if (instrument2 != null)
		{
			instrument = instrument2;
			instrumentButton.setText(instrument2.name);
			if (instrument2.contract != null)
				currencyLabel.setText(instrument2.contract.zone);
			else
				currencyLabel.setText("   ");
			// The rate row shows only when the two currencies differ, e.g. a USD instrument in a
			// EUR portfolio reads "1 USD =" then the rate then "EUR". contract.zone must be
			// non-null here.
			if (portfolio != null && instrument2.contract != null && !instrument2.contract.zone.equals(portfolio.currency))
			{
				rateLabel.setText("1 " + instrument2.contract.zone + " =");
				portfolioCurrencyLabel.setText(portfolio.currency);
				float af1[] = new float[2];
				CurrencyRates.resolveRates(af1, instrument2.contract.zone, portfolio.currency, new ListStack(), mainFrame.exchangeRates);
				rateField.setText(Float.toString(af1[0]));
				ratePanel.setVisible(true);
			}
			else
			{
				rateField.setText("1");
				ratePanel.setVisible(false);
			}
			String s1 = !flag ? "" : NumberFormatter.formatValue(instrument2.lastQuote.last, -1, true, false, true);
			priceField.setText(s1);
			String s2 = d == 0.0D ? "" : NumberFormatter.formatValue(Math.abs(d), -1, true, false, true);
			quantityField.setText(s2);
			instrumentButton.setText(instrument.name);
			// Once an instrument is set, the button is disabled, so the instrument can't be
			// changed. Only the no-instrument branch enables the button again.
			instrumentButton.setEnabled(false);
		}
		else
		{
			instrument = null;
			priceField.setText("");
			quantityField.setText("");
			buyToggle.setSelected(true);
			ratePanel.setVisible(false);
			instrumentButton.setText(TextsManager.getString("common.searchbuttontitle"));
			instrumentButton.setEnabled(true);
		}
		// An existing order's stored conversion, volume, price and charge replace whatever was
		// filled in above.
		if (order1 != null)
		{
			rateField.setText(NumberFormatter.formatValue(order1.getConversion(), -1, true, false, true));
			setTitle(portfolio.name);
			String s = NumberFormatter.formatValue(Math.abs(order1.getVolume()), -1, false, false, true);
			quantityField.setText(s);
			String s3 = NumberFormatter.formatValue(order1.getOriginalprice(), -1, true, false, true);
			priceField.setText(s3);
			String s4 = NumberFormatter.formatValue(order1.getCharge(), -1, true, false, true);
			chargeField.setText(s4);
			order1.isBuy();
			(order1.isBuy() ? buyToggle : sellToggle).setSelected(true);
			// Remove is offered only for an existing order.
			removeButton.setVisible(true);
			// order dates are packed as yyyyMMddHHmmss
			Calendar calendar = Calendar.getInstance();
			// The Calendar field numbers are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and
			// SECOND. Dividing by 10^10 keeps the leading four year digits, MONTH is zero-based
			// hence the -1, and % 100 keeps the seconds.
			calendar.set(1, (int) (order1.getDate() / 10000000000L));
			calendar.set(2, DateUtils.getMonth(order1.getDate()) - 1);
			calendar.set(5, DateUtils.getDay(order1.getDate()));
			calendar.set(11, DateUtils.getHour(order1.getDate()));
			calendar.set(12, DateUtils.getMinute(order1.getDate()));
			calendar.set(13, (int) (order1.getDate() % 100L));
			// Both pickers get the same instant: validate takes the day from dateChooser and the
			// time of day from timeSpinner.
			dateChooser.setDate(calendar.getTime());
			Date date = calendar.getTime();
			SpinnerDateModel spinnerdatemodel = (SpinnerDateModel) timeSpinner.getModel();
			spinnerdatemodel.setValue(date);
		}
		else
		{
			setTitle(portfolio.name);
			removeButton.setVisible(false);
			// A new order takes its side from the sign of d and defaults its date and time to now.
			boolean flag2 = d < 0.0D;
			(flag2 ? sellToggle : buyToggle).setSelected(true);
			String s2 = NumberFormatter.formatValue(portfolio1.cash, -1, true, false, true);
			cashField.setText(s2);
			Calendar calendar1 = Calendar.getInstance();
			dateChooser.setDate(calendar1.getTime());
			Date date1 = calendar1.getTime();
			SpinnerDateModel spinnerdatemodel1 = (SpinnerDateModel) timeSpinner.getModel();
			spinnerdatemodel1.setValue(date1);
		}
		// The dialog is sized before focus is requested and before it is shown.
		pack();
		quantityField.requestFocusInWindow();
		setVisible(true);
	}

	/**
	 * The instrument chosen in the search (mode 4) that this dialog opened; the price starts at its
	 * last value.
	 */
	public final void selectInstrument(Instrument2 instrument2)
	{
		// Passes 0 as the quantity, so the quantity field is blank unless the kept order refills
		// it.
		populate(portfolio, instrument2, order, instrument2.lastQuote != null, 0);
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if (actionevent.getActionCommand().equals("MODEACTIONORDERVALUE"))
		{
			// The dialog hides before the search opens; selectInstrument shows it again through
			// populate.
			setVisible(false);
			mainFrame.searchDialog.caller = this;
			mainFrame.searchDialog.show(TextsManager.getString("common.orderframetitle"), "", 4, -2);
			return;
		}
		if (actionevent.getActionCommand().equals("MODEACTIONORDERVALIDATE"))
		{
			// An order without an instrument is refused with an error message.
			if (instrument == null)
			{
				mainFrame.messageDialogs.showMessageDetailed(TextsManager.getString("common.ordernostock"), TextsManager.getString("common.errortitle"), false, 2, null);
				return;
			}
			// Each one-element array receives one parsed value, and a false return from readNumber
			// leaves the dialog open. The quantity is read as an int.
			int ai[] = new int[1];
			double ad[] = new double[1];
			double ad1[] = new double[1];
			double ad2[] = new double[1];
			if (!ChartController.readNumber(ai, mainFrame, quantityField, false, false, TextsManager.getString("common.quantitytitle")))
				return;
			if (!ChartController.readNumber(ad, mainFrame, priceField, false, false, TextsManager.getString("common.pricetitle")))
				return;
			if (!ChartController.readNumber(ad1, mainFrame, chargeField, true, false, TextsManager.getString("common.chargetitle")))
				return;
			if (!ChartController.readNumber(ad2, mainFrame, rateField, false, false, null))
				return;
			// The sign carries the side. For example, 10 on sell becomes -10, which later gives
			// volume 10 and setBuy(false).
			if (sellToggle.isSelected())
				ai[0] = -ai[0];
			// Calendar's month is zero-based, hence the +1. The day is clamped to the length of
			// the chosen month before all six parts are packed into one long.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateChooser.getDate());
			int i = calendar.get(5);
			int n = calendar.get(2) + 1;
			int n2 = calendar.get(1);
			int j = DateUtils.clampDayOfMonth(n2, n, i);
			int k = timeSpinner.getCalendar().get(12);
			long l = DateUtils.pack(n2, n, j, timeSpinner.getCalendar().get(11), k, timeSpinner.getCalendar().get(13));
			// With no portfolio, nothing is saved but the dialog still closes.
			if (portfolio != null)
				try
				{
					// An existing order is updated in place. Otherwise a position is fetched or
					// created for the instrument, and a new market order on it is added.
					if (order != null)
					{
						order.setDate(l);
						order.setVolume(Math.abs(ai[0]));
						order.setPrice(ad[0]);
						order.setCharge(ad1[0]);
						order.setConversion(ad2[0]);
						portfolio.context.updateOrder(order);
					}
					else
					{
						Position position = portfolio.context.getOrCreatePosition(portfolio, instrument);
						Order order2 = portfolio.context.createMarketOrder(position);
						order2.setDate(l);
						order2.setVolume(Math.abs(ai[0]));
						order2.setBuy(ai[0] > 0);
						order2.setPrice(ad[0]);
						order2.setCharge(ad1[0]);
						order2.setConversion(ad2[0]);
						portfolio.context.addOrder(order2);
					}
				}
				catch (IllegalArgumentException illegalargumentexception)
				{
					(new MessageDialog(mainFrame)).showMessageDetailed(TextsManager.getString("common.virtualportfolioMessagePart"), TextsManager.getString("common.virtualPortfolioSizeLimitTitle"), false, 2, illegalargumentexception);
				}
				catch (InputException inputexception)
				{
					ErrorLog.logWarning(log, inputexception);
					mainFrame.messageDialogs.showMessageDetailed(inputexception.getMessage(), TextsManager.getString("common.errortitle"), false, 2, inputexception);
					return;
				}
			// Reached after a size-limit rejection too, which is shown to the user; an
			// InputException is shown and keeps the dialog open.
			setVisible(false);
			return;
		}
		if (actionevent.getActionCommand().equals("MODEACTIONORDERCANCEL"))
		{
			setVisible(false);
			return;
		}
		if (actionevent.getActionCommand().equals("MODEACTIONORDERREMOVE"))
		{
			// Delete needs both a portfolio and an order, and the dialog closes either way.
			if (portfolio != null && order != null)
				portfolio.context.deleteOrder(order);
			setVisible(false);
			return;
		}
	}
}
