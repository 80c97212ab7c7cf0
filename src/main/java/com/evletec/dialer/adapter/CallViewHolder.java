/*
 * Holds the views of a call row: the summary face (icon, duration, date) and the player face
 * (back, lock and play buttons, elapsed and total time, seek bar). Each is looked up by id in the
 * inflated row passed in, so an id missing from that layout leaves its field null.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

public class CallViewHolder extends BaseViewHolder {
    ImageView icon;          // 아이템 아이콘
    TextView durationText;   // 통화 지속 시간(문자)
    TextView dateText;       // 날짜와 시간(문자)

    ImageView backImage;
    ImageView lockIcon;

    ImageView playIcon;
    TextView playTime;
    TextView playMax;
    SeekBar seekBar;
    
    public CallViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        icon = itemView.findViewById(R.id.ivIcon);
        durationText = itemView.findViewById(R.id.tvItemDuration);
        dateText = itemView.findViewById(R.id.tvItemDate);
        
        backImage = itemView.findViewById(R.id.ivBack);
        lockIcon = itemView.findViewById(R.id.ivLockItem);
        playIcon = itemView.findViewById(R.id.ivPlay);
        playTime = itemView.findViewById(R.id.tvPlayTime);
        playMax = itemView.findViewById(R.id.tvPlayMax);
        seekBar = itemView.findViewById(R.id.seekBarPlay);
    }
}
