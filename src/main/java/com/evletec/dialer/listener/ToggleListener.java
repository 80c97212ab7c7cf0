/*
 * Callback interface told the new checked state after a toggle.
 */
package com.evletec.dialer.listener;

public interface ToggleListener {
    public void onToggled(boolean isChecked);
}
