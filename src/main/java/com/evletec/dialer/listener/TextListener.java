/*
 * Callback receiving a selected string item, alone or together with a boolean flag.
 */
package com.evletec.dialer.listener;

public interface TextListener {
    public void onItemSelected(String item);
    public void onItemSelectedWithFlag(String item, boolean flag);
}
