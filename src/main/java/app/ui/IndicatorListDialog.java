/*
 * Modal configuration dialog for one chart panel. The left side holds a list with a row for each
 * indicator curve, plus an orders row for each backtest, and a combo for adding new indicators.
 * open records the panel and the edited indicator and picks the values table that will be edited.
 * It then rebuilds both lists and queues a refresh on the event thread, and list selection changes
 * queue the same refresh. Hiding the dialog writes the edits back to the user indicator or
 * backtest only if that table is still current. dispose is ignored until the owner panel is
 * closing, so one instance is reopened many times.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class IndicatorListDialog extends ManagedDialog
    implements ActionListener, ListSelectionListener
{
    /**
     * Entry 0 is the "add" placeholder, and entry k for k ≥ 1 maps to indicatorNames entry k-1.
     */
    private SelectableComboBox indicatorCombo;
    ThemedList itemList;
    JPanel rightPanel;
    private JPanel leftPanel;
    GraphPanel owner;
    public ChartPanel3 session;
    /**
     * Parallel to itemList rows: row r edits curve itemIndexes[r] of itemIndicators[r]. For a
     * backtest's orders row, the index equals that indicator's names.length.
     */
    Indicator[] itemIndicators;
    int[] itemIndexes;
    ListStack indicatorNames;
    private Indicator currentIndicator;
    /**
     * The values table captured by open. setVisible(false) compares it by identity to decide
     * whether to write back.
     */
    private Hashtable currentTable;
    private JScrollPane listScroll;

    ComboCellRenderer comboRenderer;

    public IndicatorListDialog(ChartController mf, GraphPanel owner)
    {
        // The owner's container becomes the parent only when it is a Frame; otherwise null is
        // passed.
        super(mf, (owner.container instanceof Frame) ? (Frame) owner.container : null, true, false);
        locked = true;
        setResizable(false);
        this.owner = owner;
        comboRenderer = new ComboCellRenderer();
        
        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        // Close button
        JButton b = new ImageButton(TextsManager.getString("common.closetitle"), mainFrame);
        // actionPerformed matches this command and hides the dialog.
        b.setActionCommand("MODEACTIONINDICATORLISTCANCEL");
        b.addActionListener(this);

        indicatorCombo = new SelectableComboBox("MODEITEMINDICATORPROPERTIES");
        indicatorCombo.setRenderer(new UserIndicatorRenderer(this));
        indicatorCombo.addActionListener(this);
        mainFrame.registerComponentTitle(indicatorCombo, "addinternalindicator");

        // Build the indicator list
        itemList = new ThemedList(mainFrame);
        itemList.addListSelectionListener(this);
        listScroll = new JScrollPane(itemList);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();
        leftPanel = new JPanel();
        leftPanel.setBorder(ChartController.getLightBorder());
        leftPanel.setLayout(gridbag);
        // In the left panel the combo keeps its natural size, while the list scroll pane below it
        // fills all remaining space.
        c2.fill = GridBagConstraints.NONE;
        c2.weightx = 1.0;
        c2.weighty = 0;
        c2.insets = new Insets(5, 5, 5, 5);
        c2.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(indicatorCombo, c2);
        c2.fill = GridBagConstraints.BOTH;
        c2.weighty = 1.0;
        gridbag.setConstraints(listScroll, c2);
        leftPanel.add(indicatorCombo);
        leftPanel.add(listScroll);
        
        // Buttons
        JPanel panel = new JPanel();
        panel.add(b);
        rightPanel = new JPanel();

        gridbag = new GridBagLayout();
        c2 = new GridBagConstraints();

        // Construction des 2 half-panels
        JPanel innerPanel = new JPanel(gridbag);

        // The left panel fills vertically but gets no extra width (weightx 0). The right panel
        // ends the row and absorbs all extra space.
        c2.fill = GridBagConstraints.VERTICAL;
        c2.weightx = 0;
        c2.weighty = 1.0;
        c2.insets = new Insets(5, 5, 5, 5);
        c2.gridwidth = 1;
        gridbag.setConstraints(leftPanel, c2);
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.BOTH;
        c2.weightx = 1.0;
        gridbag.setConstraints(rightPanel, c2);
        innerPanel.add(leftPanel);
        innerPanel.add(rightPanel);
        c.add("Center", innerPanel);
        c.add("South", panel);
        validate();
    }

    private void scheduleRefresh() {
        // invokeLater runs the refresh after the current event, so the new models and selection
        // are already in place when it reads them.
        SwingUtilities.invokeLater(new RefreshListTask(this));
    }

    public final void openFor(ChartPanel3 cp, boolean activate)
    {
        // Always opens the panel's selected indicator on its first curve (index 0), with activate
        // set to true.
        open(cp, cp.selectedIndicator, 0, true);
    }

    public final void open(ChartPanel3 cp, Indicator o, int index, boolean
        activate)
    {
        // Indicators owned by a backtest are not opened, and the dialog keeps its previous state.
        if(o.isBacktestOwner) return; // ignore
        session = cp;
        currentIndicator = o;
        // A modifiable user indicator edits its registered values table, and a backtest edits its
        // settings' table. Anything else gets null, which setVisible's identity check cannot match
        // once the registry holds a table.
        if (currentIndicator != null && currentIndicator.modifiable && 
            mainFrame.userIndicators.containsKey(currentIndicator.type))
            currentTable = ((UserIndicator) mainFrame.userIndicators.get(currentIndicator.type)).values;
        else if (currentIndicator != null && currentIndicator.isBacktest &&
            mainFrame.backtests.containsKey(currentIndicator.type))
            currentTable =((BacktestSettings) mainFrame.backtests.get(currentIndicator.type)).values;
        else
            currentTable = null;
        // The title comes from the panel's selected indicator, not from o.
        setTitle(TextsManager.getString("common.configureTitle") + " - " + cp.selectedIndicator.title);
        fillItemList(cp, o, index);
        fillAddList(cp);
        scheduleRefresh();
    }

    private void fillItemList(ChartPanel3 cp, Indicator o, int index)
    {
        // Mettre à jour l'intérieur de la liste
        int selectedIndex = 0;
        DefaultListModel items = new DefaultListModel();
        int index2 = 0;
        String s;
        Enumeration enu;
        // The first pass sizes the row arrays with one row per curve name. Each backtest
        // indicator adds one more row for its orders entry.
        for (int i = 0; i < cp.indicators.size(); i++)
        {
            Indicator ind = (Indicator) cp.indicators.get(i);
            index2 += ind.names.length;
            if (ind.isBacktest)
                index2++;
        }

        itemIndicators = new Indicator[index2];
        itemIndexes = new int[index2];
        // index2 is reset and reused as the row cursor, which must not exceed the size counted
        // above. This holds only if the indicators reached through indicatorsByType are the same
        // ones as in cp.indicators.
        index2 = 0;
        // D'abord on commence par les indicateurs graphiques
        Indicator o2;
        ListStack l2;
        enu = cp.indicatorsByType.elements();

        while (enu.hasMoreElements())
        {
            l2 = (ListStack) enu.nextElement();
            for (int i2 = 0; i2 < l2.size(); i2++)
            {
                o2 = (Indicator) l2.get(i2);
                for (int j = 0; j < o2.names.length; j++)
                {
                    // Marks the row for curve index of o. If nothing matches, row 0 stays
                    // selected.
                    if (o == o2 && index == j)
                        selectedIndex = index2;
                    // Indicators that share a group are numbered. For example, two in one group
                    // with curve "MA" give "MA 1" and "MA 2", while a lone one gives just "MA".
                    s = o2.names[j] + (l2.size() > 1 ? " "+(i2+1) : "");
                    items.addElement(s);
                    itemIndicators[index2] = o2;
                    itemIndexes[index2] = j;
                    index2++;
                }
                // ajout de l'entrée d'ordres oui/non
                if (o2.isBacktest)
                {
                    s = TextsManager.getString("backtest.ordersdisplaytitle");
                    items.addElement(s);
                    itemIndicators[index2] = o2;
                    // The orders row uses names.length as its curve index. For a backtest with two
                    // curves this is 2, one past its last real curve.
                    itemIndexes[index2] = o2.names.length;
                    index2++;
                }
            }
        }
        itemList.setModel(items);
        itemList.selectIndexSilently(selectedIndex);
    }

    private void fillAddList(ChartPanel3 cp)
    {
        // Mettre à jour la liste d'ajout
        ListStack l = cp.getIndicatorClassNames();
        String[] s = new String[l.size()];
        String[] titles = new String[l.size()];
        for (int i = 0; i < l.size(); i++)
        {
            s[i] = (String) l.get(i);
            // Titles come from the controller's map, keyed by class name. A name with no title
            // there yields null.
            titles[i] = (String) mainFrame.indicatorTitles.get(s[i]);
        }
        // Tri par sélection, sans tenir compte de la casse

        for (int j = 0; j < titles.length; j++)
        {
            // Selection sort: the inner loop finds the title that comes first case-insensitively
            // from position j onward (held in max, at k) and swaps it into j. For example,
            // ["beta","Alpha"] becomes ["Alpha","beta"].
            String max = null;
            int k = j;
            for (int i = j; i < titles.length; i++)
            {
                if ((max == null) || titles[i].toLowerCase().compareTo(max.
                    toLowerCase()) < 0)
                {
                    k = i;
                    max = titles[i];
                }
            }
            String temp = titles[j];
            titles[k] = temp;
            titles[j] = max;
            // The class names are swapped the same way, so s[i] still matches titles[i].
            temp = s[k];
            s[k] = s[j];
            s[j] = temp;
        }

        String temp = null;
        indicatorNames = new ListStack();
        indicatorCombo.clearItems();
        indicatorCombo.addItemEntry(new IndicatorCell(new JLabel(
            TextsManager.getString("common.addtitle"))));
        for (int i = 0; i < s.length; i++)
        {
            temp = (String) mainFrame.indicatorTitles.get(s[i]);
            // The on-price suffix is cut from the displayed label only. indicatorNames keeps the
            // full class name used for creation.
            int index = temp.indexOf(ChartController.getOnPriceSuffix());
            if(index != -1) // strip the suffix from the title
                temp = temp.substring(0, index);
            indicatorCombo.addItemEntry(new IndicatorCell(new JLabel(
                temp)));
            indicatorNames.add(s[i]);
        }
        // Resets to the placeholder, so the combo shows the add prompt again after each rebuild.
        indicatorCombo.selectIndex(0);
    }

    public final void setVisible(boolean val)
    {
        super.setVisible(val);
        // Write-back happens only when the dialog is hidden and an indicator was opened.
        if (val || currentIndicator == null)
            return;
        UserIndicator o;
        if (mainFrame.userIndicators.containsKey(currentIndicator.type))
        {
            o = (UserIndicator) mainFrame.userIndicators.get(currentIndicator.type);
            // Only apply if the values table is still the one being edited
            if (o.values == currentTable)
            {
                // Only user indicators that are not read-only are updated and marked pending.
                if (!o.readOnly)
                {
                    o.updateValues(currentIndicator);
                    o.markPending();
                }
            }
        }
        else if (mainFrame.backtests.containsKey(currentIndicator.type))
        {
            BacktestSettings b = (BacktestSettings) mainFrame.backtests.get(currentIndicator.type);
            // Backtest results are attached and queued only when the settings are not enabled.
            if(b.values == currentTable && !b.enabled)
            {
                b.attachResult(currentIndicator);
                b.addToPendingList();
            }
        }
    }

    public final void dispose()
    {
        // Disposal is skipped until the owner panel is closing; until then the dialog is reused.
        if (!owner.closing)
            return;
        super.dispose();
    }

    public final void actionPerformed(ActionEvent ae)
    {
        if (ae.getActionCommand().equals("MODEACTIONINDICATORLISTCANCEL"))
            setVisible(false);
        else if (ae.getActionCommand().equals("MODEITEMINDICATORPROPERTIES"))
        {
            // Index 0 is the placeholder and -1 means nothing is selected; both are ignored.
            if (indicatorCombo.getSelectedIndex() <= 0)
                return;
            // Subtracts the placeholder offset. For example, combo entry 3 creates indicatorNames
            // entry 2.
            int index = indicatorCombo.getSelectedIndex() - 1;
            String s = (String) indicatorNames.get(index);
            Indicator indic = Indicator.createIndicator(mainFrame, s);
            // The new indicator joins the chart shown here, and the lists reopen on it.
            owner.attachIndicator(indic, this.session, false);
            // Reopening rebuilds both lists and selects curve 0 of the new indicator.
            open(this.session, indic, 0, true);
        }
    }

    public final void valueChanged(ListSelectionEvent lse)
    {
        // Skips intermediate events while the selection is still being dragged.
        if (lse.getValueIsAdjusting())
            return;
        // A cleared selection (-1) triggers no refresh.
        if (itemList.getSelectedIndex() == -1)
            return;
        scheduleRefresh();
    }
}
