/*
 * Shows a summary for one instrument: symbol, last price and change on top, then code, contract
 * name and date, then coverage and cash rows, and a buy/sell toggle pair. The constructor stacks
 * these rows and fills them once through updateOrder, which also registers the panel as a listener
 * on the broker's manager. Clicking either toggle reports the chosen side as a "buy" property
 * change carrying true or false.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OrderSummaryPanel extends JPanel implements ActionListener, Marker2
{
	Instrument2 order;
	Broker broker;
	BuySellToggle buyButton, sellButton;
	private JPanel headerPanel;
	private JPanel detailPanel;
	private JLabel symbolLabel;
	private JLabel priceLabel;
	private JLabel changeLabel;
	private JLabel nameLabel;
	private JLabel dateLabel;
	private JLabel coverageValueLabel;
	private JLabel cashValueLabel;
	private JPanel coveragePanel;
	private JPanel cashPanel;

	public OrderSummaryPanel(Broker broker2, Instrument2 order2)
	{
		broker = broker2;
		order = order2;

		setBorder(ChartController.getLightBorder());

		// Axis 1 stacks the rows vertically, while each row panel uses axis 0 to place its labels
		// side by side.
		setLayout(new BoxLayout(this, 1));

		headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, 0));

		symbolLabel = new JLabel();
		headerPanel.add(symbolLabel);

		priceLabel = new JLabel();
		headerPanel.add(priceLabel);

		changeLabel = new JLabel();
		headerPanel.add(changeLabel);

		symbolLabel.setFont(FontManager.INSTANCE.getFont(6, Font.PLAIN));
		priceLabel.setFont(FontManager.INSTANCE.getFont(6, Font.PLAIN));
		changeLabel.setFont(FontManager.INSTANCE.getFont(6, Font.PLAIN));

		add(headerPanel);

		detailPanel = new JPanel();
		detailPanel.setLayout(new BoxLayout(detailPanel, 0));

		nameLabel = new JLabel();
		detailPanel.add(nameLabel);

		dateLabel = new JLabel();
		detailPanel.add(dateLabel);

		add(detailPanel);

		coveragePanel = new JPanel();
		coveragePanel.setLayout(new BoxLayout(coveragePanel, 0));
		JLabel covarageLabel = new JLabel(TextsManager.getString("order.stockcovertitle") + " : ");
		covarageLabel.setHorizontalAlignment(4);
		coveragePanel.add(covarageLabel);

		this.coverageValueLabel = new JLabel();
		coveragePanel.add(this.coverageValueLabel);
		add(coveragePanel);

		cashPanel = new JPanel();
		cashPanel.setLayout(new BoxLayout(cashPanel, 0));
		JLabel cashLabel = new JLabel(TextsManager.getString("order.stockcashtitle") + " : ");
		cashLabel.setHorizontalAlignment(4);
		cashPanel.add(cashLabel);

		this.cashValueLabel = new JLabel();
		cashPanel.add(this.cashValueLabel);
		add(cashPanel);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, 0));

		// Both toggles share one ButtonGroup, so only one side can be selected at a time.
		ButtonGroup bg = new ButtonGroup();
		buyButton = new BuySellToggle(" " + TextsManager.getString("common.buytitle"), true);
		buyButton.setColor(GridTable.BORDER_COLOR);
		buyButton.setActionCommand("BOXBUYORDER");
		buyButton.addActionListener(this);
		bg.add(buyButton);
		panel.add(buyButton);

		sellButton = new BuySellToggle(" " + TextsManager.getString("common.selltitle"), false);
		sellButton.setColor(GridTable.GRID_LINE_COLOR);
		sellButton.setActionCommand("BOXSELLORDER");
		sellButton.addActionListener(this);
		bg.add(sellButton);
		panel.add(sellButton);

		add(panel);

		updateOrder();

	}

	private void updateOrder()
	{
		// Without an order only the header labels are blanked; the name and date labels keep
		// whatever text they had.
		if (order == null)
		{
			symbolLabel.setText("");
			priceLabel.setText("");
			changeLabel.setText("");
		}
		else
		{
			symbolLabel.setText(" " + this.order.symbol + " : ");

			String price = "";
			String change = "";
			String date = "";

			if (order.lastQuote != null)
			{
				float tempChange = 0f;

				if (order.change != 0)
				{
					// The change ratio is (last - change) / |change| and stays 0 when change is 0;
					// last 110 with change 100 gives 0.10, shown with a leading plus.
					tempChange = (order.lastQuote.last - order.change) / Math.abs(order.change);
				}
				price = NumberFormatter.formatValue(order.lastQuote.last, order.decimals, true, false, false);
				change = ((tempChange >= 0f) ? "+" : "") + NumberFormatter.formatValue(tempChange, 2, true, true, false);

				// A positive change uses the buy toggle's color, zero uses the text color, and a
				// negative change uses the sell toggle's color.
				changeLabel.setForeground(tempChange > 0f ? GridTable.BORDER_COLOR
						: (tempChange == 0f) ? GridTable.TEXT_COLOR : GridTable.GRID_LINE_COLOR);

				// A date of 0 or less shows no date. Alert orders show the day and month name, and
				// other orders show the time, shifted by the instrument's offset for the broker's
				// market when that offset is nonzero.
				if (order.lastQuote.date > 0L)
				{
					if (order.alert)
					{
						date = DateUtils.getDay(order.lastQuote.date) + " " + DateUtils.formatMonthName(order.lastQuote.date);
					}
					else
					{
						int adjust = this.order.getPriceOffset(broker.bourse);
						long timestamp = order.lastQuote.date;
						if (adjust != 0)
						{
							timestamp = DateUtils.addTimeSpan(timestamp, 0, 0, adjust);
						}
						date = DateUtils.formatTime(timestamp);
					}
				}
			}

			priceLabel.setText(price);
			changeLabel.setText(" (" + change + ") ");

			dateLabel.setText(date);
			nameLabel.setText(this.order.code + " - " + order.contract.name + " - ");

		}
		
		// The coverage rows receive the manager's sort key for the order's isin, or null when
		// there is no order.
		updateCoverage(this.order != null ? this.broker.getManager().getSortKey(this.order.isin) : null);
		this.broker.getManager().addListener(this);
		
		this.validate();
	}

	void updateCoverage(SortKey totale)
	{
		// Coverage and cash rows show only when the broker has a current portfolio and uses credit
		// stock for this order, and a missing sort key leaves both at "-". Nothing here makes
		// hidden rows visible again.
		if (this.broker.getCurrentPortfolio() != null && this.broker.useCreditStock(this.order))
		{
			String coverageVal = "-";
			String cashVal = "-";
			if(totale != null)
			{
				coverageVal = NumberFormatter.formatValue(0.0, 2, true, false, false);
				cashVal = NumberFormatter.formatValue(0.0, 2, true, false, false);
			}
			
			this.coverageValueLabel.setText(coverageVal);
			this.cashValueLabel.setText(cashVal);
		}
		else
		{
			this.coverageValueLabel.setText("-");
			this.cashValueLabel.setText("-");

			this.coveragePanel.setVisible(false);
			this.cashPanel.setVisible(false);
		}
	}

	public final void actionPerformed(ActionEvent event)
	{
		// The old value is null, so every click is reported even when the same side is chosen
		// again.
		firePropertyChange("buy", null, Boolean.valueOf(this.buyButton.isSelected()));
	}
}
