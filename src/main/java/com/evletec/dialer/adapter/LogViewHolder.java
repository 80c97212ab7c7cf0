/*
 * Holds the views of one recording row, each looked up once when the holder is created so later
 * binds reuse them instead of searching the view tree again. The fields are package-private, so
 * classes in this package can use them directly.
 */
package com.evletec.dialer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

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

        // Each lookup runs against the inflated row view; an id absent from that layout leaves its
        // field null, so callers cannot assume every field is set.
        layout = view.findViewById(R.id.layoutLogListItem);
        checkIcon = view.findViewById(R.id.ivCheck);
        nameText = view.findViewById(R.id.tvName);
        typeIcon = view.findViewById(R.id.ivType);
        dateText = view.findViewById(R.id.tvDate);
        durationText = view.findViewById(R.id.tvDuration);
        sizeText = view.findViewById(R.id.tvSize);
        lockIcon = view.findViewById(R.id.ivLock);
        encIcon = view.findViewById(R.id.ivEnc);
        backIcon = view.findViewById(R.id.ivBack);
        lockItemIcon = view.findViewById(R.id.ivLockItem);
        playIcon = view.findViewById(R.id.ivPlay);
        playTimeText = view.findViewById(R.id.tvPlayTime);
        playMaxText = view.findViewById(R.id.tvPlayMax);
        playSeekBar = view.findViewById(R.id.seekBarPlay);
    }
}
