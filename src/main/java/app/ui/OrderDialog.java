package app.ui;

import General.TextsManager;
import com.toedter.calendar.JDateChooser;
import General.orders.Order;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * Each populate call fills the dialog and then shows it.
 */
public final class OrderDialog extends ManagedDialog implements ActionListener
{
	private static final Logger log = Logger.getLogger(OrderDialog.class.getName());
	private Instrument2 instrument;
	private Account portfolio;
	private Order order;

	/**
	 * flag true fills the price from lastQuote, which must then be non-null. d shows as its
	 * absolute value and is left blank at 0.
	 */
	public final void populate(Account portfolio1, Instrument2 instrument2, Order order1, boolean flag, double d)
	{
		portfolio = portfolio1;
		try
		{
			// The dialog edits a clone, so the caller's order is untouched until validate. If
			// cloning fails, the field keeps whatever it held before.
			order = order1 == null ? null : (Order) order1.clone();
		}
		catch (CloneNotSupportedException cloneNotSupportedException)
		{
			ErrorLog.logWarning(log, cloneNotSupportedException);
		}
		if (instrument2 != null && instrument2.contract != null)
		{
			// af[0] receives the rate from the contract currency to the portfolio currency.
			float af[] = new float[2];
			CurrencyRates.resolveRates(af, instrument2.contract.zone, portfolio.currency, new ListStack(), mainFrame.exchangeRates);
			((JTextField) null).setText(Float.toString(af[0]));
		}
		else
			((JTextField) null).setText("1");
		((JLabel) null).setText("   ");
		if (instrument2 != null)
		{
			instrument = instrument2;
			((JButton) null).setText(instrument2.name);
			if (instrument2.contract != null)
				((JLabel) null).setText(instrument2.contract.zone);
			else
				((JLabel) null).setText("   ");
			// The rate row is shown only when the two currencies differ.
			if (portfolio != null && instrument2.contract != null && !instrument2.contract.zone.equals(portfolio.currency))
			{
				((JLabel) null).setText("1 " + instrument2.contract.zone + " =");
				((JLabel) null).setText(portfolio.currency);
				float af1[] = new float[2];
				CurrencyRates.resolveRates(af1, instrument2.contract.zone, portfolio.currency, new ListStack(), mainFrame.exchangeRates);
				((JTextField) null).setText(Float.toString(af1[0]));
				((JPanel) null).setVisible(true);
			}
			else
			{
				((JTextField) null).setText("1");
				((JPanel) null).setVisible(false);
			}
			String s1 = !flag ? "" : NumberFormatter.formatValue(instrument2.lastQuote.last, -1, true, false, true);
			((JTextField) null).setText(s1);
			String s2 = d == 0.0D ? "" : NumberFormatter.formatValue(Math.abs(d), -1, true, false, true);
			((JTextField) null).setText(s2);
			((JButton) null).setText(instrument.name);
			((JButton) null).setEnabled(false);
		}
		else
		{
			((JTextField) null).setText("");
			((JTextField) null).setText("");
			((BuySellToggle) null).setSelected(true);
			((JPanel) null).setVisible(false);
			((JButton) null).setText(TextsManager.getString("common.searchbuttontitle"));
			((JButton) null).setEnabled(true);
		}
		if (order1 != null)
		{
			((JTextField) null).setText(NumberFormatter.formatValue(order1.getConversion(), -1, true, false, true));
			setTitle(portfolio.name);
			String s = NumberFormatter.formatValue(Math.abs(order1.getVolume()), -1, false, false, true);
			((JTextField) null).setText(s);
			String s3 = NumberFormatter.formatValue(order1.getOriginalprice(), -1, true, false, true);
			((JTextField) null).setText(s3);
			String s4 = NumberFormatter.formatValue(order1.getCharge(), -1, true, false, true);
			((JTextField) null).setText(s4);
			order1.isBuy();
			((BuySellToggle) null).setSelected(true);
			((JButton) null).setVisible(true);
			// order dates are packed as yyyyMMddHHmmss
			Calendar calendar = Calendar.getInstance();
			// The year is date / 10^10 and the seconds are date % 100. Calendar fields 1, 2, 5,
			// 11, 12, 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND. MONTH is
			// zero-based, hence the -1.
			calendar.set(1, (int) (order1.getDate() / 10000000000L));
			calendar.set(2, DateUtils.getMonth(order1.getDate()) - 1);
			calendar.set(5, DateUtils.getDay(order1.getDate()));
			calendar.set(11, DateUtils.getHour(order1.getDate()));
			calendar.set(12, DateUtils.getMinute(order1.getDate()));
			calendar.set(13, (int) (order1.getDate() % 100L));
			((JDateChooser) null).setDate(calendar.getTime());
			Date date = calendar.getTime();
			SpinnerDateModel spinnerdatemodel = null;
			spinnerdatemodel.setValue(date);
		}
		else
		{
			setTitle(portfolio.name);
			((JButton) null).setVisible(false);
			boolean flag2 = d < 0.0D;
			((BuySellToggle) null).setSelected(true);
			String s2 = NumberFormatter.formatValue(portfolio1.cash, -1, true, false, true);
			((JTextField) null).setText(s2);
			Calendar calendar1 = Calendar.getInstance();
			((JDateChooser) null).setDate(calendar1.getTime());
			Date date1 = calendar1.getTime();
			SpinnerDateModel spinnerdatemodel1 = null;
			spinnerdatemodel1.setValue(date1);
		}
		pack();
		((JTextField) null).requestFocusInWindow();
		setVisible(true);
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if (actionevent.getActionCommand().equals("MODEACTIONORDERVALUE"))
		{
			setVisible(false);
			mainFrame.frameLauncher.caller = this;
			mainFrame.frameLauncher.show(TextsManager.getString("common.orderframetitle"), "", 4, -2);
			return;
		}
		if (actionevent.getActionCommand().equals("MODEACTIONORDERVALIDATE"))
		{
			if (instrument == null)
			{
				mainFrame.messageDialog.showMessageDetailed(TextsManager.getString("common.ordernostock"), TextsManager.getString("common.errortitle"), false, 2, null);
				return;
			}
			int ai[] = new int[1];
			double ad[] = new double[1];
			double ad1[] = new double[1];
			double ad2[] = new double[1];
			// Any field that fails to read ends validation with the dialog still open.
			if (!ChartController.readNumber(ai, mainFrame, null, false, false, TextsManager.getString("common.quantitytitle")))
				return;
			if (!ChartController.readNumber(ad, mainFrame, null, false, false, TextsManager.getString("common.pricetitle")))
				return;
			if (!ChartController.readNumber(ad1, mainFrame, null, true, false, TextsManager.getString("common.chargetitle")))
				return;
			if (!ChartController.readNumber(ad2, mainFrame, null, false, false, null))
				return;
			// A selected toggle negates the quantity. New orders take buy = quantity > 0, and
			// edited orders keep their buy flag. Both store the absolute volume.
			if (((BuySellToggle) null).isSelected())
				ai[0] = -ai[0];
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(((JDateChooser) null).getDate());
			int i = calendar.get(5);
			int n = calendar.get(2) + 1;
			int n2 = calendar.get(1);
			// Clamps the day to the length of the chosen month.
			int j = DateUtils.clampDayOfMonth(n2, n, i);
			int k = ((TimeSpinner) null).getCalendar().get(12);
			// Packed in the same yyyyMMddHHmmss layout that populate unpacks.
			long l = DateUtils.pack(n2, n, j, ((TimeSpinner) null).getCalendar().get(11), k, ((TimeSpinner) null).getCalendar().get(13));
			// Without a portfolio nothing is saved, but the dialog still closes.
			if (portfolio != null)
				try
				{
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
						Order order2 = portfolio.context.createOrder(position);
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
				}
			// Reached after either exception too. A size-limit rejection is shown to the user; an
			// InputException is only logged.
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
			if (portfolio != null && order != null)
				portfolio.context.deleteOrder(order);
			setVisible(false);
			return;
		}
	}
}
