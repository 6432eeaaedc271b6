/*
 * Lists every indicator title in a single-selection list, with a read-only help area beside it and
 * buttons above and below. refreshList builds the list model and the parallel indicatorNames key
 * list from the controller's indicatorTitles. refresh wraps refreshList so the current selection
 * survives the rebuild. The button, mouse and selection listeners all receive this panel, and they
 * reach the list and its keys through its public fields. Modify and remove start disabled and are
 * handed to HelpSelectionListener.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * The "Indicators" tab of the model panel: the list of every indicator (built-in and user
 * indicators), its help text, and the buttons to add, create, modify or remove one. The backtest
 * tab (BacktestPanel2) is built the same way.
 */
public final class IndicatorSelectionPanel extends JPanel
{
	/**
	 * The model panel; it is the action listener of the close and create buttons.
	 */
	ModelPanel session;

	/**
	 * Indicator keys (class names or user indicator ids), parallel to the list rows.
	 */
	public List indicatorNames;

	JTextArea descriptionArea;

	public ThemedList indicatorList;

	/**
	 * Taken from session.context once; refreshList reads indicatorTitles from it on every rebuild.
	 */
	ChartController context;

	public IndicatorSelectionPanel(ModelPanel session)
	{
		super(new BorderLayout());
		this.session = session;
		this.context = session.context;
		indicatorNames = new LinkedList();

		// The list and indicatorNames must exist before refreshList fills them.
		indicatorList = new ThemedList(context);
		indicatorList.setVisibleRowCount(30);
		indicatorList.setCellRenderer(new IndicatorCellRenderer(this));
		// Runs before HelpSelectionListener is attached, so this first fill does not reach it.
		refreshList();
		indicatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		indicatorList.addMouseListener(new IndicatorListDoubleClickListener(this));
		final JScrollPane listScroll = new JScrollPane(indicatorList);

		descriptionArea = new JTextArea("", 15, 40);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setEditable(false);
		final JScrollPane descriptionScroll = new JScrollPane(descriptionArea);

		final ImageButton closeButton = ImageButton.create("common.closetitle",
				"MODEACTIONCANCELINDICATOR", context, session);
		final ImageButton addButton = ImageButton.create("common.addindicatortitle",
				"MODEACTIONADDINDICATOR", context, new OpenSelectedListener(this));
		final ImageButton createButton = ImageButton.create("indicatorcreation.createindicatorframetitle",
				"MODEACTIONCREATEINDICATOR", context, session);
		// Modify and remove apply to user indicators only; the selection listener enables them.
		final JButton modifyButton = ImageButton.create("indicatorcreation.modifyindicatortitle",
				"MODEACTIONMODIFYINDICATOR", context, new SelectItemListener2(this));
		modifyButton.setEnabled(false);
		final JButton removeButton = ImageButton.create("common.deletebuttontitle",
				"MODEACTIONREMOVEINDICATOR", context, new IndicatorRemoveListener(this));
		removeButton.setEnabled(false);
		indicatorList.addListSelectionListener(new HelpSelectionListener(this, modifyButton, removeButton));

		final GridBagConstraints gbc = new GridBagConstraints();
		final GridBagLayout listLayout = new GridBagLayout();
		final JPanel listPanel = new JPanel(listLayout);
		final GridBagLayout editLayout = new GridBagLayout();
		final JPanel editPanel = new JPanel(editLayout);
		final GridBagLayout bottomLayout = new GridBagLayout();
		final JPanel bottomPanel = new JPanel(bottomLayout);

		// The list and the description share the center; the description ends the row.
		gbc.fill = GridBagConstraints.BOTH;
		// GridBagLayout.setConstraints stores a copy, so the one gbc can be changed and reused for
		// each component. With weight 1, the list and the description share spare space equally.
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.gridwidth = 1;
		listLayout.setConstraints(listScroll, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		listLayout.setConstraints(descriptionScroll, gbc);
		// Buttons keep their preferred size. With gridwidth 1, create, modify and remove stay on
		// one row, and close ends the bottom row after add.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		editLayout.setConstraints(createButton, gbc);
		editLayout.setConstraints(modifyButton, gbc);
		editLayout.setConstraints(removeButton, gbc);
		bottomLayout.setConstraints(addButton, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		bottomLayout.setConstraints(closeButton, gbc);
		listPanel.add(listScroll);
		listPanel.add(descriptionScroll);
		editPanel.add(createButton);
		editPanel.add(modifyButton);
		editPanel.add(removeButton);
		bottomPanel.add(addButton);
		bottomPanel.add(closeButton);
		add("North", editPanel);
		add("Center", listPanel);
		add("South", bottomPanel);
	}

	/**
	 * Rebuilds the list from the controller's indicator titles, sorted by title ignoring case.
	 * indicatorNames is rebuilt in the same order, so a row index maps to its key.
	 */
	public final void refreshList()
	{
		// keys and titles are filled pair by pair, so index k in both arrays refers to the same
		// table entry. Both arrays are sized from the table before it is enumerated.
		final String[] keys = new String[context.indicatorTitles.size()];
		final String[] titles = new String[keys.length];
		final Enumeration en = context.indicatorTitles.keys();
		for (int k = 0; en.hasMoreElements(); k++)
		{
			keys[k] = (String) en.nextElement();
			titles[k] = (String) context.indicatorTitles.get(keys[k]);
		}
		// Selection sort on the titles, swapping the keys along.
		for (int n = 0; n < titles.length; n++)
		{
			// j tracks the smallest title from n onward, and the strict less-than keeps the first
			// of equal titles. Example: titles {"b","A","c"} give j=1 at n=0, which swaps them to
			// {"A","b","c"}; the keys move the same way.
			int j = n;
			for (int n2 = n + 1; n2 < titles.length; n2++)
			{
				if (titles[n2].toLowerCase().compareTo(titles[j].toLowerCase()) < 0)
					j = n2;
			}
			final String title = titles[j];
			titles[j] = titles[n];
			titles[n] = title;
			final String key = keys[j];
			keys[j] = keys[n];
			keys[n] = key;
		}
		// A fresh model replaces the old one. JList.setModel also clears the selection, which is
		// why refresh reads the selection first.
		final DefaultListModel listModel = new DefaultListModel();
		indicatorNames.clear();
		for (int i = 0; i < keys.length; i++)
		{
			listModel.addElement(titles[i]);
			indicatorNames.add(keys[i]);
		}
		indicatorList.setModel(listModel);
	}

	/**
	 * Rebuilds the list after a user indicator was added or changed, keeping the selected key
	 * selected when it is still listed.
	 */
	public final void refresh()
	{
		// The key, not the row index, is saved, since sorting can move the entry to another row.
		final int selected = indicatorList.getSelectedIndex();
		final Object key = selected != -1 ? indicatorNames.get(selected) : null;
		refreshList();
		final int index = key != null ? indicatorNames.indexOf(key) : -1;
		// If the saved key is gone or nothing was selected, the first row is chosen; an empty list
		// is left without a selection.
		if (index != -1)
			indicatorList.setSelectedIndex(index);
		else if (indicatorNames.size() > 0)
			indicatorList.setSelectedIndex(0);
	}
}
