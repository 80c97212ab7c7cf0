/*
 * Handles the password dialog's second button: it starts CallRecService with the
 * "com.evletec.dialer.SendEmil" action and then hides the soft keyboard opened for the password
 * box. The typed text is not read; the box only supplies a Context and a window token.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class EmailSendListener implements DialogInterface.OnClickListener {
        final EditText passwordBox;

        EmailSendListener(EditText pb) {
            passwordBox = pb;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Context context = passwordBox.getContext();
            Intent	mailIntent = new Intent(context, CallRecService.class);
            mailIntent.setAction("com.evletec.dialer.SendEmil");
            context.startService(mailIntent);

            InputMethodManager imm = (InputMethodManager)passwordBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordBox.getWindowToken(), 0);
        }
    }
