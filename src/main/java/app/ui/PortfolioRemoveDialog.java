/*
 * A frame with one tab per broker portfolio panel, plus a yes/no confirmation that closes the
 * position of portfolioController's account. Tabs are filled when the frame goes from hidden to
 * shown, and a tab change resets the selected panel. The confirmation's buttons report back to
 * actionPerformed by action command.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PortfolioRemoveDialog extends ToggleableFrame
    implements ActionListener, ChangeListener
{
    public boolean initialized;
    /**
     * Must be set before the confirmation is answered yes; its context and accountId choose the
     * position to close.
     */
    public Account portfolioController;
    /** The question asked before a portfolio is removed. */
    final ManagedDialog confirmDialog;
    final javax.swing.JLabel messageLabel = new javax.swing.JLabel();
    /** One tab per registered portfolio panel. */
    private final javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();

    public PortfolioRemoveDialog(ChartController context)
    {
        super(context);
        // The confirmation is owned by the application's main frame and shows the message label
        // above the yes/no buttons.
        confirmDialog = new ManagedDialog(context, context.frame, true, true);
        confirmDialog.setTitle(General.TextsManager.getString("common.warningtitle"));
        ImageButton okButton = new ImageButton(General.TextsManager.getString("common.yestitle"), context);
        // actionPerformed compares against these command strings, so both places must change
        // together.
        okButton.setActionCommand("MODEACTIONREMOVEPORTFOLIOOK");
        okButton.addActionListener(this);
        ImageButton cancelButton = new ImageButton(General.TextsManager.getString("common.notitle"), context);
        cancelButton.setActionCommand("MODEACTIONREMOVEPORTFOLIOCANCEL");
        cancelButton.addActionListener(this);
        javax.swing.JPanel buttons = new javax.swing.JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        confirmDialog.getContentPane().add("Center", messageLabel);
        confirmDialog.getContentPane().add("South", buttons);
        tabs.addChangeListener(this);
        getContentPane().add("Center", tabs);
        setTitle(getName());
        setSize(new java.awt.Dimension(600, 400));
    }

    public final String getName() {
        return General.TextsManager.getString("order.portfoliostitle"); }
    public final int getDisplayOrder() { return 80; }

    public final void setVisible(boolean visible)
    {
        if (visible)
        {
            // initialized is cleared on every show request, even for a frame that is already
            // showing.
            this.initialized = false;
            // This is read before showing, so the panel scan runs only on a hidden-to-shown
            // transition.
            boolean wasVisible = isShowing();
            super.setVisible(true);
            if (!wasVisible)
            {
                // The broker values are copied into a list for indexed access; indexOfComponent
                // below 0 keeps each panel to a single tab across reopenings.
                ListStack panels = new ListStack(context.brokersByName.values());
                for (int i = 0; i < panels.size(); i++)
                {
                    ObjectEditorPanel panel = ((General.Broker) panels.get(i)).getGuiManager().getPortfolioPanel();
                    if (tabs.indexOfComponent(panel) < 0)
                        tabs.addTab(panel.getName(), panel);
                }
            }
        }
        else
        {
            super.setVisible(false);
        }
    }

    public final void stateChanged(ChangeEvent event)
    {
        // Any state change resets the panel of the selected tab.
        if (tabs.getSelectedComponent() instanceof ObjectEditorPanel)
            ((ObjectEditorPanel) tabs.getSelectedComponent()).reset();
    }

    public final void actionPerformed(ActionEvent event)
    {
        String action = event.getActionCommand();
        if (action.equals("MODEACTIONREMOVEPORTFOLIOOK"))
        {
            this.portfolioController.context.closePosition(this.portfolioController.accountId);
            // The dialog is hidden only after closePosition returns; if that call throws, the
            // dialog stays open.
            confirmDialog.setVisible(false);
        }
        else if (action.equals("MODEACTIONREMOVEPORTFOLIOCANCEL"))
        {
            confirmDialog.setVisible(false);
        }
    }
}
