/*
 * On a ValueListener callback, clears MainActivity.recPasswordChecked and then calls the owning
 * adapter's collapseOffscreen with the given position.
 */
package com.evletec.dialer.adapter;

import com.evletec.dialer.MainActivity;

class SelectionListener implements com.evletec.dialer.listener.ValueListener
{
    final LogListAdapter owner;

    SelectionListener(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onValueChanged(final int position) {
        MainActivity.recPasswordChecked = false;
        this.owner.collapseOffscreen(position);
    }
}
