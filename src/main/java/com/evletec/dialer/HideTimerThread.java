/*
 * Background countdown for HideTimerHandler: sleeps in one-second steps until the volatile wake
 * time, which the handler may push later at any moment, has passed, then posts what 0 to the
 * handler. The hide can therefore land up to about a second late.
 */
package com.evletec.dialer;

import android.os.Message;

class HideTimerThread extends Thread
{
    final HideTimerHandler target;
    private volatile long wakeTime = 0;
    HideTimerHandler handler;

    public HideTimerThread(HideTimerHandler target, HideTimerHandler handler)
    {
        super();
        this.target = target;
        this.handler = handler;
    }

    public void	setWakeTime(long wake)
    {
        wakeTime = wake;
    }

    @Override
    public void run()
    {
        super.run();
        do
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        } while(System.currentTimeMillis() < wakeTime);
        Message msg = Message.obtain(handler, 0);
        handler.sendMessage(msg);
    }
}
