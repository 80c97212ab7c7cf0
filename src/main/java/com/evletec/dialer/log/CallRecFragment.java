package com.evletec.dialer.log;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evletec.dialer.adapter.RecordingAdapter;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.RangeList;

import java.util.ArrayList;

/**
 * The recordings list. (skeleton: completed by the recording work)
 */
public class CallRecFragment extends Fragment implements IndexListener {
    RecyclerView listView;
    RangeList items;
    ArrayList<AppInfo> selectedItems = new ArrayList<AppInfo>();
    RecordingAdapter adapter;
    ArrayList<AppInfo> cache = new ArrayList<AppInfo>();
    ArrayList<String> fileCache = new ArrayList<String>();
    boolean allSelected = false;
    View toolbar;
    int selectMode = 0;

    void setSelectMode(int mode) {
        selectMode = mode;
    }

    boolean isAllSelected() {
        return false;
    }

    void updateActionBar() {
    }

    void refreshList() {
    }

    @Override
    public void onIndexChanged(int index) {
    }
}
