/*
 * Maps each settings change to an alarm-volume level (1 for zero, 2 below the threshold, 3
 * otherwise) and tells the listener only when that level differs from the last one reported.
 */
package org.callemex.ovo.input;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

final class VolumeObserver extends ContentObserver {
	
	private final AudioManager audioManager;
	private final VolumeLevelListener listener;
	private final float threshold;
	/**
	 * Starts at 0, which matches no level, so the first onChange always reports.
	 */
	private byte lastLevel;
	
	public VolumeObserver(VolumeMonitor monitor,
			AudioManager audioManager, VolumeLevelListener listener,
			Handler handler) {
		super(handler);
		this.audioManager = audioManager;
		this.listener = listener;
		// A maximum of 7 gives 2.45, so volumes 1 and 2 fall in level 2.
		threshold = 0.35f * audioManager.getStreamMaxVolume(
				AudioManager.STREAM_ALARM);
	}

  @Override
  public final boolean deliverSelfNotifications() {
    return false;
  }
  
  @Override
  public final void onChange(final boolean selfChange) {
  	final int streamVolume = audioManager.getStreamVolume(
  			AudioManager.STREAM_ALARM);
  	// 1: muted, 2: below the threshold, 3: otherwise
  	final int level =
  		0 == streamVolume ? 1 :
  			streamVolume < threshold ? 2 :
  				3;
  	if (level != lastLevel) listener.onLevelChanged(lastLevel = (byte) level);
  }
}
