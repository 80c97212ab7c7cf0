/*
 * Callback interface with one method that receives the newly chosen index.
 */
package com.evletec.dialer.listener;

public interface IndexListener {
    public void onIndexChanged(int index);
}
