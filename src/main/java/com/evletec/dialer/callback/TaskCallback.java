package com.evletec.dialer.callback;

/**
 * Told when a background task on the selected recordings is done.
 */
public interface TaskCallback {
    void onTaskDone(int result);
}
