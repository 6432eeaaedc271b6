/*
 * Panel for choosing an order's type and typing its limit and stop prices, where only the radios
 * whose broker mode is enabled are placed in the layout. Each radio is built once, joined to one
 * shared ButtonGroup and wired to actionPerformed, which moves focus and calls refresh. refresh
 * enables the fields of the selected type, clears the other fields and publishes "price" and
 * "kind" property changes. setOrder loads an existing Order into the controls, and applyTo writes
 * the selection and the parsed prices back, throwing InputException when a required price is not
 * positive.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class OrderTypePanel2 extends JPanel implements ActionListener {

	private BuySellToggle limitRadio;
	private BuySellToggle stopRadio;
	private BuySellToggle atpRadio;
	private BuySellToggle pmRadio;
	private BuySellToggle stopLimitRadio;
	private LargeFontPanel limitPriceField;
	private LargeFontPanel stopPriceField;
	private LargeFontPanel stopLimitStopField;
	private LargeFontPanel stopLimitLimitField;
	private JLabel stopLabel;
	private JLabel limitLabel;
	/**
	 * The constructor adds a control only when its useMode answer is true, and its bourse is
	 * passed to ChartController.readNumber when prices are parsed.
	 */
	final Broker broker;
	/**
	 * Price last published as a "price" property change; it starts at 0.0 and becomes NaN when the
	 * selected field's text cannot be parsed.
	 */
	double price;
	private JPanel stopLimitPanel = null;

	private String kind = ""; // last accessed order kind
	private ButtonGroup buttonGroup;
	/**
	 * The trades flag from the constructor; setOrder first sets the radios, the stop-limit panel
	 * and the single-price fields to this visibility, then shows the controls for the order's own
	 * type.
	 */
	private boolean visible;
	/**
	 * Set only by the three-argument constructor; refresh uses its last quote as the price when
	 * none of the limit, stop or stop-limit radios is selected.
	 */
	private Instrument2 quote;

	
	/**
	 * A single listener instance is shared by both stop-limit fields, while the limit and stop
	 * fields each get a listener of their own type.
	 */
	private KeyAdapter keyAdapter = new KeyReleaseListener(this);

	protected OrderTypePanel2(Broker broker, boolean trades) {
		super();
		this.broker = broker;
		this.visible = trades;
		final OrderTypePanel2 panel = this;
		setBorder(ChartController.getTitleBorder(TextsManager.getString("order.ordertypetitle")));
		panel.setLayout(new GridBagLayout());
		
		// Row counter: each block takes the current row and advances it, so the enabled blocks
		// stack in the order limit, stop, ATP, PM, stop-limit, leaving no empty rows for disabled
		// ones.
		int gy = 1;
		if (this.broker.useMode(1)) {
			// The radio takes all spare horizontal weight and its price field none, so the field
			// keeps its own width beside the radio.
			GridBagHelper radioConstraints = new GridBagHelper(1, gy).setWeights(1.0, 0.0);
			radioConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getLimitRadio(), radioConstraints);
			GridBagHelper fieldConstraints = new GridBagHelper(2, gy++).setWeights(0.0, 0.0);
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getLimitField(), fieldConstraints);
		}
		if (this.broker.useMode(4)) {
			GridBagHelper radioConstraints = new GridBagHelper(1, gy).setWeights(1.0, 0.0);
			radioConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getStopRadio(), radioConstraints);
			GridBagHelper fieldConstraints = new GridBagHelper(2, gy++).setWeights(0.0, 0.0);
			fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getStopField(), fieldConstraints);
		}
		if (this.broker.useMode(2)) {
			GridBagHelper radioConstraints = new GridBagHelper(1, gy++, 2, 1).setWeights(1.0, 0.0);
			radioConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getAtpRadio(), radioConstraints);
		}
		if (this.broker.useMode(3)) {
			GridBagHelper radioConstraints = new GridBagHelper(1, gy++, 2, 1).setWeights(1.0, 0.0);
			radioConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getPmRadio(), radioConstraints);
		}
		
		if (this.broker.useMode(5)) {
			GridBagHelper radioConstraints = new GridBagHelper(1, gy++, 2, 1).setWeights(1.0, 0.0);
			radioConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getStopLimitRadio(), radioConstraints);
			// The stop-limit fields go on the row after their radio; gy is not advanced again
			// because this is the last block.
			GridBagHelper panelConstraints = new GridBagHelper(1, gy, 2, 2);
			panelConstraints.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getStopLimitPanel(), panelConstraints);
		}

		// No radio is selected yet and quote is still null, so this first pass publishes NaN as
		// the price and leaves kind empty.
		refresh();
	}

	protected OrderTypePanel2(Broker broker, boolean long1, Instrument2 q) {
		this(broker, true);
		quote = q;
		// The delegated constructor refreshed while quote was still null; refreshing again lets
		// the quote's last price be published when no priced radio is selected.
		refresh();
	}

	/**
	 * @param evt
	 *            le contexte d'appel
	 */
	public final void actionPerformed(final ActionEvent evt) {
		// Focus goes to the field the user has to fill next, the stop field first for stop-limit;
		// ATP and PM have no field, so focus stays where it is.
		if (evt.getSource() == getStopLimitRadio()) {
			getStopLimitStopField().requestFocusInWindow();
		} else if (evt.getSource() == getLimitRadio()){
			getLimitField().requestFocusInWindow();
		} else if (evt.getSource() == getStopRadio()) {
			getStopField().requestFocusInWindow();
		} 
		
		// refresh runs first so that listeners of "choice" see the already updated price and kind;
		// with a null old value the "choice" event is sent even when the same radio is clicked
		// again.
		refresh();
		firePropertyChange("choice", null, evt.getSource());
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de atpRadio.
	 * 
	 * @return a BuySellToggle
	 */
	private BuySellToggle getAtpRadio() {
		// Created on the first call only; joining the shared ButtonGroup means selecting this
		// radio deselects the others, and clicks reach actionPerformed.
		if (this.atpRadio == null) {
			this.atpRadio = new BuySellToggle(" " + TextsManager.getString("order.ATPordertype"), false);
			this.atpRadio.addActionListener(this);
			getButtonGroup().add(this.atpRadio);
		}
		return this.atpRadio;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de limitRadio.
	 *
	 * @return a BuySellToggle
	 */
	public final BuySellToggle getLimitRadio() {
		if (this.limitRadio == null) {
			this.limitRadio = new BuySellToggle(
					" " + TextsManager.getString("order.LIMordertype"), false);
			this.limitRadio.addActionListener(this);
			getButtonGroup().add(this.limitRadio);
		}
		return this.limitRadio;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de limitField.
	 *
	 * @return a PriceField
	 */
	public final LargeFontPanel getLimitField() {
		// Built on demand even when the limit mode is off, because refresh, setOrder and applyTo
		// call this getter unconditionally; the same holds for every other getter here.
		if (this.limitPriceField == null) {
			this.limitPriceField = new LargeFontPanel(7);
			this.limitPriceField.setHorizontalAlignment(JTextField.RIGHT);
			
			this.limitPriceField.addKeyListener(new QuantityKeyListener(this));
		}
		return this.limitPriceField;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de pmRadio.
	 * 
	 * @return a BuySellToggle
	 */
	private BuySellToggle getPmRadio() {
		if (this.pmRadio == null) {
			this.pmRadio = new BuySellToggle(" " + TextsManager.getString("order.PMordertype"), false);
			this.pmRadio.addActionListener(this);
			getButtonGroup().add(this.pmRadio);
		}
		return this.pmRadio;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de stopRadio.
	 *
	 * @return a BuySellToggle
	 */
	public final BuySellToggle getStopRadio() {
		if (this.stopRadio == null) {
			this.stopRadio = new BuySellToggle(" " + TextsManager.getString("order.STOPordertype"),false);
			this.stopRadio.addActionListener(this);
			getButtonGroup().add(this.stopRadio);
		}
		return this.stopRadio;
	}
	
	/**
	 * Crée si besoin est, puis retourne la valeur de stopField.
	 *
	 * @return a PriceField
	 */
	public final LargeFontPanel getStopField() {
		if (this.stopPriceField == null) {
			this.stopPriceField = new LargeFontPanel(7);
			this.stopPriceField.setHorizontalAlignment(JTextField.RIGHT);
			this.stopPriceField.addKeyListener(new PriceKindKeyListener(this));
		}
		return this.stopPriceField;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de stopLimitRadio.
	 * 
	 * @return a BuySellToggle
	 */
	public final BuySellToggle getStopLimitRadio() {
		if (this.stopLimitRadio == null) {
			this.stopLimitRadio = new BuySellToggle(" " + TextsManager.getString("order.STOPLIMITordertype"),
					false);
			this.stopLimitRadio.addActionListener(this);
			this.stopLimitRadio.setActionCommand("BOXSTOPLIMITORDER");
			getButtonGroup().add(this.stopLimitRadio);
		}
		return this.stopLimitRadio;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de stopLimitStopField.
	 * 
	 * @return a PriceField
	 */
	public final LargeFontPanel getStopLimitStopField() {
		if (this.stopLimitStopField == null) {
			this.stopLimitStopField = new LargeFontPanel(7);
			this.stopLimitStopField.setHorizontalAlignment(JTextField.RIGHT);
			this.stopLimitStopField.addKeyListener(this.keyAdapter);
		}
		return this.stopLimitStopField;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de stopLimitLimitField.
	 * 
	 * @return a PriceField
	 */
	public final LargeFontPanel getStopLimitLimitField() {
		if (this.stopLimitLimitField == null) {
			this.stopLimitLimitField = new LargeFontPanel(7);
			this.stopLimitLimitField.setHorizontalAlignment(JTextField.RIGHT);
			this.stopLimitLimitField.addKeyListener(this.keyAdapter);
		}
		return this.stopLimitLimitField;
	}
	/**
	 * Crée si besoin est, puis retourne la valeur de stopLimitPanel.
	 *
	 * @return a JPanel
	 */
	private JPanel getStopLimitPanel() {
		if (this.stopLimitPanel == null) {
			this.stopLimitPanel = new JPanel(new GridBagLayout());
			// The two labels are created only here, on the first call, and reuse the texts of the
			// plain stop and limit radios.
			if (this.stopLabel == null) {
				this.stopLabel = new JLabel(TextsManager.getString("order.STOPordertype") + " : ");
			}
			GridBagHelper stopLabelConstraints = new GridBagHelper(1, 1)
					.setInsets(0, 50,0,0).setWeights(1.0, 0.0);
			stopLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			this.stopLimitPanel.add(this.stopLabel, stopLabelConstraints);
			LargeFontPanel stopField = this.getStopLimitStopField();
			GridBagHelper stopFieldConstraints = new GridBagHelper(
					2, 1).setInsets(0,0,3,0).setWeights(0.0, 0.0);
			stopFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			this.stopLimitPanel.add(stopField, stopFieldConstraints);
			if (this.limitLabel == null) {
				this.limitLabel = new JLabel(TextsManager.getString("order.LIMordertype") + " : ");
			}
			GridBagHelper limitLabelConstraints = new GridBagHelper(1, 2).setInsets(0,50,
					0,0).setWeights(1.0, 0.0);
			limitLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			this.stopLimitPanel.add(this.limitLabel, limitLabelConstraints);
			LargeFontPanel limitField = this.getStopLimitLimitField();
			GridBagHelper limitFieldConstraints = new GridBagHelper(
							2, 2).setWeights(0.0, 0.0);
			limitFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			this.stopLimitPanel.add(limitField, limitFieldConstraints);
		}
		return this.stopLimitPanel;
	}

	/**
	 * Crée si besoin est, puis retourne la valeur de buttonGroup.
	 * 
	 * @return a ButtonGroup
	 */
	private ButtonGroup getButtonGroup() {
		if (this.buttonGroup == null) {
			this.buttonGroup = new ButtonGroup();
		}
		return this.buttonGroup;
	}

	
	public final void setOrder(Order o) {
		OrderTypePanel2 p = this;
		// Every control is reset to the constructor's visibility and emptied first, so nothing
		// from a previous order survives; only the branch for the order's type shows and fills its
		// own controls again.
		p.getLimitRadio().setVisible(visible);
		p.getStopRadio().setVisible(visible);
		p.getAtpRadio().setVisible(visible);
		p.getPmRadio().setVisible(visible);
		p.getStopLimitRadio().setVisible(visible);
		p.getStopLimitPanel().setVisible(visible);
		
		p.getLimitField().setVisible(visible);
		p.getStopField().setVisible(visible);
		p.getLimitField().setText("");
		p.getStopField().setText("");
		p.getStopLimitStopField().setText("");
		p.getStopLimitLimitField().setText("");

		// Orders whose origin is LINE and whose drawing object has index 6 hide the whole panel;
		// applyTo returns such orders untouched.
		if(o.getOrigin().equals("LINE") && o.getData("drawingObject") != null && ((DrawObject)o.getData("drawingObject")).index == 6) {
			setVisible(false);
		}
		else {
			setVisible(true);
			// A type matching none of these strings selects nothing, so the ButtonGroup keeps
			// whatever radio was selected before.
			if(o.getType().equals("ATP")) {
				p.getAtpRadio().setVisible(true);
				p.getAtpRadio().setSelected(true);
			}
			else if(o.getType().equals("MKT")) {
				p.getPmRadio().setVisible(true);
				p.getPmRadio().setSelected(true);
			}
			else if(o.getType().equals("LIM")) {
				p.getLimitRadio().setVisible(true);
				p.getLimitField().setVisible(true);
				p.getLimitRadio().setSelected(true);
				p.getLimitField().setText(NumberFormatter.formatValue(o.getLimit(), -1, false, false,true));
			}
			else if(o.getType().equals("STP")) {
				p.getStopRadio().setVisible(true);
				p.getStopField().setVisible(true);
				p.getStopRadio().setSelected(true);
				p.getStopField().setText(NumberFormatter.formatValue(o.getStop(), -1, false, false,true));
			}
			else if(o.getType().equals("STPLIM")) {
				p.getStopLimitRadio().setSelected(true);
				p.getStopLimitPanel().setVisible(true);
				p.getStopLimitStopField().setText(NumberFormatter.formatValue(o.getStop(), -1, false, false,true));
				p.getStopLimitLimitField().setText(NumberFormatter.formatValue(o.getLimit(), -1, false, false,true));
			}
		}
		// Makes the enabled fields, the price and the kind follow the radio selected above, as
		// actionPerformed does after a click.
		refresh();
	}
	
	public final Order applyTo(Order o) throws InputException {

		// Same test as in setOrder: the panel is hidden for these orders, so it changes nothing.
		if(o.getOrigin().equals("LINE") && o.getData("drawingObject") != null && ((DrawObject)o.getData("drawingObject")).index == 6) {
			return o;
		}
		// If no radio is selected, none of the branches runs and the order keeps its type and
		// prices.
		if (this.getLimitRadio().isSelected()) {
			//LIM
			o.setType("LIM");
			// One-element out-parameter for readNumber; Java zero-fills it, so if no value is
			// stored the check below rejects the order.
			double[] qq = new double[1];
			ChartController.readNumber(qq, this.broker.bourse, getLimitField(), false,
					false, TextsManager.getString("order.LIMordertype"));
			// A missing or unreadable limit (readNumber showed its message) refuses the order.
			if (qq[0] <= 0) throw new InputException(TextsManager.getString("order.LIMordertype"));
			// The parsed value is narrowed to float, and the order price mirrors the limit, e.g. a
			// limit read as 12.5 gives both limit and price 12.5.
			o.setLimit((float) qq[0]);
			o.setPrice(o.getLimit());

		}
		else if (this.getStopRadio().isSelected()) {
			//STP
			o.setType("STP");
			double[] qq = new double[1];
			ChartController.readNumber(qq, this.broker.bourse, getStopField(), false,
					false, TextsManager.getString("order.STOPordertype"));
			if (qq[0] <= 0) throw new InputException(TextsManager.getString("order.STOPordertype"));
			o.setStop((float) qq[0]);
			o.setPrice(o.getStop());
		}
		else if (this.getStopLimitRadio().isSelected()) {
			//STPLIM
			o.setType("STPLIM");
			double[] q1 = new double[1];
			ChartController.readNumber(q1, this.broker.bourse, getStopLimitStopField(), false,
					false, TextsManager.getString("order.STOPordertype"));
			double[] q2 = new double[1];
			ChartController.readNumber(q2, this.broker.bourse, getStopLimitLimitField(), false,
					false, TextsManager.getString("order.LIMordertype"));
			// Both parts must be positive; if either fails, the whole stop-limit order is refused
			// with the stop-limit label as the message.
			if (q1[0] <= 0 || q2[0] <= 0) throw new InputException(TextsManager.getString("order.STOPLIMITordertype"));
			o.setStopLimit((float) q1[0],(float) q2[0]);
			// For stop-limit the order price follows the stop, whereas refresh publishes the limit
			// field as the panel's price.
			o.setPrice(o.getStop());		
		}
		else if (this.getAtpRadio().isSelected()) {
			//ATP
			o.setType("ATP");
			// ATP and MKT have no typed price; the last traded price is copied when a quote
			// exists, otherwise the order's price is left as it was.
			if(o.getPosition().instrument.lastQuote != null) {
				o.setPrice(o.getPosition().instrument.lastQuote.last);
			}
		}
		else if (this.getPmRadio().isSelected()) {
			//MKT
			o.setType("MKT");
			if(o.getPosition().instrument.lastQuote != null) {
				o.setPrice(o.getPosition().instrument.lastQuote.last);
			}

		}


		return o;
	}

	/**
	 * Fires "kind" only on a real change; since kind starts as the empty string, the first
	 * selected type always fires.
	 */
	private void setKind(String kind) {
		String oldValue = this.kind;
		if (!oldValue.equals(kind)) {
			this.kind = kind;
			firePropertyChange("kind", oldValue, kind);
		}
	}

	/**
	 * Fires "price" only when the value differs; with NaN on both sides the != test still passes,
	 * so the call reaches firePropertyChange every time.
	 */
	private void setPrice(double price_) {
		double oldValue = price;
		if (price_ != oldValue) {
			this.price = price_;
			firePropertyChange("price", oldValue, price_);
		}
	}

	protected final void refresh() {

	
		// Only the fields of the selected radio are editable; both stop-limit fields follow the
		// stop-limit radio.
		getLimitField().setEnabled(getLimitRadio().isSelected());
		getStopField().setEnabled(getStopRadio().isSelected());
		getStopLimitStopField().setEnabled(getStopLimitRadio().isSelected());
		getStopLimitLimitField().setEnabled(getStopLimitRadio().isSelected());
		
		try {
			if (getLimitRadio().isSelected()) {
				getStopField().setText("");
				getStopLimitStopField().setText("");
				getStopLimitLimitField().setText("");
				// The decimal separator of NumberFormatter.PLAIN_FORMAT is replaced by '.' before
				// Double.valueOf; with ',' as separator, "12,5" becomes "12.5" and yields 12.5.
				// Empty or malformed text throws NumberFormatException, which is caught below as
				// NaN.
				setPrice(Double.valueOf(getLimitField().getText().replace(
						NumberFormatter.PLAIN_FORMAT.getDecimalFormatSymbols()
								.getDecimalSeparator(), '.')).doubleValue());
			} else if (getStopRadio().isSelected()) {
				getLimitField().setText("");
				getStopLimitStopField().setText("");
				getStopLimitLimitField().setText("");
				setPrice(Double.valueOf(getStopField().getText().replace(
						NumberFormatter.PLAIN_FORMAT.getDecimalFormatSymbols()
						.getDecimalSeparator(), '.')).doubleValue());
			} 
			
			else if (this.getStopLimitRadio().isSelected()) {
				this.getLimitField().setText("");
				this.getStopField().setText("");
				// For stop-limit the published price comes from the limit part, not from the stop.
				setPrice(Double.valueOf(this.getStopLimitLimitField().getText()
								.replace(
										NumberFormatter.PLAIN_FORMAT
												.getDecimalFormatSymbols()
												.getDecimalSeparator(), '.'))
						.doubleValue());
			}
			else if(quote != null && quote.lastQuote != null) {
				setPrice(quote.lastQuote.last);
			}
			else {
				setPrice(Double.NaN);
			}
		} catch (NumberFormatException nfe) {
			setPrice(Double.NaN);
		}

		// When no radio is selected, kind keeps its previous value instead of being reset.
		if (getLimitRadio().isSelected()) {
			setKind("LIM");
		} else if (getStopRadio().isSelected()) {
			setKind("STP");
		}
		else if (getAtpRadio().isSelected()) {
			setKind("ATP");
		} else if (this.getPmRadio().isSelected()) {
			setKind("MKT");
		} else if (getStopLimitRadio().isSelected()) {
			setKind("STPLIM");
		}
		
	}

	// Let the key listeners fire property changes; the old value is always reported as null.
	static void relayPropertyChange(OrderTypePanel2 panel, String name, Object oldValue, Object newValue) {
		panel.firePropertyChange(name, null, newValue);
	}

	/**
	 * Behaves like relayPropertyChange: the old value is ignored and null is passed instead, so
	 * the event is never skipped as unchanged.
	 */
	static void forwardPropertyChange(OrderTypePanel2 panel, String name, Object oldValue, Object newValue) {
		panel.firePropertyChange(name, null, newValue);
	}

	/**
	 * A third entry point with the same behaviour as the two above.
	 */
	static void notifyPropertyChange(OrderTypePanel2 panel, String name, Object oldValue, Object newValue) {
		panel.firePropertyChange(name, null, newValue);
	}

}
