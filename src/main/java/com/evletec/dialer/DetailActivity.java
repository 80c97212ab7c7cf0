package com.evletec.dialer;

import android.app.Activity;

/**
 * The activity that DetailCloseListener closes.
 */
public class DetailActivity extends Activity {
}
