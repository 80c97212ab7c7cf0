/*
 * Holds the views of one LogListAdapter row, its position (-1 until bound) and a slot for its
 * ImageLoadTask.
 */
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
	TextView dateText;
	TextView playTimeText;
	ImageView typeIcon;
	TextView playMaxText;
	TextView durationText;
	ImageLoadTask loadTask;
	SeekBar progressBar;
	ImageView lockIcon;
	ImageView playIcon;
	ImageView backIcon;
	CTextView wrapTextView;

	ItemViewHolder(LogListAdapter owner) {
		this.owner = owner;
		this.position = -1;
	}
}
