/*
 * Panel that shows the broker's image above a combo box listing the broker manager's accounts, and
 * reports the chosen account as a "portfolio" property change. The portfolios list is kept in the
 * same order as the combo items, so an index in one is the same entry in the other. Account add
 * and remove events, as well as account renames, rebuild the combo from that list.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Portfolio selector panel.
 * Displays a combo box for portfolio selection.
 */
public final class PortfolioSelectorPanel extends JPanel
	implements PropertyChangeListener, PanelListener {
	private ImageComponent imageComponent;

	SelectableComboBox portfolioCombo;
	private Broker broker;
	/**
	 * Entry i here is combo item i; loadPortfolios and refreshItems always fill the combo by
	 * walking this list in order.
	 */
	List portfolios;

	public PortfolioSelectorPanel(Broker broker) {
		this(broker, true);
	}

	private PortfolioSelectorPanel(final Broker broker,
			final boolean showImage) {
		portfolios = new ArrayList();
		this.broker = broker;
		final boolean visible = true;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(ChartController.getDarkBorder());
		imageComponent = new ImageComponent(this.broker.image);
		imageComponent.setVisible(visible);
		add(imageComponent);
		final JPanel jPanel = new JPanel();
		final JLabel jLabel;
		(jLabel = new JLabel(TextsManager.getString("order.accounttitle") + " :"))
				.setHorizontalAlignment(SwingConstants.CENTER);
		jPanel.add(jLabel);
		portfolioCombo = new SelectableComboBox("");
		portfolioCombo.setEnabled(false);
		jPanel.add(portfolioCombo);

		add(jPanel);
		validate();
		// Runs last, once the combo exists, so the initial selection can be applied.
		loadPortfolios();
	}

	private void refreshItems() {
		portfolioCombo.removeAllItems();
		// Unlike loadPortfolios, names are not shortened here, so a 25-character name shows its
		// first 20 characters at first and in full after any rebuild.
		for (final Account account : (List<Account>) portfolios)
			portfolioCombo.addItemEntry(new IndicatorCell(
					new JLabel(account.name)));
		// Restores the manager's selected account; unlike selectPortfolio this fires no
		// "portfolio" event, and an account not in the list leaves the combo's default selection.
		final int selectedIndex = portfolios.indexOf(broker.getManager().getSelectedAccount());
		if (selectedIndex >= 0)
			portfolioCombo.setSelectedIndex(selectedIndex);
	}

	public final void onSelect(final Account account) {
		selectPortfolio(account);
	}

	private void loadPortfolios() {
		portfolios.addAll(broker.getManager().getAccounts());
		for (final Account account : (List<Account>) portfolios) {
			portfolioCombo.addItemEntry(new IndicatorCell(
					new JLabel(account.name.length() > 20 ? account.name.substring(0, 20) : account.name)));
			// Listening to "name" means a rename reaches propertyChange, which rebuilds the items.
			account.addNamedPropertyListener("name", this);
		}
		selectPortfolio(broker.getManager().getSelectedAccount());
	}

	public final void onSelect(final AccountUpdateEvent panelEvent) {
		// Type 0 adds the account and subscribes to its name, type 1 removes it and unsubscribes;
		// any other type only rebuilds the combo.
		switch (panelEvent.type) {
			case 0:
				portfolios.add(panelEvent.rule);
				panelEvent.rule.addNamedPropertyListener(
							"name", this);
				break;

			case 1:
				portfolios.remove(panelEvent.rule);
				panelEvent.rule.removeNamedPropertyListener(
							"name", this);
				break;
		}

		refreshItems();
	}

	public final void propertyChange(PropertyChangeEvent event) {
		refreshItems();
	}

	private void selectPortfolio(final Account account) {
		final int indexOf;
		// An account not in the list gives -1: nothing is selected and no event is fired.
		if ((indexOf = portfolios.indexOf(account)) < 0)
			return;
		portfolioCombo.setSelectedIndex(indexOf);

		// The old value is null, so the change is reported even when the same account is chosen
		// again.
		firePropertyChange("portfolio", null, account);
	}
}
