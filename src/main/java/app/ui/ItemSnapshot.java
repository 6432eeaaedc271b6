/*
 * Captures a snapshot of an Indicator: its name, type key, chart period settings, selected line,
 * one float per parameter, extra parameter strings and line names. The two-indicator constructor
 * snapshots the second indicator, then attaches a snapshot of the first as linkedItem. copy builds
 * an independent instance through the private name-only constructor, cloning every array and
 * copying linkedItem recursively. getTarget turns the stored type key back into a user indicator
 * function through the controller's registry and linker.
 */
package app.ui;

public final class ItemSnapshot extends IndicatorBase
{
    /**
     * Snapshot of the first indicator when built by the two-indicator constructor; null otherwise,
     * because initFrom clears it.
     */
    public ItemSnapshot linkedItem;
    private String name;
    public String sourceKey;
    /**
     * Line index given by the caller; for a linked item this is the second indicator's selected
     * line.
     */
    public int index2;
    /**
     * One entry per indicator parameter, filled by initFrom according to each parameter's
     * getCount.
     */
    public float[] values;
    public String[] options;
    public int sourceId;
    public String[] choices;
    
    public ItemSnapshot(final Indicator indicator, final String s, final int n, final ChartController chartController) {
        super(chartController);
        this.initFrom(indicator, s, n);
    }
    
    public ItemSnapshot(final Indicator indicator, final Indicator indicator2, final String s, final int n, final ChartController chartController) {
        super(chartController);
        this.initFrom(indicator2, s, n);
        final int n2 = indicator.type.equals("11") ? 0 : indicator2.selectedLine;
        // Set only after initFrom, because initFrom resets linkedItem to null.
        this.linkedItem = new ItemSnapshot(indicator, indicator.names[n2], indicator2.selectedLine, chartController);
    }
    
    /**
     * Used only by copy, which fills in every other field itself.
     */
    private ItemSnapshot(final String name, final ChartController chartController) {
        super(chartController);
        this.name = name;
    }
    
    public final int getCount() {
        return 15;
    }
    
    public final String getName() {
        return this.name;
    }
    
    /**
     * Returns null unless sourceKey is a user indicator key and that key is registered in
     * userIndicators. In that case the function is looked up in the linker by the registered
     * indicator's name, not by the key.
     */
    public final IndicatorData2 getTarget() {
        IndicatorData2 function = null;
        UserIndicator userIndicator;
        if (UserIndicator.isUserIndicator(this.sourceKey) && (userIndicator = (UserIndicator)super.context.userIndicators.get(this.sourceKey)) != null) {
            function = ((FunctionLinker)super.context.linker).getFunction(userIndicator.name);
        }
        return function;
    }
    
    private void initFrom(final Indicator indicator, final String name, final int index2) {
        this.name = name;
        this.sourceKey = indicator.type;
        this.index2 = index2;
        // The chart period is copied into the base fields: flag holds whether it is intraday,
        // index holds its length in minutes or days, and count holds its number of units.
        super.flag = indicator.dataModel.getChartPeriod().isIntraday();
        super.index = indicator.dataModel.getChartPeriod().getNbUnitsInMinutesOrDays();
        super.count = indicator.dataModel.getChartPeriod().getNbunits();
        this.linkedItem = null;
        this.sourceId = indicator.selectedLine;
        this.values = new float[indicator.params.length];
        // Count 1 marks a numeric spinner, read as a float. Counts 0, 2 and 3 store getKind()
        // instead, and any other count leaves the entry at 0.0f.
        for (int i = 0; i < indicator.params.length; ++i) {
            if (indicator.params[i].getCount() == 0) {
                this.values[i] = indicator.params[i].getKind();
            }
            else if (indicator.params[i].getCount() == 1) {
                this.values[i] = ((NumericSpinnerField)indicator.params[i]).getFloatValue();
            }
            else if (indicator.params[i].getCount() == 2) {
                this.values[i] = indicator.params[i].getKind();
            }
            else if (indicator.params[i].getCount() == 3) {
                this.values[i] = indicator.params[i].getKind();
            }
        }
        // Extra parameters and line names are copied element by element into fresh arrays, so
        // later edits to the indicator do not reach the snapshot.
        this.options = new String[indicator.extraParams.length];
        for (int j = 0; j < indicator.extraParams.length; ++j) {
            this.options[j] = indicator.extraParams[j];
        }
        this.choices = new String[indicator.names.length];
        for (int k = 0; k < indicator.names.length; ++k) {
            this.choices[k] = indicator.names[k];
        }
    }
    
    /**
     * A null values or options array stays null in the copy, but a null choices array becomes an
     * empty array.
     */
    public final IndicatorBase copy() {
        try {
            final ItemSnapshot indexRegion;
            (indexRegion = new ItemSnapshot(this.name, super.context)).flag = super.flag;
            indexRegion.index = super.index;
            indexRegion.count = super.count;
            if (this.linkedItem != null) {
                indexRegion.linkedItem = (ItemSnapshot)this.linkedItem.copy();
            }
            if (this.values != null) {
                indexRegion.values = (float[])this.values.clone();
            }
            if (this.options != null) {
                indexRegion.options = (String[])this.options.clone();
            }
            if (this.choices != null) {
                indexRegion.choices = (String[])this.choices.clone();
            }
            else {
                indexRegion.choices = new String[0];
            }
            indexRegion.sourceKey = this.sourceKey;
            indexRegion.sourceId = this.sourceId;
            indexRegion.index2 = this.index2;
            return indexRegion;
        }
        catch (Throwable t) {
            // Any Throwable, checked or not, is passed on unchanged instead of being wrapped.
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception escape without a throws clause. The
     * RuntimeException return type only exists so callers can write "throw rethrow(t)" and satisfy
     * the compiler's flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
