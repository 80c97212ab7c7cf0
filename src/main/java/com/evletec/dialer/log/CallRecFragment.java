/*
 * Lists recordings from RecordDao through RecordingAdapter under a header toolbar that shows
 * either the settings button or, in select mode 1, the count and the actions. Two lists hold the
 * state: items has every row and selectedItems the chosen ones. selectAll and refreshList keep
 * both lists, allSelected and the toolbar in step. Share, decrypt and encrypt run as tasks on
 * selectedItems and report back through onTaskDone, which reloads everything.
 */
package com.evletec.dialer.log;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evletec.dialer.CallLogManager;
import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.DividerItemDecoration;
import com.evletec.dialer.MainActivity;
import com.evletec.dialer.RecordDao;
import com.evletec.dialer.adapter.RecordingAdapter;
import com.evletec.dialer.callback.TaskCallback;
import com.evletec.dialer.dialogs.FileEncodeTask;
import com.evletec.dialer.dialogs.ShareRecordingTask;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.RangeList;
import com.evletec.dialer_lite.R;

/**
 * The recordings list. A header selects all rows and, while rows are selected, deletes, shares,
 * decrypts or encrypts them. With the recording PIN on, the list stays empty until the PIN is
 * entered.
 */
public class CallRecFragment extends Fragment implements IndexListener, TaskCallback, View.OnClickListener {
    RecyclerView listView;
    /**
     * refreshList replaces both lists with new objects rather than clearing them, and hands the
     * new items to the adapter.
     */
    RangeList items = new RangeList();
    RangeList selectedItems = new RangeList();
    RecordingAdapter adapter;
    /** Removes the RecInfo row of a deleted recording. */
    RecordDao recordDao;
    /** Removes the call log's link to a deleted recording. */
    CallLogManager callLogManager;
    boolean allSelected = false;
    View toolbar;
    /**
     * Only 0 and 1 are used; setSelectMode is the only writer.
     */
    int selectMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_call_rec, container, false);
        toolbar = rootView.findViewById(R.id.layoutRecHeader);
        listView = rootView.findViewById(R.id.rvRec);
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        listView.addItemDecoration(new DividerItemDecoration(listView.getContext(), LinearLayout.VERTICAL));
        recordDao = new RecordDao(listView.getContext());
        callLogManager = new CallLogManager(listView.getContext());

        // The adapter starts with the empty items list; refreshList gives it the loaded one.
        adapter = new RecordingAdapter(items, listView.getContext(), listView);
        adapter.setItemClickListener(new SelectToggleListener(this));
        listView.setAdapter(adapter);

        // All six header buttons share this fragment's onClick, which tells them apart by view id.
        toolbar.findViewById(R.id.ivCheck).setOnClickListener(this);
        toolbar.findViewById(R.id.btRecDelete).setOnClickListener(this);
        toolbar.findViewById(R.id.btRecShare).setOnClickListener(this);
        toolbar.findViewById(R.id.btRecDecrypt).setOnClickListener(this);
        toolbar.findViewById(R.id.btRecEncrypt).setOnClickListener(this);
        toolbar.findViewById(R.id.btRecSetting).setOnClickListener(this);

        // With the PIN on, refreshList is not called here; setSelectMode(0) still draws the
        // toolbar, so the counter reads "0 / 0" until rows are loaded.
        if (MainActivity.recPasswordChecked) {
            setSelectMode(0);
            CallRecUtils.showPasswordDialog(getActivity(), new RecordingDisabledRefresh(this), 0);
        } else {
            refreshList();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivCheck) {
            // Pressing while all are selected clears the selection. With no rows the argument is
            // always false, so select mode never opens on an empty list. Example: 3 rows, none
            // selected, gives select true, three rows selected and "3 / 3".
            selectAll(!allSelected && items.size() > 0);
        } else if (id == R.id.btRecDelete) {
            // Nothing is deleted until the positive button of this dialog is pressed.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.rec_del_confirm)
                    .setPositiveButton(R.string.op_ok, new DeleteConfirmListener(this))
                    .setNegativeButton(R.string.op_cancel, new DeleteCancelListener(this)).show();
        } else if (id == R.id.btRecShare || id == R.id.btRecDecrypt) {
            // One task class serves both buttons: true shares, false decrypts.
            ShareRecordingTask task = new ShareRecordingTask(getActivity(), id == R.id.btRecShare);
            task.setListener(this);
            // The task gets the current selection list; its onTaskDone leads to refreshList.
            task.execute(selectedItems);
        } else if (id == R.id.btRecEncrypt) {
            FileEncodeTask task = new FileEncodeTask(getActivity());
            task.setListener(this);
            task.execute(selectedItems);
        } else if (id == R.id.btRecSetting) {
            // Both branches end in the same opener with value 0; with the PIN on, the dialog calls
            // it only after the PIN is entered.
            if (MainActivity.recPasswordChecked) {
                CallRecUtils.showPasswordDialog(getActivity(), new RecordingSettingsOpener(this), 0);
            } else {
                new RecordingSettingsOpener(this).onValueChanged(0);
            }
        }
    }

    /**
     * Rebuilds the selection from scratch, so rows are added in list order and none are
     * duplicated.
     */
    private void selectAll(boolean select) {
        allSelected = select;
        selectedItems.clear();
        for (AppInfo item : items) {
            item.setSelected(select);
            if (select) {
                selectedItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        setSelectMode(select ? 1 : 0);
    }

    /**
     * 0 shows the settings button, 1 the actions on the selected rows.
     */
    void setSelectMode(int mode) {
        selectMode = mode;
        // The two settings are opposite, so exactly one of the action row and the settings button
        // is visible.
        toolbar.findViewById(R.id.layoutRecActions).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        toolbar.findViewById(R.id.btRecSetting).setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        updateActionBar();
    }

    /**
     * Returns false for an empty list even though the loop finds no unselected row.
     */
    boolean isAllSelected() {
        for (AppInfo item : items) {
            if (!item.isSelected()) {
                return false;
            }
        }
        return items.size() > 0;
    }

    void updateActionBar() {
        TextView count = toolbar.findViewById(R.id.tvRecCount);
        // Shows selected over total, for example "2 / 5".
        count.setText(selectedItems.size() + " / " + items.size());
        ImageView check = toolbar.findViewById(R.id.ivCheck);
        check.setImageResource(allSelected ? R.drawable.rec_list_check : R.drawable.rec_uncheck);
    }

    /**
     * Reloads the rows from RecInfo and clears the selection.
     */
    void refreshList() {
        // Both lists and the flag are reset before setSelectMode, so updateActionBar reads the new
        // counts, for example "0 / 7".
        items = recordDao.getAll();
        selectedItems = new RangeList();
        allSelected = false;
        adapter.setRecordings(items);
        setSelectMode(0);
    }

    @Override
    public void onTaskDone(int result) {
        refreshList();
    }

    /**
     * 0: the log changed, reload (not while the PIN gate is up). 2: recording settings changed.
     */
    @Override
    public void onIndexChanged(int index) {
        // A log change is ignored while the PIN flag is on, so the rows are not shown before the
        // PIN is entered.
        if (index == 0 && !MainActivity.recPasswordChecked) {
            refreshList();
        } else if (index == 2) {
            // Rereads the adapter's preferences; indexes other than 0 and 2 do nothing.
            adapter.loadPreferences(listView.getContext(), true);
        }
    }

    @Override
    public void onPause() {
        // Pauses playback before the fragment leaves the screen; onDestroy below releases the
        // player.
        adapter.pausePlayback(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adapter.releasePlayer();
        super.onDestroy();
    }
}
