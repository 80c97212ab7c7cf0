package com.evletec.dialer.listener;

/**
 * Receives refreshes of the dial key size and the placement and shape to select.
 */
public interface PageListener {
    public void onRefresh();
    public void selectPlacement(int placement);
    public void selectShape(int shape);
}
