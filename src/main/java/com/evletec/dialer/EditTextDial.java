package com.evletec.dialer;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.evletec.dialer.listener.ItemFilter;

/**
 * The dial pad's text field. Back while the soft keyboard is up goes to the handler first
 * (accept(1)); the mode picks the keyboard: 1 name search, 2 number search.
 */
public class EditTextDial extends AppCompatEditText {
    private ItemFilter backPressHandler = null;

    public EditTextDial(Context context) {
        super(context);
    }

    public EditTextDial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackPressHandler(ItemFilter handler) {
        backPressHandler = handler;
    }

    public void setMode(int mode) {
        setInputType(mode == 1 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backPressHandler != null && backPressHandler.accept(1)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
