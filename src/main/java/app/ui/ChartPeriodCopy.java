package app.ui;

import General.ChartPeriod;

/**
 * Copy of a chart period keeping its period and number of units
 */
public final class ChartPeriodCopy extends ChartPeriod {
    
    /**
     * Takes only the period and the unit count from the source.
     */
    public ChartPeriodCopy(ChartPeriod period, boolean customSave)
    {
        super(period.getPeriod(), period.getNbunits());
    }
}
