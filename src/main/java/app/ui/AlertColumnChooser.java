/*
 * Opens the generic ColumnChooserPanel on the alert table model; the class adds nothing beyond its
 * constructor.
 */
package app.ui;

/**
 * Column chooser of the alert list. The alert table keeps its buy/sell column (12) unavailable,
 * so that column gets no check box here.
 */
public final class AlertColumnChooser extends ColumnChooserPanel {
    public AlertColumnChooser(ChartController context, AlertTableModel table) {
        super(context, table);
    }
}
