/*
 * Touch-down listener that asks AudioManager to show the system volume panel for the alarm stream;
 * ADJUST_SAME leaves the level unchanged, so only the panel appears.
 */
package org.callemex.ovo;

import android.content.Context;
import android.media.AudioManager;

import org.callemex.ovo.view.tooltip.TouchDownListener;

final class VolumeRaiser implements TouchDownListener {
    private TimerActivity activity;

    VolumeRaiser(TimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTouchDown() {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
    }
}
