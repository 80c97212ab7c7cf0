/*
 * Posted one second ahead by scheduleProgress; each run calls it again to keep the loop going.
 */
package com.evletec.dialer.adapter;

class ProgressUpdater implements Runnable {
    final DetailAdapter owner;
    ProgressUpdater(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.scheduleProgress();
    }
}
