/*
 * Combines a vibration alarm that it creates with a given sound alarm, starting and stopping
 * vibration first and sound second. It also serves as an ease-out sine Interpolator.
 */
package org.callemex.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.callemex.ovo.alarm.AlarmOutput;
import org.callemex.ovo.alarm.SoundAlarm;
import org.callemex.ovo.alarm.VibrateAlarm;

public class TimerStateComposite implements Interpolator, AlarmOutput {
	private final SoundAlarm sound;
	private final VibrateAlarm vibration;
	
	public TimerStateComposite(SoundAlarm sound) {
		vibration = new VibrateAlarm();
		
		this.sound = sound;
	}
	
	@Override
	public final double interpolate(double input) {
		// An input of 0.5 maps to about 0.707.
		return Math.sin(Math.PI * input / 2D);
	}
	
	@Override
	public int currentState() {
		return sound.currentState();
	}
	
	@Override
	public void start(SharedPreferences preferences, Context context) {
		vibration.start(preferences, context);
		sound.start(preferences, context);
	}
	
	@Override
	public void stop(boolean withinUi, boolean force) {
		vibration.stop(withinUi, force);
		sound.stop(withinUi, force);
	}
}
