/*
 * Runs the owning LogListAdapter's scheduleProgressUpdate when a handler executes it.
 */
package com.evletec.dialer.adapter;

class RefreshRunnable implements Runnable {
	final LogListAdapter owner;

	RefreshRunnable(LogListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.scheduleProgressUpdate();
	}
}
