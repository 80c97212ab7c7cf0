package com.evletec.dialer;

import android.widget.SeekBar;

// keep period bar: the label follows the bar, saveSettings reads the bar itself
class DuringSeekListener implements SeekBar.OnSeekBarChangeListener {
	final RecSettingActivity activity;

	DuringSeekListener(RecSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.updateDuringMessage(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
