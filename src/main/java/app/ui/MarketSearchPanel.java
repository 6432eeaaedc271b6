/*
 * Builds one search tab. The upper row holds a radio button, a text field and a search button, and
 * the lower row holds market, instrument-type and match-mode combo boxes. The radio button joins a
 * group supplied by the caller, so picking this tab clears the others, and up or down arrow keys
 * typed in the field pick it as well. The field and button listeners receive the panel itself. The
 * type combo is filled once, during construction, from the owning dialog's type map.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class MarketSearchPanel extends JPanel {
	public JRadioButton radioButton;

	SelectableComboBox matchList;
	SelectableComboBox beginList;

	public JTextField searchField;

	public SelectableComboBox marketList;

	final SearchResultDialog owner;
	
	private JButton searchButton;

	public MarketSearchPanel (final SearchResultDialog o, final ButtonGroup searchTabGroup) {
		// Must be set before populateMarkets, which reads the type map through owner.
		this.owner = o;

		setBorder(ChartController.getLightBorder());
		
		final GridBagLayout gridbag = new GridBagLayout();
		final GridBagConstraints c = new GridBagConstraints();

		setLayout(gridbag);

		radioButton = new JRadioButton(new SearchTabAction(this));
		radioButton.setSelected(false);
		searchTabGroup.add(radioButton);

		matchList = new SelectableComboBox(null);
		matchList.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.searchmatchtitle"))));
		matchList.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.searchbegintitle"))));
		matchList.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.searchcontaintitle"))));

		beginList = new SelectableComboBox(null);

		populateMarkets();

		searchField = new ThemedTextField(17);
		searchField.addKeyListener(new TabKeyListener());
		searchField.addKeyListener(new SubmitOnEnterListener(this));

		marketList = new SelectableComboBox(null);
		marketList.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.allmarketstitle"))));

		searchButton = new ImageButton(new SearchButtonAction(this), owner.mainFrame);
		owner.mainFrame.registerComponentTitle(searchButton, "search");

		final JPanel p1 = new JPanel();
		final GridBagLayout g1 = new GridBagLayout();
		p1.setLayout(g1);

		final JPanel p2 = new JPanel();
		final GridBagLayout g2 = new GridBagLayout();
		p2.setLayout(g2);

		// GridBagLayout.setConstraints stores a copy, so c can be changed between calls without
		// altering components already set. Both inner panels span the full width and share the
		// extra space.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		c.insets = new Insets(2, 2, 5, 2);
		gridbag.setConstraints(p1, c);

		c.insets = new Insets(5, 2, 2, 2);
		gridbag.setConstraints(p2, c);

		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 5, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		g2.setConstraints(searchButton, c);

		c.anchor = GridBagConstraints.CENTER;
		g1.setConstraints(matchList, c);

		// From here cells share a row. matchList, set while gridwidth was still REMAINDER, closes
		// that row after marketList and beginList.
		c.gridwidth = 1;
		g1.setConstraints(beginList, c);

		g1.setConstraints(marketList, c);

		c.anchor = GridBagConstraints.WEST;
		g2.setConstraints(searchField, c);

		g2.setConstraints(radioButton, c);

		p1.add(marketList);
		p1.add(beginList);
		p1.add(matchList);

		p2.add(radioButton);
		p2.add(searchField);
		p2.add(searchButton);

		// p2 is added first, so the text-field row sits above the filter row.
		add(p2);
		add(p1);
	}

	private void populateMarkets() {
		// Cleared first so that calling this again does not duplicate entries.
		beginList.clearItems();

		// The TreeSet sorts the instrument type names and drops duplicates; the list ends on the
		// "all types" entry, the type filter that SearchButtonAction passes to the search.
		final TreeSet vect = new TreeSet(owner.mainFrame.typeMap.values());

		final Iterator it = vect.iterator();
		while (it.hasNext()) {
			beginList.addItemEntry(new IndicatorCell(new JLabel((String) it.next())));
		}
		beginList.selectByText(TextsManager.getString("common.TypeALL"));
	}

	class TabKeyListener extends KeyAdapter {
		//selects this search tab when an up or down arrow key is pressed
		 public void keyPressed(KeyEvent ev) {
			if (40 == ev.getKeyCode() || 38 == ev.getKeyCode()) {
				if (!radioButton.isSelected()) {
					radioButton.setSelected(true);
				}
			}
		}
	}
}
