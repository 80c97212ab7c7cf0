/*
 * Tells the settings activity which format is chosen each time the radio selection changes.
 */
package com.evletec.dialer;

import android.widget.RadioGroup;

import com.evletec.dialer_lite.R;

// format radio group: quality applies to MP4 only
class FormatChangeListener implements RadioGroup.OnCheckedChangeListener {
	final RecSettingActivity activity;

	FormatChangeListener(RecSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the 3GP button gives 0; any other checked id, including -1 when the group is
		// cleared, gives 1.
		activity.updateQualityState(checkedId == R.id.rb3GP ? 0 : 1);
	}
}
