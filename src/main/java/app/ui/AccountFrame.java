/*
 * A broker account dialog with a connection form, a status line, pending-order and portfolio
 * sections with counts, an account selector, and a confirmation dialog for ending all positions.
 * The constructor builds every panel, fills the form and account list from the broker, and then
 * registers for the broker's "status" property and for the manager's panel and indicator events.
 * Status changes go to updateStatus. Data events and setVisible(true) go to refreshAll, which
 * recounts orders and positions and shows or hides the sections. Account update events rebuild the
 * account list and combo, and table layouts round-trip through a Hashtable by way of saveSettings
 * and restoreSettings under prefixed keys.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AccountFrame extends ManagedDialog implements ActionListener,
		KeyListener, PropertyChangeListener, ListSelectionListener,
		PanelListener, IndicatorListener {

	private static final Logger log = Logger.getLogger(AccountFrame.class.getName());

	private JLabel positionCountLabel, pendingCountLabel;
	private OrderListTable2 curOrdersTable;
	private PortfolioTable portfolioTable;

	private JTextField loginField, passwordField, portField, urlField, accountNameField;
	private JLabel loginLabel, passwordLabel, portLabel, urlLabel, statusLabel;

	private JButton connectButton, disconnectButton, endAllButton;

	private Broker broker;

    /**
     * Built once in the constructor; MODEACTIONENDALLPOSITIONS shows it, and its OK
     * (MODEACTIONOKMESSAGE) and Cancel (MODEACTIONCLOSEMESSAGE) commands both hide it.
     */
    private ManagedDialog warningDialog;

	public SelectableComboBox accountCombo;
	/** Whether the frame was showing when the broker went down; it shows again at status 2. */
	public boolean initialized;
	/**
	 * Index-aligned with both accountList's model and accountCombo's items, because reloadAccounts
	 * fills all three in one loop; every lookup by selected index depends on that alignment.
	 */
	private ListStack accounts;
	private ThemedList accountList;

	/**
	 * connectionFields is thrown away and rebuilt on each updateConnectionFields call, so only the
	 * currently visible field pairs are laid out.
	 */
	private JPanel connectionFields, connectionPanel, logoHolder, pendingOrdersPanel,
		positionsPanel, pendingSection, portfolioSection;

	/**
	 * Created on first use; later calls only replace its image instead of adding a second
	 * component to logoHolder.
	 */
	private ImageComponent logo;

	/**
	 * Only setVisible(false) writes this field; refreshAll works from its own local flag of the
	 * same name, taken from broker.isInitialized().
	 */
	private boolean loaded;

	public AccountFrame(Broker broker) {

		// mainFrame, used throughout this class, is not declared here and so comes from
		// ManagedDialog.
		super(broker.bourse, broker.bourse.frame, true, false);

		this.broker = broker;
		setResizable(false);

		accounts = new ListStack();
		curOrdersTable = broker.getGuiManager().createOrderModel(true, true);
		portfolioTable = broker.getGuiManager().createPortfolioTable();

		setTitle(TextsManager.getString("order.accountframetitle"));

		loginField = new ThemedTextField(10);
		passwordField = new PaintablePasswordField(10);
		// Typing Enter in the password field reaches keyTyped, which connects without the dialog
		// being hidden.
		passwordField.addKeyListener(this);
		portField = new ThemedTextField(10);
		urlField = new ThemedTextField(16);

		loginLabel = new JLabel(TextsManager.getString("order.logintitle")
				+ " :");
		passwordLabel = new JLabel(TextsManager.getString("order.passwordtitle") + " :");
		portLabel = new JLabel(TextsManager.getString("order.porttitle")
				+ " :");
		urlLabel = new JLabel(TextsManager.getString("order.urltitle") + " :");

		accountCombo = new SelectableComboBox("MODEITEMACCOUNTS");
		accountCombo.addActionListener(this);
		// Stays hidden until reloadAccounts decides, from the broker and the account count,
		// whether it is shown.
		accountCombo.setVisible(false);

		connectButton = new ImageButton(TextsManager.getString("order.connecttitle"), mainFrame);
		connectButton.setActionCommand("MODEACTIONCONNECT");
		connectButton.addActionListener(this);

		disconnectButton = new ImageButton(TextsManager.getString("order.disconnecttitle"), mainFrame);
		disconnectButton.setActionCommand("MODEACTIONDISCONNECT");
		disconnectButton.addActionListener(this);

		JButton validateNameButton = new ImageButton(TextsManager.getString("common.validatetitle"), mainFrame);
		validateNameButton.setActionCommand("MODEACTIONVALIDATENAME");
		validateNameButton.addActionListener(this);

		JPanel connectCmdPanel = new JPanel();
		connectCmdPanel.add(connectButton);
		connectCmdPanel.add(disconnectButton);

		connectionPanel = new JPanel(new BorderLayout());

		// connectionPanel must already exist, because this call adds the field grid to it; with
		// null, no broker values are applied and the labels keep their default visibility, so all
		// four pairs are laid out until the broker-specific call below replaces the grid.
		updateConnectionFields(null);

		JButton changePasswordButton = new ImageButton(TextsManager.getString("order.changepasswordtitle"), mainFrame);
		changePasswordButton.setActionCommand("MODEACTIONCHANGEPASSWORD");
		changePasswordButton.addActionListener(this);

		JLabel connectionStatusLabel = new JLabel(TextsManager.getString("order.connectionstatustitle") + " :");
		statusLabel = new JLabel(TextsManager.getString("order.disconnectedtitle"));
		applyFontSize(statusLabel, 6);
		JPanel statusPanel = new JPanel();
		statusPanel.add(connectionStatusLabel);
		statusPanel.add(statusLabel);

		GridBagLayout connLayout = new GridBagLayout();
		GridBagConstraints connCons = new GridBagConstraints();
		JPanel connTop = new JPanel();
		connTop.setLayout(connLayout);

		connCons.fill = GridBagConstraints.NONE;
		connCons.weightx = 1.0;
		connCons.weighty = 0;
		connCons.insets = new Insets(2, 5, 2, 5);
		// REMAINDER puts connectionPanel, statusPanel and accountCombo each on a row of its own
		// inside connTop.
		connCons.gridwidth = GridBagConstraints.REMAINDER;

		connLayout.setConstraints(connectionPanel, connCons);
		connLayout.setConstraints(statusPanel, connCons);
		connLayout.setConstraints(accountCombo, connCons);
		connCons.gridwidth = 1;
		connLayout.setConstraints(connectButton, connCons);

		connTop.setBorder(ChartController.getTitleBorder(TextsManager.getString("order.connectiontitle")));

		connTop.add(connectionPanel);
		connTop.add(statusPanel);
		connTop.add(accountCombo);
		connTop.add(connectCmdPanel);

		JLabel pendingOrdersLabel = new JLabel(TextsManager.getString("order.pendingorderstitle") + " : ");
		pendingCountLabel = new JLabel();
		applyFontSize(pendingCountLabel, 2);
		JButton pendingRemoveButton = new ImageButton(TextsManager.getString("order.removeallpendingorderstitle"), mainFrame);
		pendingRemoveButton.setActionCommand("MODEACTIONREMOVEALL");
		pendingRemoveButton.addActionListener(this);
		endAllButton = new ImageButton(TextsManager.getString("order.endallpositionstitle"), mainFrame);
		endAllButton.setActionCommand("MODEACTIONENDALLPOSITIONS");
		endAllButton.addActionListener(this);
		pendingOrdersPanel = new JPanel();
		pendingOrdersPanel.add(pendingOrdersLabel);
		pendingOrdersPanel.add(pendingCountLabel);
		pendingOrdersPanel.add(pendingRemoveButton);

		JLabel nbPositionsLabel = new JLabel(TextsManager.getString("order.nbportfoliopositionstitle") + " : ");
		positionCountLabel = new JLabel();
		applyFontSize(positionCountLabel, 2);
		positionsPanel = new JPanel();
		positionsPanel.add(nbPositionsLabel);
		positionsPanel.add(positionCountLabel);
		positionsPanel.add(endAllButton);

		curOrdersTable.visibleRowCount = 0;
		portfolioTable.visibleRowCount = 0;
		curOrdersTable.fontSize = 600;
		portfolioTable.fontSize = 600;
		curOrdersTable.fixedRowCount = 6;
		portfolioTable.fixedRowCount = 6;

		GridBagLayout mainLayout = new GridBagLayout();
		GridBagLayout pendingLayout = new GridBagLayout();
		GridBagLayout portLayout = new GridBagLayout();
		GridBagConstraints mainCons = new GridBagConstraints();
		JPanel mainPanel = new JPanel(mainLayout);
		pendingSection = new JPanel(pendingLayout);
		pendingSection.setBorder(ChartController.getLightBorder());
		portfolioSection = new JPanel(portLayout);
		portfolioSection.setBorder(ChartController.getLightBorder());

		// mainCons is reused: the header panels get weighty 0 with horizontal fill, the table
		// panels then get weighty 1 so they take extra height, and the two sections finally fill
		// BOTH in mainPanel.
		mainCons.fill = GridBagConstraints.HORIZONTAL;
		mainCons.weightx = 1.0;
		mainCons.weighty = 0.0;
		mainCons.gridwidth = GridBagConstraints.REMAINDER;
		mainCons.insets = new Insets(0, 2, 2, 2);
		pendingLayout.setConstraints(pendingOrdersPanel, mainCons);
		portLayout.setConstraints(positionsPanel, mainCons);

		mainCons.weighty = 1.0;
		pendingLayout.setConstraints(curOrdersTable.getPanel(), mainCons);
		portLayout.setConstraints(portfolioTable.getPanel(), mainCons);
		mainCons.insets = new Insets(2, 5, 2, 5);

		mainCons.fill = GridBagConstraints.BOTH;
		mainLayout.setConstraints(pendingSection, mainCons);
		mainLayout.setConstraints(portfolioSection, mainCons);

		pendingSection.add(pendingOrdersPanel);
		pendingSection.add(curOrdersTable.getPanel());
		portfolioSection.add(positionsPanel);
		portfolioSection.add(portfolioTable.getPanel());
		mainPanel.add(pendingSection);
		mainPanel.add(portfolioSection);

		logoHolder = new JPanel();

		JPanel top = new JPanel();
		top.add(logoHolder);
		top.add(connTop);

		JPanel noteBox = new JPanel(new BorderLayout());
		noteBox.add("North", top);
		noteBox.add("Center", mainPanel);

		JPanel accountBox = new JPanel(new BorderLayout());
		accountBox.setBorder(ChartController.getTitleBorder(TextsManager.getString("order.accountsettingstitle")));
		accountNameField = new ThemedTextField(10);
		JLabel accountNameLabel = new JLabel(TextsManager.getString("order.accountnametitle") + " :");
		JPanel accountState = new JPanel(new BorderLayout());
		accountState.setBorder(ChartController.getLightBorder());
		accountList = new ThemedList(mainFrame);
		accountList.setVisibleRowCount(5);
		// The prototype value sets the cell width from one string instead of measuring every
		// account entry.
		accountList.setPrototypeCellValue("OOOOOOOOOOOOOOOOOOOOO");
		accountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		accountList.addListSelectionListener(this);
		JScrollPane accountScroller = new JScrollPane(accountList);

		GridBagLayout accLayout = new GridBagLayout();
		GridBagConstraints accCons = new GridBagConstraints();
		JPanel accountNamePanel = new JPanel();
		accountNamePanel.setLayout(accLayout);

		accCons.fill = GridBagConstraints.NONE;
		accCons.weightx = 1.0;
		accCons.weighty = 0;
		accCons.gridwidth = GridBagConstraints.REMAINDER;
		accCons.insets = new Insets(2, 5, 2, 5);
		accLayout.setConstraints(accountNameLabel, accCons);
		accLayout.setConstraints(validateNameButton, accCons);

		accCons.fill = GridBagConstraints.HORIZONTAL;
		accLayout.setConstraints(accountNameField, accCons);

		accountNamePanel.add(accountNameLabel);
		accountNamePanel.add(accountNameField);
		accountNamePanel.add(validateNameButton);

		accountBox.add("Center", accountScroller);
		accountBox.add("South", accountNamePanel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", noteBox);

		// logo has no initializer, so on this first build it is still null and a new component is
		// created.
		if (logo == null) {
			logo = new ImageComponent(this.broker.image);
			logoHolder.add(logo);
		} else
			logo.image = this.broker.image;

		// The broker-specific steps run after every component exists, and pack comes last so the
		// dialog is sized to the fields and sections that end up visible.
		updateConnectionFields(this.broker);
		endAllButton.setVisible(this.broker.allowCloseAllPosition);
		updateStatus();
		reloadAccounts();
		validate();
		pack();

        warningDialog = new ManagedDialog(mainFrame, mainFrame.frame, true, true);
		warningDialog.setResizable(false);
		warningDialog.setTitle(TextsManager.getString("common.warningtitle"));
		warningDialog.getContentPane().setLayout(new BorderLayout());
		JTextArea warningLabel = new JTextArea(
				TextsManager.getString("order.endallpositionsmessage"), 8, 40);
		warningLabel.setLineWrap(true);
		warningLabel.setWrapStyleWord(true);
		JScrollPane scrollWarning = new JScrollPane(warningLabel);
		warningLabel.setEditable(false);
		warningLabel.setColumns(50);

		JButton warningOk = new ImageButton(TextsManager.getString("common.oktitle"), mainFrame);
		warningOk.setActionCommand("MODEACTIONOKMESSAGE");
		warningOk.addActionListener(this);

		JButton warningCancel = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
		warningCancel.setActionCommand("MODEACTIONCLOSEMESSAGE");
		warningCancel.addActionListener(this);

		GridBagLayout warningLayout = new GridBagLayout();
		GridBagLayout message1Layout = new GridBagLayout();
		GridBagConstraints warningCons = new GridBagConstraints();
		warningCons.fill = GridBagConstraints.NONE;
		warningCons.weightx = 1.0;
		warningCons.weighty = 0;
		warningCons.insets = new Insets(10, 10, 10, 10);
		warningCons.gridwidth = 1;
		warningLayout.setConstraints(warningOk, warningCons);
		warningCons.gridwidth = GridBagConstraints.REMAINDER;
		warningLayout.setConstraints(warningCancel, warningCons);
		warningCons.fill = GridBagConstraints.HORIZONTAL;
		warningCons.insets = new Insets(10, 10, 0, 10);
		message1Layout.setConstraints(scrollWarning, warningCons);
		JPanel message = new JPanel();
		message.setLayout(message1Layout);
		message.add(scrollWarning);

		JPanel commandWarningPanel = new JPanel();
		commandWarningPanel.setLayout(warningLayout);
		commandWarningPanel.add(warningOk);
		commandWarningPanel.add(warningCancel);

		warningDialog.getContentPane().add("Center", message);
		warningDialog.getContentPane().add("South", commandWarningPanel);
		warningDialog.validate();

		// Listeners are registered only at the end, since their callbacks touch the labels and
		// tables created above; only the "status" property is observed, so propertyChange needs no
		// name check.
		broker.addPropertyChangeListener("status", this);
		broker.getManager().addListener((PanelListener) this);
		broker.getManager().addListener((IndicatorListener) this);

		// Enter anywhere in the root pane triggers connectButton, which is disabled by
		// updateStatus while connecting or connected.
		getRootPane().setDefaultButton(connectButton);

	}

	/**
	 * Dispatches on the action command strings set on the buttons and the combo in the
	 * constructor.
	 */
	public void actionPerformed(ActionEvent a) {
		if (a.getActionCommand().equals("MODEACTIONCONNECT")) {
			if (broker != null) {
				// port is a one-element array that readNumber fills as an out-parameter; an empty
				// port field skips parsing and connects with 0, and a false result from readNumber
				// skips connecting altogether.
				int[] port = new int[1];
				if (portField.getText().length() == 0
						|| ChartController.readNumber((int[]) port, mainFrame,
								portField, true, false,
								TextsManager.getString("order.porttitle"))) {

					// The URL field's visibility, set by updateConnectionFields from autologin and
					// useapplicationurltoconnect, picks which connect overload is used.
					if (urlField.isVisible()) {
						String url = urlField.getText();

						broker.connect(loginField.getText(), passwordField
								.getText(), url, port[0]);
					} else
						broker.connect(loginField.getText(), passwordField
								.getText(), port[0]);
				}
			}
			// The dialog is hidden after a connect click even when the port was rejected and no
			// connection was attempted.
			setVisible(false);
		} else if (a.getActionCommand().equals("MODEACTIONDISCONNECT")) {
			if (broker != null) {
				// get open orders
				ListStack openOrders = new ListStack();
				// openOrders is filled through the visitor passed to the manager's accept; only
				// whether it is empty is checked afterwards.
				broker.getManager().accept(
						new PendingOrderFilter(this, openOrders));
				boolean ok = true;

				// The confirmation is asked only when orders exist and the broker uses oblique
				// lines or alerts with orders; in every other case ok stays true and the
				// disconnect goes ahead.
				if (!openOrders.isEmpty()
						&& (broker.useobliclines || broker.usealertswithorder)) {

                    ConfirmDialog dlg = broker.getGuiManager()
							.createRealOrderWarningFrame(
									TextsManager.getString("order.exitwithoutsavingordersmessage"),
									TextsManager.getString("order.disconnecttitle"));

					ok = dlg.confirm();
				}
				if (ok) {
					// exit is set before disconnect, then push is marked closed and the broker is
					// terminated, in that order.
					broker.exit = true;
					broker.disconnect();
					broker.setPushOpened(false);
					broker.terminate();
					boolean allclosed = true;
					for (Enumeration it = mainFrame.brokersByName.elements(); it
							.hasMoreElements();) {
						Broker b = (Broker) it.nextElement();
						if (b.isPushOpened()) {
							allclosed = false;
							break;
						}
					}

				}
			}

		} else if (a.getActionCommand().equals("MODEITEMACCOUNTS")) {

			// -1 means no selection; the combo index is valid for accounts because reloadAccounts
			// adds the items in list order.
			if (accountCombo.getSelectedIndex() != -1) {
				broker.getManager().setSelectedAccount((Account) accounts.get(accountCombo
						.getSelectedIndex()));
			}

		} else if (a.getActionCommand().equals("MODEACTIONVALIDATENAME")) {

			if (accountList.getSelectedIndex() != -1) {
				Account account = (Account) accounts.get(accountList
						.getSelectedIndex());
				// Renames the account selected in accountList (not the combo), then rebuilds the
				// list and combo so both show the new name.
				account.setName(WindowUtils.getFieldValue(accountNameField, 20));
				reloadAccounts();
			}

		} else if (a.getActionCommand().equals("MODEACTIONREMOVEALL")) {

			cancelAllOrders(broker);

		} else if (a.getActionCommand().equals("MODEACTIONOKMESSAGE")) {

            // The warning is hidden first; only this broker's pending orders are collected, and a
            // second confirmation is asked only if there are any.
            warningDialog.setVisible(false);
			ListStack openOrders = new ListStack();
			broker.getManager()
					.accept(new PendingOrderCollector(this, openOrders));
			boolean ok = true;
			if (!openOrders.isEmpty()) {
				ok = new ConfirmDialog(
						mainFrame,
						TextsManager.getString("order.exitpositionswithcurrentordersmessage"),
						TextsManager.getString("common.oktitle")).confirm();
			}
			if (ok) {
				// Orders are cancelled on this broker only, but the validation visitor then runs
				// on every broker in mainFrame.brokersByName.
				if (!openOrders.isEmpty())
					cancelAllOrders(broker);
				for (Enumeration it = mainFrame.brokersByName.elements(); it
						.hasMoreElements();) {
					Broker b = (Broker) it.nextElement();
					b.getManager().accept(new ValidationOrderFilter(this, b));
				}
			}
		} else if (a.getActionCommand().equals("MODEACTIONCLOSEMESSAGE")) {

            warningDialog.setVisible(false);
		} else if (a.getActionCommand().equals("MODEACTIONENDALLPOSITIONS")) {
            warningDialog.setVisible(true);
		}

	}

	/**
	 * Each group is applied only when all of its keys are present, so a missing key leaves that
	 * table as it is; keys match the ones saveSettings writes under the same prefix.
	 */
	public final void restoreSettings(Hashtable h, String key) {
		if (h.containsKey(key + "BROKERPORTPOS")
				&& h.containsKey(key + "BROKERPORTVIS")
				&& h.containsKey(key + "BROKERPORTWEIGHTS"))
			portfolioTable.loadLayout(
					(String) h.get(key + "BROKERPORTPOS"),
					(String) h.get(key + "BROKERPORTVIS"),
					(String) h.get(key + "BROKERPORTWEIGHTS"));
		if (h.containsKey(key + "BROKERPORTORDERCOL")
				&& h.containsKey(key + "BROKERPORTORDERUP")) {
			// Integer.parseInt throws NumberFormatException if the stored column is not a whole
			// number; for the flag, only "t" gives true and any other value gives false.
			portfolioTable.selectedRow = Integer.parseInt((String) h.get(key
					+ "BROKERPORTORDERCOL"));
			portfolioTable.expanded = ((String) h.get(key + "BROKERPORTORDERUP"))
					.equals("t");
		}
		if (h.containsKey(key + "BROKERCURORDERSPOSITIONS")
				&& h.containsKey(key + "BROKERCURORDERSVISIBLE")
				&& h.containsKey(key + "BROKERCURORDERSWEIGHTS"))
			curOrdersTable.loadLayout(
					(String) h.get(key + "BROKERCURORDERSPOSITIONS"),
					(String) h.get(key + "BROKERCURORDERSVISIBLE"),
					(String) h.get(key + "BROKERCURORDERSWEIGHTS"));
		if (h.containsKey(key + "BROKERCURORDERSORDERCOL")
				&& h.containsKey(key + "BROKERCURORDERSORDERUP")) {
			curOrdersTable.selectedRow = Integer.parseInt((String) h.get(key
					+ "BROKERCURORDERSORDERCOL"));
			curOrdersTable.expanded = ((String) h.get(key
					+ "BROKERCURORDERSORDERUP")).equals("t");
		}
	}

	/**
	 * A pair is shown only when autologin is off and the broker's matching use flag is on; for
	 * example, with autologin set every pair is hidden and the grid ends up empty.
	 */
	private void updateConnectionFields(Broker b) {
		if (connectionFields != null) {
			connectionPanel.remove(connectionFields);
			connectionFields.removeAll();
		}

		if (b != null) {
			loginLabel.setVisible(!b.autologin && b.uselogintoconnect);
			loginField.setText(b.login);
			loginField.setVisible(!b.autologin && b.uselogintoconnect);
			passwordLabel.setVisible(!b.autologin && b.usepasswordtoconnect);
			passwordField.setVisible(!b.autologin && b.usepasswordtoconnect);
			portLabel.setVisible(!b.autologin && b.useapplicationporttoconnect);
			// String.valueOf shows an unset port as "0", which the connect path then parses back
			// to 0.
			portField.setText(String.valueOf(b.applicationport));
			portField.setVisible(!b.autologin && b.useapplicationporttoconnect);
			urlLabel.setVisible(!b.autologin && b.useapplicationurltoconnect);
			urlField.setText(b.appliurl);
			urlField.setVisible(!b.autologin && b.useapplicationurltoconnect);
		}

		// Zero rows with two columns lets GridLayout add as many label/field rows as are visible,
		// in the order login, password, URL, port.
		connectionFields = new JPanel(new GridLayout(0, 2, 2, 2));

		if (loginLabel.isVisible()) {
			connectionFields.add(loginLabel);
			connectionFields.add(loginField);
		}

		if (passwordLabel.isVisible()) {
			connectionFields.add(passwordLabel);
			connectionFields.add(passwordField);
		}

		if (urlLabel.isVisible()) {
			connectionFields.add(urlLabel);
			connectionFields.add(urlField);
		}

		if (portLabel.isVisible()) {
			connectionFields.add(portLabel);
			connectionFields.add(portField);
		}

		connectionPanel.add("Center", connectionFields);
	}

	/**
	 * Collects this broker's cancelable orders and passes them to the GUI manager's cancel-order
	 * frame instead of cancelling them here.
	 */
	private void cancelAllOrders(Broker broker) {
		ListStack v = new ListStack();
		broker.getManager().accept(new CancelableOrderCollector(this, v));
		broker.getGuiManager().getCancelOrderFrame().showForOrders(v, broker);
	}

	public final void onSelect(Account account) {
		// Mirrors the manager's account selection into the combo, using the index alignment of
		// accounts with the combo items.
		accountCombo.setSelectedIndex(accounts.indexOf(account));
	}

	/**
	 * Writes ten keys under the prefix, with the two booleans stored as "t" or "f" so that
	 * restoreSettings can read them back.
	 */
	public final void saveSettings(Hashtable h, String prefix) {
		h.put(prefix + "BROKERPORTPOS", portfolioTable.getOrderString());
		h.put(prefix + "BROKERPORTWEIGHTS", portfolioTable.getWeightString());
		h.put(prefix + "BROKERPORTVIS", portfolioTable.getVisibilityString());
		h.put(prefix + "BROKERPORTORDERCOL", String
				.valueOf(portfolioTable.selectedRow));
		h.put(prefix + "BROKERPORTORDERUP", portfolioTable.expanded ? "t" : "f");

		h.put(prefix + "BROKERCURORDERSPOSITIONS", curOrdersTable
				.getOrderString());
		h.put(prefix + "BROKERCURORDERSWEIGHTS", curOrdersTable
				.getWeightString());
		h.put(prefix + "BROKERCURORDERSVISIBLE", curOrdersTable
				.getVisibilityString());
		h
				.put(prefix + "BROKERCURORDERSORDERCOL", String
						.valueOf(curOrdersTable.selectedRow));
		h.put(prefix + "BROKERCURORDERSORDERUP", curOrdersTable.expanded ? "t"
				: "f");
	}

	public void keyPressed(KeyEvent arg0) {
	}

	public void keyReleased(KeyEvent arg0) {
	}

	/**
	 * Same connect path as the Connect button, taken only for Enter while connectButton is
	 * enabled, that is, while the status is neither connecting nor connected.
	 */
	public void keyTyped(KeyEvent a) {
		if (a.getKeyChar() == '\n' && connectButton.isEnabled()) {
			if (broker != null) {
				int[] port = new int[1];
				if (portField.getText().length() == 0
						|| ChartController.readNumber((int[]) port, mainFrame,
								portField, true, false,
								TextsManager.getString("order.porttitle"))) {
					if (urlField.isVisible()) {
						String url = urlField.getText();
						broker.connect(loginField.getText(),
								passwordField.getText(), url, port[0]);
					} else
						broker.connect(loginField.getText(),
								passwordField.getText(), port[0]);
				}
			}
		}

	}

	public final void onOpen() {
		setVisible(false);
	}

	public final void onSelect(AccountUpdateEvent source) {
		reloadAccounts();
	}

	/**
	 * Only the "status" property is registered, so every event just redraws the status line and
	 * buttons.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		updateStatus();
	}

	/**
	 * Counts are recomputed on each call; sections appear only once the broker is initialized,
	 * each table panel also needs at least one row, and the portfolio side also needs
	 * displayPortfolio.
	 */
	private void refreshAll() {
		List pendingOrders = new ArrayList();
		broker.getManager().accept(new PendingOrderCollector3(pendingOrders));
		pendingCountLabel.setText(String.valueOf(pendingOrders.size()));
		positionCountLabel.setText(String.valueOf(broker.getManager()
				.countPositions()));

		boolean loaded = this.broker.isInitialized();
		pendingOrdersPanel.setVisible(loaded);
		pendingSection.setVisible(loaded);
		curOrdersTable.getPanel().setVisible(
				loaded && curOrdersTable.rows.size() > 0);
		positionsPanel.setVisible(loaded && this.broker.displayPortfolio);
		portfolioSection.setVisible(loaded && this.broker.displayPortfolio);
		portfolioTable.getPanel().setVisible(
				loaded && this.broker.displayPortfolio
						&& portfolioTable.rows.size() > 0);

		portfolioTable.mergeSelections();

		if (logo == null) {
			logo = new ImageComponent(this.broker.image);
			logoHolder.add(logo);

		} else
			logo.image = this.broker.image;

		// validate and pack resize the dialog to whichever sections are now visible.
		validate();
		pack();
	}

	private void showAccountOrders(Account a) {

		// A null account clears the portfolio rows instead of leaving the previous account's
		// positions shown.
		if (a != null) {
			portfolioTable.setAccount(a);
		} else {
			portfolioTable.setRows((List)null);
		}
	}

	/**
	 * Reapplies the status colour by comparing the label text with the localized strings; the
	 * connecting text has "..." appended, so it matches neither and gets TEXT_COLOR, the same
	 * colour updateStatus uses for it.
	 */
	public void setForeground(Color color) {
		super.setForeground(color);
		// Returns early while mainFrame is still null, before any status colour is applied.
		if (mainFrame == null)
			return;
		if (statusLabel.getText().equals(TextsManager.getString("order.connectedtitle")))
			statusLabel.setForeground(GridTable.BORDER_COLOR);
		else if (statusLabel.getText().equals(TextsManager.getString("order.disconnectedtitle")))
			statusLabel.setForeground(GridTable.GRID_LINE_COLOR);
		else
			statusLabel.setForeground(GridTable.TEXT_COLOR);

	}

	/**
	 * Refreshing before the superclass shows the dialog means counts and section visibility are
	 * already current when it appears.
	 */
	public void setVisible(boolean flag) {
		if (flag)
			refreshAll();
		else
			loaded = false;
		super.setVisible(flag);
	}

	private void reloadAccounts() {
		if (broker != null) {
			DefaultListModel listModel = new DefaultListModel();
			accounts = new ListStack();
			accounts.addAll(broker.getManager().getAccounts());
			// The listener is detached while items are removed and added, so the rebuild does not
			// fire MODEITEMACCOUNTS against a half-built list.
			accountCombo.removeActionListener(this);
			accountCombo.removeAllItems();
			for (int i = 0; i < accounts.size(); i++) {
				Account acc = (Account) accounts.get(i);
				listModel.addElement(acc);
				accountCombo.addItemEntry(new IndicatorCell(
						new JLabel(acc.name + " (" + acc.currency + ")")));
			}
			accountList.setModel(listModel);
			accountCombo.addActionListener(this);
		}
		// Shown when the broker asks the user to choose and at least one account exists, but
		// enabled only from two accounts up; with exactly one, the combo is visible but disabled.
		accountCombo.setVisible(broker.askUserToChooseAccount()
				&& accountCombo.getItemCount() > 0);
		accountCombo.setEnabled(broker.askUserToChooseAccount()
				&& accountCombo.getItemCount() > 1);
		// Replacing the list model drops any selection, so the portfolio rows are cleared to
		// match.
		showAccountOrders(null);
	}

	/**
	 * The connect button is enabled only in the disconnected branch, and the disconnect button
	 * only in the other two.
	 */
	public final void updateStatus() {
		int status = broker.getStatus();
		// 1: connecting, 2: connected, otherwise disconnected
		if (status == 1) {
			statusLabel.setText(TextsManager.getString("order.connectingtitle") + "...");
			statusLabel.setForeground(GridTable.TEXT_COLOR);
			connectButton.setEnabled(false);
			disconnectButton.setEnabled(true);
		} else if (status == 2) {
			statusLabel.setText(TextsManager.getString("order.connectedtitle"));
			statusLabel.setForeground(GridTable.BORDER_COLOR);
			connectButton.setEnabled(false);
			disconnectButton.setEnabled(true);
		} else {
			statusLabel.setText(TextsManager.getString("order.disconnectedtitle"));
			statusLabel.setForeground(GridTable.GRID_LINE_COLOR);
			connectButton.setEnabled(true);
			disconnectButton.setEnabled(false);
		}
	}

	/**
	 * Adjusting events are skipped, so one completed selection change updates the table once.
	 */
	public void valueChanged(ListSelectionEvent a) {
		if (a.getValueIsAdjusting())
			return;
		Account account = null;
		if (accountList.getSelectedIndex() != -1) {
			account = (Account) accounts.get(accountList.getSelectedIndex());
			portfolioTable.account = account;
			portfolioTable.mergeSelections();
			// The name field is left blank when the name still equals the account id, so it only
			// shows a name the user has set.
			accountNameField.setText(account.name.equals(account.accountId) ? ""
					: account.name);
		}
		// When the selection is cleared, account stays null and the portfolio rows are cleared.
		showAccountOrders(account);
	}

	/**
	 * Every data event from the manager triggers a full recount and relayout through refreshAll.
	 */
	public final void handleEvent(DataEvent dataevent) {
		refreshAll();
	}

	static Logger getLog() {
		return log;
	}
}
