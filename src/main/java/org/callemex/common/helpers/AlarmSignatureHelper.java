/*
 * Groups static helpers for preferences, time formatting and a duration-to-factor curve with an
 * instance signature scheme for intents. attachSignature stamps an intent with a ten-byte encoding
 * of the current time. readSignatureTime pulls the time back out, encodes it again and returns it
 * only if the bytes match. The class also serves as an ease-in sine Interpolator.
 */
package org.callemex.common.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AlarmSignatureHelper implements Interpolator {
	private final byte[] signature = "org.callemex.ovo.internal.extra.SIGNATURE".getBytes();
	private final ByteBuffer buffer = ByteBuffer.allocate(10);
	
	/**
	 * A duration of 0 gives 0. Both branches give 0.5 at 600000, and the second branch gives 1.0
	 * at 3600000.
	 */
	public static final double durationToFactor(int duration) {
		// Two cubic polynomials, split at ten minutes.
		return duration < 1000 * 60 * 10
				? ((1.6E-18 * duration + -2.435046287952313E-12) * duration + 1.7183611061047213E-6) * duration
				: ((2.507716049382716E-20 * duration + -2.395833333333333E-13) * duration + 7.847222222222222E-7) * duration
					+ 0.11;
	}
	
	public static final SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
	}
	
	public static final SharedPreferences getPreferencesMultiProcess(Context context, int mode) {
		return context.getSharedPreferences(getPreferencesName(context), mode | Context.MODE_MULTI_PROCESS);
	}
	
	private byte[] encodeSignature(long actionTime) {
		((Buffer) buffer).position(0);
		
		// The mask and XOR keep the value non-negative, so the modulo yields 0 to length minus 3
		// and index + 2 stays in bounds.
		int index = (int) (actionTime & Integer.MAX_VALUE ^ 0x434AD42B) % (signature.length - 2);
		
		byte head = signature[index];
		byte tail = signature[index + 2];
		
		// The compound XOR keeps only the low eight bits of the shifted time.
		head ^= actionTime >> 31;
		tail ^= actionTime >> 39;
		
		// 1 byte
		buffer.put(head);
		// 8 bytes
		buffer.putLong(actionTime);
		// 1 byte
		buffer.put(tail);
		
		// Every call reuses the same buffer, so the result is copied out.
		byte[] output = new byte[10];
		System.arraycopy(buffer.array(), 0, output, 0, 10);
		return output;
	}
	
	private static final String getPreferencesName(Context context) {
		StringBuilder builder = new StringBuilder(32);
		builder.append(context.getPackageName());
		builder.append("_preferences");
		return builder.toString();
	}
	
	@Override
	public final double interpolate(double input) {
		return 1 - Math.cos(Math.PI * input / 2D);
	}
	
	public long readSignatureTime(Intent intent) {
		byte[] signature = intent.getByteArrayExtra("org.callemex.ovo.internal.extra.SIGNATURE");
		// A missing extra, an extra of the wrong size or bytes that do not match all give 0.
		if (signature != null && 10 == signature.length) {
			long actionTime = ByteBuffer.wrap(signature).getLong(1);
			
			return Arrays.equals(signature, encodeSignature(actionTime)) ? actionTime : 0;
		} else {
			return 0;
		}
	}
	
	public Intent attachSignature(Intent intent) {
		return intent.putExtra("org.callemex.ovo.internal.extra.SIGNATURE", encodeSignature(System.currentTimeMillis()));
	}
	
	/**
	 * An input of 125 gives "2:05". Seconds under ten get a leading zero.
	 */
	public static final StringBuilder formatTime(int currentDuration) {
		// currentDuration is in seconds.
		int seconds = currentDuration % 60;
		
		StringBuilder value = new StringBuilder(5);
		value.append(currentDuration / 60);
		
		if (seconds < 10) {
			value.append(":0");
		} else {
			value.append(':');
		}
		
		return value.append(seconds);
	}
}
