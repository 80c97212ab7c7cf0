/*
 * Callback interface with separate notifications for open and close events.
 */
package com.evletec.dialer.listener;

public interface PanelListener {
    public void onOpen();
    public void onClose();
}
