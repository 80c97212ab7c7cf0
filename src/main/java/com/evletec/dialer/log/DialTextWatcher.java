/*
 * Keeps the dial pad's contact list in step with the edit field. On each change it asks
 * CallRecUtils, with the fragment's sort mode, whether the text is a phone number. Numbers are
 * reformatted while the dial keys are hidden and then filter the list by number; any other text
 * filters it by name.
 */
package com.evletec.dialer.log;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.FormatUtils;

class DialTextWatcher implements TextWatcher {

	final DialPadFragment dialFragment;

	DialTextWatcher(DialPadFragment fragment) { dialFragment = fragment; }

	@Override
	public void afterTextChanged(Editable editable) { }

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int before, int after) { }

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		String number = sequence.toString();
		// The selection is read before any rewrite so it can be mapped onto the formatted text.
		int selStart = dialFragment.editText.getSelectionStart();
		int selEnd = dialFragment.editText.getSelectionEnd();
		if(number != null) {
			if(CallRecUtils.isPhoneNumber(number, dialFragment.sortMode)) {
				// While the dial keys are visible, formatting is done by DialPadFragment's key
				// handler instead.
				if(dialFragment.dialKeyLayout.getVisibility() != View.VISIBLE) {
					String formattedNumber = FormatUtils.formatPhoneNumber(dialFragment.editText.getContext(), number);
					// setText fires this watcher again; the inequality check lets that nested pass
					// skip rewriting when the text is already formatted.
					if(formattedNumber != null && formattedNumber.compareTo(number) != 0) {
						int[] res = FormatUtils.mapCursorPositions(number, formattedNumber, selStart, selEnd);
						selStart = res[0];
						selEnd = res[1];
						dialFragment.editText.setText(formattedNumber);
						dialFragment.editText.setSelection(selStart, selEnd);
					}
				}
				if(number.length() > 0) {
					dialFragment.contactList.filterByNumber(number);
				} else {
					dialFragment.contactList.filterByNumber("");
				}
			} else {
				if(number.length() > 0) {
					dialFragment.contactList.filterByName(number);
				} else {
					dialFragment.contactList.filterByName("");
				}
			}
		}
	}
};
