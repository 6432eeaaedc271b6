/*
 * Lets the user edit the display flags of one GraphPanel. setVisible loads the chart's current
 * values into five check boxes each time the dialog is shown. OK writes them back, using the
 * chart's setters only for a scale that actually changed, and then invalidates the charts. Cancel
 * hides the dialog without touching the chart.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Properties of one chart window (toolbar 25, chart popup menus): the left and right price
 * scales, the horizontal and vertical scale lines and the high/low display. They are saved with
 * the chart's settings.
 */
public final class GraphPropertiesDialog extends ManagedDialog implements ActionListener {
    /**
     * The chart whose fields the boxes mirror and which OK writes into.
     */
    private final GraphPanel graph;
    private final JCheckBox leftScaleBox;
    private final JCheckBox rightScaleBox;
    private final JCheckBox hLinesBox;
    private final JCheckBox vLinesBox;
    private final JCheckBox highLowBox;

    public GraphPropertiesDialog(ChartController app, GraphPanel graph) {
        // Owned by the controller's main frame; the two boolean flags go to ManagedDialog
        // unchanged.
        super(app, app.frame, true, false);
        this.graph = graph;
        setTitle(TextsManager.getString("common.graphpropertyframetitle"));
        leftScaleBox = new JCheckBox(TextsManager.getString("common.leftscaletitle"));
        rightScaleBox = new JCheckBox(TextsManager.getString("common.rightscaletitle"));
        hLinesBox = new JCheckBox(TextsManager.getString("common.scalehlinestitle"));
        vLinesBox = new JCheckBox(TextsManager.getString("common.scalevlinestitle"));
        highLowBox = new JCheckBox(TextsManager.getString("common.highlowtitle"));
        // Zero rows with one column stacks the boxes vertically, however many there are.
        JPanel boxes = new JPanel(new GridLayout(0, 1));
        boxes.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        boxes.add(leftScaleBox);
        boxes.add(rightScaleBox);
        boxes.add(hLinesBox);
        boxes.add(vLinesBox);
        boxes.add(highLowBox);
        JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), app);
        okButton.setActionCommand("MODEACTIONOK");
        okButton.addActionListener(this);
        JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), app);
        cancelButton.setActionCommand("MODEACTIONCANCEL");
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(boxes, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // The content never changes after construction, so one pack() here is enough.
        pack();
    }

    /**
     * The boxes show the chart's current settings each time the dialog opens.
     */
    public void setVisible(boolean visible) {
        // Reloaded only when the dialog is being shown, so boxes ticked before a cancel are reset
        // at the next opening.
        if (visible) {
            leftScaleBox.setSelected(graph.useLeftScale);
            rightScaleBox.setSelected(graph.useRightScale);
            hLinesBox.setSelected(graph.scaleHLines);
            vLinesBox.setSelected(graph.scaleVLines);
            highLowBox.setSelected(graph.highLowMode);
        }
        // The boxes are filled before the superclass shows the dialog, so they never appear with
        // stale values.
        super.setVisible(visible);
    }

    public void actionPerformed(ActionEvent e) {
        if ("MODEACTIONOK".equals(e.getActionCommand())) {
            // These three are plain fields and are assigned directly.
            graph.scaleHLines = hLinesBox.isSelected();
            graph.scaleVLines = vLinesBox.isSelected();
            graph.highLowMode = highLowBox.isSelected();
            // The scale setters run only when the box differs from the chart, so an unchanged
            // scale causes no setter call.
            if (graph.useLeftScale != leftScaleBox.isSelected()) {
                graph.setUseLeftScale(leftScaleBox.isSelected());
            }
            if (graph.useRightScale != rightScaleBox.isSelected()) {
                graph.setUseRightScale(rightScaleBox.isSelected());
            }
            // Called once, after all five settings are in place.
            graph.invalidateCharts(2);
        }
        // Reached by both OK and Cancel; with Cancel the chart keeps its old values.
        setVisible(false);
    }
}
