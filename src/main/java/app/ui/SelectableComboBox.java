/*
 * A combo box of IndicatorCell items that detaches its action listeners during changes made in
 * code, so those changes fire no action event. Items can be added only through addItemEntry,
 * because addItem and insertItemAt throw. Selecting by index or by text also runs with listeners
 * detached. The box remembers the last enabled cell chosen, so ensureSelectableItem can step back
 * from a disabled entry. Text lookups match only cells of kind 0.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class SelectableComboBox extends JComboBox {
    /**
     * The last enabled cell chosen through selectIndex or confirmed by ensureSelectableItem; it is
     * restored when a disabled cell is picked.
     */
    private IndicatorCell lastSelected;

    public SelectableComboBox(String s) {
        super();
        super.setRenderer(new ComboCellRenderer());
        this.setMaximumRowCount(30);
        // The dark border replaces an existing border only; a look and feel that gives no border
        // keeps none.
        if (this.getBorder() != null) {
            this.setBorder(ChartController.getDarkBorder());
        }
        // With a null command, the default JComboBox action command stays in place.
        if (s != null) {
            this.setActionCommand(s);
        }
    }

    public final void addItemEntry(IndicatorCell indicatorcell) {
        // Listeners are detached while the item is added, so the automatic first selection of an
        // empty combo fires no action event.
        ActionListener[] aactionlistener = detachActionListeners();
        super.addItem(indicatorcell);
        restoreActionListeners(aactionlistener);
    }

    /**
     * The minimum width is the base minimum plus 4 pixels, and the height is the preferred height;
     * for example, a base minimum 80 wide gives 84.
     */
    public Dimension getMinimumSize() {
        return new Dimension(super.getMinimumSize().width + 4, super.getPreferredSize().height);
    }

    public final int indexOfText(String s) {
        for (int i = 0; i < getItemCount(); i++) {
            IndicatorCell indicatorcell = (IndicatorCell) getItemAt(i);
            // Only cells of kind 0 are compared. The first matching index is returned, or -1 when
            // none match.
            if (indicatorcell.kind == 0 && indicatorcell.label.getText().equals(s)) {
                return i;
            }
        }
        return -1;
    }

    public final String selectedText() {
        IndicatorCell indicatorcell = (IndicatorCell) getModel().getSelectedItem();
        String s = null;

        // Returns null when nothing is selected or when the selected cell is not of kind 0.
        if (indicatorcell != null && indicatorcell.kind == 0) {
            s = indicatorcell.label.getText();
        }
        return s;
    }

    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        return new Dimension(dimension.width + 4, dimension.height);
    }

    /**
     * Listeners are added back in the order detachActionListeners returned them, so notification
     * order is kept.
     */
    private void restoreActionListeners(ActionListener[] actionlistener) {
        for (int i = 0; i < actionlistener.length; i++) {
            addActionListener(actionlistener[i]);
        }
    }

    private ActionListener[] detachActionListeners() {
        ActionListener[] actionlistener = getActionListeners();
        for (int i = 0; i < actionlistener.length; i++) {
            removeActionListener(actionlistener[i]);
        }
        return actionlistener;
    }

    protected void paintBorder(Graphics g) {
        super.paintBorder(g);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    public final void clearItems() {
        ActionListener[] aactionlistener = detachActionListeners();
        removeAllItems();
        restoreActionListeners(aactionlistener);
    }

    public final void applyItemFont(Font font) {
        super.setFont(font);

        for (int i = 0; i < getItemCount(); i++) {
            IndicatorCell indicatorcell = (IndicatorCell) getItemAt(i);
            if (indicatorcell.label != null) {
                // Each label's font comes from FontManager by the cell's own style, not from the
                // font passed in. The renderer is then recreated so the new fonts are used.
                indicatorcell.label.setFont(FontManager.INSTANCE.getFont(indicatorcell.style, 0));
            }
        }

        setRenderer(new ComboCellRenderer());
    }

    public final void selectIndex(int i) {
        // Indices outside the item range, including -1, are ignored.
        if (i >= 0 && i < getItemCount()) {
            ActionListener[] aactionlistener = detachActionListeners();
            try {
                this.setSelectedIndex(i);
            } catch (NullPointerException nullpointerexception) {
            }

            restoreActionListeners(aactionlistener);

            IndicatorCell indicatorcell;
            // Only enabled cells become lastSelected; selecting a disabled cell by index keeps the
            // earlier one remembered.
            if ((indicatorcell = (IndicatorCell) getModel().getElementAt(i)).enabled) {
                lastSelected = indicatorcell;
            }
        }
    }

    public final void selectByText(String s) {
        boolean flag = false;
        int i;
        for (i = 0; i < getItemCount(); i++) {
            IndicatorCell indicatorcell;
            if ((indicatorcell = (IndicatorCell) getItemAt(i)).kind == 0 &&
                indicatorcell.label.getText().equals(s)) {
                flag = true;
                break;
            }
        }

        // When no kind-0 cell has the text, the selection is left unchanged.
        if (flag) {
            selectIndex(i);
        }
    }

    public void addItem(Object obj) {
        // Direct adds are refused so that every item is an IndicatorCell added with listeners
        // detached.
        throw new UnsupportedOperationException();
    }

    public void insertItemAt(Object obj, int i) {
        throw new UnsupportedOperationException();
    }

    public final boolean ensureSelectableItem() {
        IndicatorCell indicatorcell;
        // If the selected cell is disabled, the selection goes back to lastSelected, or to index 0
        // when nothing was remembered.
        if (!(indicatorcell = (IndicatorCell) getModel().getSelectedItem()).enabled) {
            IndicatorCell previous = lastSelected;
            if (previous != null) {
                ActionListener[] aactionlistener = detachActionListeners();
                this.setSelectedItem(previous);

                restoreActionListeners(aactionlistener);

                if (previous.enabled) {
                    lastSelected = previous;
                }
            } else {
                selectIndex(0);
            }
        } else {
            lastSelected = indicatorcell;
        }

        // The result is whether the cell selected on entry was enabled, not the restored one, so
        // false means that pick was rejected.
        return indicatorcell.enabled;
    }
}
