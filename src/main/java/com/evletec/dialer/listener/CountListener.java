/*
 * Callback interface with one method that receives the new integer count.
 */
package com.evletec.dialer.listener;

public interface CountListener {
    public void onCountChanged(int count);
}
