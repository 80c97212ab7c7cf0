/*
 * Holds the views of a message row: bubble icon, message text and date, plus player-face views
 * looked up by the same ids as in CallViewHolder. Each is found by id in the inflated row, so an
 * id missing from the layout leaves its field null. bindSmsItem measures smsText to choose the
 * bubble icon.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

public class SmsViewHolder extends BaseViewHolder {
    ImageView icon;          // 아이템 아이콘
    TextView smsText;        // 문자 내용
    TextView dateText;       // 날짜와 시간(문자)

    ImageView backImage;
    ImageView lockIcon;

    ImageView playIcon;
    TextView playTime;
    TextView playMax;
    SeekBar seekBar;

    public SmsViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        icon = itemView.findViewById(R.id.ivIcon);
        smsText = itemView.findViewById(R.id.tvItemSms);
        dateText = itemView.findViewById(R.id.tvItemDate);

        backImage = itemView.findViewById(R.id.ivBack);
        lockIcon = itemView.findViewById(R.id.ivLockItem);
        playIcon = itemView.findViewById(R.id.ivPlay);
        playTime = itemView.findViewById(R.id.tvPlayTime);
        playMax = itemView.findViewById(R.id.tvPlayMax);
        seekBar = itemView.findViewById(R.id.seekBarPlay);
    }
}
