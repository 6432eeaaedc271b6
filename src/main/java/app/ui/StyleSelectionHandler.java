/*
 * Holds a ChartController, but handle uses only the indicator passed in.
 */
package app.ui;

/**
 * Applies the entry chosen in an indicator's style combo ("MODEITEMINDICATORSTYLES"): a line
 * style, or a chart type (Kagi, Renko, point and figure, three-line break) that replaces the
 * price chart's indicator.
 */
public final class StyleSelectionHandler
{
    private final ChartController context;

    public StyleSelectionHandler(ChartController context)
    {
        this.context = context;
    }

    public final void handle(Indicator indicator)
    {
        // The whole choice is made inside the indicator's onStyleSelected.
        indicator.onStyleSelected();
    }
}
