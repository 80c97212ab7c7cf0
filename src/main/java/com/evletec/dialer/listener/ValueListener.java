/*
 * Callback interface with one method receiving the changed integer value.
 */
package com.evletec.dialer.listener;

public interface ValueListener {
    public void onValueChanged(int value);
}
