package app.ui;

// selector printr-un simplu combo
final class PalettePopupMenu extends SelectableComboBox {
    final ToolBarPanel owner;

    public PalettePopupMenu(final ToolBarPanel owner) {
        super("MODEITEMPALETTE");
        this.owner = owner;
        this.addActionListener(new ComboSelectionListener(this, owner));

        // adauga paleta intr-un cell title panel
        owner.owner.registerComponentTitle(this, "palette");

        // completeaza modelul
        for (int i = 0; i < ChartController.colors.length; i++) {
            // Entry i shows colour colorCodes[i], so menu order follows colorCodes.
            this.addItemEntry(new IndicatorCell(ChartController.colors[ChartController.colorOrder[i]], true));
        }

        // seteaza culoarea
        this.selectPalette(owner.owner.colorMode);
    }

    /**
     * Shows colour index as the selected swatch (the swatch cells carry no text; colorIndexes is
     * the inverse of the colorOrder ComboSelectionListener reads).
     */
    public final void selectPalette(final int index) {
        this.selectIndex(ChartController.colorIndexes[index]);
    }
}
