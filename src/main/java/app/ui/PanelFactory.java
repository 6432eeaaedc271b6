/*
 * Creates DataFetcher instances as BackgroundIndicator panels for a controller, and offers a
 * static test of whether one stock slot of a graph panel matches a key.
 */
package app.ui;

/**
* Factory for background data fetchers.
*/
final public class PanelFactory {
    public PanelFactory(boolean enabled) {
        this.enabled = enabled;
    }
    public final BackgroundIndicator createPanel(final ChartController mainFrame) {
        return new DataFetcher(mainFrame);
    }

    static boolean isMatchingEntry(GraphPanel panel,
                                   ValidityPeriod vp,
                                   String key,
                                   int cst, 
                                   int index) {
        boolean matches = false;
        int valid;
        // A slot matches when it is non-null, its count for the period fits cst and its isin
        // equals key. For cst 1 the count must be nonzero, for cst 0 it must be zero, and any
        // other cst accepts either. The count is read before the key is compared.
        if( (panel.stocks[index] != null) &&
                            (((valid = panel.stocks[index].getCount(panel,vp)) == 0 && cst != 1) ||
                             ((valid != 0 && cst != 0) )) && 
                            panel.stocks[index].isin.equals(key)) 
        {
            matches = true;
        }
        return matches;
    }

    boolean enabled;
}
