/*
 * Runnable that plays the standard key-click sound effect on the stored view when run.
 */
package com.evletec.dialer;

import android.media.AudioManager;
import android.view.View;

final class ClickSoundTask implements Runnable {
        final View view;

        ClickSoundTask(View v) { view = v;}

        @Override
        public void run() {
            view.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
}
