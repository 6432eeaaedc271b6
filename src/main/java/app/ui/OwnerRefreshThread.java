/*
 * Thread that calls refresh(true) on its owning chart panel when run.
 */
package app.ui;

final class OwnerRefreshThread extends Thread {
	private final ChartPanel3 owner;

	OwnerRefreshThread(ChartPanel3 owner) {
		super();
		this.owner = owner;
	}

	public final void run() {
		this.owner.refresh(true);
	}
}
