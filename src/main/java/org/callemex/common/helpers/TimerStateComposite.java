package org.callemex.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.callemex.ovo.alarm.AlarmOutput;
import org.callemex.ovo.alarm.SoundAlarm;
import org.callemex.ovo.alarm.VibrateAlarm;

public class TimerStateComposite implements Interpolator, AlarmOutput {
	private final SoundAlarm timer;
	private final VibrateAlarm counter;
	
	public TimerStateComposite(SoundAlarm timer) {
		counter = new VibrateAlarm();
		
		this.timer = timer;
	}
	
	@Override
	public final double interpolate(double input) {
		return Math.sin(Math.PI * input / 2D);
	}
	
	@Override
	public int currentState() {
		return timer.currentState();
	}
	
	@Override
	public void start(SharedPreferences preferences, Context context) {
		counter.start(preferences, context);
		timer.start(preferences, context);
	}
	
	@Override
	public void stop(boolean withinUi, boolean force) {
		counter.stop(withinUi, force);
		timer.stop(withinUi, force);
	}
}
