/*
 * Builds the widget that shows one broker, either as an account selector or as an image button,
 * and rebuilds it as the broker's status changes. The constructor subscribes to the broker's
 * "status" property and to its manager. propertyChange then swaps between a loading image and the
 * account component and tints it, while onSelect(AccountUpdateEvent) reloads the account list. The
 * accounts list keeps the accounts in the same order as the combo entries, so a combo index maps
 * straight to an account and is copied as-is to the broker frame's own account combo.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class BrokerAccountPanel implements ActionListener, PropertyChangeListener, PanelListener
{
	private static ImageIcon loadingIcon;
	private ColorChoice accountCombo;
	private ChartController app;
	private Broker broker;

	private ImageButton actionButton;
	private JPanel panel;
	private JLabel loadingLabel;
	private boolean loadingShown = false;
	private int lastStatus = 0;
	/**
	 * One shared instance, so the listener removed for a dropped account is the same object that
	 * was added for it.
	 */
	private final PropertyChangeListener statusListener = new ModelChangeListener(this);
	private List accounts = new ArrayList();

	public BrokerAccountPanel(ChartController mainframe, Broker broker)
	{
		app = mainframe;
		this.broker = broker;
		this.broker.addPropertyChangeListener("status", this);
		this.broker.getManager().addListener(this);
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getActionCommand().equals("MODEACTIONPUSHLIGHT"))
		{
			// With push enabled the button opens the broker frame; otherwise the request goes to
			// the applet's openUrl with the "_blank" target.
			if(app.pushEnabled)
				broker.getGuiManager().getBrokerFrame().setVisible(true);
			else
				app.applet.openUrl("", "_blank");
		} else
		if(actionevent.getActionCommand().equals("MODEITEMACCOUNTS"))
		{
			// -1 means nothing is selected and is ignored; any other index is copied unchanged to
			// the broker frame's combo.
			if(getAccountCombo().getSelectedIndex() == -1)
				return;
			if(getAccountCombo().getSelectedIndex() >= 0)
			{
				broker.getGuiManager().getBrokerFrame().accountCombo.setSelectedIndex(getAccountCombo().getSelectedIndex());
			}
		}
	}

	/** Reloads the account selector from the broker data. */
	void refreshAccounts()
	{
		accounts.clear();
		accounts.addAll(broker.getManager().getAccounts());
		SelectableComboBox combo;
		(combo = getAccountCombo()).removeActionListener(broker.connectionLight);
		// The old index is reselected afterwards, so the selection is kept by position, not by
		// account.
		int selected = combo.getSelectedIndex();
		combo.removeAllItems();
		Account account;
		String name;
		// The for-update adds the entry after the body has picked its label: the account name, or
		// accountId when name is null, cut to at most 15 characters, e.g. a 20-character name
		// keeps its first 15.
		for(Iterator iterator = accounts.iterator(); iterator.hasNext(); combo.addItemEntry(new IndicatorCell(new JLabel(
				name.substring(0, Math.min(15, name.length()))))))
		{
			account = (Account)iterator.next();
			if((name = account.name) == null)
				name = account.accountId;
		}

		combo.selectIndex(selected);
		combo.addActionListener(broker.connectionLight);
	}

	/** Selects the account's entry in the selector. */
	public final void onSelect(Account account)
	{
		int i;
		// An account that is not in the list (indexOf gives -1) leaves the selection unchanged.
		if((i = accounts.indexOf(account)) >= 0)
			getAccountCombo().setSelectedIndex(i);
	}

	/** Returns the component for combo mode. */
	private ColorChoice getAccountCombo()
	{
		// Created lazily on first use, with the colour for code 4 and one entry showing the broker
		// name.
		if(accountCombo == null)
		{
			accountCombo = new ColorChoice("MODEITEMACCOUNTS", ColorChoice.colorForCode(4));
			accountCombo.addItemEntry(new IndicatorCell(new JLabel(broker.name)));
			accountCombo.addActionListener(this);
		}
		return accountCombo;
	}

	/** Returns the display mode component. */
	private JComponent buildAccountComponent()
	{
		if(isAccountMode())
			return getAccountCombo();
		return getActionButton();
	}

	/** Returns the component for image mode. */
	private ImageButton getActionButton()
	{
		// Created lazily and reused; its clicks come back as MODEACTIONPUSHLIGHT.
		if(actionButton == null)
		{
			actionButton = new ImageButton(broker.name, app);
			actionButton.useTextWidth = true;
			actionButton.setActionCommand("MODEACTIONPUSHLIGHT");
			actionButton.addActionListener(this);
		}
		return actionButton;
	}

	/** Converts the broker status to a traffic light type. */
	private int statusToLightType()
	{
		// Only statuses 1 and 2 get their own light code; every other status, including negative
		// ones, maps to 4.
		switch(broker.getStatus())
		{
			case 1: // '\001'
				return 3;

			case 2: // '\002'
				return 1;

			default:
				return 4;
		}
	}

	public final JComponent getComponent()
	{
		if(panel == null)
		{
			panel = new JPanel();
			panel.setLayout(new GridLayout(1, 1));
			// panel is already assigned at this point, so this nested call just returns it and the
			// mode component goes into the new panel.
			getComponent().add(buildAccountComponent());
		}
		return panel;
	}

	public final void onSelect(AccountUpdateEvent r)
	{
		refreshAccounts();
		// Type 0 attaches the shared listener to the rule's "name" property and type 1 detaches
		// it; any other type only refreshes the list.
		switch(r.type)
		{
			case 0: // '\0'
				r.rule.addNamedPropertyListener("name", statusListener);
				return;

			case 1: // '\001'
				r.rule.removeNamedPropertyListener("name", statusListener);
				break;
		}
	}

	/** Responds to status changes by updating indicators. */
	public final void propertyChange(PropertyChangeEvent propertychangeevent)
	{
		switch(broker.getStatus())
		{
			case 1: // '\001'
				// The content is replaced by the loading label only on entering status 1, so
				// repeated status-1 events don't add it again.
				if(lastStatus != 1)
				{
					getComponent().removeAll();
					JComponent jcomponent = getComponent();
					if(loadingLabel == null)
					{
						loadingLabel = new JLabel();
						// The icon is static, so it is loaded once for all panels, from a file
						// named after the upper-cased locale language, e.g. LoadingBroker_FR.gif
						// for French.
						if(loadingIcon == null)
							loadingIcon = new ImageIcon(ImageCache.loadImage(new StringBuffer().append("Images/loading/LoadingBroker_").append(TextsManager.getLocale().getLanguage().toUpperCase()).append(".gif").toString(), app.mediaTracker));
						ImageIcon imageicon = loadingIcon;
						loadingLabel.setIcon(imageicon);
						loadingLabel.setPreferredSize(new Dimension(imageicon.getIconWidth(), imageicon.getIconHeight()));
					}
					jcomponent.add(loadingLabel);
				}
				break;

			default:
				// The mode component is rebuilt only when leaving status 1 or after a negative
				// status. lastStatus starts at 0, so the first non-1 status keeps the component
				// that getComponent built.
				if(lastStatus == 1 || lastStatus < 0)
				{
					getComponent().removeAll();
					getComponent().add(buildAccountComponent());
				}
				loadingShown = false;
				break;
		}
		// Saved after the switch so the next event can tell whether the status has changed.
		lastStatus = broker.getStatus();
		app.frame.validate();
		app.frame.repaint();
		getComponent().repaint();
		// In account mode the combo's fill colour shows the light. Otherwise the button icon shows
		// it, fixed at index 4 while push is disabled, and the button text is reset only when the
		// broker name has changed.
		if(isAccountMode())
		{
			getAccountCombo().setFillColor(ColorChoice.colorForCode(statusToLightType()));
		} else
		{
			getActionButton().setIconIndex(app.pushEnabled ? statusToLightType() : 4);
			if(!getActionButton().getText().equals(broker.name))
				getActionButton().setText(broker.name);
			getActionButton().repaint();
		}
		broker.getGuiManager().getBrokerFrame().updateStatus();
	}

	/** Predicate for account mode. */
	private boolean isAccountMode()
	{
		// Account mode needs both the broker asking for an account choice and push being enabled.
		if(broker.askUserToChooseAccount() && app.pushEnabled)
			return true;
		return false;
	}
}
