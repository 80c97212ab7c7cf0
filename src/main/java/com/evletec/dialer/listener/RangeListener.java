/*
 * Callback interface reporting a range's start and end as two separate calls.
 */
package com.evletec.dialer.listener;

public interface RangeListener {
    public void onRangeStart(int start);
    public void onRangeEnd(int end);
}
