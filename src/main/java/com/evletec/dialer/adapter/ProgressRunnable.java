/*
 * A Runnable whose run simply calls the adapter's scheduleProgress, so that step can be posted as
 * a task.
 */
package com.evletec.dialer.adapter;

class ProgressRunnable implements Runnable {
    final RecordingAdapter adapter;

    ProgressRunnable(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.scheduleProgress();
    }
}
