/*
 * Date filter that accepts a calendar day only when DateUtils does not call it non-working for the
 * panel's alert legend contract, or for null when no alert is set.
 */
package app.ui;

import java.util.Calendar;

final class CalendarFilter2 implements DateFilter {
    private final AlertConditionPanel source;

    CalendarFilter2(AlertConditionPanel panel) {
        source = panel;
    }

    public final boolean matches(Calendar calendar) {
        AlertConditionPanel alertconditionpanel;
        AlertConditionPanel alertconditionpanel1;
        return !DateUtils.isNonWorkingDay(calendar,
                (alertconditionpanel = source).alert == null ? null : (alertconditionpanel1 = source).alert.getLegend().contract);
    }
}
