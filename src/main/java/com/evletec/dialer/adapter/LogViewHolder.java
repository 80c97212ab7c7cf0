package com.evletec.dialer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

/**
 * Looks up the row's child views once per inflated row so binding skips repeated findViewById
 * calls. An id missing from the layout leaves its field null.
 */
public class LogViewHolder extends RecyclerView.ViewHolder {
    View layout;
    ImageView checkIcon;
    TextView nameText;
    ImageView typeIcon;
    TextView dateText;
    TextView durationText;
    TextView sizeText;
    ImageView lockIcon;
    ImageView encIcon;
    ImageView backIcon;
    ImageView lockItemIcon;
    ImageView playIcon;
    TextView playTimeText;
    TextView playMaxText;
    SeekBar playSeekBar;

    public LogViewHolder(View view) {
        super(view);

        // Kept as a plain View, so no cast is needed for this id.
        layout = view.findViewById(R.id.layoutLogListItem);
        checkIcon = (ImageView) view.findViewById(R.id.ivCheck);
        nameText = (TextView) view.findViewById(R.id.tvName);
        typeIcon = (ImageView) view.findViewById(R.id.ivType);
        dateText = (TextView) view.findViewById(R.id.tvDate);
        durationText = (TextView) view.findViewById(R.id.tvDuration);
        sizeText = (TextView) view.findViewById(R.id.tvSize);
        lockIcon = (ImageView) view.findViewById(R.id.ivLock);
        encIcon = (ImageView) view.findViewById(R.id.ivEnc);
        backIcon = (ImageView) view.findViewById(R.id.ivBack);
        lockItemIcon = (ImageView) view.findViewById(R.id.ivLockItem);
        playIcon = (ImageView) view.findViewById(R.id.ivPlay);
        playTimeText = (TextView) view.findViewById(R.id.tvPlayTime);
        playMaxText = (TextView) view.findViewById(R.id.tvPlayMax);
        playSeekBar = (SeekBar) view.findViewById(R.id.seekBarPlay);
    }
}
