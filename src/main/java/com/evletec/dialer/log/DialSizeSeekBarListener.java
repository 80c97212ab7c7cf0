/*
 * Turns seek-bar drags on the dial editor into key sizes. The progress is an offset added to the
 * key view's minimum width and is clamped to its current maximum.
 */
package com.evletec.dialer.log;

import android.widget.SeekBar;

class DialSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final EditDialFragment editFragment;

	DialSizeSeekBarListener(EditDialFragment fragment) { editFragment = fragment; }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	// size is only adjustable with the custom placement (3)
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean dragged) {
		// Progress set from code arrives with dragged false and is ignored, so the setProgress
		// call below does not resize the keys a second time.
		if(dragged && editFragment.dialKeysView.getPlacement() == 3) {
			int maxSize = (int)editFragment.dialKeysView.getCurMaxSize();
			// For example, with min 40, max 100 and progress 70 the sum is 110, so the progress
			// becomes 60 and the size 100.
			if(editFragment.dialKeysView.getMinw() + progress > maxSize) {
				progress = maxSize - editFragment.dialKeysView.getMinw();
				editFragment.sizeSeekBar.setProgress(progress);
			}
			editFragment.dialKeysView.setDialSize(editFragment.dialKeysView.getMinw() + progress);
		}
	}
}
