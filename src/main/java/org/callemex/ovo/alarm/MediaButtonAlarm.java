/*
 * Sound alarm that, while ringing, registers a media-button receiver with the AudioManager so
 * media keys can stop it. Stop unregisters the receiver.
 */
package org.callemex.ovo.alarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public final class MediaButtonAlarm extends SoundAlarm {
    private ComponentName receiver;
    private AudioManager audioManager;
    private final Class receiverClass;

    public MediaButtonAlarm(final AudioManager audioManager, final boolean backgroundProcess) {
        this.audioManager = audioManager;
        // The receiver class is fixed at construction from the backgroundProcess flag.
        receiverClass = backgroundProcess ? BackgroundProcessMediaButtonReceiver.class : MediaButtonReceiver.class;
    }

    @Override
    public final void start(final SharedPreferences preferences, final Context packageContext) {
        super.start(preferences, packageContext);

        // Locking on this keeps a concurrent stop from clearing audioManager between the null
        // check and the registration.
        synchronized (this) {
            if (null != audioManager) {
                receiver = new ComponentName(packageContext, receiverClass);
                audioManager.registerMediaButtonEventReceiver(receiver);
            }
        }
    }

    @Override
    public final void stop(boolean keepNotification, boolean keepResources) {
        super.stop(keepNotification, keepResources);

        synchronized (this) {
            if (null != receiver) {
                audioManager.unregisterMediaButtonEventReceiver(receiver);
                receiver = null;
            }

            // Once stopped, a later start does not register the receiver again.
            audioManager = null;
        }
    }
}
