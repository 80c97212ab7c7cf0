/*
 * Callback from the password dialog: it clears the global recPasswordChecked flag, so later taps
 * select rows directly, then selects the given position.
 */
package com.evletec.dialer.adapter;

import com.evletec.dialer.MainActivity;
import com.evletec.dialer.listener.ValueListener;

class SelectCallback implements ValueListener {
    final DetailAdapter owner;
    SelectCallback(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onValueChanged(int position) {
        MainActivity.recPasswordChecked = false;
        owner.selectPosition(position);
    }
}
