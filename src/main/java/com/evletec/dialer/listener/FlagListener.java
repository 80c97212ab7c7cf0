/*
 * Callback interface with one method told a boolean flag's new value.
 */
package com.evletec.dialer.listener;

public interface FlagListener {
    public void onFlagChanged(boolean flag);
}
