package com.evletec.dialer.log;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.HideTimerHandler;
import com.evletec.dialer.SmsEditText;
import com.evletec.dialer.adapter.DetailAdapter;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer_lite.R;

/**
 * Calls and messages of one contact as bubbles, newest first, with a date label while scrolling
 * and a compose box that counts SMS length and parts.
 */
public class RecordDetailFragment extends Fragment implements IndexListener {
    ItemGroup group = null;
    DetailAdapter adapter = null;
    RecyclerView recyclerView = null;
    View labelLayout = null;
    private HideTimerHandler labelHelper;

    /**
     * Used when the framework recreates the fragment; with no group the list stays empty.
     */
    public RecordDetailFragment() {
    }

    public RecordDetailFragment(ItemGroup logs) {
        group = logs;
    }

    final void updateLabelPosition() {
        CallRecUtils.updateRecyclerLabel(recyclerView, adapter, labelLayout, labelHelper);
    }

    /**
     * 0 reloads the list with a new adapter, since DetailAdapter reads its settings only when
     * built; the old player is released. 2 rereads the speaker setting.
     */
    @Override
    public void onIndexChanged(int index) {
        if (adapter == null)
            return;
        if (index == 0) {
            adapter.releasePlayer();
            adapter = new DetailAdapter(recyclerView.getContext(), recyclerView);
            adapter.setItems(group);
            recyclerView.setAdapter(adapter);
        } else if (index == 2) {
            adapter.loadSettings(recyclerView.getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_record_detail, container, false);
        recyclerView = rootView.findViewById(R.id.rvDetail);
        // DetailAdapter and CallRecUtils cast the layout manager to LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        if (group != null) {
            adapter = new DetailAdapter(rootView.getContext(), recyclerView);
            // The item count reads the list, so it is set before the adapter.
            adapter.setItems(group);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addOnScrollListener(new DetailScrollListener(this));
        labelLayout = rootView.findViewById(R.id.layoutLabel);
        labelHelper = new HideTimerHandler(labelLayout);
        SmsEditText smsEdit = rootView.findViewById(R.id.etSms);
        smsEdit.setLayoutView(rootView.findViewById(R.id.layoutSms));
        return rootView;
    }

    @Override
    public void onPause() {
        if (adapter != null)
            adapter.pausePlayback(true);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null)
            adapter.releasePlayer();
        super.onDestroyView();
    }
}
