/*
 * Builds a bordered panel with two rows, each pairing a radio button with a combo box: a
 * personal-list choice with an item-list combo, and a static-list choice (selected at first) with
 * an indices combo. Both radios join the caller's ButtonGroup, so they are exclusive with each
 * other and with any other button in that group. Actions on the personal-list pair go to a
 * ButtonSelectListener, and those on the static-list pair go to a ShowListListener, each built
 * with this panel.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class ListModePanel extends JPanel {
	private SelectableComboBox itemListSearch;
	public JRadioButton personalListRadio;
	private SelectableComboBox indicesSearch;
	JRadioButton staticListRadio;
	final SearchResultDialog parent;
	
	public ListModePanel(SearchResultDialog parent, ButtonGroup group) {
		this.parent = parent;

		setBorder(ChartController.getLightBorder());
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(g);

		itemListSearch = new SelectableComboBox("MODEITEMSEARCHLIST");
		itemListSearch.addActionListener(new ButtonSelectListener(this, null));

		indicesSearch = new SelectableComboBox("MODEITEMSEARCHINDICES");
		indicesSearch.addActionListener(new ShowListListener(this, null));

		personalListRadio = new JRadioButton(" " + TextsManager.getString("common.personallisttitle"), false);
		personalListRadio.setActionCommand("MODEMYLIST");
		personalListRadio.addActionListener(new ButtonSelectListener(this, null));

		staticListRadio = new JRadioButton(" " + TextsManager.getString("common.staticlisttitle"), true);
		staticListRadio.setActionCommand("MODEINDICES");
		staticListRadio.addActionListener(new ShowListListener(this, null));

		group.add(personalListRadio);
		group.add(staticListRadio);

		JPanel searchPanel = new JPanel();
		GridBagLayout s = new GridBagLayout();
		searchPanel.setLayout(s);

		JPanel listModePanel = new JPanel();
		GridBagLayout lSearch = new GridBagLayout();
		listModePanel.setLayout(lSearch);

		// One constraints object serves all three layouts, and setConstraints stores a copy of its
		// current values, so the order of the edits below decides what each component gets. The
		// first weightx and weighty assignments are overwritten at once, leaving the combos with
		// weight 1.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(2, 4, 2, 2);
		lSearch.setConstraints(indicesSearch, c);
		s.setConstraints(itemListSearch, c);

		// Both inner panels stretch both ways and end their row, so they stack vertically in this
		// panel.
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 2, 2, 2);
		g.setConstraints(searchPanel, c);

		c.insets = new Insets(2, 2, 5, 2);
		g.setConstraints(listModePanel, c);

		// The radios take no weight. The static radio spans one cell, so its combo sits beside it;
		// the personal radio ends its row, so the item-list combo drops to the next line.
		c.insets = new Insets(0, 4, 2, 2);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = 1;
		lSearch.setConstraints(staticListRadio, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		s.setConstraints(personalListRadio, c);

		searchPanel.add(personalListRadio);
		searchPanel.add(itemListSearch);
		listModePanel.add(staticListRadio);
		listModePanel.add(indicesSearch);
		add(searchPanel);
		add(listModePanel);
	}

}
