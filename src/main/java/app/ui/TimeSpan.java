/*
 * Mutable record of a labelled span with start/end indices, times and an active flag.
 */
package app.ui;

public final class TimeSpan {
	public boolean active;
	public int endIndex;
	public long endTime;
	public String label;
	public int startIndex;
	public long startTime;
}
