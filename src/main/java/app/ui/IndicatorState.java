package app.ui;

import General.TextsManager;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

// Saved snapshot of what the user has configured in the condition dialog.
// Stores parallel lists (one entry per condition row) for the curves to compare,
// the operator label, threshold and row flag, plus the shared settings.
/**
 * Snapshot of all conditions, parameters and display settings entered in the condition
 * dialog.  Supports deep copy, reset, panel synchronisation and expression
 * generation via IndicatorScriptWriter.
 */
public final class IndicatorState {

    /** Kind of expression being built; type 4 builds a screener expression. */
    int type;

    /** Built in {@link #build} from the curves of the chart's indicators; one list per row. */
    ListStack curves;

    /** Extended curve list per row: the row's curves plus an appended ValueSeries. */
    ListStack curveParams;

    /** Operator labels chosen by the user for each condition row (e.g. " > = "). */
    ListStack labels;

    /** Selected index in the first curve combo for each row. */
    ListStack selectedIndexA;

    /** Selected index in the second (parameter) curve combo for each row. */
    ListStack selectedIndexB;

    /** Threshold values entered by the user for each row. */
    ListStack thresholds;

    /** Per-row flag, true when the second entry of the period box is chosen. */
    ListStack flags;

    /**
     * Shared settings, not per row: readFromPanel overwrites them whichever row it reads, and
     * buildValue hands them to the writer once for all rows.
     */
    private float scale;
    private String colorName;
    private String formulaName;

    /** Selected index of the timing box. */
    private int mode;

    /** Reference to the owning chart context for indicator construction. */
    ChartController context;

    /**
     * Creates an empty state of the given type and allocates the list fields via
     * {@link #reset()}.
     *
     * @param type    the expression type identifier
     * @param context owning chart context (passed to indicator constructors)
     */
    public IndicatorState(int type, ChartController context) {
        this.context = context;
        this.type = type;
        // reset allocates every list, so a new state starts with zero rows and no null list
        // fields; build and copyFrom depend on that.
        reset();
    }

    /**
     * Deep-copies all conditions, parameters and settings from sibling.
     * Sub-lists within curves/curveParams are each cloned individually.
     */
    public final void copyFrom(IndicatorState sibling) {
        type = sibling.type;
        mode = sibling.mode;
        scale = sibling.scale;
        colorName = sibling.colorName;
        formulaName = sibling.formulaName;

        // Deep-clone each inner sub-list in curves and curveParams.
        curves = new ListStack();
        // Each row's inner list gets its own clone rather than only cloning the outer list, so the
        // two states do not hold the same row list objects.
        for (int i = 0; i < sibling.curves.size(); i++) {
            curves.add(((ListStack) sibling.curves.get(i)).clone());
        }
        curveParams = new ListStack();
        for (int i = 0; i < sibling.curveParams.size(); i++) {
            curveParams.add(((ListStack) sibling.curveParams.get(i)).clone());
        }

        // Shallow-clone the flat scalar lists.
        labels = (ListStack) sibling.labels.clone();
        selectedIndexA = (ListStack) sibling.selectedIndexA.clone();
        selectedIndexB = (ListStack) sibling.selectedIndexB.clone();
        thresholds = (ListStack) sibling.thresholds.clone();
        flags = (ListStack) sibling.flags.clone();
    }

    /**
     * Resets all list fields to empty and restores default settings (scale = 1, etc.).
     */
    public final void reset() {
        // The seven lists are parallel: entry i of each describes row i, so they are always
        // replaced, filled and cleared together.
        curves = new ListStack();
        curveParams = new ListStack();
        labels = new ListStack();
        selectedIndexA = new ListStack();
        selectedIndexB = new ListStack();
        thresholds = new ListStack();
        flags = new ListStack();
        scale = 1.0F;
        colorName = BacktestConditionDialog.unitsTitle;
        formulaName = BacktestConditionDialog.andRelationTitle;
        mode = 1;
    }

    /**
     * Collects every curve of the chart's indicators as a new condition row.
     * Curves of indicators of type 84 or 83 and of the selected indicator are taken alone;
     * the curves of other indicators are paired with the selected indicator and skipped
     * when not defined.
     * Returns false and adds no row if a curve taken alone is not defined.
     */
    public final boolean build(ChartPanel3 chart) {
        // Once ok turns false all three loops stop, and nothing collected so far is added as a
        // row.
        boolean ok = true;
        ListStack curveList = new ListStack();
        ListStack paramList = new ListStack();

        Enumeration groups = chart.indicatorsByType.elements();
        while (groups.hasMoreElements()) {
            ListStack group = (ListStack) groups.nextElement();
            for (int j = 0; j < group.size() && ok; j++) {
                Indicator indicator = (Indicator) group.get(j);
                for (int k = 0; k < indicator.names.length && ok; k++) {
                    // Types 84 and 83 and the selected indicator are added on their own.
                    if (indicator.type.equals("84") || indicator.type.equals("83")
                            || indicator == chart.selectedIndicator) {
                        // The name is the curve name plus the indicator's 1-based position in its
                        // group; the second indicator of a group with curve "X" gives "X 2".
                        ItemSnapshot snap = new ItemSnapshot(indicator, indicator.names[k] + " " + (j + 1), k, context);
                        if (!IndicatorScriptWriter.isDefined(snap)) {
                            ok = false;
                        } else {
                            curveList.add(snap);
                        }
                    } else {
                        // Other indicators are paired with the selected indicator.
                        ItemSnapshot snap = new ItemSnapshot(chart.selectedIndicator, indicator, indicator.names[k] + " " + (j + 1), k, context);
                        // An undefined paired curve is skipped on its own instead of failing the
                        // whole build.
                        if (IndicatorScriptWriter.isDefined(snap)) {
                            curveList.add(snap);
                        }
                    }
                }
            }
        }

        if (ok) {
            // When the selected indicator is of type 11, twelve indexed values are appended.
            if (chart.selectedIndicator.type.equals("11")) {
                // Indices 0 to 11 are appended in order after the indicator curves, so they take
                // the last twelve positions of the first combo.
                curveList.add(new IndexedValue(0, context, chart.controller));
                curveList.add(new IndexedValue(1, context, chart.controller));
                curveList.add(new IndexedValue(2, context, chart.controller));
                curveList.add(new IndexedValue(3, context, chart.controller));
                curveList.add(new IndexedValue(4, context, chart.controller));
                curveList.add(new IndexedValue(5, context, chart.controller));
                curveList.add(new IndexedValue(6, context, chart.controller));
                curveList.add(new IndexedValue(7, context, chart.controller));
                curveList.add(new IndexedValue(8, context, chart.controller));
                curveList.add(new IndexedValue(9, context, chart.controller));
                curveList.add(new IndexedValue(10, context, chart.controller));
                curveList.add(new IndexedValue(11, context, chart.controller));
            }
            // Build the extended parameter list (same items + one ValueSeries).
            for (int i = 0; i < curveList.size(); i++) {
                paramList.add(curveList.get(i));
            }
            paramList.add(new ValueSeries(context));

            // Every list gets exactly one entry, keeping them the same length; defaults are
            // operator " > = ", both indices 0, threshold 0 and flag false.
            curves.add(curveList);
            curveParams.add(paramList);
            labels.add(" > = ");
            selectedIndexA.add(new Integer(0));
            selectedIndexB.add(new Integer(0));
            thresholds.add(new Float(0.0F));
            flags.add(new Boolean(false));
        }
        return ok;
    }

    /** Clears all condition lists. */
    public final void clear() {
        // Empties the existing list objects instead of replacing them as reset does; scale, names
        // and mode are kept.
        curves.clear();
        curveParams.clear();
        labels.clear();
        selectedIndexA.clear();
        selectedIndexB.clear();
        thresholds.clear();
        flags.clear();
    }

    /**
     * Reads the current panel state into the slots of row {@code rowIndex}.
     * Also updates the global settings (timing, units, relation, scale).
     *
     * @return true if all amount fields parsed correctly
     */
    public final boolean readFromPanel(BacktestConditionDialog panel, int rowIndex) {
        // rowIndex must name an existing row, since each list is written with set at that index.
        selectedIndexA.set(rowIndex, new Integer(panel.curveBox.getSelectedIndex()));
        selectedIndexB.set(rowIndex, new Integer(panel.curve2Box.getSelectedIndex()));
        labels.set(rowIndex, panel.operatorBox.selectedText());
        flags.set(rowIndex, new Boolean(panel.periodBox.getSelectedIndex() == 1));
        // These shared settings are taken from the panel whatever row is being read.
        mode = panel.timingBox.getSelectedIndex();
        colorName = panel.unitsBox.selectedText();
        formulaName = panel.relationBox.selectedText();

        // Single-element array used as an output slot by parseAmount; it is reused for both
        // fields.
        double[] amount = new double[1];
        boolean ok = ChartController.readNumber(amount, context, panel.thresholdField, true, true, null);
        // The threshold is stored with whatever parseAmount left in amount[0], even when it
        // reports a failure.
        thresholds.set(rowIndex, new Float(amount[0]));
        // With &&, the amount field is only parsed when the threshold parsed.
        ok = ok && ChartController.readNumber(amount, context, panel.amountField, false, false, null);
        scale = (float) amount[0];
        return ok;
    }

    /**
     * Populates the combo-boxes and text fields in the panel with the data stored in
     * row {@code rowIndex}.  If no valid row index is given, the row controls are left unchanged.
     */
    public final void writeToPanel(BacktestConditionDialog panel, int rowIndex) {
        // For -1 or an index past the last row, only the shared settings are written and the
        // new-condition panel is shown.
        if (rowIndex > -1 && curves.size() > rowIndex) {
            ListStack curveList = (ListStack) curves.get(rowIndex);
            ListStack paramList = (ListStack) curveParams.get(rowIndex);
            int idxA = ((Integer) selectedIndexA.get(rowIndex)).intValue();
            int idxB = ((Integer) selectedIndexB.get(rowIndex)).intValue();
            String label = (String) labels.get(rowIndex);
            float threshold = ((Float) thresholds.get(rowIndex)).floatValue();
            boolean flag = ((Boolean) flags.get(rowIndex)).booleanValue();

            // Both combos are refilled from the row's lists before selecting, so the stored
            // indices refer to the entries just added.
            panel.curveBox.clearItems();
            for (int j = 0; j < curveList.size(); j++) {
                panel.curveBox.addItemEntry(new IndicatorCell(new JLabel(((IndicatorBase) curveList.get(j)).getName())));
            }
            panel.curve2Box.clearItems();
            for (int j = 0; j < paramList.size(); j++) {
                panel.curve2Box.addItemEntry(new IndicatorCell(new JLabel(((IndicatorBase) paramList.get(j)).getName())));
            }
            panel.curveBox.selectIndex(idxA);
            panel.curve2Box.selectIndex(idxB);
            panel.operatorBox.selectByText(label);
            // Inverse of readFromPanel: a true flag selects period box entry 1.
            panel.periodBox.selectIndex(flag ? 1 : 0);
            panel.thresholdField.setText(String.valueOf(threshold));
            panel.updateExtraPanel();
        }
        panel.unitsBox.selectByText(colorName);
        panel.relationBox.selectByText(formulaName);
        panel.amountField.setText(String.valueOf(scale));
        panel.timingBox.selectIndex(mode);

        // The edit area is swapped between the condition list panel and the new-condition panel,
        // then invalidated and packed so the dialog resizes to it.
        panel.editPanel.removeAll();
        if (rowIndex > -1 && curves.size() > rowIndex) {
            panel.editPanel.add("Center", panel.conditionListPanel);
        } else {
            panel.editPanel.add("Center", panel.newConditionPanel);
        }
        panel.invalidate();
        panel.pack();
    }

    /**
     * Rebuilds the indicator-selector controls for the first row inside the backtest dialog,
     * then relayouts the dialog.
     */
    public final void refreshPanel(BacktestDialog dialog, int rowIndex) {
        if (curves.size() > 0) {
            ListStack row = (ListStack) curves.get(0);
            JPanel panel = null;
            SelectableComboBox combos = null;
            JRadioButton bothButton = null;
            JRadioButton single = null;
            panel.removeAll();
            combos.clearItems();

            // A first row with a single curve of kind 12 or 13 gets a selection prompt.
            if (row.size() == 1 && ((IndicatorBase) row.get(0)).getCount() == 12) {
                single.setSelected(true);
                single.setText(" " + TextsManager.getString("screener.indicatortobeselectedtitle") + "...");
            } else if (row.size() == 1 && ((IndicatorBase) row.get(0)).getCount() == 13) {
                bothButton.setSelected(true);
                bothButton.setText(" " + TextsManager.getString("screener.indicatortobeselectedtitle") + "...");
            } else {
                single.setSelected(true);
                single.setText(null);
                if (row.size() == 0) {
                    panel.add((Component) null);
                } else {
                    int idx = ((Integer) selectedIndexA.get(0)).intValue();
                    for (int j = 0; j < row.size(); j++) {
                        combos.addItemEntry(new IndicatorCell(new JLabel(((IndicatorBase) row.get(j)).getName())));
                    }
                    combos.selectIndex(idx);
                    panel.add((Component) null);
                }
            }
        }
        // The dialog is validated and packed even when there are no rows.
        dialog.validate();
        dialog.pack();
    }

    /**
     * Constructs the full expression string from the current conditions.
     * For type 4, warns the user when the chosen curves differ in their period settings.
     * Each row is turned into a comparison; the comparisons are combined through
     * {@link IndicatorScriptWriter#buildScreener} for type 4 and through
     * {@link IndicatorScriptWriter#buildOrder} otherwise.
     */
    public final String buildValue(IndicatorScriptWriter writer) {
        IndicatorState state = this;
        ListStack results = new ListStack();
        // With no rows the writer is not called at all.
        if (state.selectedIndexA.size() == 0) {
            return "";
        }
        boolean mixedPeriods = false;
        // For screeners, verify that all selected curves share the same period settings.
        if (state.type == 4) {
            // Every row's first-combo item is compared with row 0's on flag, index and count; the
            // second-combo item is not checked. The first mismatch ends the scan.
            int prevFlag = 0;
            int prevIndex = 0;
            boolean first = false;
            for (int i = 0; i < state.curves.size(); i++) {
                int ia = ((Integer) state.selectedIndexA.get(i)).intValue();
                int ib = ((Integer) state.selectedIndexB.get(i)).intValue();
                IndicatorBase item = (IndicatorBase) ((ListStack) state.curves.get(i)).get(ia);
                IndicatorBase param = (IndicatorBase) ((ListStack) state.curveParams.get(i)).get(ib);
                Object unused = null;
                if (i == 0) {
                    first = item.flag;
                    prevFlag = item.index;
                    prevIndex = item.count;
                } else if (first != item.flag || prevFlag != item.index || prevIndex != item.count) {
                    mixedPeriods = true;
                    break;
                }
            }
        }
        if (mixedPeriods) {
            // The warning does not stop the build; mixedPeriods is also passed to the writer.
            TaskThread task = new TaskThread(state.context);
            task.startSelection(TextsManager.getString("common.warningtitle"), TextsManager.getString("screener.multiperiodscreenermessage"), 1);
        }
        // One comparison per row, in row order; the writer receives them in that order.
        for (int i = 0; i < state.curves.size(); i++) {
            int ia = ((Integer) state.selectedIndexA.get(i)).intValue();
            int ib = ((Integer) state.selectedIndexB.get(i)).intValue();
            IndicatorBase item = (IndicatorBase) ((ListStack) state.curves.get(i)).get(ia);
            IndicatorBase param = (IndicatorBase) ((ListStack) state.curveParams.get(i)).get(ib);
            String label = (String) state.labels.get(i);
            float threshold = ((Float) state.thresholds.get(i)).floatValue();
            boolean flag = ((Boolean) state.flags.get(i)).booleanValue();
            results.add(writer.buildComparison(item, param, label, threshold, flag, mixedPeriods));
        }
        // For type 4 the scale, colorName and mode settings are not passed on.
        if (state.type == 4) {
            return writer.buildScreener(results, state.formulaName, null, mixedPeriods);
        }
        return writer.buildOrder(results, state.formulaName, state.scale, state.colorName, state.type, state.mode);
    }
}
