/*
 * Shows the stored backtests as a list sorted by display name, with a read-only description beside
 * it and buttons to create, modify, remove, add or close. refreshBacktests keeps backtestKeys in
 * the same order as the list rows, so listeners map a selected row index straight to its key.
 * Modify and remove start disabled, and the selection listener switches them on; add and close
 * send their actions to the settings panel.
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
 * Extended backtest panel.
 *
 */
public final class BacktestPanel2 extends JPanel
{
	/**
	 * Settings panel that receives the add and close actions and supplies the data source.
	 */
	ModelPanel settings;

	/**
	 * Model keys.
	 */
	public List backtestKeys;

	/**
	 * Describer
	 */
	JTextArea descriptionArea;

	/**
	 * Backtests List.
	 */
	public ThemedList backtestList;

	/**
	 * Modify parameters of a backtest
	 */
	JButton modifyButton;

	/**
	 * Remove a backtest.
	 */
	JButton removeButton;

	/**
	 * source data for backtests
	 */
	ChartController dataSource;

	/**
	 * Default constructor
	 * 
	 * @param settings
	 *          main settings panel
	 */
	public BacktestPanel2(ModelPanel settings)
	{
    super(new BorderLayout());
		this.settings = settings;
		this.dataSource = settings.context;
		// create models
		backtestKeys = new LinkedList();

		// The list is filled before any listener is attached. Only one row can be selected, so a
		// single selected index always maps into backtestKeys.
		backtestList = new ThemedList(dataSource);
		backtestList.setVisibleRowCount(30);
    // update model
		refreshBacktests();
		// select only one strategy at a time
		backtestList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// register selection changes
		backtestList.addListSelectionListener(new BacktestSelectionListener(this,
				null));
		backtestList.addMouseListener(new IndexDoubleClickListener(this));
		final JScrollPane scrollPane_backtestList = new JScrollPane(backtestList);

		descriptionArea = new JTextArea("", 15, 40);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setEditable(false);
		final JScrollPane scrollPane_describer = new JScrollPane(descriptionArea);
		// buttons
		final ImageButton closeButton = ImageButton.create("common.closetitle",
				"MODEACTIONCANCELBACKTEST", dataSource, settings);
		final ImageButton addButton = ImageButton.create("common.addbacktestbuttontitle",
				"MODEACTIONADDBACKTEST", dataSource, settings);
		final ImageButton createButton = ImageButton.create(
				"backtest.createbacktesttitle", "MODEACTIONCREATEBACKTEST", dataSource,
				new ConfirmListener(this));
		modifyButton = ImageButton.create("backtest.modifybacktesttitle",
				"MODEACTIONMODIFYBACKTEST", dataSource, new SelectItemListener(this));
		// Stays disabled until the selection listener enables it for a selected row.
		modifyButton.setEnabled(false);
		removeButton = ImageButton.create("backtest.removebacktesttitle",
				"MODEACTIONREMOVEBACKTEST", dataSource, new DeleteBacktestListener(this));
		removeButton.setEnabled(false);
		
		
		// One constraints object is reused for every component. GridBagLayout.setConstraints
		// stores a copy, so later changes to gbc do not alter earlier components.
		final GridBagConstraints gbc = new GridBagConstraints();
		final JPanel jPanel3 = new JPanel();
		final GridBagLayout gridBagLayout2 = new GridBagLayout();
		jPanel3.setLayout(gridBagLayout2);
		
		final JPanel jPanel2 = new JPanel();
		final GridBagLayout gridBagLayout1 = new GridBagLayout();
		jPanel2.setLayout(gridBagLayout1);
		
		final JPanel jPanel1 = new JPanel();
		final GridBagLayout gridBagLayout = new GridBagLayout();
		jPanel1.setLayout(gridBagLayout);
		
		// The list and description stretch in both directions, with 3-pixel margins.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(3, 3, 3, 3);
		
		gbc.gridwidth = 1;
		gridBagLayout.setConstraints(scrollPane_backtestList, gbc);
		// REMAINDER ends the row, so the list and description sit side by side.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gridBagLayout.setConstraints(scrollPane_describer, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
    gbc.gridwidth = 1;
    gridBagLayout1.setConstraints(createButton, gbc);
		gridBagLayout1.setConstraints(modifyButton, gbc);
		gridBagLayout1.setConstraints(removeButton, gbc);
		gridBagLayout2.setConstraints(addButton, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gridBagLayout2.setConstraints(closeButton, gbc);
		jPanel3.add(addButton);
		jPanel3.add(closeButton);
		jPanel2.add(createButton);
		jPanel2.add(modifyButton);
		jPanel2.add(removeButton);
		jPanel1.add(scrollPane_backtestList);
		jPanel1.add(scrollPane_describer);
		// The button row goes at the top, the list and description in the centre, and add and
		// close at the bottom.
		add("North", jPanel2);
		add("Center", jPanel1);
		add("South", jPanel3);
	}

	/**
	 * Method rebuilding the strategy list.
	 */
	public final void refreshBacktests()
	{
    // Two parallel arrays hold keys and display names at matching indices.
    String[] array = new String[dataSource.backtestNames.size()];
    String[] array2 = new String[dataSource.backtestNames.size()];
    // copy backtestmodel into two arrays
    Enumeration keys = dataSource.backtestNames.keys();
    int k=0;
    while (keys.hasMoreElements())
    {
      array[k] = (String)keys.nextElement();
      array2[k] = (String) dataSource.backtestNames.get(array[k]);
      k++;
    }

    // sort arrays
    for (int n = 0; n < array2.length; ++n)
    {
      // Selection sort on the names, ignoring case. Each pass finds the smallest remaining name
      // and swaps it into position n in both arrays, so each key stays beside its name; strict
      // less-than keeps the first of equal names. Example: names b, A with keys k1, k2 end as A, b
      // with keys k2, k1. Every name must be non-null, since toLowerCase is called on it.
      String s = null;
      int j = n;
      for (int n2 = n; n2 < array2.length; ++n2)
      {
        if (s == null || array2[n2].toLowerCase().compareTo(s.toLowerCase()) < 0) 
        {
          s = array2[n2];
          j = n2;
        }
      }
      // Writing position n into slot j before overwriting n also works when j equals n.
      array2[j] = array2[n];
      array2[n] = s;
      final String s2 = array[n];
      array[n] = array[j];
      array[j] = s2;
    }

    // update lists
    final DefaultListModel listModel = new DefaultListModel();
    backtestKeys.clear();
    for (int i = 0; i < array.length; ++i) 
    {
      listModel.addElement((String) dataSource.backtestNames.get(array[i]));
      backtestKeys.add(array[i]);
    }
		backtestList.setModel(listModel);
	}
}
