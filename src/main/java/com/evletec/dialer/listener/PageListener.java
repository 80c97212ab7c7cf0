package com.evletec.dialer.listener;

/**
 * Receives page refreshes and page additions or removals by page number.
 */
public interface PageListener {
    public void onRefresh();
    public void onPageAdded(int page);
    public void onPageRemoved(int page);
}
