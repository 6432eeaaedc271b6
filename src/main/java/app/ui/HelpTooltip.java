/*
 * Shows a borderless help popup near the pointer over a component. A one-second, non-repeating
 * timer calls actionPerformed. That method reads the target and the offsetX/offsetY pointer
 * position set elsewhere. It fills the window with either a GridTable cell's tooltip and item code
 * or the component's help text, then places the window on the target's screen. Help text comes
 * from the shared helpTexts table first and falls back to the localized strings.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;

public final class HelpTooltip extends ManagedWindow implements ActionListener {

	JComponent target;

	public boolean tooltipEnabled = true;
	private JPanel contentPanel;
	int offsetX, offsetY;
	private JTextArea messageArea, detailArea;
	private JLabel titleLabel;
	Timer hideTimer;
	private Hashtable helpTexts = new Hashtable();

	/**
	 * Lookup order is the helpTexts table, then the localized "help." plus code string, then the
	 * default help message when that string is null or empty.
	 */
	public final String getHelpText(String code) {
		if (helpTexts.containsKey(code))
			return (String) helpTexts.get(code);
		String labelText = TextsManager.getString("help." + code);
		if (labelText == null || labelText.length() == 0)
			labelText = TextsManager.getString("help.HelpDefaultMessage");
		return labelText;
	}

	public final void putHelpText(String code, String text) {
		helpTexts.put(code, text);
	}

	public final void removeHelpText(String code) {
		helpTexts.remove(code);
	}

	public HelpTooltip(ChartController rc) {
		super(rc, true);
		helpTexts = rc.events; // the descriptions of the user indicators by id, the help key HelpSelectionListener reads
		this.setEnabled(false);
		setUndecorated(true);
		getContentPane().setBackground(Color.BLACK);
		messageArea = new JTextArea();
		messageArea.setColumns(60);
		messageArea.setMinimumSize(new Dimension(10, 10));
		messageArea.setEditable(false);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		detailArea = new JTextArea();
		detailArea.setColumns(20);
		detailArea.setEditable(false);
		detailArea.setLineWrap(true);
		detailArea.setWrapStyleWord(true);
		detailArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		titleLabel = new JLabel();
		titleLabel.setForeground(ChartController.titleColor);
		applyFontSize(titleLabel, 8);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPanel = new JPanel(gridbag);
		contentPanel.setBackground((Color) UIManager.get("ToolTip.background"));
		contentPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(titleLabel, c);
		gridbag.setConstraints(messageArea, c);
		gridbag.setConstraints(detailArea, c);
		contentPanel.add(titleLabel);
		contentPanel.add(messageArea);
		messageArea.setBackground(contentPanel.getBackground());
		detailArea.setBackground(contentPanel.getBackground());
		this.getContentPane().add(contentPanel);
		// Calls actionPerformed on this window once, one second after the timer is started.
		hideTimer = new Timer(1000, this);
		hideTimer.setRepeats(false);
		setBackground(getBackground());
	}

	public final void actionPerformed(ActionEvent a) {
		// Nothing is shown if the target is gone or has stopped showing during the delay.
		if (target == null || !target.isShowing())
			return;
		detailArea.setText("");
		messageArea.setText("");
		titleLabel.setText("");
		// Both branches swap which text area sits in the panel, so only one of messageArea and
		// detailArea is shown at a time.
		if (target instanceof GridTable) {
			String details = ((GridTable) target).getTooltip(offsetX, offsetY);
			// A GridTable with no tooltip at this position gets no popup.
			if (details == null)
				return;
			detailArea.setText(details);
			String code = ((GridTable) target).getItemCode(offsetX, offsetY);
			if (code != null)
				titleLabel.setText(code);
			contentPanel.remove(messageArea);
			contentPanel.add(detailArea);
		} else {
			// Components not registered with the controller get no popup, and neither does
			// anything while tooltips are switched off.
			if (!tooltipEnabled || !context.registeredComponents.containsKey(target))
				return;
			String text = getHelpText((String) context.registeredComponents.get(target));
			// Text before the first line break becomes the title, so "Volume", a line break and
			// "Shares traded" gives the title "Volume" and the message "Shares traded".
			if (text.indexOf("\n") != -1) {
				titleLabel.setText(text.substring(0, text.indexOf("\n")));
				messageArea.setText(text.substring(text.indexOf("\n") + 1));
			} else
				messageArea.setText(text);
			contentPanel.remove(detailArea);
			contentPanel.add(messageArea);
		}
		pack();
		Rectangle bounds = target.getGraphicsConfiguration().getBounds();
		int width = getPreferredSize().width;
		int height = getPreferredSize().height;
		int x = target.getLocationOnScreen().x + offsetX - width / 2;
		// Show above the pointer in the lower half of the screen, below it otherwise
		int y;
		// Tests whether the pointer lies below the vertical middle of the target's screen,
		// measured from that screen's top.
		if (target.getLocationOnScreen().y + offsetY - bounds.y > bounds.height / 2)
			y = target.getLocationOnScreen().y + offsetY - height - 30;
		else
			y = target.getLocationOnScreen().y + offsetY + 30;
		// Clamps the window inside the screen bounds. On a screen from x 0 to 1920, a 300-wide
		// window with the pointer at 1900 starts at x 1750 and is pulled back to 1620.
		if (x < bounds.x) {
			x = bounds.x;
		} else if (x - bounds.x + width > bounds.width)
			x = bounds.x + Math.max(0, bounds.width - width);
		if (y < bounds.y)
			y = bounds.y;
		else if (y - bounds.y + height > bounds.height)
			y = bounds.y + Math.max(0, bounds.height - height);
		setLocation(x, y);
		pack();
		showWindow();
	}

	/**
	 * Reapplies the theme to both text areas on every background change; the constructor calls
	 * this at its end, after both areas exist.
	 */
	public final void setBackground(Color bg) {
		super.setBackground(bg);
		ChartController.applyTheme(messageArea);
		ChartController.applyTheme(detailArea);
	}

	public final void setFont(Font f) {
		super.setFont(f);
		messageArea.setFont(f);
		detailArea.setFont(f);
	}
}
