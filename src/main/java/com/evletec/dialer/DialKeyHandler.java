package com.evletec.dialer;

import android.os.Handler;
import android.os.Message;

import com.evletec.dialer.listener.TextListener;

/**
 * Handles queued dial pad key messages and passes the pressed key to the
 * listener.
 * 
 */
class DialKeyHandler extends Handler
{
  @Override
  public void handleMessage (Message msg)
  {
    // Other message codes are ignored.
    if (msg.what == 1)
    {
      TextListener listener = (TextListener)msg.obj;
      // The key is read from the static field when the message is handled, not when it was queued,
      // so a later press replaces it.
      if (DialKeysView.pressedKey != null &&
          DialKeysView.pressedKey.length() > 0 &&
          listener != null)
      {
        // Delete key deletes all text
        if (DialKeysView.pressedKey.equals("del"))
        {
          listener.onItemSelectedWithFlag("delAll", true);
        } else {
          listener.onItemSelected(DialKeysView.pressedKey);
        }
      }
    }
  }
}
