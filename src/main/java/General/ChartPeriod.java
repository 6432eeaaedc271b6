/*
 * Pairs a period kind with a unit count and classifies it. Negative kinds are special views, and 0
 * to 7 run from seconds to years. isIntraday and isTimeLinear sort kinds into groups,
 * getNbUnitsInMinutesOrDays turns a pair into a comparable size, and canTransferObject combines
 * all three to decide whether an object may move from one period to another. toString builds a
 * label from localized texts.
 */
package General;

public class ChartPeriod {
	/**
	 * Negative codes mark views that are not a plain time scale; isIntraday treats all of them
	 * except XDAYSVIEW as intraday.
	 */
	public static final int GROUPTICKVIEW = -2;
	public static final int GROUPVOLUMEVIEW = -3;
	public static final int XMINUTESVIEW = -4;
	public static final int TICKBYTICKVIEW = -5;
	public static final int XDAYSVIEW = -6;

	public static final int INTRADAYSEC = 0;
	public static final int INTRADAYMIN = 1;
	public static final int INTRADAYHOUR = 2;
	public static final int DAILY = 3;
	public static final int WEEKLY = 4;
	public static final int MONTHLY = 5;
	public static final int QUARTERLY = 6;
	public static final int YEARLY = 7;

	/**
	 * Both fields default to 0 with the no-argument constructor, which gives a seconds period with
	 * zero units.
	 */
	private int nbunits;
	private int period;

	public ChartPeriod() {
		super();
	}

	public ChartPeriod(int period, int nbUnits) {
		super();
		this.period = period;
		this.nbunits = nbUnits;
	}

	public int getNbunits() {
		return nbunits;
	}

	public void setNbunits(int nbunits) {
		this.nbunits = nbunits;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	/**
	 * True for seconds, minutes, hours and every negative view except XDAYSVIEW; a code outside
	 * the constants, such as 42, also counts as intraday.
	 */
	public boolean isIntraday() {
		if (period != DAILY && period != WEEKLY && period != MONTHLY && period != QUARTERLY && period != YEARLY && period != XDAYSVIEW)
			return true;
		return false;
	}

	/**
	 * False only for the grouped tick and grouped volume views; every other code, daily and above
	 * included, counts as time linear.
	 */
	public boolean isTimeLinear() {
		if (period != GROUPTICKVIEW && period != GROUPVOLUMEVIEW)
			return true;
		return false;
	}

	/**
	 * Overloads rather than overrides equals(Object), so hash-based collections and equals(Object)
	 * calls still compare identity; this version compares kind and count.
	 */
	public boolean equals(ChartPeriod period2) {
		boolean result = false;
		if (period2 == null) {
			return result;
		}
		if (nbunits == period2.nbunits && period == period2.period) {
			return true;
		}
		return result;
	}

	/**
	 * Gives minutes for minute and hour kinds and days for daily and above, so values are
	 * comparable only within one family: 2 hours gives 120, 3 weeks 21 and 1 month 30. Seconds,
	 * grouped views and unlisted kinds give 0.
	 */
	public int getNbUnitsInMinutesOrDays() {
		int result = 0;
		switch (getPeriod()) {
			case INTRADAYHOUR:
				result = getNbunits() * 60;
				break;
			case INTRADAYMIN:
				result = getNbunits();
				break;
			case INTRADAYSEC:
			case GROUPTICKVIEW:
			case GROUPVOLUMEVIEW:
				break;
			case DAILY:
				result = getNbunits();
				break;
			case WEEKLY:
				result = getNbunits() * 7;
				break;
			case MONTHLY:
				result = getNbunits() * 30;
				break;
			case QUARTERLY:
				result = getNbunits() * 90;
				break;
			case YEARLY:
				result = getNbunits() * 365;
				break;
		}
		return result;
	}

    /**
     * An intraday source may go only to an intraday target, and a daily-or-longer source may go to
     * any intraday target. Equal periods pass. Otherwise both must be time linear and the source
     * must be strictly larger: by count when the kinds match (5 minutes to 1 minute passes, 1 to 5
     * fails), or else by getNbUnitsInMinutesOrDays (1 hour, 60, to 15 minutes, 15, passes; 1 week,
     * 7, to 1 day, 1, passes). Both arguments must be non-null.
     */
    public static boolean canTransferObject(ChartPeriod sourceperiod, ChartPeriod destperiod) {
        if ((sourceperiod.isIntraday())) {
            if ((destperiod.isIntraday())) {
                if (sourceperiod.equals(destperiod)) {
                    return true;
                }
                if (sourceperiod.isTimeLinear()) {
                    if (destperiod.isTimeLinear()) {
                        if (sourceperiod.getPeriod() == destperiod.getPeriod()) {
                            if (sourceperiod.getNbunits() > destperiod.getNbunits()) {
                                return true;
                            } else {
                                return false;
                            }
                        } else if (sourceperiod.getNbUnitsInMinutesOrDays() > destperiod.getNbUnitsInMinutesOrDays()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if ((destperiod.isIntraday())) {
            return true;
        } else if (sourceperiod.equals(destperiod)) {
            return true;
        } else if (sourceperiod.isTimeLinear()) {
            if (destperiod.isTimeLinear()) {
                if (sourceperiod.getPeriod() == destperiod.getPeriod()) {
                    if (sourceperiod.getNbunits() > destperiod.getNbunits()) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (sourceperiod.getNbUnitsInMinutesOrDays() > destperiod.getNbUnitsInMinutesOrDays()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

	/**
	 * Final, so subclasses cannot change the label. Counts appear only for hours, minutes,
	 * multi-day and grouped views. Seconds always read as 1, weekly to yearly ignore the count,
	 * and XMINUTESVIEW, TICKBYTICKVIEW and XDAYSVIEW give an empty string.
	 */
	public final String toString() {
		String title = "";
		switch (getPeriod()) {
			case INTRADAYHOUR:
				if (getNbunits() == 1) {
					title = "1 " + TextsManager.getString("common.hourtitle");
				} else {
					title = getNbunits() + " " + TextsManager.getString("common.multihourtitle");
				}
				break;
			case INTRADAYMIN:
				if (getNbunits() == 1) {
					title = "1 " + TextsManager.getString("common.minutetitle");
				} else {
					title = getNbunits() + " " + TextsManager.getString("common.multiminutetitle");
				}
				break;
			case INTRADAYSEC:
				title = "1 " + TextsManager.getString("common.secondtitle");
				break;
			case DAILY:
				if (getNbunits() == 1) {
					title = TextsManager.getString("common.msgScaleDaily");
				} else {
					title = getNbunits() + " " + TextsManager.getString("common.multidaytitle");
				}
				break;
			case GROUPTICKVIEW:
				if (getNbunits() == 1) {
					title = TextsManager.getString("common.tickbyticktitle");
				} else {
					title = getNbunits() + " " + TextsManager.getString("common.tickstitle");
				}
				break;
			case GROUPVOLUMEVIEW:
				title = getNbunits() + " " + TextsManager.getString("common.volumestitle");
				break;
			case WEEKLY:
				title = TextsManager.getString("common.msgScaleWeekly");
				break;
			case MONTHLY:
				title = TextsManager.getString("common.msgScaleMonthly");
				break;
			case QUARTERLY:
				title = TextsManager.getString("common.msgScaleQuarterly");
				break;
			case YEARLY:
				title = TextsManager.getString("common.msgScaleYearly");
				break;
		}
		return title;
	}
}
