/*
 * Sets up a resizable, locked dialog for adding an indicator; its title uses the
 * add-indicator-and-backtest text only when ChartDefaults.autoScale is true at construction.
 */
package app.ui;

import General.TextsManager;

import java.awt.Frame;

/**
 * Dialog to add an indicator
 */
public final class AddIndicatorDialog extends ManagedDialog {
 
    public AddIndicatorDialog(ModelPanel parent,
                               ChartController controller, Frame owner, boolean noEditSymbol, boolean lockedSymbol)
    {
        super(controller, owner, false, true);

        locked = true;
        setResizable(true);

        setTitle((ChartDefaults.autoScale) ? TextsManager.getString("common.addindicatorandbacktesttitle") : TextsManager.getString("common.addindicatortitle"));
    }
}
