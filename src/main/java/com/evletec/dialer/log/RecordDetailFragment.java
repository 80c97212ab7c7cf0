package com.evletec.dialer.log;

import android.app.Fragment;

import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.model.ItemGroup;

/**
 * Calls and messages of one contact. (skeleton: completed by the detail work)
 */
public class RecordDetailFragment extends Fragment implements IndexListener {
    ItemGroup group = null;

    public RecordDetailFragment() {
    }

    public RecordDetailFragment(ItemGroup logs) {
        group = logs;
    }

    @Override
    public void onIndexChanged(int index) {
    }
}
