/*
 * Any click resets the owning LogListAdapter's playback by calling resetPlayback(false).
 */
package com.evletec.dialer.adapter;

import android.view.View;

class SwitchClickListener implements View.OnClickListener
{
    final LogListAdapter owner;

    SwitchClickListener(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(final View view) {
        this.owner.resetPlayback(false);
    }
}
