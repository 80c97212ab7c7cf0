/*
 * Checks the password dialog's input against the stored password and, on a match, calls the static
 * CallRecUtils.callback with pendingPosition. The value under "rec_password" is decrypted with
 * CallRecUtils.decryptString, so an unset value, a failed decrypt, input under four characters or
 * no registered callback all count as a mismatch and show a toast. The soft keyboard is hidden
 * whatever the outcome.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

final class PasswordCheckListener implements DialogInterface.OnClickListener {
        final EditText passwordBox;

        PasswordCheckListener(EditText pb) {
            passwordBox = pb;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            boolean check = false;
            Context context = passwordBox.getContext();

            String	input = passwordBox.getText().toString();
            // Four characters is the shortest input considered; shorter entries fail without
            // touching preferences.
            if (input != null && input.length() >= 4 && CallRecUtils.callback != null)
            {
                SharedPreferences	pref = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
                String  encryptedPassword = pref.getString("rec_password", "");
                String	storedPassword = CallRecUtils.decryptString(context, encryptedPassword);
                if (storedPassword != null && input.equals(storedPassword))
                {
                    CallRecUtils.callback.onValueChanged(CallRecUtils.pendingPosition);
                    check = true;
                }
            }

            if (!check)
            {
                String	msg = context.getString(R.string.rec_password_diff);
                Toast.makeText(passwordBox.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordBox.getWindowToken(), 0);
        }
    }
