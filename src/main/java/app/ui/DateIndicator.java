/*
 * Chart indicator of type "84" with one named curve that draws nothing, has no legend and no
 * min/max range, and computes no series. Its only output is getValueAt, which reads the current
 * date from the shared DateUtils calendar, shifts it by the main stock's offset when there is one,
 * and keeps six digits of the result.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

public class DateIndicator extends Indicator {
    public DateIndicator() {
    }

    /**
     * dataModel must be assigned before chart is read from it; the indicator takes no parameters,
     * hence 0 for both initParams and initialize.
     */
    public final void init(GraphPanel dataModel, Hashtable savedParams) {
        this.dataModel = dataModel;
        chart = this.dataModel.app;
        type = "84";
        this.savedParams= savedParams;
        title = TextsManager.getString("indicatorcreation.Datetitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.Datecourbe0title");
        initParams(0);
        initialize(0);
        DateIndicator _indicator = this;
    }

    public final void computeValues() {
    }

    public final void drawMarkers(Graphics graphics, long startIdx, int endIdx) {
    }

    /**
     * Returning false, an empty title and drawLegend returning i unchanged mean this indicator
     * claims no range and no legend width.
     */
    public final boolean computeMinMax(PriceRange result) {
        return false;
    }

    public final Color[] fillLegend(String labels[][], int i) {
        return null;
    }

    public final String getDisplayTitle() {
        return "";
    }

    public final int drawLegend(Graphics graphics, int i, int j) {
        return i;
    }

    public final void calculate(Quote quotes[][]) {
        allocateValues(quotes);
    }

    public final boolean getValueAt(float result[], int startline, int endline) {
        long l;
        // The calendar is static and shared, so the lock keeps the current-date read and the
        // packing from interleaving with other users of the same lock.
        synchronized(DateUtils.calendar) {
            DateUtils.currentDate(DateUtils.calendar);
            l = DateUtils.packCalendar(DateUtils.calendar);
        }
        if(dataModel.mainStock != null) {
            // The stock's time offset, in hours, can move the result onto the next or previous day.
            int k = dataModel.mainStock.getPriceOffset(dataModel.app);
            l = DateUtils.addTimeSpan(l, 0, 0, k);
        }
        // Keeps only the lowest six decimal digits of what toDateInt returns; the line arguments
        // are ignored and the method always reports success.
        result[0] = DateUtils.toDateInt(l) % 1000000;
        return true;
    }
}
