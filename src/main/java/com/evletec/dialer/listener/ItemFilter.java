package com.evletec.dialer.listener;

/**
 * Offered a back press: source 0 is the activity's back key, 1 the dial field's. Returns true
 * when the press was used.
 */
public interface ItemFilter {
    public boolean accept(int source);
}
