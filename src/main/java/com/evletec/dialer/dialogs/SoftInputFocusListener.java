/*
 * Focus handler for the number field. When the field gains focus, it sets the dialog window to
 * always show the soft keyboard. Losing focus changes nothing.
 */
package com.evletec.dialer.dialogs;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {

    final EditNumberDialog dialog;

    SoftInputFocusListener(EditNumberDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dialog.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
