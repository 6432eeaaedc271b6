package app.ui;

/**
 * endOfDay and noLimit are shared constants, implicitly static and final.
 */
public interface TimeLimit extends Visitor {

	/** End of day time limit. */
	TimeLimit endOfDay = new SessionLimit("EOD");
	/** No time limit. */
	TimeLimit noLimit = new SessionLimit("NOLIM");

	String getLabel();
} // end of interface
