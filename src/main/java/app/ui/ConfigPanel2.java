/*
 * Abstract base for the panels that edit a drawn chart object. It holds the controller, the object
 * being edited and the chart panel it sits on. Subclasses build their controls from the shared
 * helpers for colour, weight and style menus, appearance panels and point panels, and this class
 * registers itself as listener on those controls. Every spinner change, item change, menu action
 * and Enter key goes through notifyChange. When a target is bound and the subclass reports
 * changes, notifyChange marks the stock as modified, has the subclass apply the edits and
 * refreshes the matching graphs. The close command saves first, then calls onClose and hides the
 * popup.
 */
package app.ui;

import General.TextsManager;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ConfigPanel2 extends JPanel implements ActionListener, ItemListener, KeyListener, ChangeListener {
    /**
     * Controller that supplies popupWindow, modifiedStocks, returnToSelectMode and the graph
     * refresh context.
     */
    ChartController window;
    /**
     * Object under edit; notifyChange reads selection.surface.isin, so surface must be non-null
     * whenever a change is reported.
     */
    DrawObject selection;
    /**
     * Chart panel of the object; while it is null, notifyChange does nothing.
     */
    ChartPanel3 target;

    public abstract void bindTarget(DrawObject object, ChartPanel3 panel);

    public abstract void applyChanges();

    /**
     * Gate for notifyChange: applyChanges runs and the graphs refresh only when this returns true.
     */
    public abstract boolean hasChanges();

    public abstract void onClose();

    public void onShow() {
    }

    public void actionPerformed(ActionEvent event) {
        // Pending edits are saved before onClose and before selection is cleared, because
        // notifyChange reads selection.surface. Mode 11 is restored only when
        // returnToSelectMode is set.
        if (event.getActionCommand().equals("MODEACTIONCLOSECONFIGURE")) {
            this.notifyChange();
            this.onClose();
            this.selection = null;
            this.window.popupWindow.setVisible(false);
            if (this.window.returnToSelectMode) {
                this.window.setMode(11);
            }
         } else if (event.getActionCommand().equals("MODEITEMOBJECTWEIGHTS")) {
            this.notifyChange();
         } else if (event.getActionCommand().equals("MODEITEMOBJECTSTYLES")) {
            this.notifyChange();
         } else if (event.getActionCommand().equals("MODEITEMOBJECTCOLORS")) {
            this.notifyChange();
         }
     }

    /**
     * In percent mode the value is scaled by 100 and up to four decimals are kept, for example
     * 0.12345 gives 12.345. Otherwise up to six decimals are kept, so 1.5 gives 1.5 and 2 gives 2.
     * The decimal separator follows the default locale.
     */
    public static String formatNumber(float value, boolean percent) {
        DecimalFormat format = new DecimalFormat();
        String pattern;
        if (percent) {
            value *= 100.0F;
            pattern = "#0.####";
        } else {
            pattern = "#0.######";
        }

        format.applyPattern(pattern);
        return format.format(value);
    }

    public final void configureSpinner(JSpinner spinner, int index) {
        // Needs target and selection set. The price offset comes from the surface only when a
        // surface exists and the object is selected; otherwise 0 is used.
        spinner.setModel(new LongValueSpinnerModel(this, index, this.target.controller.intradayUnit, this.target.controller.allTimes, this.selection.surface != null && this.selection.selected ? this.selection.surface.getPriceOffset(this.window) : 0));
       JSpinner.DefaultEditor editor;
       (editor = (JSpinner.DefaultEditor)spinner.getEditor() ).getTextField().setEditable(false);
       editor.getTextField().setHorizontalAlignment(0);
       Dimension preferredSize = editor.getTextField().getPreferredSize();
       // Widens the field by 12 pixels and sets its height to the first font height plus 4.
       editor.getTextField().setPreferredSize(new Dimension(preferredSize.width + 12, FontManager.heights[0] + 4));
     }

    public final void notifyChange() {
        if (this.target != null && this.hasChanges()) {
            // The isin is added only once, so repeated edits do not duplicate entries in
            // modifiedStocks.
            if (!this.window.modifiedStocks.contains(this.selection.surface.isin) ) {
                this.window.modifiedStocks.add(this.selection.surface.isin);
            }

            // Applies the edits before refreshing, so the refreshed graphs draw the new values.
            this.applyChanges();
            GraphPanel.refreshMatching(this.window, this.target.controller.mainStock.isin, this.target.selectedIndicator.type);
        }
     }

    public final SelectableComboBox buildColorMenu() {
        SelectableComboBox menu = new SelectableComboBox("MODEITEMOBJECTCOLORS");
        // Entry i shows colors[colorOrder[i]], so a menu index maps to a colour through
        // colorOrder, not directly.
        for (int i = 0; i < ChartController.colors.length; i++) {
            menu.addItemEntry(new IndicatorCell(ChartController.colors[ChartController.colorOrder[i]], false));
        }
        menu.addActionListener(this);
        return menu;
    }

    public final SelectableComboBox buildWeightsMenu() {
        SelectableComboBox menu;
        (menu = new SelectableComboBox("MODEITEMOBJECTWEIGHTS") ).addItemEntry(new IndicatorCell(this.window, 31));
        menu.addItemEntry(new IndicatorCell(this.window, 32));
        menu.addItemEntry(new IndicatorCell(this.window, 33));
        menu.addItemEntry(new IndicatorCell(this.window, 34));
        menu.addItemEntry(new IndicatorCell(this.window, 35));
        menu.addActionListener(this);
        return menu;
    }

    public final SelectableComboBox buildStylesMenu() {
        SelectableComboBox menu;
        (menu = new SelectableComboBox("MODEITEMOBJECTSTYLES") ).addItemEntry(new IndicatorCell(this.window, 27));
        menu.addItemEntry(new IndicatorCell(this.window, 28));
        menu.addItemEntry(new IndicatorCell(this.window, 29));
        menu.addItemEntry(new IndicatorCell(this.window, 30));
        menu.addActionListener(this);
        return menu;
    }

    /** The colour, weight and style boxes, each under its title, in one bordered panel. */
    protected final JPanel buildAppearancePanel(SelectableComboBox colorBox, SelectableComboBox weightBox, SelectableComboBox styleBox) {
        // Zero rows with one column stacks each added box in its own row.
        JPanel appearancePanel = new JPanel(new GridLayout(0, 1));
        appearancePanel.setBorder(ChartController.getLightBorder());
        // Title keys and boxes are parallel arrays; the key at index i labels box i.
        String[] titles = {"common.colortitle", "common.weighttitle", "common.styletitle"};
        SelectableComboBox[] boxes = {colorBox, weightBox, styleBox};
        for (int i = 0; i < boxes.length; i++) {
            JPanel boxPanel = new JPanel(new GridLayout());
            boxPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString(titles[i])));
            boxPanel.add(boxes[i]);
            appearancePanel.add(boxPanel);
        }
        return appearancePanel;
    }

    /**
     * One titled panel per point, each with a date spinner and a value field; fills the two
     * arrays, which are indexed in parallel with the points.
     */
    protected final JPanel buildPointsPanel(JSpinner[] spinners, JTextField[] textFields) {
        JPanel pointsPanel = new JPanel();
        for (int i = 0; i < spinners.length; i++) {
            JPanel pointPanel = new JPanel(new GridLayout(0, 1));
            pointPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (i + 1)));
            // Spinner changes reach notifyChange through stateChanged, and text fields commit only
            // through keyTyped on Enter.
            spinners[i] = new JSpinner();
            spinners[i].addChangeListener(this);
            JPanel datePanel = new JPanel();
            datePanel.add(new JLabel(TextsManager.getString("common.datetitle") + " :"));
            datePanel.add(spinners[i]);
            textFields[i] = new ThemedTextField(8);
            textFields[i].setHorizontalAlignment(JTextField.RIGHT);
            textFields[i].addKeyListener(this);
            JPanel valuePanel = new JPanel();
            valuePanel.add(new JLabel(TextsManager.getString("common.objectvaluetitle") + " :"));
            valuePanel.add(textFields[i]);
            pointPanel.add(datePanel);
            pointPanel.add(valuePanel);
            pointsPanel.add(pointPanel);
        }
        return pointsPanel;
    }

    public void stateChanged(ChangeEvent event) {
        this.notifyChange();
    }

    public void itemStateChanged(ItemEvent event) {
        this.notifyChange();
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
    }

    /**
     * Only Enter commits a typed value; every other key leaves the object unchanged until then.
     */
    public void keyTyped(KeyEvent event) {
        if(event.getKeyChar() == '\n' ) {
            this.notifyChange();
        }
    }
}
