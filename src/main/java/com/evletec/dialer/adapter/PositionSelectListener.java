package com.evletec.dialer.adapter;

import com.evletec.dialer.MainActivity;
import com.evletec.dialer.listener.ValueListener;

class PositionSelectListener implements ValueListener {
    final RecordingAdapter adapter;

    PositionSelectListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onValueChanged(int position) {
        // Clears the password flag before expanding, so later row clicks expand without the
        // PIN.
        MainActivity.recPasswordChecked = false;
        adapter.toggleExpanded(position);
    }
}
