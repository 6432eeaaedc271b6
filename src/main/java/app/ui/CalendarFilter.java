/*
 * Accepts a calendar day only when DateUtils does not mark it as non-working under the owner's
 * context contract, or under null when the owner has no context.
 */
package app.ui;

import java.util.Calendar;

final class CalendarFilter implements DateFilter {
   private final OrderLimitPanel owner;

   CalendarFilter(OrderLimitPanel owner) {
      this.owner = owner;
   }

   public final boolean matches(Calendar calendar) {
      return !DateUtils.isNonWorkingDay(calendar, this.owner.context == null ? null : this.owner.context.contract);
   }
}
