/*
 * Turns an incoming SET_TIMER or COUNTDOWN intent into a signed intent for TimerActivity, starts
 * it, then finishes. buildTimerIntent reads the length or target time, rejects values that are too
 * small or too far in the past and caps lengths at one hour. It then fills in OVERWRITE_STATE
 * extras. Anything it cannot handle is logged and yields a plain TimerActivity intent with no
 * action.
 */
package org.callemex.ovo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import org.callemex.common.helpers.AlarmSignatureHelper;

public final class InterfaceActivity extends Activity {
	private static final Intent buildTimerIntent(Intent input, Context context) {
    	Intent output = new Intent(context, TimerActivity.class);
    	
    	AlarmSignatureHelper helper = new AlarmSignatureHelper();
    	
    	if ("android.intent.action.SET_TIMER".equals(input.getAction())) {
    		if (input.hasExtra("android.intent.extra.alarm.LENGTH")) {
    			// The length is held as a long so that multiplying by 1000 cannot overflow: 90
    			// becomes 90000.
    			long duration = input.getIntExtra("android.intent.extra.alarm.LENGTH", Integer.MIN_VALUE);
    			
    			// SET_TIMER gives the length in seconds.
				duration *= 1000;
    			
				// Lengths under one second, including zero and negative values, are logged and
				// leave output as the plain intent.
				if (duration < 1000) {
					Log.w(InterfaceActivity.class.getSimpleName(), "Unexpected intent extra: length too short");
				} else {
	    			// Lengths are capped at one hour: 7200 seconds becomes 3600000.
	    			if (duration > 1000 * 60 * 60) {
	    				duration = 1000 * 60 * 60;
	    			}
	    			
	    			// Skipping the UI sets FLIT and turns off saving this length as the most
	    			// recent.
	    			boolean skipUi = input.getBooleanExtra("android.intent.extra.alarm.SKIP_UI", false);
	    			
	    			// attachSignature stamps the current wall-clock time, which readSignatureTime
	    			// on an AlarmSignatureHelper can recover and check.
	    			output = helper.attachSignature(output.setAction("org.callemex.ovo.internal.action.OVERWRITE_STATE")
	    					.putExtra("org.callemex.ovo.internal.extra.RELATIVE_TIME", (int) (duration))
	    					.putExtra("org.callemex.ovo.internal.extra.FLIT", skipUi)
	    					.putExtra("org.callemex.ovo.internal.extra.SAVE_MOST_RECENTLY_SET_TIME", !skipUi)
	    					.putExtra("org.callemex.ovo.internal.extra.SET", true));
				}
    		}
    	} else if ("android.intent.action.COUNTDOWN".equals(input.getAction())) {
    		// The time is compared with elapsedRealtime, so it counts milliseconds since boot.
    		if ("application/absolute-milliseconds".equals(input.getType())) {
    			long time;
    			try {
    				// A missing data string also lands in the catch, since parseLong rejects null
    				// with NumberFormatException.
    				time = Long.parseLong(input.getDataString());
    			} catch (NumberFormatException e) {
    				Log.e(InterfaceActivity.class.getSimpleName(), new StringBuilder(192)
        					.append("Unexpected intent data: expected a number, got \"")
        					.append(input.getDataString())
        					.append("\" and java.lang.Long.parseLong could not handle it")
        					.toString());
    				// Falls back to the plain timer intent.
    				
    				return output;
    			}
    			
    			// Times up to one minute in the past are accepted: a time 30000 ms ago gives
    			// -30000, which passes.
    			if (time - SystemClock.elapsedRealtime() < -1000 * 60) {
    				Log.w(InterfaceActivity.class.getSimpleName(), "Unexpected intent data: too far in the past");
    			} else {
    				output = helper.attachSignature(output.setAction("org.callemex.ovo.internal.action.OVERWRITE_STATE")
        					.putExtra("org.callemex.ovo.internal.extra.ABSOLUTE_TIME", time)
        					.putExtra("org.callemex.ovo.internal.extra.FLIT", false)
        					.putExtra("org.callemex.ovo.internal.extra.SAVE_MOST_RECENTLY_SET_TIME", true)
        					.putExtra("org.callemex.ovo.internal.extra.SET", true));
    			}
    		} else if ("application/relative-milliseconds".equals(input.getType())) {
    			int time;
    			try {
    				// The value is parsed as an int, so numbers beyond the int range go to the
    				// catch.
    				time = Integer.parseInt(input.getDataString());
    			} catch (NumberFormatException e) {
    				Log.e(InterfaceActivity.class.getSimpleName(), new StringBuilder(192)
        					.append("Unexpected intent data: expected a number, got \"")
        					.append(input.getDataString())
        					.append("\" and java.lang.Integer.parseInt could not handle it")
        					.toString());
    				// Falls back to the plain timer intent.
    				
    				return output;
    			}
    			
    			// Values under one second are logged and the plain intent is kept.
    			if (time < 1000) {
    				Log.w(InterfaceActivity.class.getSimpleName(), "Unexpected intent data: number too small");
    			} else {
    				if (time > 1000 * 60 * 60) {
    					time = 1000 * 60 * 60;
    				}
    				
    				// Unlike the other branches, SET is false here.
    				output = helper.attachSignature(output.setAction("org.callemex.ovo.internal.action.OVERWRITE_STATE")
        					.putExtra("org.callemex.ovo.internal.extra.RELATIVE_TIME", time)
        					.putExtra("org.callemex.ovo.internal.extra.FLIT", false)
        					.putExtra("org.callemex.ovo.internal.extra.SAVE_MOST_RECENTLY_SET_TIME", true)
        					.putExtra("org.callemex.ovo.internal.extra.SET", false));
    			}
    		} else {
    			// This branch also covers a null type, since equals on the literal is false for
    			// null.
    			Log.w(TimerActivity.class.getSimpleName(), new StringBuilder(128)
    					.append("Unhandlable intent with IMT ")
    					.append(input.getType())
    					.append(", the supported IMTs are \"application/absolute-milliseconds")
    					.append("\" and \"application/relative-milliseconds")
    					.append("\"")
    					.toString());
    		}
    	} else {
    		Log.w(TimerActivity.class.getSimpleName(), new StringBuilder(39)
    				.append("Unhandlable intent with action ")
    				.append(input.getAction())
    				.toString());
    	}
    	
    	// Input that is unmatched or rejected returns an intent with no action or extras.
    	return output;
    }
	
	@Override
	protected final void onCreate(Bundle restoredState) {
		// Saved state is ignored; this activity only forwards the intent.
		super.onCreate(null);
		
		// Calling finish right after the hand-off closes this activity.
		startActivity(buildTimerIntent(getIntent(), this));
		
		finish();
    }
}
