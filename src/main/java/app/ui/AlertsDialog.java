/*
 * Builds a resizable alert-list window with a three-line banner above the table panel of an
 * AlertTableModel, which the constructor also registers on the shared controller context.
 * refreshTable and updateVisibility push context.alertElements into that table. updateVisibility
 * also hides the banner as soon as any instrument's chart is not silent. saveState and
 * restoreState round-trip the column layout, sort settings, bounds and shown state through a
 * Hashtable, using keys prefixed by the caller's string.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AlertsDialog extends ToggleableFrame
{
	private AlertTableModel alertTable;

	private JPanel messagePanel;

	public AlertsDialog(ChartController m)
	{
		super(m);
		setResizable(true);
		alertTable = new AlertTableModel(context);
		// The alerts change the rows of this table through the controller.
		context.alertsTable = alertTable;
		// Default size of 300 by 400; restoreState replaces it when a saved width and height are
		// both present.
		savedSize = new Dimension(300, 400);
		AlertsDialog alertsdialog = this;
		super.setTitle(alertsdialog.getName());
		JLabel jlabel = new JLabel(TextsManager.getString("common.noalerttitle"));
		alertsdialog.applyFontSize(jlabel, 5);
		// 0 is SwingConstants.CENTER, so each banner line is centred.
		jlabel.setHorizontalAlignment(0);
		String s;
		s = TextsManager.getString("common.createalertmessage");
		String s2 = "";
		int i;
		// split the message at a space near its middle over two lines
		if ((i = s.indexOf(' ', Math.max(0, s.length() / 2 - 3))) != -1 && i < s.length())
		{
			// For "Create an alert now please" (26 chars), the search starts at 26/2 − 3 = 10 and
			// finds the space at 15, giving "Create an alert" and "now please". The space itself
			// is dropped, and with no space from the start point on, the third label stays empty.
			s2 = s.substring(i + 1);
			s = s.substring(0, i);
		}
		JLabel jlabel2 = new JLabel(s);
		alertsdialog.applyFontSize(jlabel2, 4);
		jlabel2.setHorizontalAlignment(0);
		JLabel jlabel3 = new JLabel(s2);
		alertsdialog.applyFontSize(jlabel3, 4);
		jlabel3.setHorizontalAlignment(0);
		// One label per row; GridLayout gives the three lines equal height.
		alertsdialog.messagePanel = new JPanel(new GridLayout(3, 1));
		alertsdialog.messagePanel.add(jlabel);
		alertsdialog.messagePanel.add(jlabel2);
		alertsdialog.messagePanel.add(jlabel3);
		alertsdialog.getContentPane().setLayout(new BorderLayout());
		alertsdialog.getContentPane().add("North", alertsdialog.messagePanel);
		alertsdialog.getContentPane().add("Center", alertsdialog.alertTable.getPanel());
		alertsdialog.validate();
	}

	public final String getName()
	{
		return TextsManager.getString("alerts.alertpaneltitle");
	}

	public final int getDisplayOrder()
	{
		return 65;
	}

	public final void refreshTable()
	{
		alertTable.setRows(context.alertElements);
	}

	public final void reloadTable()
	{
		alertTable.getSortedRows();
	}

	/**
	 * The banner shows only when every instrument's alert is silent, which includes having
	 * no instruments at all.
	 */
	public final void updateVisibility()
	{
		AlertsDialog alertsdialog = this;
		if (messagePanel != null)
		{
			boolean flag = true;
			for (int i = 0; i < alertsdialog.context.alertElements.size(); i++)
			{
				Instrument instrument;
				// Each element is cast to Instrument, so alertElements must hold only Instruments;
				// the first non-silent chart ends the scan.
				if (!(instrument = (Instrument) alertsdialog.context.alertElements.get(i)).chart.silent)
				{
					flag = false;
					break;
				}
			}

			alertsdialog.messagePanel.setVisible(flag);
			alertsdialog.validate();
		}
		// Rows are refreshed even when the banner panel does not exist.
		alertTable.setRows(context.alertElements);
	}

	public final void saveState(Hashtable hashtable, String s)
	{
		// saveBounds runs before savedLocation and savedSize are read below.
		saveBounds();
		hashtable.put(s + "ALERTLISTPOS", alertTable.getOrderString());
		hashtable.put(s + "ALERTLISTWEIGHTS", alertTable.getWeightString());
		hashtable.put(s + "ALERTLISTVIS", alertTable.getVisibilityString());
		// selectedRow and expanded are stored under the ORDERCOL and ORDERUP keys, with the
		// boolean written as "t" or "f".
		hashtable.put(s + "ALERTLISTORDERCOL", Integer.toString(alertTable.selectedRow));
		hashtable.put(s + "ALERTLISTORDERUP", alertTable.expanded ? "t" : "f");
		if (savedLocation != null)
		{
			hashtable.put(s + "ALERTLISTLOCX", Integer.toString(savedLocation.x));
			hashtable.put(s + "ALERTLISTLOCY", Integer.toString(savedLocation.y));
		}
		if (savedSize != null)
		{
			hashtable.put(s + "ALERTLISTWIDTH", Integer.toString(savedSize.width));
			hashtable.put(s + "ALERTLISTHEIGHT", Integer.toString(savedSize.height));
		}
		hashtable.put(s + "ALERTLISTDISPLAYED", isShowing() ? "t" : "f");
	}

	public final void restoreState(Hashtable hashtable, String s)
	{
		// The window is hidden first and reappears only if the saved ALERTLISTDISPLAYED value is
		// "t". Any absent key leaves its matching setting unchanged.
		setVisible(false);
		// The layout is restored only when all three layout entries are present.
		if (hashtable.containsKey(s + "ALERTLISTPOS") && hashtable.containsKey(s + "ALERTLISTVIS")
				&& hashtable.containsKey(s + "ALERTLISTWEIGHTS"))
		{
			alertTable.loadLayout((String) hashtable.get(s + "ALERTLISTPOS"), (String) hashtable.get(s + "ALERTLISTVIS"), (String) hashtable.get(s + "ALERTLISTWEIGHTS"));
		}
		if (hashtable.containsKey(s + "ALERTLISTORDERCOL") && hashtable.containsKey(s + "ALERTLISTORDERUP"))
		{
			// Integer.parseInt throws NumberFormatException on a malformed value, and nothing here
			// catches it.
			alertTable.selectedRow = Integer.parseInt((String) hashtable.get(s + "ALERTLISTORDERCOL"));
			alertTable.expanded = ((String) hashtable.get(s + "ALERTLISTORDERUP")).equals("t");
		}
		if (hashtable.containsKey(s + "ALERTLISTLOCX") && hashtable.containsKey(s + "ALERTLISTLOCY"))
		{
			savedLocation = new Point(Integer.parseInt((String) hashtable.get(s + "ALERTLISTLOCX")), Integer.parseInt((String) hashtable.get(s + "ALERTLISTLOCY")));
		}
		if (hashtable.containsKey(s + "ALERTLISTWIDTH") && hashtable.containsKey(s + "ALERTLISTHEIGHT"))
		{
			savedSize = new Dimension(Integer.parseInt((String) hashtable.get(s + "ALERTLISTWIDTH")), Integer.parseInt((String) hashtable.get(s + "ALERTLISTHEIGHT")));
		}
		if (hashtable.containsKey(s + "ALERTLISTDISPLAYED") && ((String) hashtable.get(s + "ALERTLISTDISPLAYED")).equals("t"))
		{
			setVisible(true);
		}
	}

}
