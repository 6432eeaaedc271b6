/*
 * Shows the broker's accounts in a combo box, together with a summary table and a positions table
 * for the selected account, plus buttons that open order history, cash history and credit frames
 * for it. The constructor builds every part, registers with the broker's manager for account
 * events and finally loads the current portfolio. Picking a combo entry tells the manager to
 * select that account; the manager's callbacks reach onSelect, which either reloads the panel for
 * one account or rebuilds the account list. The items list and the combo entries are filled in the
 * same order, so a combo index can be looked up in items.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class PortfolioPanel extends ObjectEditorPanel implements ActionListener, PanelListener {
	private JLabel emptyLabel;
	public RealOrdersListDialog ordersFrame;
	private CreditsFrame creditFrame;
	private CashHistoryFrame cashFrame;
	private SelectableComboBox accountCombo;
	private JLabel positionsLabel;
	final Broker broker;
	private ChartController desktop;
	private JButton enterOrderButton, histOrdersButton, cashButton, creditButton;
	private GridBagLayout layout;
	private Account selected;
	private ListStack items;
	private PortfolioTable portfolioTable;
	private PortfolioTableModel generalTable;
	/**
	 * One shared listener instance, so refreshAccounts can remove and re-add the same object on
	 * each account.
	 */
	private final PropertyChangeListener propertyListener = new RefreshListener(this);

	public PortfolioPanel(ChartController desktop, Broker broker) {
		super();
		this.desktop = desktop;
		this.broker = broker;
		items = new ListStack();
		portfolioTable = this.broker.getGuiManager().createPortfolioTable();
		ordersFrame = new RealOrdersListDialog(desktop, this, this.broker);
		creditFrame = new CreditsFrame(desktop, this.broker);
		cashFrame = new CashHistoryFrame(desktop);
		generalTable = this.broker.getGuiManager().createPortfolioGeneralTable(this);
		generalTable.setPortfolio(broker.getManager());
		this.broker.getManager().addListener(this);

		JPanel panel = this;
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(getGridLayout());
		enterOrderButton = new ImageButton(TextsManager.getString("common.orderframetitle"), this.desktop);
		enterOrderButton.setActionCommand("MODEACTIONPORTFOLIOORDER");
		enterOrderButton.addActionListener(this);
		this.desktop.registerComponentTitle(enterOrderButton, "enterorder");
		histOrdersButton = new ImageButton(TextsManager.getString("common.histoordersframetitle"), this.desktop);
		histOrdersButton.setActionCommand("MODEACTIONPORTFOLIOORDERSLIST");
		histOrdersButton.addActionListener(this);
		this.desktop.registerComponentTitle(histOrdersButton, "listorders");
		creditButton = new ImageButton(TextsManager.getString("order.creditsframetitle"), this.desktop);
		creditButton.setActionCommand("MODEACTIONPORTFOLIOCREDIT");
		creditButton.addActionListener(this);
		cashButton = new ImageButton(TextsManager.getString("common.cashtitle"), this.desktop);
		cashButton.setActionCommand("MODEACTIONPORTFOLIOCASHLIST");
		cashButton.addActionListener(this);
		accountCombo = new SelectableComboBox("MODEITEMACCOUNTS");
		accountCombo.addActionListener(this);
		emptyLabel = new JLabel();
		emptyLabel.setText(TextsManager.getString("common.nocurrentportfoliotitle"));
		positionsLabel = new JLabel(TextsManager.getString("order.cashpaymentpositionstitle"));
		positionsLabel.setHorizontalAlignment(SwingUtilities.CENTER);
		JTextArea label;
		(label = new JTextArea(this.broker.portfolioheadertext)).setLineWrap(true);
		label.setWrapStyleWord(true);
		label.setEditable(false);
		JPanel buttonPanel = new JPanel();
		// These first insets are overwritten two lines later, so every component gets 2-pixel
		// insets; REMAINDER puts each component on its own row.
		c.insets = new Insets(1, 2, 2, 1);
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.NONE;
		this.getGridLayout().setConstraints(accountCombo, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		this.getGridLayout().setConstraints(buttonPanel, c);
		this.getGridLayout().setConstraints(positionsLabel, c);
		this.getGridLayout().setConstraints(label, c);
		// The summary table fills both ways but keeps weighty 0; only the positions table below
		// gets weighty 1 and so takes all extra height.
		c.fill = GridBagConstraints.BOTH;
		this.getGridLayout().setConstraints(generalTable.getPanel(), c);
		c.weighty = 1;
		this.getGridLayout().setConstraints(portfolioTable.getPanel(), c);
		creditButton.setVisible(this.broker.usecredit);
		cashButton.setVisible(this.broker.usecashhistory);
		histOrdersButton.setVisible(this.broker.usepastorders);
		buttonPanel.add(emptyLabel);
		buttonPanel.add(creditButton);
		buttonPanel.add(histOrdersButton);
		buttonPanel.add(cashButton);
		if (label.getText() != null) {
			this.add(label);
		}
		// Components are added in this order, so the rows run top to bottom: header, account
		// combo, optional summary table, buttons, positions label, positions table.
		this.add(accountCombo);
		if (this.broker.displayportfoliogeneraltable) {
			this.add(generalTable.getPanel());
		}
		this.add(buttonPanel);
		this.add(positionsLabel);
		this.add(portfolioTable.getPanel());
		// Re-applying the current font now that both labels exist gives them their fixed fonts
		// through setFont.
		this.setFont(this.getFont());
		refreshAccounts();
		loadItem(this.broker.getCurrentPortfolio()); // a panel built after the account was selected shows it
	}

	public final void setItem(Account account) {
		items.add(account);
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("MODEACTIONPORTFOLIOORDER")) {
			// nothing is done for this command
		} else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOORDERSLIST")) {
			if (selected != null) {
				// A NonOpenablePosition gets the plain title; any other account adds its name
				// after a dash.
				if (selected instanceof NonOpenablePosition) {
					ordersFrame.setTitle(TextsManager.getString("order.realorderslisttitle"));
				} else {
					ordersFrame.setTitle(TextsManager.getString("order.realorderslisttitle") + " - " + selected.name);
				}
				ListStack orders = new ListStack();
				// The recorder walks the selected account and collects its orders into the new
				// list, which then becomes the table rows.
				new OrderRecorder(ordersFrame, orders).visitItem(selected);
				ordersFrame.ordersPanel.setRows(orders);
				ordersFrame.setVisible(true);
			}
		} else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOCASHLIST")) {
			if (selected != null) {
				cashFrame.showOrder(selected);
			}
		} else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOCREDIT")) {
			if (selected != null) {
				// Credit data comes from the current portfolio when the selection is a
				// NonOpenablePosition, otherwise from the selected account itself.
				creditFrame.creditInfo = selected instanceof NonOpenablePosition ? broker.getCurrentPortfolio() : selected;
				Account account = creditFrame.creditInfo;
				if (account instanceof NonOpenablePosition) {
					creditFrame.setTitle(TextsManager.getString("order.creditsframetitle"));
				} else {
					creditFrame.setTitle(TextsManager.getString("order.creditsframetitle") + " - " + account.name);
				}
				// Each property is optional. The frame is created once and reused, so every label
				// is cleared first and stays empty when the property is missing. Number properties must
				// be Number and letterofcredit must be Boolean, or the cast throws.
				creditFrame.currencyValue.setText("");
				creditFrame.balanceValue.setText("");
				creditFrame.moneyTransfersValue.setText("");
				creditFrame.coverValue.setText("");
				creditFrame.liabilityValue.setText("");
				creditFrame.letterOfCreditValue.setText("");
				creditFrame.securitiesValue.setText("");
				creditFrame.warrantiesValue.setText("");
				creditFrame.outstandingOrdersValue.setText("");
				creditFrame.marginValue.setText("");
				creditFrame.dispositionSpaceValue.setText("");
				if (account.getData("creditcurrency") != null) {
					creditFrame.currencyValue.setText((String) account.getData("creditcurrency"));
				}
				if (account.getData("creditbalance") != null) {
					creditFrame.balanceValue.setText(NumberFormatter.formatValue(((Number) account.getData("creditbalance")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("moneytransfers") != null) {
					creditFrame.moneyTransfersValue.setText(NumberFormatter.formatValue(((Number) account.getData("moneytransfers")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("creditcover") != null) {
					creditFrame.coverValue.setText(NumberFormatter.formatValue(((Number) account.getData("creditcover")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("liability") != null) {
					creditFrame.liabilityValue.setText(NumberFormatter.formatValue(((Number) account.getData("liability")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("letterofcredit") != null) {
					creditFrame.letterOfCreditValue.setText(((Boolean) account.getData("letterofcredit")).booleanValue()
							? TextsManager.getString("common.yestitle") : TextsManager.getString("common.notitle"));
				}
				if (account.getData("securities") != null) {
					creditFrame.securitiesValue.setText(NumberFormatter.formatValue(((Number) account.getData("securities")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("warranties") != null) {
					creditFrame.warrantiesValue.setText(NumberFormatter.formatValue(((Number) account.getData("warranties")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("outstandingorders") != null) {
					creditFrame.outstandingOrdersValue.setText(NumberFormatter.formatValue(((Number) account.getData("outstandingorders")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("margin") != null) {
					creditFrame.marginValue.setText(NumberFormatter.formatValue(((Number) account.getData("margin")).doubleValue(), 2, true, false, false));
				}
				if (account.getData("dispositionspace") != null) {
					creditFrame.dispositionSpaceValue.setText(NumberFormatter.formatValue(((Number) account.getData("dispositionspace")).doubleValue(), 2, true, false, false));
				}
				// The broker image is rebuilt on each opening so repeated openings do not stack
				// images; with no image the panel stays empty.
				creditFrame.brokerPanel.removeAll();
				if (creditFrame.broker.image != null) {
					creditFrame.brokerPanel.add(new ImageComponent(creditFrame.broker.image));
				}
				creditFrame.validate();
				creditFrame.setVisible(true);
			}
		} else if (e.getActionCommand().equals("MODEITEMACCOUNTS")) {
			// Index -1 means nothing is chosen; otherwise the same index in items gives the
			// account, because refreshAccounts fills both in step.
			if (accountCombo.getSelectedIndex() != -1) {
				broker.getManager().setSelectedAccount((Account) items.get(accountCombo.getSelectedIndex()));
			}
		}
	}

	void refreshAccounts() {
		// Both lists are emptied and refilled together, so an entry's combo index equals its
		// position in items.
		accountCombo.removeAllItems();
		items.clear();
		items.addAll(broker.getManager().getAccounts());
		for (Account account : (Iterable<Account>) items) {
			accountCombo.addItemEntry(new IndicatorCell(new JLabel(account.name)));
			// Removing first prevents a second registration when an account is still present after
			// a refresh.
			account.removeNamedPropertyListener("name", propertyListener);
			account.addNamedPropertyListener("name", propertyListener);
		}
	}

	public final void onSelect(Account account) {
		loadItem(account);
	}

	private GridBagLayout getGridLayout() {
		if (layout == null) {
			layout = new GridBagLayout();
		}
		return layout;
	}

	/**
	 * Returns the empty string while broker is still null, for example before the constructor has
	 * assigned it.
	 */
	public final String getName() {
		if (broker != null) {
			return broker.name;
		}
		return "";
	}

	public final Account getItem() {
		return selected;
	}

	/**
	 * Reports changes unconditionally; nothing in the panel tracks edits.
	 */
	public final boolean hasChanges() {
		return true;
	}

	public final void apply(Instrument2 instrument, Order o, boolean ok, double anwserPrice) {
	}

	/**
	 * Any account update rebuilds the whole list and combo box rather than patching one entry.
	 */
	public final void onSelect(AccountUpdateEvent event) {
		refreshAccounts();
	}

	public final void loadItem(Account account_) {
		selected = account_;
		// An account missing from items yields index -1 here.
		accountCombo.setSelectedIndex(items.indexOf(account_));
		if (selected != null) {
			// emptyLabel also shows the selected account's name; it is cleared when no account is
			// selected.
			emptyLabel.setText(selected.name);
		} else {
			emptyLabel.setText("");
		}
		emptyLabel.invalidate();
		this.validate();
		// Unlike the constructor, which passes the manager, this call gives the summary table the
		// whole account list.
		generalTable.setPortfolio(items);
		portfolioTable.setAccount(selected);
		reset();
	}

	/**
	 * The passed font applies only to the panel itself; the two labels always get fixed fonts from
	 * FontManager. The null checks cover calls made before the constructor has created the labels.
	 */
	public final void setFont(Font font) {
		super.setFont(font);
		if (emptyLabel != null) emptyLabel.setFont(FontManager.INSTANCE.getFont(8, 0));
		if (positionsLabel != null) positionsLabel.setFont(FontManager.INSTANCE.getFont(2, 0));
	}

	/**
	 * Data is collected and the table repainted only when the panel becomes visible; hiding does
	 * no extra work.
	 */
	public final void setVisible(boolean on) {
		super.setVisible(on);
		if (on) { portfolioTable.collectData(false); portfolioTable.paintTable(); }
	}

	/**
	 * Invalidating the summary table and validating the panel lets the layout pick up its new
	 * size.
	 */
	public final void reset() {
		generalTable.invalidate();
		this.validate();
	}
}
