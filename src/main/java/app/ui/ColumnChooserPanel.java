/*
 * Builds a grid of check boxes, one per table column, grouped by the table's spans, and turns each
 * click into a new visibility array for the table. rebuild must run before any box exists. Each
 * call to rebuild replaces the groups and the boxes. actionPerformed later reads the column number
 * that each box carries as its action command.
 */
package app.ui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Check boxes that show or hide the columns of a table, one column of boxes per group of the
 * table's spans. GridTable.showColumnDialog fills them and shows the panel in a dialog.
 */
public class ColumnChooserPanel extends JPanel implements ActionListener {
    public final ChartController context;
    public final GridTable table;
    public ManagedDialog dialog;
    /**
     * Each inner array lists column indexes, and the outer index is the group number.
     */
    public int[][] columnGroups;
    public JCheckBox[] checkBoxes;

    public ColumnChooserPanel(ChartController context, GridTable table) {
        this.context = context;
        this.table = table;
        setLayout(new GridBagLayout());
    }

    /**
     * Rebuilds the groups from the table's spans, or one group per column when it has none, and
     * one check box per entry. Columns the table does not allow are left out.
     */
    public void rebuild() {
        removeAll();
        int[][] spans = table.getSpans();
        // Without spans every column forms its own group, so a table of 3 columns gets
        // {{0},{1},{2}}.
        if (spans == null) {
            spans = new int[table.columnCount][];
            for (int i = 0; i < spans.length; i++) {
                spans[i] = new int[] {i};
            }
        }
        columnGroups = spans;
        int count = 0;
        for (int group = 0; group < columnGroups.length; group++) {
            count += columnGroups[group].length;
        }
        // Sized to the total number of entries, so slot runs from 0 to count minus 1 in
        // group-then-entry order.
        checkBoxes = new JCheckBox[count];
        int slot = 0;
        for (int group = 0; group < columnGroups.length; group++) {
            for (int entry = 0; entry < columnGroups[group].length; entry++) {
                int column = columnGroups[group][entry];
                JCheckBox box = new JCheckBox();
                box.setActionCommand(Integer.toString(column));
                // A box for a column that is not allowed is still created, stored and laid out,
                // but hidden.
                box.setVisible(table.columnAllowed[column]);
                box.setEnabled(table.columnEnabled[column]);
                box.addActionListener(this);
                checkBoxes[slot++] = box;
                add(box, new GridBagHelper(group, entry).setInsets(2, 5, 2, 5));
            }
        }
        setFont(table.getFont());
    }

    public void actionPerformed(ActionEvent e) {
        JCheckBox box = (JCheckBox) e.getSource();
        // The table's array is cloned and only the clicked column changes: clearing the box whose
        // command is "3" passes a copy with index 3 set to false.
        boolean[] visible = (boolean[]) table.columnVisible.clone();
        visible[Integer.parseInt(box.getActionCommand())] = box.isSelected();
        table.setColumnVisibility(visible);
    }
}
