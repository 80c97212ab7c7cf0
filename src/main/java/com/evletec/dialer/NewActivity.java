/*
 * Shows the activity_new layout and passes clicks on its confirm button to a ConfirmClickListener
 * that is given this activity.
 */
package com.evletec.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.evletec.dialer_lite.R;

public class NewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_new);
        Button confirmBtn = findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new ConfirmClickListener(NewActivity.this));
    }

}
