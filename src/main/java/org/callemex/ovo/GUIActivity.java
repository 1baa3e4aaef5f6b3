/*
 * Hosts the countdown clock: it builds the ClockView, loads TimerState, and decides the starting
 * countdown from the launching intent, the saved fresh time and how long the app was away. Timing
 * moves between a wake-lock strategy while visible (onStart) and an AlarmManager strategy while
 * stopped (onStop), and switchTiming carries any scheduled AbsoluteAlarm across. A TouchHandler
 * exists only between onStart and onStop and receives touch, key, trackball, menu and voice-result
 * input. The fresh time is persisted in preferences and the instance bundle and mirrored into the
 * reuse menu item's title.
 */
package org.callemex.ovo;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import lib.android.ui.util.UiUtils;
import org.callemex.ovo.input.ClockTouchSource;
import org.callemex.ovo.input.GestureDetector;
import org.callemex.ovo.input.KeyHandler;
import org.callemex.ovo.input.TouchHandler;
import org.callemex.ovo.input.voice.VoiceResult;
import org.callemex.ovo.model.AbsoluteAlarm;
import org.callemex.ovo.model.Countdown;
import org.callemex.ovo.model.TimerState;
import org.callemex.ovo.preferences.PreferencesActivity;
import org.callemex.ovo.timing.AlarmManagerTiming;
import org.callemex.ovo.timing.NoAlarmTiming;
import org.callemex.ovo.timing.TimingStrategy;
import org.callemex.ovo.timing.WakeLockController;
import org.callemex.ovo.view.ClockListener;
import org.callemex.ovo.view.ClockView;

/**
 * Main activity showing the countdown clock.
 */
public final class GUIActivity extends Activity implements ClockListener, ActivityListener {

	/**
	 * Most recently set countdown length in milliseconds; Integer.MIN_VALUE means no value has
	 * been stored yet.
	 */
	int freshTime;
	org.callemex.ovo.view.ClockView clockView;
	TimerState timerState;
	org.callemex.ovo.timing.TimingStrategy timingStrategy;
	Intent voiceIntent;
	private org.callemex.ovo.timing.AlarmManagerTiming alarmTiming;
	private org.callemex.ovo.timing.WakeLockController wakeLockController;
	private org.callemex.ovo.input.voice.VoiceResult voiceResult;
	/**
	 * Last seen orientation, compared in onConfigurationChanged so the touch handler is told only
	 * about real orientation changes.
	 */
	private int orientation;
	private org.callemex.ovo.input.TouchHandler touchHandler;
	private MenuItem setByVoiceItem;
	private CountdownTitle countdownTitle;
	private MenuItem reuseItem;
	private PrefsWriter prefsWriter;

	/**
	 * On a parse failure or out-of-range value the intent is set to null and the loop repeats, so
	 * the request is handled as a plain launch: from onCreate (newIntent false) that can seed the
	 * default countdown, while from onNewIntent it just returns.
	 */
	private final void handleIntent(Intent intent, final boolean newIntent) {
		// Invalid countdown data falls back to the handling of a plain launch.
		while (true) {
			if (intent != null && "org.callemex.ovo.FIDDLE".equals(intent.getAction())) {
				final Bundle extras = intent.getExtras();
				// Stores the colour under "red", the key onCreate reads for the ClockView's
				// colour; finish() does not return, so the checks below still run for this intent.
				if (extras != null && extras.containsKey("circle_outside_color")) {
					PreferenceManager.getDefaultSharedPreferences(this).edit()
							.putInt("red", extras.getInt("circle_outside_color"))
							.commit();
				}
				finish();
			}

			if (intent == null || Intent.ACTION_MAIN.equals(intent.getAction()) || intent.getAction() == null) {
				// Only an initial launch restores or seeds the display; a plain intent arriving
				// while running leaves the current countdown alone.
				if (!newIntent) {
					if (timerState.countdown == null) {
						if (!timingStrategy.isScheduled()) {
							// With no countdown and nothing scheduled, a two-minute countdown with
							// flag 4 is offered as the default.
							timerState.countdown = new Countdown(
									120000,
									false,
									(byte) 4);
							clockView.setCountdown(false, 120000);
							setFreshTime(120000);
						}
					} else {
						// A stored countdown and a scheduled alarm should not coexist, so the
						// alarm is cancelled and the mismatch logged.
						if (timingStrategy.isScheduled()) {
							timingStrategy.cancel();
							Log.w("Ovo", new IllegalStateException());
						}
						clockView.setCountdown(false, timerState.countdown.millis);
					}
					if (Integer.MIN_VALUE == freshTime) {
						setFreshTime(120000);
						Log.w("Ovo", new IllegalStateException());
					}
				}
				return;
			}

			if (!"android.intent.action.COUNTDOWN".equals(intent.getAction())) {
				Log.w("Ovo", "Unhandlable intent with action "
						+ intent.getAction() + ".");
				return;
			}

			if ("application/absolute-milliseconds".equals(intent.getType())) {
				long absoluteAlarm, relCountdown;
				try {
					absoluteAlarm = Long.parseLong(intent.getDataString());
				} catch (NumberFormatException e) {
					Log.w("Ovo",
							"Unexpected intent data. expected a number, got "
									+ intent.getDataString()
									+ ". java.lang.Long.parseLong was used, which failed.");
					intent = null;
					continue;
				}
				// The data is an elapsedRealtime timestamp; for example, now + 5,000,000 gives
				// 5,000,000, which is clamped below to 3,600,000 and the alarm recomputed as now +
				// one hour, while now - 90,000 is rejected as more than a minute in the past.
				relCountdown = absoluteAlarm - SystemClock.elapsedRealtime();
				if (-60000 > relCountdown) {
					Log.w("Ovo",
							"Unexpected intent data: too far in the past. An example of an expected value is \"SystemClock.elapsedRealtime() + 15000\".");
					intent = null;
					continue;
				}
				if (3600000 < relCountdown) {
					relCountdown = 3600000;
					absoluteAlarm = SystemClock.elapsedRealtime() + 3600000;
				}
				// An absolute alarm replaces any countdown, and any alarm already scheduled is
				// cancelled first so that only one is pending.
				timerState.countdown = null;
				if (timingStrategy.isScheduled())
					timingStrategy.cancel();
				timingStrategy.schedule(new AbsoluteAlarm(absoluteAlarm,
						relCountdown > 600000));
				// alarmTiming is not asked to save here; with any other strategy active the state
				// is saved explicitly.
				if (alarmTiming != timingStrategy)
					timerState.save();
				clockView.relativeCountdown = false;
				clockView.setCountdown(true, (int) relCountdown);
			} else if ("application/relative-milliseconds".equals(intent.getType())) {
				int relCountdown;
				try {
					relCountdown = Integer.parseInt(intent.getDataString());
				} catch (NumberFormatException e) {
					Log.w("Ovo",
							"Unexpected intent data. expected a number, got "
									+ intent.getDataString()
									+ ". java.lang.Integer.parseLong was used, which failed.");
					intent = null;
					continue;
				}
				// The int is compared as a double, so 999 is rejected and 1000 accepted; values
				// above one hour are clamped to 3,600,000.
				if (relCountdown < 1E3) {
					Log.w("Ovo",
							"Unexpected intent data: number too small. An example of an expected value is \"15000\".");
					intent = null;
					continue;
				}
				if (relCountdown > 3600000) {
					relCountdown = 3600000;
				}

				if (timingStrategy.isScheduled())
					timingStrategy.cancel();

				byte mode;
				// Both branches start from flag 2, which onCreate maps to relativeCountdown; flag
				// 4 (giving 6) is carried over from a suggested countdown and also marks the view
				// as suggested.
				if (timerState.countdown == null) {
					mode = 2;
				} else {
					mode = 2;
					if (timerState.countdown.hasFlag(4)) {
						mode = 6;
						clockView.suggestedCountdown = true;
					}
				}
				// The stored fresh time is dropped and replaced in memory by setFreshTime below;
				// onStop writes the new value back.
				PreferenceManager
						.getDefaultSharedPreferences(this)
						.edit()
						.remove("freshTime")
						.commit();
				timerState.countdown = new Countdown(
						relCountdown,
						relCountdown > 600000,
						mode);
				timerState.save();
				clockView.relativeCountdown = true;
				clockView.setCountdown(false, relCountdown);
				clockView.invalidate();
				setFreshTime(relCountdown);
			} else {
				Log.w("Ovo",
						"Unhandlable intent with MIME type "
								+ intent.getType()
								+ ". The correct MIME types are \"application/absolute-milliseconds\" and \"application/relative-milliseconds\".");
			}
			return;
		}
	}

	private final void applyStayAwake(final SharedPreferences prefs) {
		if (prefs.getBoolean("stay_awake", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public final void disableTouch() {
		touchHandler.enabled = false;
	}

	/**
	 * cancel() returns the pending AbsoluteAlarm, which the new strategy schedules, so a running
	 * alarm survives the switch; when nothing is scheduled the old strategy is only released.
	 */
	private final void switchTiming(final TimingStrategy newTiming) {
		if (timingStrategy.isScheduled()) {
			newTiming.schedule(timingStrategy.cancel());
		} else
			timingStrategy.release();
		timingStrategy = newTiming;
	}

	/**
	 * Menu items must be changed on the main thread, so calls from other threads post a
	 * TitleUpdater instead; reuseItem and countdownTitle must already be set by
	 * onPrepareOptionsMenu.
	 */
	private void updateTitle() {
		final String remaining = UiUtils.formatTime(freshTime);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			reuseItem.setTitle(countdownTitle.format(remaining));
			reuseItem.setTitleCondensed(remaining);
		} else {
			runOnUiThread(new TitleUpdater(reuseItem, countdownTitle.format(remaining),
					remaining));
		}
	}

	@Override
	public final void onVoiceRecognitionAvailable(final android.content.Intent voiceIntent,
			final org.callemex.ovo.input.voice.VoiceResult newVoiceResult) {
		// Up to SDK 10 there is no action bar, so the voice button is drawn on the clock; bounds
		// recorded before the drawable existed are applied and then cleared.
		if (Build.VERSION.SDK_INT <= 10) {
			clockView.voiceDrawable = getResources().getDrawable(
					R.drawable.set_time_by_voice);
			if (null != clockView.voiceDrawableBounds) {
				clockView.voiceDrawable.setBounds(clockView.voiceDrawableBounds);
				clockView.voiceDrawableBounds = null;
			}
			clockView.postInvalidate();
		} else {
			if (setByVoiceItem != null) {
				setByVoiceItem.setVisible(true);
			}
		}
		// The result handler is kept here because the touch handler is recreated in each onStart
		// and may not exist yet.
		voiceResult = newVoiceResult;
		if (null != touchHandler) {
			touchHandler.voiceResult = newVoiceResult;
		}
		this.voiceIntent = voiceIntent;
	}

	@Override
	public final void enableTouch() {
		touchHandler.enabled = true;
	}

	/**
	 * Flag 1 with zero milliseconds marks a reset timer; the view shows the fresh time so it can
	 * be started again.
	 */
	public final void resetTimer() {
		timerState.countdown = new Countdown(0, false, (byte) 1);
		clockView.showFreshTime(freshTime);
	}

	/**
	 * The scheduled alarm is cancelled and turned into a running countdown, so the timing strategy
	 * has nothing pending afterwards.
	 */
	final void startTimer(byte mode) {
		final AbsoluteAlarm timing = timingStrategy.cancel();
		timerState.countdown = new Countdown(timing, mode);
		clockView.setCountdown(false, timerState.countdown.millis);
		clockView.invalidate();
	}

	/**
	 * Updates the menu title only once onPrepareOptionsMenu has created the reuse item.
	 */
	final void setFreshTime(final int millis) {
		freshTime = millis;
		if (null != reuseItem) {
			updateTitle();
		}
	}

	@Override
	protected final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// 128 is the voice-recognition request; -1 is RESULT_OK, so cancelled recognitions are
		// ignored.
		if (128 == requestCode)
			if (-1 == resultCode)
				touchHandler.handleVoiceResult(data);
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (orientation != newConfig.orientation && null != touchHandler) {
			touchHandler.onOrientationChanged();
		}
		orientation = newConfig.orientation;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		(timerState = new TimerState(this)).load();

		super.onCreate(savedInstanceState);

		setTheme(Build.VERSION.SDK_INT >= 11 ? android.R.style.Theme_Holo : android.R.style.Theme);
		clockView = new org.callemex.ovo.view.ClockView(
				this,
				getWindowManager().getDefaultDisplay(),
				DateFormat.getTimeFormat(this),
				this,
				getResources()
						.getDisplayMetrics().density,
				prefs.getInt("red", 13369344));
		setContentView(clockView);
		getWindow().setBackgroundDrawable(null);

		// A stored alarm more than one hour in the future is discarded, matching the one-hour
		// limit in handleIntent.
		if (timerState.alarm != null && !(timerState.alarm.time <= SystemClock.elapsedRealtime() + 3600000)) {
			timerState.alarm = null;
		}
		alarmTiming = new AlarmManagerTiming(this,
				(AlarmManager) getSystemService(ALARM_SERVICE),
				timerState);
		// If the AlarmManager already holds an alarm it stays the strategy; otherwise
		// NoAlarmTiming wraps it.
		timingStrategy = alarmTiming.isScheduled() ? alarmTiming :
				new NoAlarmTiming(alarmTiming);
			wakeLockController = new WakeLockController(clockView, prefs,
				this, ((PowerManager) getSystemService(POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Ovo"));

		setVolumeControlStream(AudioManager.STREAM_ALARM);
		if (Build.VERSION.SDK_INT >= 11) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF030202));
			if (Build.VERSION.SDK_INT >= 14) {
				UiUtils.setUpActionBar(this);
			}
		}
		orientation = getResources().getConfiguration().orientation;


		new VoiceRecognizer(
				new android.content.Intent(
						(("android.speech.action.RECOGNIZE_SPEECH"))).putExtra(
						("android.speech.extra.PROMPT"),
						getResources().getString(R.string.speak_time)).putExtra(
						("android.speech.extra.LANGUAGE_MODEL"),
						"free_form").putExtra(
						("android.speech.extra.MAX_RESULTS"), 10),
				getPackageManager(), getResources(), this
		);


		// The instance bundle takes precedence over preferences; both fall back to the
		// Integer.MIN_VALUE sentinel.
		if (savedInstanceState != null)
			freshTime = savedInstanceState.getInt("freshTime",
					Integer.MIN_VALUE);
		else
			freshTime = prefs.getInt("freshTime", Integer.MIN_VALUE);
		handleIntent(this.getIntent(), false);

		// The view flags follow the countdown's flags: 2 for relative, 4 for suggested, and 1
		// shows the fresh time when one is known.
		if (timerState.countdown != null) {
			clockView.relativeCountdown = timerState.countdown.hasFlag(2);
			clockView.suggestedCountdown = timerState.countdown.hasFlag(4);
			if (timerState.countdown.hasFlag(1) && Integer.MIN_VALUE != freshTime) {
				clockView.showFreshTime(freshTime);
			}
		}

		applyStayAwake(prefs);

		prefsWriter = new PrefsWriter(prefs, 40);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		if (Build.VERSION.SDK_INT >= 11) {
			getMenuInflater().inflate(R.menu.menu, menu);
			return super.onCreateOptionsMenu(menu);
		} else
			return true;
	}

	@Override
	public final boolean onKeyDown(final int keyCode,
			final android.view.KeyEvent event) {
			if (touchHandler.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final void onNewIntent(final Intent intent) {
		handleIntent(intent, true);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if (!touchHandler.onMenuItemSelected(item.getItemId())
				&& item.getItemId() == R.id.preferences_item) {
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		// Up to SDK 10 the menu key opens preferences directly and returning false suppresses the
		// menu.
		if (Build.VERSION.SDK_INT <= 10) {
			startActivity(new Intent(this, PreferencesActivity.class));
			return false;
		}
		final boolean onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
		// The reuse item is looked up on each preparation, and its title is then set from the
		// current fresh time.
		reuseItem = menu.findItem(R.id.reuse_most_recently_set_time_item);
		countdownTitle = new CountdownTitle(
				getResources().getString(R.string.countdown_from));
		updateTitle();
		reuseItem.setVisible(true);
		setByVoiceItem = menu.findItem(R.id.set_time_by_voice_item);
		// Voice may have become available before the menu existed, so its item is shown here as
		// well.
		if (voiceIntent != null)
			setByVoiceItem.setVisible(true);

		return onPrepareOptionsMenu;
	}

	@Override
	protected final void onRestart() {
		super.onRestart();

		// State may have changed while stopped, for example by an alarm, so it is reloaded and the
		// view rebuilt from it.
		timerState.load();
		if (timerState.countdown != null) {
			if (timerState.countdown.hasFlag(1)) {
				clockView.setCountdown(false, 0);
				clockView.showFreshTime(freshTime);
			} else {
				clockView.setCountdown(false, timerState.countdown.millis);
			}
			clockView.relativeCountdown = timerState.countdown.hasFlag(2);
			clockView.suggestedCountdown = timerState.countdown.hasFlag(4);
			clockView.invalidate();
		}

		applyStayAwake(PreferenceManager.getDefaultSharedPreferences(this));
	}

	@Override
	protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
		// The fresh time is restored in onCreate.
	}

	@Override
	protected final void onSaveInstanceState(final Bundle outState) {
		outState.putInt("freshTime", freshTime);
	}

	@Override
	protected final void onStart() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		super.onStart();

		switchTiming(wakeLockController);

		// A missing focusTime defaults to Long.MAX_VALUE, making the difference negative so
		// nothing is reset; after more than eight hours (28,800,000 ms) away, a flag-1 countdown
		// of at most ten minutes is offered again and anything else becomes a two-minute
		// suggestion.
		if (timerState.countdown != null
				&& System.currentTimeMillis()
						- prefs.getLong("focusTime", Long.MAX_VALUE) > 28800000) {
			int newTime;
			if (timerState.countdown.hasFlag(1)
					&& timerState.countdown.millis <= 600000)
				newTime = timerState.countdown.millis;
			else
				newTime = 120000;
			timerState.countdown = new Countdown(newTime, false,
					(byte) 4);
			clockView.setCountdown(false, newTime);
			clockView.relativeCountdown = false;
			clockView.suggestedCountdown = true;
			setFreshTime(newTime);
			clockView.invalidate();
		}

		// A new handler is built on each start because onStop releases and discards it; the stored
		// voice result and the view's touch setting are passed on.
		clockView.setOnTouchListener((touchHandler = new TouchHandler(new ActivityCallback(this),
				new ClockTouchSource(clockView, clockView.dial),
				new GestureDetector(),
				new KeyHandler()
		)));
		if (null != voiceResult) {
			touchHandler.voiceResult = voiceResult;
		}
		touchHandler.enabled = clockView.touchEnabled;
		touchHandler.applyPreferences(this, PreferenceManager.getDefaultSharedPreferences(this));
	}

	@Override
	protected final void onStop() {
		super.onStop();

		// While stopped, timing is handed to the AlarmManager strategy so any pending alarm is
		// carried over.
		switchTiming(alarmTiming);

		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefsEditor.putInt("freshTime", freshTime);
		prefsEditor.putLong("focusTime", System.currentTimeMillis());
		// focusTime records when the activity was stopped, which onStart compares against to
		// decide on the reset.
		prefsWriter.writeTo(prefsEditor).commit();


		if (timerState.countdown != null) {
			// A flag-8 countdown that needsAlarm(8) becomes an AbsoluteAlarm scheduled with
			// alarmTiming and is removed from the state; otherwise the countdown is saved as is.
			if (timerState.countdown.hasFlag(8)) {
				if (timerState.countdown.needsAlarm(8)) {
					final AbsoluteAlarm alarm = new AbsoluteAlarm(timerState.countdown);
					timerState.countdown = null;
					timingStrategy.schedule(alarm);
				} else {
					timerState.save();
				}
				clockView.stopAnimation();
				clockView.resetAnimation();
			} else {
				timerState.save();
			}
		}

		// The handler is released and dropped here, so key and trackball events rely on arriving
		// between onStart and onStop.
		touchHandler.release();
		clockView.setOnTouchListener((touchHandler = null));
	}

	@Override
	public final boolean onTrackballEvent(MotionEvent event) {
		return touchHandler.onTrackballEvent(event);
	}
}
