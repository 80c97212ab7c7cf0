package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

class ItemViewHolder {
	final LogListAdapter owner;
	int position;
	View rootView;
	ImageView iconView;
	TextView titleView;
	TextView infoText;
	TextView timeText;
	ImageView typeIcon;
	TextView nameText;
	TextView typeText;
	ImageLoadTask loadTask;
	SeekBar progressBar;
	ImageView lockIcon;
	ImageView encIcon;
	ImageView playIcon;
	CTextView wrapTextView;

	ItemViewHolder(LogListAdapter owner) {
		this.owner = owner;
		// -1 marks a holder not yet bound to a row.
		this.position = -1;
	}
}
