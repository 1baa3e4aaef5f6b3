package org.callemex.ovo.input;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * VolumeMonitor lets you monitor changes to the system alarm volume. You'll
 * receive notifications via VolumeLevelListener.
 */
public final class VolumeMonitor {
  
	private final ContentObserver observer;  // null if sound is disabled
	private final ContentResolver resolver;
	
  public VolumeMonitor(final Context context,
  		                 final SharedPreferences settings,
  		                 final VolumeLevelListener listener,
  		                 final Handler handler) {
  	// With sound enabled the alarm stream is observed for the monitor's lifetime; otherwise
  	// nothing is registered and stop() does nothing.
  	if (settings.getBoolean("play_sound", true)) {
      final AudioManager audioManager =
      		(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      observer = new VolumeObserver(this, audioManager, listener, handler);
      resolver = context.getContentResolver();
      // Registers on the whole system settings tree with descendants, since the volume change
      // arrives as a settings change.
      resolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer);
      // Report the current volume level as soon as we fire up
      observer.onChange(false);
    } else {
      observer = null;
      resolver = null;
      // Sound is disabled; report level 4 instead of a volume level
      listener.onLevelChanged((byte) 4);
    }
  }

  public final void stop() {
  	// The resolver is null exactly when no observer was registered.
  	if (resolver != null) resolver.unregisterContentObserver(observer);
  }
}
