/*
 * Wraps a fixed timestamp as a session limit tagged DATE, adding the time to its text form.
 */
package app.ui;

public final class DateValue extends SessionLimit implements TimedValue {
	
	private final long time;
	
	public DateValue(long time) {
		
		super("DATE");
		this.time = time;
		
	}

	public final long getTime() {
		
		return time;
		
	}
	
	public final String toString() {
		
		return super.toString() + " " + time;
		
	}

}
