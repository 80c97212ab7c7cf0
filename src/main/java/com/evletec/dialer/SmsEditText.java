/*
 * Shows a live SMS length counter beside the text. setLayoutView stores a container and its
 * tvLength child. Each text change, while that child is visible, splits the text with
 * SmsManager.divideMessage and shows the length of the last part, adding " / N" when there is more
 * than one part.
 */
package com.evletec.dialer;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

import java.util.ArrayList;

public class SmsEditText extends android.support.v7.widget.AppCompatEditText{

    private TextView lengthView = null;
    private View layoutView = null;
	public SmsEditText(Context context) {
		super(context);
	}

	public SmsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        // 親クラスのメソッド呼び出し
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // 表示するTextViewが設定されている場合、文字数を更新
        if ((lengthView != null) && (lengthView.getVisibility() == View.VISIBLE)) {
            // Before setLayoutView is called lengthView is null, so no counting happens.
            updateCounter(text.toString());
        }
    }

    /**
     * SMSの文字数を表示するTextViewを含むViewを設定
     */
    public void setLayoutView(View layoutView) {
    	this.layoutView = layoutView;
        this.lengthView = layoutView.findViewById(R.id.tvLength);
    }

    /**
     * 文字数を更新する
     */
    private void updateCounter(String text){

        if ((text == null) || (text.length() < 0)) {
            return;
        }

        SmsManager smsmgr = SmsManager.getDefault();
        ArrayList<String> smsparts = smsmgr.divideMessage(text.toString());

        int last = 0;
        if (smsparts.size() > 0) {
            last = smsparts.get(smsparts.size() - 1).length();
        }

        // For example, text that splits into 3 parts with 40 characters in the last part shows "40
        // / 3". A result with no parts clears the counter.
        if (smsparts.size() == 1) {
            lengthView.setText(Integer.toString(last));
        } else if (smsparts.size() > 1) {
            lengthView.setText(Integer.toString(last) + " / " + Integer.toString(smsparts.size()));
        } else {
            lengthView.setText("");
        }

        layoutView.invalidate();

    }

}
