package app.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

// Boolean indicator parameter rendered as a check box.
/**
 * An indicator parameter that presents a boolean (checkbox) value in the parameter
 * configuration dialog.  The value is stored in the public field {@link #selected} and is
 * rendered in the UI as a {@link javax.swing.JCheckBox}.
 *
 * <p>Two choices are supported ({@link #getCount()} returns {@code 2}); the
 * underlying string representation is the single letters {@code "t"} and {@code "f"}.
 */
public final class CheckBoxParameter extends IndicatorParameter implements ItemListener {

    /** The Swing check box bound to this parameter; created during {@link #bind}. */
    private JCheckBox checkBox;

    /**
     * The current boolean value: {@code true} when the check box is checked.
     * Must be set by the caller before the parameter is bound if a non-default initial
     * value is needed.
     */
    public boolean selected;

    /**
     * Passes the constructor arguments up to {@link IndicatorParameter}.
     *
     * @param storageKey  the key of this parameter
     * @param displayText the label shown next to the check box
     * @param orderType   integer passed on to {@link IndicatorParameter}
     */
    public CheckBoxParameter(String storageKey, String displayText, int orderType) {
        super(storageKey, displayText, orderType);
    }

    /**
     * Builds the Swing UI for this parameter: creates a {@link javax.swing.JCheckBox}
     * (with a leading space for padding), sets its initial selected state from {@link #selected},
     * registers this object as an {@link java.awt.event.ItemListener}, and adds the
     * check box to the panel.
     *
     * @param indicator the indicator this control belongs to
     */
    public final void bind(Indicator indicator) {
        indicatorRef = indicator;
        panel = new JPanel();

        // The leading space is padding between the box and its text.
        checkBox = new JCheckBox(" " + displayText);
        // The state is set before the listener is added, so the initial value fires no
        // itemStateChanged.
        checkBox.setSelected(selected);
        checkBox.addItemListener(this);
        panel.add(checkBox);
    }

    /**
     * Returns {@code 2}: a check box has exactly two states (checked / unchecked).
     *
     * @return the number of selectable values
     */
    public final int getCount() {
        return 2;
    }

    /**
     * Serializes the current check-box state as a single-character string:
     * {@code "t"} for checked (true) and {@code "f"} for unchecked (false).
     *
     * @param useGlobal ignored for boolean parameters
     * @return {@code "t"} when selected, {@code "f"} when not
     */
    public final String getValueString(boolean useGlobal) {
        // Must match setValueString, which only treats "t" as true.
        return selected ? "t" : "f";
    }

    /**
     * Returns {@code 1} when the check box is checked, {@code 0} when it is not.
     *
     * @return {@code 1} (TRUE) or {@code 0} (FALSE)
     */
    public final int getKind() {
        return selected ? 1 : 0;
    }

    /**
     * Restores the checked state from a previously stored string value.
     * Sets {@link #selected} to {@code true} when {@code value} equals {@code "t"}
     * after the decimal separator is replaced by {@code '.'}, and to {@code false} otherwise.
     *
     * @param value the string representation previously produced by {@link #getValueString}
     */
    public final void setValueString(String value) {
        // The separator replacement does not touch "t" or "f"; any other string, "true" included,
        // gives false, and null throws.
        selected = value.replace(NumberFormatter.PLAIN_FORMAT.getDecimalFormatSymbols().getDecimalSeparator(), '.').equals("t");
    }

    /**
     * Handles check-box state-change events:
     * <ol>
     *   <li>Reads the current {@link JCheckBox#isSelected()} state and writes it into
     *       {@link #selected}.</li>
     *   <li>Calls {@link Indicator#resetDisplayNames()} on the bound indicator.</li>
     *   <li>Calls {@link ChartPanel3#requestRefresh(int)} with {@code 2} on
     *       {@code indicatorRef.graph}.</li>
     * </ol>
     *
     * @param e the item event describing what changed
     */
    public final void itemStateChanged(ItemEvent e) {
        // The value is read from the check box, not from the event.
        selected = checkBox.isSelected();
        indicatorRef.resetDisplayNames();
        // Display names are reset before the refresh is requested, so the redraw uses names built
        // from the new value.
        indicatorRef.graph.requestRefresh(2);
    }
}
