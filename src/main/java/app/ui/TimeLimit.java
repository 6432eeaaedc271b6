package app.ui;

/**
 * endOfDay and noLimit are shared constants, implicitly static and final.
 */
public interface TimeLimit extends Visitor {

	/** End of day time limit. */
	TimeLimit endOfDay = new SessionLimit("EOD");
	/** No time limit. */
	TimeLimit noLimit = new SessionLimit("NOLIM");
	/** Good till cancelled: no time limit. */
	TimeLimit GTC = noLimit;
	/** Good for the day. */
	TimeLimit GTD = endOfDay;
	TimeLimit DAY = endOfDay;
	/** What the server means by a missing until-date. */
	TimeLimit DEFAULT = noLimit;

	String getLabel();
} // end of interface
