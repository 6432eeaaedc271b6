/*
 * Resizable window listing a broker's orders in an OrderListTable, with from and to date spinners
 * above the table and a close button below. fromTime starts at midnight three days before today,
 * and toTime starts at the current time, both in DateUtils' packed form. The Refresh button
 * rebuilds fromTime and toTime from the day, month-name and year spinners, with the day clamped
 * through DateUtils.clampDayOfMonth and the time set to 00:00:00. Close only hides the window.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;

public final class RealOrdersListDialog extends ManagedWindow implements ActionListener
{
    /**
     * Order table for the given broker; its tradeController is set to the editor panel passed to
     * the constructor.
     */
    OrderListTable ordersPanel;
    private JSpinner fromDaySpinner;
    private JSpinner toDaySpinner;
    private JSpinner fromMonthSpinner;
    private JSpinner toMonthSpinner;
    private JSpinner fromYearSpinner;
    private JSpinner toYearSpinner;
    /**
     * Packed start and end of the chosen range, public so other code can read them.
     */
    public long fromTime;
    public long toTime;

    public RealOrdersListDialog(final ChartController app, final ObjectEditorPanel editorPanel, final Broker broker) {
        super(app, true);
        this.setResizable(true);
        this.ordersPanel = new OrderListTable(app, true, broker);
        this.ordersPanel.tradeController = editorPanel;
        this.toTime = DateUtils.currentTime;
        // Midnight of the current day, then moved back three days by addDays.
        this.fromTime = DateUtils.pack(DateUtils.year, DateUtils.month, DateUtils.day, 0, 0, 0);
        this.fromTime = DateUtils.addDays(this.fromTime, -3);
        final RealOrdersListDialog this2;
        (this2 = this).setTitle(TextsManager.getString("order.realorderslisttitle"));
        this2.getContentPane().setLayout(new BorderLayout());
        final JButton button;
        (button = new ImageButton(TextsManager.getString("common.closetitle"), this2.context)).setActionCommand("MODEACTIONPLISTCLOSE");
        button.addActionListener(this2);
        final JButton button2;
        (button2 = new ImageButton(TextsManager.getString("common.refreshbuttontitle"), this2.context)).setActionCommand("MODEACTIONREFRESH");
        button2.addActionListener(this2);
        final GridBagLayout gridBagLayout = new GridBagLayout();
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        final JPanel panel = new JPanel(gridBagLayout);
        // fill 0 (NONE) and gridwidth 0 (REMAINDER) centre the close button on its own row at
        // natural size.
        gridBagConstraints.fill = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        gridBagLayout.setConstraints(button, gridBagConstraints);
        panel.add(button);
        // Day spinner limited to 1 to 31 in steps of 1, starting at the day of fromTime.
        this2.fromDaySpinner = new JSpinner(new SpinnerNumberModel(DateUtils.getDay(this2.fromTime), 1, 31, 1));
        this2.fromDaySpinner.setValue(new Integer(DateUtils.getDay(this2.fromTime)));
        final JSpinner.NumberEditor editor;
        final Dimension preferredSize = (editor = (JSpinner.NumberEditor)this2.fromDaySpinner.getEditor()).getTextField().getPreferredSize();
        // Only the height of the editor is changed, to the first font height plus 4 pixels; the
        // width stays at its preferred size.
        editor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
        // The month spinner cycles through DateUtils.monthNames. getMonth is 1-based, hence the
        // minus one when choosing the entry.
        this2.fromMonthSpinner = new JSpinner(new SpinnerListModel(DateUtils.monthNames));
        this2.fromMonthSpinner.setValue(DateUtils.monthNames[DateUtils.getMonth(this2.fromTime) - 1]);
        final JSpinner.ListEditor listEditor;
        (listEditor = (JSpinner.ListEditor)this2.fromMonthSpinner.getEditor()).getTextField().setHorizontalAlignment(0);
        final Dimension preferredSize2 = listEditor.getTextField().getPreferredSize();
        listEditor.getTextField().setPreferredSize(new Dimension(preferredSize2.width + 10, FontManager.heights[0] + 4));
        // Year range is 1950 to the current year plus 5. The 1950 start value is replaced just
        // below.
        this2.fromYearSpinner = new JSpinner(new SpinnerNumberModel(1950, 1950, DateUtils.year + 5, 1));
        final JSpinner.NumberEditor editor2;
        final Dimension preferredSize3 = (editor2 = (JSpinner.NumberEditor)this2.fromYearSpinner.getEditor()).getTextField().getPreferredSize();
        editor2.getTextField().setPreferredSize(new Dimension(preferredSize3.width, FontManager.heights[0] + 4));
        // Grouping is turned off so a year such as 1950 shows as "1950" and not "1,950".
        editor2.getFormat().setGroupingUsed(false);
        // The year is read back as the packed time divided by 10000000000, so DateUtils.pack must
        // carry the year at that scale.
        this2.fromYearSpinner.setValue(new Integer((int)(this2.fromTime / 10000000000L)));
        this2.toDaySpinner = new JSpinner(new SpinnerNumberModel(DateUtils.getDay(this2.toTime), 1, 31, 1));
        this2.toDaySpinner.setValue(new Integer(DateUtils.getDay(this2.toTime)));
        final JSpinner.NumberEditor editor3;
        final Dimension preferredSize4 = (editor3 = (JSpinner.NumberEditor)this2.toDaySpinner.getEditor()).getTextField().getPreferredSize();
        editor3.getTextField().setPreferredSize(new Dimension(preferredSize4.width, FontManager.heights[0] + 4));
        this2.toMonthSpinner = new JSpinner(new SpinnerListModel(DateUtils.monthNames));
        this2.toMonthSpinner.setValue(DateUtils.monthNames[DateUtils.getMonth(this2.toTime) - 1]);
        final JSpinner.ListEditor listEditor2;
        (listEditor2 = (JSpinner.ListEditor)this2.toMonthSpinner.getEditor()).getTextField().setHorizontalAlignment(0);
        final Dimension preferredSize5 = listEditor2.getTextField().getPreferredSize();
        listEditor2.getTextField().setPreferredSize(new Dimension(preferredSize5.width + 10, FontManager.heights[0] + 4));
        this2.toYearSpinner = new JSpinner(new SpinnerNumberModel(1950, 1950, DateUtils.year + 5, 1));
        final JSpinner.NumberEditor editor4;
        final Dimension preferredSize6 = (editor4 = (JSpinner.NumberEditor)this2.toYearSpinner.getEditor()).getTextField().getPreferredSize();
        editor4.getTextField().setPreferredSize(new Dimension(preferredSize6.width, FontManager.heights[0] + 4));
        editor4.getFormat().setGroupingUsed(false);
        this2.toYearSpinner.setValue(new Integer((int)(this2.toTime / 10000000000L)));
        final JPanel panel2;
        (panel2 = new JPanel()).add(new JLabel(TextsManager.getString("common.fromtimetitle") + " :"));
        panel2.add(this2.fromDaySpinner);
        panel2.add(this2.fromMonthSpinner);
        panel2.add(this2.fromYearSpinner);
        panel2.add(new JLabel(TextsManager.getString("common.totimetitle") + " :"));
        panel2.add(this2.toDaySpinner);
        panel2.add(this2.toMonthSpinner);
        panel2.add(this2.toYearSpinner);
        panel2.add(button2);
        // North holds the range row with the Refresh button, Center holds the table, and South
        // holds the close button.
        this2.getContentPane().add("North", panel2);
        this2.getContentPane().add("Center", this2.ordersPanel.getPanel());
        this2.getContentPane().add("South", panel);
        this2.validate();
    }

    /**
     * The two checks are independent, but the commands differ, so only one branch runs per event.
     */
    public final void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getActionCommand().equals("MODEACTIONPLISTCLOSE")) {
            this.setVisible(false);
        }
        if (actionEvent.getActionCommand().equals("MODEACTIONREFRESH")) {
            // Casting the spinner's Object value to int unboxes it through Integer.
            final int intValue = (int)this.fromDaySpinner.getValue();
            final String str = (String)this.fromMonthSpinner.getValue();
            int n2 = 0;
            // Linear search for the month name. SpinnerListModel only accepts values from its
            // list, so the name is always found; for example, the third name gives n2 2 and month
            // 3.
            while (n2 < DateUtils.monthNames.length && !DateUtils.monthNames[n2].equals(str)) {
                ++n2;
            }
            final int n = n2 + 1;
            final int intValue2 = (int)this.fromYearSpinner.getValue();
            // The day spinner allows 31 in any month, so the day is passed through clampDayOfMonth
            // with its year and month before packing at 00:00:00.
            this.fromTime = DateUtils.pack(intValue2, n, DateUtils.clampDayOfMonth(intValue2, n, intValue), 0, 0, 0);
            final int intValue3 = (int)this.toDaySpinner.getValue();
            final String str2 = (String)this.toMonthSpinner.getValue();
            n2 = 0;
            while (n2 < DateUtils.monthNames.length && !DateUtils.monthNames[n2].equals(str2)) {
                ++n2;
            }
            final int n3 = n2 + 1;
            final int intValue4 = (int)this.toYearSpinner.getValue();
            // toTime is also packed at 00:00:00, so it marks the start of the chosen end day.
            this.toTime = DateUtils.pack(intValue4, n3, DateUtils.clampDayOfMonth(intValue4, n3, intValue3), 0, 0, 0);
        }
    }
}
