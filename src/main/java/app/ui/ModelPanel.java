/*
 * Builds one panel holding the indicator selection tab and, when ChartDefaults.autoScale is set, a
 * backtest tab. openModel puts that panel into a new AddIndicatorDialog for a given GraphPanel and
 * shows it. Button presses arrive in actionPerformed as action commands, and each command is
 * handled in its own branch. showWarning builds a confirmation dialog whose OK button carries the
 * command to run, so an indicator or backtest is removed only after showWarning and then OK. The
 * dialog's position and size are saved on each action and on window closing, then restored the
 * next time openModel runs.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public final class ModelPanel implements ActionListener, WindowListener {

    private JPanel mainPanel;
    public IndicatorSelectionPanel indicatorTab;
    BacktestPanel2 backtestTab;
    /**
     * Confirmation dialog created by showWarning and cleared to null by openModel; the remove and
     * cancel-warning commands call setVisible on it, so they only work after showWarning has run.
     */
    private ManagedDialog warningFrame;
    public AddIndicatorDialog editDialog;
    private JTextArea warningText;
    /**
     * Graph panel the dialog was last opened for; openModel sets it, and showWarning and the
     * add-backtest and create-indicator commands use it, so openModel must have run first.
     */
    public GraphPanel currentModel;
    private JButton okButton;
    public ChartController context;
    /**
     * Last on-screen position and size of the edit dialog; both stay null until the dialog is
     * first captured, and openModel applies each one only when it is set.
     */
    private Point dialogLocation;
    private Dimension dialogSize;

    /**
     * The main panel is built once here and moved into every dialog that openModel creates.
     * backtestTab stays null when ChartDefaults.autoScale is false.
     */
    public ModelPanel(ChartController context) {
        this.context = context;
        final ModelPanel self = this;
        this.mainPanel = new JPanel();
        this.indicatorTab = new IndicatorSelectionPanel(this);
        if (ChartDefaults.autoScale) {
            this.backtestTab = new BacktestPanel2(this);
        }
        this.mainPanel.setLayout(new BorderLayout());
        if (ChartDefaults.autoScale) {
            final JTabbedPane p = new ColoredTabbedPane(self.context.applet.lightMode);
            p.addTab(TextsManager.getString("common.indicatorstitle"), self.indicatorTab); // Indicators
            p.addTab(TextsManager.getString("backtest.backtesttitle"), self.backtestTab);
            this.mainPanel.add("Center", p);
        } else {
            this.mainPanel.add("Center", this.indicatorTab);
        }
    }

    /**
     * Each call hides any earlier dialog and builds a new one, so only the latest dialog has this
     * object as its window listener.
     */
    public final void openModel(GraphPanel model) {

        if (this.editDialog != null) {
            this.editDialog.setVisible(false);
        }
        // The model's container becomes the dialog owner only when it is a Frame; otherwise the
        // dialog gets a null owner.
        final Frame parent = model.container instanceof Frame ? (Frame) model.container : null;
        this.editDialog = new AddIndicatorDialog(this, this.context, parent, false, true);

        this.editDialog.addWindowListener(this);
        this.warningFrame = null;

        final ModelPanel self = this;
        this.currentModel = model;
        IndicatorSelectionPanel p = self.indicatorTab;

        // The first entry is selected when nothing is selected and the list is not empty, so an
        // action has a selection to act on; an empty list stays at -1.
        if ((p.indicatorList.getSelectedIndex() == -1) && (p.indicatorNames.size() > 0)) { // select first
            p.indicatorList.setSelectedIndex(0);
        }
        if (ChartDefaults.autoScale) {
            final BacktestPanel2 b = self.backtestTab;

            if ((ChartDefaults.autoScale) && (b.backtestList.getSelectedIndex() == -1) && (b.backtestKeys.size() > 0)) { // select first
                b.backtestList.setSelectedIndex(0);
            }

        }
        this.editDialog.getContentPane().setLayout(new BorderLayout());
        this.editDialog.getContentPane().add("Center", this.mainPanel);

        if (this.dialogLocation != null) {
            this.editDialog.setLocation(this.dialogLocation);
        }
        if (this.dialogSize != null) {
            this.editDialog.setSize(this.dialogSize);
        }
        this.editDialog.setVisible(true);
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {

        // The geometry is captured before any branch hides the dialog, because getLocationOnScreen
        // needs a showing window and the next openModel reuses these values.
        if ((this.editDialog != null) && (this.editDialog.isShowing())) {
            this.dialogLocation = this.editDialog.getLocationOnScreen();
            this.dialogSize = this.editDialog.getSize();
        }
        if (ev.getActionCommand().equals("MODEACTIONADDBACKTEST")) { // Model add
            BacktestPanel2 model;
            // The selected key names the indicator to add to currentModel; the result is cast to
            // BacktestPanel and optimize(true) is called on it. With no selection (-1), the dialog
            // is only hidden.
            final int index = (model = this.backtestTab).backtestList.getSelectedIndex();
            this.editDialog.setVisible(false);

            if (index != -1) {
                BacktestPanel bt;
                (bt = (BacktestPanel) this.currentModel.addIndicatorNamed((String) model.backtestKeys
                        .get(index), false, 0)).optimize(true);
            }
            return;

        }
        // This branch runs when the OK button of a showWarning dialog carries this command. The
        // selected name is looked up in userIndicators; if it is found, the indicator is
        // deactivated, removed by id from every registry map, and its function is unregistered by
        // name.
        if (ev.getActionCommand().equals("MODEACTIONVALIDATEREMOVEINDICATOR")) { // remove indicator
            final ModelPanel self = this;
            this.warningFrame.setVisible(false);
            IndicatorSelectionPanel p;
            final int selIndex = (p = self.indicatorTab).indicatorList.getSelectedIndex();
            UserIndicator r;
            if ((selIndex != -1) && ((r = (UserIndicator) this.context.userIndicators.get(self.indicatorTab
                    .indicatorNames.get(selIndex))) != null)) {

                this.context.userIndicators.remove(r.id);
                r.deactivate();
                this.context.indicatorSettings.remove(r.id);
                this.context.indicatorTitles.remove(r.id);
                this.context.indicatorIdsByNumber.remove(r.id);
                this.context.indicatorNamesByClass.remove(r.id);
                this.context.events.remove(r.id);
                ((FunctionLinker) this.context.linker).removeFunction(r.name);

                self.indicatorTab.refreshList();

                final ListStack charts;
                GraphPanel g;

                // The loops walk clones of the frame, chart and indicator lists, so their indices
                // stay valid even if the removeFromChart calls change the original lists.
                charts = (ListStack) this.context.chartFrames.clone();
                for (int j = 0; j < charts.size(); j++) {
                    g = (GraphPanel) charts.get(j);

                    final ListStack v = (ListStack) g.chartList.clone();

                    for (int i = 0; i < v.size(); i++) {

                        boolean hasChanged = false;
                        ChartPanel3 panel;

                        // A panel whose main indicator has the removed type is removed whole, and
                        // its overlays are skipped. Otherwise each overlay of that type is
                        // removed, and the panel is refreshed once if at least one was.
                        if ((panel = (ChartPanel3) v.get(i)).selectedIndicator.type.equals(r.id)) {
                            panel.removeFromChart(false);
                            continue;
                        }

                        final ListStack indicators = (ListStack) panel.indicators
                                .clone();
                        Indicator ind;

                        for (int k = 0; k < indicators.size(); k++) {
                            if ((ind = (Indicator) indicators.get(k)).type.equals(r.id)) {
                                ind.removeFromChart();
                                hasChanged = true;

                            }
                        }
                        if (hasChanged) {
                            panel.refreshIfNeeded();
                        }

                    }
                }

                // alerts depending on the removed indicator
                final ListStack toFire = new ListStack();

                AlertSeries as;
                // The test is isReady and (primary matches or secondary matches). `as` is assigned
                // in the left operand of the "or", which always runs, so the secondary check sees
                // the same series. The charts of matching ready alerts are collected without
                // duplicates.
                for (int i = 0; i < this.context.alertElements.size(); i++) {
                    if (((Instrument) this.context.alertElements.get(i)).isReady()
                            && (((as = (AlertSeries) this.context.alertElements.get(i)).primary != null)
                                    && as.primary.type.equals(r.id)
                                    || ((as.secondary != null) && as.secondary.type.equals(r.id)))) {
                        if (as.chart != null) {
                            if (!toFire.contains(as.chart)) {
                                toFire.add(as.chart);
                            }
                        }
                    }
                }

                // Each collected chart is cast to Alert and force-fired once, even when several
                // alert series point to it.
                for (int i = 0; i < toFire.size(); i++) {
                    final Alert a = (Alert) toFire.get(i);
                    a.fireForced(true);

                }
            }

            // After a removal, or when nothing was selected, the selection resets to the first
            // remaining name if any are left.
            if ((p = self.indicatorTab).indicatorNames.size() > 0) {
                (p = self.indicatorTab).indicatorList.setSelectedIndex(0);
            }
            return;

        }
        // Removing a backtest follows the same steps as removing an indicator but uses the
        // backtests and backtestTitles maps and removeFromLists. There is no alert pass, and
        // indicatorNamesByClass is left alone.
        if (ev.getActionCommand().equals("MODEACTIONVALIDATEREMOVEBACKTEST")) { // Model remove
            final ModelPanel self = this;
            this.warningFrame.setVisible(false);
            BacktestPanel2 p;
            final int selIndex = (p = self.backtestTab).backtestList.getSelectedIndex();
            BacktestSettings r;
            if ((selIndex != -1) && ((r = (BacktestSettings) this.context.backtests.get(self.backtestTab
                    .backtestKeys.get(selIndex))) != null)) {

                this.context.backtests.remove(r.id);
                r.removeFromLists();
                this.context.indicatorSettings.remove(r.id);
                this.context.backtestTitles.remove(r.id);
                this.context.indicatorIdsByNumber.remove(r.id);
                this.context.events.remove(r.id);
                ((FunctionLinker) this.context.linker).removeFunction(r.name);
                self.backtestTab.refreshBacktests();

                final ListStack charts;
                GraphPanel g;

                charts = (ListStack) this.context.chartFrames.clone();
                for (int j = 0; j < charts.size(); j++) {
                    g = (GraphPanel) charts.get(j);

                    final ListStack v = (ListStack) g.chartList.clone();

                    for (int i = 0; i < v.size(); i++) {

                        boolean hasChanged = false;
                        ChartPanel3 panel;

                        if ((panel = (ChartPanel3) v.get(i)).selectedIndicator.type.equals(r.id)) {
                            panel.removeFromChart(false);
                            continue;
                        }

                        final ListStack indicators = (ListStack) panel.indicators
                                .clone();
                        Indicator ind;

                        for (int k = 0; k < indicators.size(); k++) {
                            if ((ind = (Indicator) indicators.get(k)).type.equals(r.id)) {
                                ind.removeFromChart();
                                hasChanged = true;

                            }
                        }
                        if (hasChanged) {
                            panel.refreshIfNeeded();
                        }

                    }
                }
            }

            // The selection resets to the first remaining backtest key, if any, after the list
            // refresh.
            if ((p = self.backtestTab).backtestKeys.size() > 0) {
                p = self.backtestTab;
                p.backtestList.setSelectedIndex(0);
            }

            return;

        }
        // The edit dialog is hidden, and the indicator creation frame opens for the current model
        // with both optional arguments null.
        if (ev.getActionCommand().equals("MODEACTIONCREATEINDICATOR")) { // Model ind
            this.editDialog.setVisible(false);
            ((IndicatorCreationFrame) this.context.indicatorFrame)
                    .openIndicator(this.currentModel, null, null);
            return;

        }
        if (ev.getActionCommand().equals("MODEACTIONCANCELINDICATOR")) { // Model cancel
            this.editDialog.setVisible(false);
            return;

        }
        if (ev.getActionCommand().equals("MODEACTIONCANCELBACKTEST")) { // Model cancel
            this.editDialog.setVisible(false);
            return;

        }
        // Only the confirmation dialog is hidden; the edit dialog and the selection are left as
        // they were.
        if (ev.getActionCommand().equals("MODEACTIONCANCELWARNINGFRAME")) { // cancel warning
            this.warningFrame.setVisible(false);
        }
    }

    @Override
    public final void windowActivated(WindowEvent e) {
    }

    @Override
    public final void windowClosed(WindowEvent e) {
    }

    @Override
    public final void windowDeactivated(WindowEvent e) {
    }

    @Override
    public final void windowOpened(WindowEvent e) {
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        // This saves the geometry when the user closes the dialog from its frame, which no action
        // command covers.
        this.dialogLocation = this.editDialog.getLocationOnScreen();
        this.dialogSize = this.editDialog.getSize();
    }

    @Override
    public final void windowDeiconified(WindowEvent e) {
    }

    @Override
    public final void windowIconified(WindowEvent e) {
    }

    /**
     * A new dialog is built on each call, owned by currentModel's container when that is a Frame.
     * textCode selects the message text, and actionId becomes the OK button's command, so pressing
     * OK sends that command to actionPerformed.
     */
    public final void showWarning(String textCode, String actionId) {
        final ModelPanel self = this;

        JPanel panel;
        JPanel buttonPanel;
        JButton cancel;
        GridBagLayout layout;
        GridBagConstraints cst;
        JScrollPane sp;
        final GridBagLayout layout2 = new GridBagLayout();

        final Frame parent = self.currentModel.container instanceof Frame ? (Frame) self.currentModel.container
                : null;
        self.warningFrame = new ManagedDialog(self.context, parent, false, true);
        self.warningFrame.setResizable(false);
        self.warningFrame.setTitle(TextsManager.getString("common.warningtitle")); // Warning
        self.warningFrame.getContentPane().setLayout(new BorderLayout());
        self.okButton = new ImageButton(TextsManager.getString("common.oktitle"), self.context); // OK
        self.okButton.addActionListener(self);
        cancel = new ImageButton(TextsManager.getString("common.canceltitle"), self.context); // Cancel
        cancel.setActionCommand("MODEACTIONCANCELWARNINGFRAME");
        cancel.addActionListener(self);
        // This starting text is replaced after validation by the string for textCode.
        self.warningText = new JTextArea(TextsManager
                .getString("common.HelpDeleteCustomizedStock"), 5, 30);
        self.warningText.setLineWrap(true);
        self.warningText.setWrapStyleWord(true);
        self.warningText.setEditable(false);
        sp = new JScrollPane(self.warningText);
        layout = new GridBagLayout();
        cst = new GridBagConstraints();
        // setConstraints stores a copy, so cst can be reused. The two buttons share one row, with
        // REMAINDER ending it at cancel. The scroll pane then gets horizontal fill and no bottom
        // inset in its own layout.
        cst.fill = GridBagConstraints.NONE;
        cst.weightx = 1D;
        cst.weighty = 0.0D;
        cst.insets = new Insets(10, 10, 10, 10);
        cst.gridwidth = 1;
        layout.setConstraints(self.okButton, cst);
        cst.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(cancel, cst);
        cst.fill = GridBagConstraints.HORIZONTAL;
        cst.insets = new Insets(10, 10, 0, 10);
        layout2.setConstraints(sp, cst);

        (panel = new JPanel()).setLayout(layout2);
        panel.add(sp);

        (buttonPanel = new JPanel()).setLayout(layout);
        buttonPanel.add(self.okButton);
        buttonPanel.add(cancel);

        self.warningFrame.getContentPane().add("Center", panel);
        self.warningFrame.getContentPane().add("South", buttonPanel);

        // The dialog is laid out before the real text and command are set and the dialog is shown.
        self.warningFrame.validate();
        this.warningText.setText(TextsManager.getString(textCode));
        this.okButton.setActionCommand(actionId);
        this.warningFrame.setVisible(true);
    }
}
