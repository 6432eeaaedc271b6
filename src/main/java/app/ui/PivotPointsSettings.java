/*
 * Computes and draws a chart indicator with five horizontal daily levels derived from the previous
 * day's high, low and close, using one of three pivot formulas. calculate walks the bars of
 * quotes[0], tracks the high, low, open and close of the current and previous day, fills the five
 * values series, and keys each day's levels by date in pivotsByDate. drawStyles reads that map to
 * draw one horizontal segment per visible day. The formula choice and the only-last-day flag are
 * kept in extraParams[0] and extraParams[1]. The UI handlers rewrite those settings and request a
 * refresh. init reads formulaButtons and onlyLastDayBox, so buildHeaderPanel must have created
 * them by then.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class PivotPointsSettings extends Indicator implements ActionListener {
    /**
     * Index 0, 1 or 2 of the selected formula, which is also the index into formulaButtons.
     */
    private int pivotFormula;
    private ButtonGroup formulaGroup;
    private JRadioButton[] formulaButtons;
    private JCheckBox onlyLastDayBox;
    private boolean onlyLastDay;
    /**
     * Maps an Integer day from DateUtils.toDateInt to a float[5] of levels in the same order as
     * values. calculate rebuilds it and drawStyles reads it.
     */
    private Hashtable pivotsByDate;

    public final void init(GraphPanel app, Hashtable savedParams) {
        dataModel = app;
        pivotsByDate = new Hashtable();
        chart = dataModel.app;
        type = "49";
        this.savedParams = savedParams;
        title = TextsManager.getString("indicatorcreation.PivotPointstitle");

        names = new String[5];
        names[0] = TextsManager.getString("indicatorcreation.PivotPointscourbe0title");
        names[1] = TextsManager.getString("indicatorcreation.PivotPointscourbe1title");
        names[2] = TextsManager.getString("indicatorcreation.PivotPointscourbe2title");
        names[3] = TextsManager.getString("indicatorcreation.PivotPointscourbe3title");
        names[4] = TextsManager.getString("indicatorcreation.PivotPointscourbe4title");
        initParams(0);
        initialize(2);
        computeValues();
        // extraParams[0] must parse to 0, 1 or 2, because it indexes the three radio buttons
        // directly.
        pivotFormula = Integer.parseInt(extraParams[0]);
        formulaButtons[pivotFormula].setSelected(true);
        onlyLastDay = extraParams[1].equals("t");
        onlyLastDayBox.setSelected(onlyLastDay);
    }

    public final boolean supportsDrawing() {
        return false;
    }

    public final void buildHeaderPanel() {
        contentPanel = new JPanel(new GridLayout(0, 1));
        onlyLastDayBox = new JCheckBox(" " + TextsManager.getString("indicatorcreation.pivotonlylastday"), false);
        onlyLastDayBox.addItemListener(this);
        contentPanel.add(onlyLastDayBox);
        contentPanel.add(new JLabel(TextsManager.getString("indicatorcreation.pivotformulaparamater") + " :"));
        formulaGroup = new ButtonGroup();
        formulaButtons = new JRadioButton[3];
        formulaButtons[0] = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pivotformula0"), true);
        formulaGroup.add(formulaButtons[0]);
        formulaButtons[0].addActionListener(this);
        formulaButtons[1] = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pivotformula1"), false);
        formulaGroup.add(formulaButtons[1]);
        formulaButtons[1].addActionListener(this);
        formulaButtons[2] = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pivotformula2"), false);
        formulaGroup.add(formulaButtons[2]);
        formulaButtons[2].addActionListener(this);
        contentPanel.add(formulaButtons[0]);
        contentPanel.add(formulaButtons[1]);
        contentPanel.add(formulaButtons[2]);
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    public final String getDisplayTitle() {
        return "";
    }

    public final int drawLegend(Graphics g, int x, int y) {
        return x;
    }

    /**
     * Resets the start index of all five curves to the first bar.
     */
    public final void computeValues() {
        startIndices[0] = 0;
        startIndices[1] = 0;
        startIndices[2] = 0;
        startIndices[3] = 0;
        startIndices[4] = 0;
    }

    public final void updateIncremental(Quote[][] quotes) {
        calculate(quotes);
    }

    /**
     * A new day starts when a bar's date differs from the last tracked day and is not a Sunday. A
     * Sunday bar instead falls into the else branch and extends the current day's high, low and
     * close.
     */
    public final void calculate(Quote[][] quotes) {
        allocateValues(quotes);
        pivotsByDate.clear();

        int lastUniqueDate = -1;
        boolean finished = false;

        // Starting every curve at the series length means nothing is drawn until the start index
        // is moved below. This is also the result for an empty series or a single day of data.
        startIndices[0] =
                startIndices[1] =
                        startIndices[2] =
                                startIndices[3] =
                                        startIndices[4] = quotes[0].length;
        // The first close seeds every tracked value, so the first day's levels come from a
        // zero-width range. An empty series seeds 0.
        float tmpLast = quotes[0].length > 0 ? quotes[0][0].last : 0;
        float dayLast = tmpLast;
        float todayFirst = tmpLast;
        float todayMin = tmpLast;
        float todayMax = tmpLast;
        float yesterdayLast = tmpLast;
        float yesterdayMin = tmpLast;
        float yesterdayMax = tmpLast;

        for (int i = 0; i < quotes[0].length; i++) {
            boolean newDay;

            if (lastUniqueDate != DateUtils.toDateInt(quotes[0][i].date) &&
                    DateUtils.getDayOfWeek(quotes[0][i].date) !=
                            Calendar.SUNDAY) {
                // The start index is set once, at the first bar of the second distinct day. With
                // onlyLastDay it is set at the first bar of the day that holds the last bar,
                // provided an earlier day exists.
                if (lastUniqueDate != -1 && !finished &&
                        (!onlyLastDay ||
                                (onlyLastDay &&
                                        DateUtils.toDateInt(quotes[0][quotes[0].length - 1].date) ==
                                                DateUtils.toDateInt(quotes[0][i].date)))) {
                    startIndices[0] =
                            startIndices[1] =
                                    startIndices[2] =
                                            startIndices[3] =
                                                    startIndices[4] = i;
                    finished = true;
                }

                newDay = true;
                lastUniqueDate = DateUtils.toDateInt(quotes[0][i].date);
                // The day that just ended moves into the yesterday slots before the new bar's
                // values replace the today slots.
                yesterdayMax = todayMax;
                yesterdayMin = todayMin;
                yesterdayLast = dayLast;
                todayMax = quotes[0][i].max;
                todayMin = quotes[0][i].min;
                todayFirst = quotes[0][i].first;
                dayLast = quotes[0][i].last;
            } else {
                newDay = false;
                if (todayMax < quotes[0][i].max)
                    todayMax = quotes[0][i].max;

                if (todayMin > quotes[0][i].min)
                    todayMin = quotes[0][i].min;

                dayLast = quotes[0][i].last;
            }

            float pivot;

            // For example, with yesterday's high 110, low 90 and close 100, and an open of 104:
            // formula 0 gives 100, formula 1 gives (110+90+100+104)/4 = 101, and formula 2 gives
            // (110+90+104)/3 ≈ 101.33.
            if (pivotFormula == 0)
                pivot = (yesterdayMax + yesterdayMin + yesterdayLast) / 3;
            else if (pivotFormula == 1)
                pivot = (yesterdayMax + yesterdayMin + yesterdayLast + todayFirst) / 4;
            else
                pivot = (yesterdayMax + yesterdayMin + todayFirst) / 3;

            // With a pivot of 100, a high of 110 and a low of 90, the levels are 120, 110, 100, 90
            // and 80, from top to bottom.
            if (pivotFormula == 0) {
                values[0][i] = pivot + (yesterdayMax - yesterdayMin);
                values[1][i] = 2 * pivot - yesterdayMin;
                values[2][i] = pivot;
                values[3][i] = 2 * pivot - yesterdayMax;
                values[4][i] = pivot - (yesterdayMax - yesterdayMin);
            } else {
                values[0][i] = pivot + (yesterdayMax - yesterdayMin);
                values[1][i] = 2 * pivot - yesterdayMin;
                values[2][i] = pivot;
                values[3][i] = 2 * pivot - yesterdayMax;
                values[4][i] = pivot - (yesterdayMax - yesterdayMin);
            }

            // Every input to the levels is fixed once a day begins, so the first bar's values
            // stand for the whole day. They are stored only after the start index has been set.
            if (newDay && finished) {
                float[] levels = new float[5];
                for (int j = 0; j < levels.length; j++) {
                    levels[j] = values[j][i];
                }
                pivotsByDate.put(new Integer(lastUniqueDate), levels);
            }
        }

        // Only formula 0 projects levels for the day after the last bar, using the last day's full
        // high, low and close.
        if (pivotFormula == 0 && quotes[0].length > 0) {
            float x = todayMax;
            float y = todayMin;
            float pivot = (x + y + dayLast) / 3;
            float[] levels = new float[5];
            levels[0] = pivot + (x - y);
            levels[1] = 2 * pivot - y;
            levels[2] = pivot;
            levels[3] = 2 * pivot - x;
            levels[4] = pivot - (x - y);

            // The shared DateUtils.calendar is changed step by step here, so the whole sequence
            // runs while holding its lock.
            synchronized (DateUtils.calendar) {
                // The calendar is set to the current date before the non-working-day check. It is
                // then moved to the day after the last bar, and the loop advances it one day at a
                // time while isNonWorkingToday reports a non-working day.
                DateUtils.currentDate(DateUtils.calendar);
                boolean todayIsNonWorkingDay = DateUtils.isNonWorkingToday(dataModel.stocks[0].contract);
                DateUtils.fillCalendar(DateUtils.calendar, quotes[0][quotes[0].length - 1].date);
                DateUtils.calendar.add(Calendar.DAY_OF_MONTH, 1);

                while (DateUtils.isNonWorkingToday(dataModel.stocks[0].contract))
                    DateUtils.calendar.add(Calendar.DAY_OF_MONTH, 1);

                int nextWorkingDay = DateUtils.toDateInt(DateUtils.packCalendar(DateUtils.calendar));

                // The projected levels are stored only when the stock asks for the next day or
                // today is a non-working day.
                if (dataModel.stocks[0].showNextDay || todayIsNonWorkingDay) {
                    pivotsByDate.put(new Integer(nextWorkingDay), levels);
                }
            }
        }
    }

    public final boolean computeMinMax(PriceRange range) {
        return false;
    }

    /**
     * Maps the selected radio button to the formula index and saves it in extraParams[0] before
     * requesting the refresh.
     */
    public final void actionPerformed(ActionEvent ae) {
        if (formulaButtons[0].isSelected())
            pivotFormula = 0;
        else if (formulaButtons[1].isSelected())
            pivotFormula = 1;
        else
            pivotFormula = 2;

        extraParams[0] = String.valueOf(pivotFormula);

        graph.requestRefresh(2);
        super.actionPerformed(ae);
    }

    /**
     * Stores the flag as "t" or "f", the same form that init reads back.
     */
    public final void itemStateChanged(ItemEvent ie) {
        onlyLastDay = onlyLastDayBox.isSelected();
        extraParams[1] = onlyLastDay ? "t" : "f";

        graph.requestRefresh(2);
        super.itemStateChanged(ie);
    }

    /**
     * Splits the visible bars into runs of the same date. indices gets one more entry than dates,
     * because endVisibleIndex is appended, so indices[i] and indices[i+1] bound run i. For
     * example, with visible bars 10 to 20 and a date change at 15, dates holds two days and
     * indices holds 10, 15 and 20.
     */
    public final void drawStyles(Graphics g) {
        int d = DateUtils.toDateInt(dataModel.dataTimes[dataModel.firstVisibleIndex]);
        ListStack dates = new ListStack();
        ListStack indices = new ListStack();
        dates.add(new Integer(d));
        indices.add(new Integer(dataModel.firstVisibleIndex));
        for (int i = dataModel.firstVisibleIndex; i <= dataModel.endVisibleIndex; i++) {
            if (DateUtils.toDateInt(dataModel.dataTimes[i]) != d) {
                d = DateUtils.toDateInt(dataModel.dataTimes[i]);
                dates.add(new Integer(d));
                indices.add(new Integer(i));
            }
        }
        indices.add(new Integer(dataModel.endVisibleIndex));
        for (int i = 0; i < dates.size(); i++) {
            if (pivotsByDate.containsKey(dates.get(i))) {
                float[] levels = (float[]) pivotsByDate.get(dates.get(i));
                for (int j = 0; j < startIndices.length; j++) {
                    // Style 6 skips a curve entirely.
                    if (styles[j] == 6)
                        continue;
                    // barXs is indexed relative to the first visible bar.
                    int x1 = dataModel.barXs[((Integer) indices.get(i)).intValue() - dataModel.firstVisibleIndex];
                    int x2 = dataModel.barXs[((Integer) indices.get(i + 1)).intValue() - dataModel.firstVisibleIndex];
                    int y1 = Math.round(graph.valueToY(levels[j], 0));

                    int w;
                    int s = 0;
                    // Styles 1 to 3 take a drawn length w and a gap length s from the DrawObject
                    // tables. Any other style gives s = 0, which draws one solid segment.
                    if (styles[j] >= 1 &&
                            styles[j] <= 3) {
                        w = DrawObject.defaultWidths[styles[j] - 1];
                        s = DrawObject.altWidths[styles[j] - 1];
                    } else
                        w = s = 0;

                    boolean draw = s == 0 ? true : (dataModel.firstVisibleIndex -
                            dataModel.firstVisibleIndex / 2) == 0;
                    g.setColor(getColorAt(j, 0));
                    boolean needToSwapDraw = false;
                    int styleLeft = 0;
                    int remaining;

                    // Walk the segment in alternating drawn and skipped runs to form the line style
                    do {
                        // remaining is the number of pixels left in the current drawn or skipped
                        // run. For example, with w=4, s=2 and a segment from 0 to 10: 0 to 4 is
                        // drawn, 4 to 6 is skipped, and 6 to 10 is drawn. After the last piece,
                        // styleLeft equals w, so the state flips at the end.
                        remaining = !draw ? (s - styleLeft) : (w - styleLeft);
                        int segmentEnd;
                        // A segment longer than the current run is cut at the run's end, and the
                        // drawn/skipped state flips. Otherwise the rest of the segment is used and
                        // styleLeft carries the partial run.
                        if (s != 0 && x2 - x1 > remaining) {
                            segmentEnd = x1 + remaining;
                            styleLeft = 0;
                            needToSwapDraw = true;
                        } else {
                            segmentEnd = x2;
                            styleLeft += x2 - x1;
                            if (s != 0 && styleLeft == (!draw ? s : w))
                                needToSwapDraw = true;
                        }

                        if (draw)
                            drawLineWithWidth(g, x1, y1, segmentEnd, y1, widths[j]);

                        x1 = segmentEnd;

                        if (needToSwapDraw) {
                            draw = !draw;
                            styleLeft = 0;
                            needToSwapDraw = false;
                        }
                    } while (x1 != x2);
                }
            }
        }
    }
}
