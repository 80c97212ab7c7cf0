/*
 * Hides a view after a delay, together with HideTimerThread. A what-1 message carries the delay in
 * arg1 and starts a timer thread or, if one runs, moves its wake time later; the thread's what-0
 * message clears the timer and sets the view GONE, so the next what-1 starts a new thread.
 */
package com.evletec.dialer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class HideTimerHandler extends Handler
{
    private HideTimerThread timer = null;
    private View view;

    public HideTimerHandler(View v)
    {
        view = v;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                long wakeTime = System.currentTimeMillis() + msg.arg1;
                if(timer == null)
                {
                    timer = new HideTimerThread(this, this);
                    timer.setWakeTime(wakeTime);
                    timer.start();
                }
                else
                {
                    timer.setWakeTime(wakeTime);
                }
                break;
            case 0:
                timer = null;
                view.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
