package com.evletec.dialer.listener;

/**
 * Returns true to keep the item at the given index.
 */
public interface ItemFilter {
    public boolean accept(int itemIndex);
}
