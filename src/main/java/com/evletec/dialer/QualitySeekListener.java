package com.evletec.dialer;

import android.widget.SeekBar;

// quality bar: the label follows the bar, saveSettings reads the bar itself
class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {
	final RecSettingActivity activity;

	QualitySeekListener(RecSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.updateSamplingMessage(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
