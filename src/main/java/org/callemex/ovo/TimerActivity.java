/*
 * Main timer screen: onCreate builds the clock views, hands them to a ClockController, and picks
 * the timer strategies used while the screen is in front and while it is not. A running countdown
 * lives in the current TimerStrategy, while paused or finished states live in stateStore.state.
 * setTimer moves a running deadline between strategies: onStart switches to threadTimer and onStop
 * back to alarmScheduler. Launch, internal alarm, voice and color intents all pass through
 * handleIntent, which sets or pauses a countdown. The gesture InputController exists only between
 * onStart and onStop.
 */
package org.callemex.ovo;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.input.DialPointerFactory;
import org.callemex.ovo.input.InputController;
import org.callemex.ovo.input.KeypadEntry;
import org.callemex.ovo.input.TimeDial;
import org.callemex.ovo.volume.parser.DurationParser;
import org.callemex.ovo.model.Deadline;
import org.callemex.ovo.model.PersistedState;
import org.callemex.ovo.model.StateStore;
import org.callemex.ovo.preferences.PreferencesActivity;
import org.callemex.ovo.template.TimeLabelTemplate;
import org.callemex.ovo.timing.AlarmScheduler;
import org.callemex.ovo.timing.ForegroundTimer;
import org.callemex.ovo.timing.ThreadTimer;
import org.callemex.ovo.timing.TimerStrategy;
import org.callemex.ovo.view.CircleLayout;
import org.callemex.ovo.view.CircleLayoutParams;
import org.callemex.ovo.view.DensityScaler;
import org.callemex.ovo.view.ScreenRotation;
import org.callemex.ovo.view.arc.ArcView;
import org.callemex.ovo.view.clock.ClockView;
import org.callemex.ovo.view.dial.ClockController;
import org.callemex.ovo.view.dial.PausedIconFactory;
import org.callemex.ovo.view.display.cell.DisplayPanel;
import org.callemex.ovo.view.icons.PausedIcon;
import org.callemex.ovo.view.spinner.SpinnerView;
import org.callemex.ovo.view.sweep.SweepView;
import org.callemex.ovo.view.tooltip.TooltipView;

public final class TimerActivity extends Activity implements ResultCallback {

    StateStore stateStore;
    Handler handler;
    /**
     * Most recently set duration in milliseconds; Integer.MIN_VALUE means unset, and handleIntent
     * replaces it with a default then.
     */
    int freshTime;
    /**
     * Current strategy holding any running countdown; it is swapped only through setTimer after
     * onCreate.
     */
    TimerStrategy timer;
    ClockController timerView;

    private ActionBarSizing actionBarSizing;
    private AlarmScheduler alarmScheduler;
    private MenuItem reuseMenuItem;
    private Intent voiceIntent;
    /**
     * Set when the recognizer is requested before onLocaleResolved has supplied an intent, so the
     * launch happens as soon as one arrives.
     */
    private boolean voicePending;
    private MenuItem setTimeByVoiceItem;
    /**
     * Parser kept from onLocaleResolved so that each InputController created later in onStart
     * receives it.
     */
    private DurationParser pendingResult;
    private TimeLabelTemplate countdownTitle;
    /**
     * Last known orientation, so onConfigurationChanged reacts only to an actual rotation and not
     * to other configuration changes.
     */
    private int orientation;
    private InputController gestureController;
    /**
     * Signature time of the last internal intent handled, used to ignore redelivered copies; it
     * survives restarts through the instance bundle and preferences.
     */
    private long lastIntentTime;
    private VersionCode versionCode;
    private ThreadTimer threadTimer;

    /**
     * If the old strategy is running, its stopped deadline restarts in the requested one, so the
     * countdown carries on without a gap; otherwise the old strategy is just cancelled.
     */
    private final void setTimer(TimerStrategy requested) {
        if (timer.isRunning()) {
            Deadline deadline = timer.stop();
            requested.start(deadline);
        } else timer.cancel();
        timer = requested;
    }

    /**
     * The mask limits the change to FLAG_KEEP_SCREEN_ON, so the flag is set or cleared according
     * to the "stay_awake" preference and other window flags are left alone.
     */
    private final void applyStayAwake(SharedPreferences settings) {
        getWindow().setFlags(settings.getBoolean("stay_awake", false)
                ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Handles an Intent that was received from a publicly available API, or an
     * Intent that was received from an alarm that was set by this app.
     * Internal intents are only handled if they are correctly signed and have
     * not been handled before.
     * @param intent the intent to handle, or null
     * @param fromNewIntent whether the intent was delivered through onNewIntent,
     * in which case no default state is set up
     */
    private final void handleIntent(Intent intent, boolean fromNewIntent) {
        // A null intent yields a null action, which the code below treats like a plain launch.
        String action = null == intent ? null : intent.getAction();
        if (null != action && action.startsWith("org.callemex.ovo.internal.action.")) {
            long alarmTime = new AlarmSignatureHelper().readSignatureTime(intent);
            long offTime = alarmTime - System.currentTimeMillis();
            // Accepts only a signature time within 30 minutes (1,800,000 ms) of the wall clock on
            // either side. For example, a time 40 minutes old gives offTime -2,400,000 and is
            // rejected, then handled as a plain launch.
            if (offTime < -1800000L || offTime > 1800000L) {
                Log.w(TimerActivity.class.getSimpleName(), "Internal intent is incorrectly signed, and will not be handled");
                handleIntent(null, fromNewIntent);
                return;
            } else if (alarmTime != lastIntentTime) {
                lastIntentTime = alarmTime;
            } else {
                Log.v(TimerActivity.class.getSimpleName(), "Internal intent has already been handled");
                handleIntent(null, fromNewIntent);
                return;
            }
        }
        if (null == action || Intent.ACTION_MAIN.equals(action)) {
            // Default state is only set up on first delivery; onNewIntent leaves the current
            // display alone.
            if (!fromNewIntent) {
                if (null == stateStore.state) {
                    // With no stored state and no running timer, a paused two-minute (120,000 ms)
                    // state with flag 4 is created so the screen has something to show.
                    if (!timer.isRunning()) {
                        stateStore.state = new PersistedState(120000, false, (byte) 4);
                        timerView.showTime(false, 120000);
                        setFreshTime(120000);
                    }
                } else if (timer.isRunning()) {
                    timer.stop();
                    Log.w(TimerActivity.class.getSimpleName(), "The current state conflicts itself");
                }
                if (Integer.MIN_VALUE == freshTime) {
                    setFreshTime(120000);
                    Log.w(TimerActivity.class.getSimpleName(), new IllegalStateException());
                }
            }
        } else if ("org.callemex.ovo.internal.action.OVERWRITE_STATE".equals(action)) {
            long absoluteTime;
            int relativeTime;
            // An absolute time is an elapsedRealtime instant; its distance from now becomes the
            // relative duration.
            if (intent.hasExtra("org.callemex.ovo.internal.extra.ABSOLUTE_TIME")) {
                absoluteTime = intent.getLongExtra("org.callemex.ovo.internal.extra.ABSOLUTE_TIME", Long.MIN_VALUE);
                if (Long.MIN_VALUE == absoluteTime) {
                    Log.e(TimerActivity.class.getSimpleName(), "Absolute time is corrupt");
                    handleIntent(null, fromNewIntent);
                    return;
                }
                relativeTime = (int) (absoluteTime - SystemClock.elapsedRealtime());
                // Caps the countdown at one hour. For example, 90 minutes ahead gives relativeTime
                // 5,400,000, so absoluteTime moves back by 1,800,000 and relativeTime becomes
                // 3,600,000.
                if (relativeTime > 3600000) {
                    absoluteTime -= relativeTime - 3600000;
                    relativeTime = 3600000;
                }
            } else {
                relativeTime = intent.getIntExtra("org.callemex.ovo.internal.extra.RELATIVE_TIME", Integer.MIN_VALUE);
                if (Integer.MIN_VALUE == relativeTime) {
                    Log.e(TimerActivity.class.getSimpleName(), "Relative time is corrupt or the intent does not specify the time");
                    handleIntent(null, fromNewIntent);
                    return;
                }
                // Without an absolute time, the deadline is measured from the current
                // elapsedRealtime.
                absoluteTime = SystemClock.elapsedRealtime() + relativeTime;
            }
            // SET (default true) starts a countdown. Clearing stateStore.state first keeps the
            // rule that no stored state exists while the timer runs.
            if (intent.getBooleanExtra("org.callemex.ovo.internal.extra.SET", true)) {
                stateStore.state = null;
                if (timer.isRunning()) timer.stop();
                timer.start(new Deadline(absoluteTime, relativeTime > 600000));
                if (alarmScheduler != timer) stateStore.save();
                timerView.showTime(true, relativeTime);
            } else if (!intent.getBooleanExtra("org.callemex.ovo.internal.extra.SET", true)) {
                if (timer.isRunning()) timer.stop();
                byte pauseFlags = 2;
                if (stateStore.state != null && stateStore.state.hasFlags(4)) pauseFlags |= 4;
                stateStore.state = new PersistedState(relativeTime, relativeTime > 600000, pauseFlags);
                stateStore.save();
            }
            // The duration also becomes freshTime when the intent asks for it or when none has
            // been set yet.
            if (intent.getBooleanExtra("org.callemex.ovo.internal.extra.SAVE_MOST_RECENTLY_SET_TIME", false)
                    || Integer.MIN_VALUE == freshTime) {
                setFreshTime(relativeTime);
            }
            if (intent.getBooleanExtra("org.callemex.ovo.internal.extra.FLIT", false)) handler.sendMessage(handler.obtainMessage(1344659465, 1500, Integer.MIN_VALUE,
                    handler.obtainMessage(633227194)));
        } else if ("org.callemex.ovo.internal.action.SET_TIME_BY_VOICE".equals(action)) {
            // The voice request is deferred by 128 ms through the handler; the screen itself is
            // then handled like a plain launch.
            handler.sendEmptyMessageDelayed(1410859719, 128);
            handleIntent(null, fromNewIntent);
        } else if ("org.callemex.ovo.action.FIDDLE".equals(action)) {
            Bundle extras = intent.getExtras();
            // The color is stored as "red", which onCreate reads for the SweepView, so it takes
            // effect the next time the activity is created.
            if (null != extras && extras.containsKey("org.callemex.ovo.extra.OUTER_CIRCLE_COLOR")) AlarmSignatureHelper.getPreferences(this)
                    .edit().putInt("red", extras.getInt("org.callemex.ovo.extra.OUTER_CIRCLE_COLOR",
                    getResources().getColor(R.color.ovo_red))).commit();
            handleIntent(null, fromNewIntent);
        } else Log.w(TimerActivity.class.getSimpleName(), "Unhandlable intent with action " + action);
    }

    /**
     * Stops the running timer and freezes its deadline into a stored state carrying the given
     * flag, then shows its remaining time as not running.
     */
    final void applyStateWithFlag(byte flag) {
        Deadline deadline = timer.stop();
        stateStore.state = new PersistedState(deadline, flag);
        timerView.showTime(false, stateStore.state.remaining);
    }

    /**
     * Flag 1 with zero remaining marks a finished countdown; onStart later uses flag 1 to schedule
     * the replay of freshTime again.
     */
    public final void markFinished() {
        stateStore.state = new PersistedState(0, false, (byte) 1);
        timerView.scheduleReplay(freshTime);
    }

    private final void updateTitle() {
        // Rounds the milliseconds up to whole seconds before formatting. For example, 90,500 ms
        // gives ceil(90.5) = 91, while 0 is passed straight through.
        String countdown = AlarmSignatureHelper.formatTime(0 == freshTime ? 0 : (int) Math.ceil(freshTime / 1000.0d)).toString();
        reuseMenuItem.setTitle(countdownTitle.format(countdown));
        reuseMenuItem.setTitleCondensed(countdown);
    }

    final void setFreshTime(int freshTime) {
        this.freshTime = freshTime;
        // The menu item exists only after onPrepareOptionsMenu, so until then only the field is
        // updated and the title waits.
        if (null != reuseMenuItem) {
            updateTitle();
        }
    }

    @Override
    public final void onLocaleResolved(Intent intent, DurationParser parser) {
        // Up to Gingerbread MR1 there is no action-bar menu, so the voice entry is added as an
        // icon on the clock instead; later versions reveal the menu item if the menu has been
        // prepared.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) timerView.addIcon(this);
        else if (null != setTimeByVoiceItem) setTimeByVoiceItem.setVisible(true);
        pendingResult = parser;
        if (null != gestureController) gestureController.voiceParser = parser;
        voiceIntent = intent;
        // Completes a launchRecognizer call that arrived before the intent was known.
        if (voicePending) launchRecognizer();
    }

    final void launchRecognizer() {
        // Without a resolved intent, the request is only recorded; onLocaleResolved launches it
        // later.
        if (null == voiceIntent) voicePending = true;
        else {
            startActivityForResult(voiceIntent, 531017864);
            voicePending = false;
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 531017864:
                // Only a successful result from the recognizer's request code is passed to the
                // gesture controller.
                if (RESULT_OK == resultCode) gestureController.onVoiceResult(data);
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation, any drag in progress is ended and the action-bar height recomputed from
        // fresh metrics. The return value of applyTheme is ignored, so this relies on the shared
        // sizing updating itself, as ThemeActionBarSizing does.
        if (orientation != newConfig.orientation) {
            if (null != gestureController) gestureController.finishDrag();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            actionBarSizing.applyTheme(getTheme(), new DensityScaler(metrics));
        }
        orientation = newConfig.orientation;
    }

    @Override
    public final void onCreate(Bundle savedState) {
        SharedPreferences settings = AlarmSignatureHelper.getPreferences(this);
        stateStore = new StateStore(this);
        // State is loaded before anything reads it; super gets null, so the framework restores no
        // saved views, and freshTime and lastIntentTime are read from savedState further down
        // instead.
        stateStore.load();
        super.onCreate(null);
        handler = new TimerHandler(this);
        // A stored timer that is not within the hour is discarded.
        if (null != stateStore.timer && !stateStore.timer.isWithinHour()) stateStore.timer = null;
        final Resources resources = getResources();
        // define the wrapper for all display settings
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DensityScaler scaler = new DensityScaler(metrics);
        final Resources.Theme theme = getTheme();
        // Sizing comes from the theme from Honeycomb on; earlier versions use the fixed
        // passthrough. The same instance is shared with CircleLayout and TooltipView.
        actionBarSizing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? new ThemeActionBarSizing() : new FixedActionBarSizing())
                .applyTheme(theme, scaler);
        // create the standard color for highlighted labels
        int highlight = new ThemeColorResolver(theme)
                .resolveHighlightColor(android.R.attr.colorPressedHighlight, 0xFF33B5E5);
        getWindow().setBackgroundDrawable(null);
        // define the main view as a panel
        final CircleLayout root = new CircleLayout(this, scaler,
                ScreenRotation.create(getWindowManager()), actionBarSizing);
        // create the views which will control the clock face
        SweepView sweepView = new SweepView(this, settings.getInt("red",
                resources.getColor(R.color.ovo_red)), highlight);
        root.addView(sweepView, new CircleLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
        DisplayPanel digitalView = DisplayPanel.create(this);
        root.addView(digitalView.getView(), new CircleLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
        SpinnerView remindView = new SpinnerView(this); {
            remindView.setVisibility(View.INVISIBLE);
        } root.addView(remindView, new CircleLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
        ArcView arcView = new ArcView(this, scaler); {
            arcView.setVisibility(View.INVISIBLE);
        } root.addView(arcView, new CircleLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY, false));
        ClockView clockView = new ClockView(this, scaler);
        root.addView(clockView, new CircleLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
        clockView.setVisibility(View.INVISIBLE);
        // The paused icon is sized from the small_icon_size dimension, rounded to whole pixels for
        // both width and height.
        int smallIconSize = Math.round(getResources().getDimension(R.dimen.small_icon_size));
        PausedIcon icon = PausedIconFactory.forCurrentSdk().createIcon(this, highlight);
        root.addView(icon, new CircleLayoutParams(smallIconSize, smallIconSize, Gravity.TOP | Gravity.START, true));
        TooltipView tooltipView = new TooltipView(this, highlight, Gravity.START, scaler, actionBarSizing);
        root.addView(tooltipView, new CircleLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, false));
        timerView = new ClockController(root, sweepView, remindView, digitalView, arcView, clockView,
                icon, tooltipView, highlight, scaler, handler);
        setContentView(timerView.getContainer());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF030202));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getActionBar().setIcon(R.drawable.actionbar_home);
            }
        }
        // start the alarm timer management
        alarmScheduler = new AlarmScheduler(this, (AlarmManager)
                getSystemService(ALARM_SERVICE), stateStore);
        // An alarm already scheduled remains the current timer; otherwise a ForegroundTimer
        // wrapping the scheduler is used.
        timer = alarmScheduler.isRunning() ? alarmScheduler : new ForegroundTimer(alarmScheduler);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        threadTimer = new ThreadTimer(timerView, settings, this, powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "Ovo"));
        // Volume keys on this screen adjust the alarm stream, the same stream VolumeRaiser shows.
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        orientation = resources.getConfiguration().orientation;
        // prepare the speech recognition
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.speak_time))
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
        // Locale resolution reports back through onLocaleResolved, which enables voice input once
        // a recognizer intent is available.
        LocaleLoader.startResolution(recognizerIntent, getPackageManager(), resources, this, handler);
        // The instance bundle wins over preferences; both fall back to MIN_VALUE sentinels when
        // nothing is stored.
        if (null != savedState) {
            freshTime = savedState.getInt("freshTime", Integer.MIN_VALUE);
            lastIntentTime = savedState.getLong("decrepitIntent", Long.MIN_VALUE);
        } else {
            freshTime = settings.getInt("freshTime", Integer.MIN_VALUE);
            lastIntentTime = settings.getLong("decrepitIntent", Long.MIN_VALUE);
        }
        // Must run after timer, timerView and freshTime are set up, since handleIntent reads and
        // updates all of them.
        handleIntent(getIntent(), false);
        timerView.setTouchDownListener(new VolumeRaiser(this));
        applyStayAwake(settings);
        // 1567 is written only if no version number has been stored yet.
        versionCode = new VersionCode(settings, 1567);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Only from Honeycomb on is the menu inflated; earlier versions show no menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getMenuInflater().inflate(R.menu.menu, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != gestureController && gestureController.onKey(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        handleIntent(intent, true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The gesture controller gets the first chance at every item; preferences open only when
        // it declines and the item is the preferences entry.
        if (!gestureController.onMenuItem(item.getItemId()) && item.getItemId() == R.id.preferences_item) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Up to Gingerbread MR1, pressing the menu key opens preferences directly and returns
        // false, so no menu is shown.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return false;
        }
        boolean result = super.onPrepareOptionsMenu(menu);
        // The menu items are fetched here so setFreshTime and onLocaleResolved can update them
        // later.
        reuseMenuItem = menu.findItem(R.id.reuse_most_recently_set_time_item);
        countdownTitle = new TimeLabelTemplate(getResources().getString(R.string.countdown_from));
        updateTitle();
        reuseMenuItem.setVisible(true);
        setTimeByVoiceItem = menu.findItem(R.id.set_time_by_voice_item);
        if (null != voiceIntent) setTimeByVoiceItem.setVisible(true);
        return result;
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        // State may have changed while the activity was stopped, so it is reloaded, and the
        // stay-awake preference is reapplied in case it was edited.
        stateStore.load();
        applyStayAwake(AlarmSignatureHelper.getPreferences(this));
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {}

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate and written to preferences in onStop.
        outState.putInt("freshTime", freshTime);
        outState.putLong("decrepitIntent", lastIntentTime);
    }

    @Override
    protected final void onStart() {
        SharedPreferences settings = AlarmSignatureHelper.getPreferences(this);
        super.onStart();
        // While visible, the countdown runs on threadTimer; a deadline running in the alarm
        // scheduler moves over.
        setTimer(threadTimer);
        // a state that has not been in focus for more than eight hours is reset
        if (null != stateStore.state
                && System.currentTimeMillis() - settings.getLong("focusTime", Long.MAX_VALUE)
                > 28800000L) {
            // After eight hours, a finished state or one with more than ten minutes left resets to
            // two minutes. Otherwise the remaining time is kept; for example, 300,000 ms left
            // stays 300,000.
            final int defaultTime = stateStore.state.hasFlags(1)
                    || stateStore.state.remaining > 600000 ? 120000
                    : stateStore.state.remaining;
            stateStore.state = new PersistedState(defaultTime, false, (byte) 4);
            timerView.hidePausedIcon(false);
            timerView.hideReplay(false);
            timerView.showOverlay();
            timerView.showTime(false, defaultTime);
            setFreshTime(defaultTime);
        } else {
            // Each flag of the stored state maps to one indicator: 2 to the paused icon, 4 to the
            // overlay, 1 to the replay (only when freshTime is set).
            if (null != stateStore.state && stateStore.state.hasFlags(2)) timerView.showPausedIcon();
            else timerView.hidePausedIcon(false);
            if (null != stateStore.state && stateStore.state.hasFlags(4)) timerView.showOverlay();
            else timerView.removeOverlay();
            if (null != stateStore.state && stateStore.state.hasFlags(1)
                    && Integer.MIN_VALUE != freshTime) timerView.scheduleReplay(freshTime);
            else timerView.hideReplay(false);
            if (null != stateStore.state) timerView.showTime(false, stateStore.state.remaining);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DensityScaler scaler = new DensityScaler(metrics);
        // A new controller is built on every start, because onStop drops it; it receives any voice
        // parser that was resolved earlier.
        gestureController = InputController.create(new TimerController(this),
                new DialPointerFactory(ViewConfiguration.get(this)), new TimeDial(handler),
                new KeypadEntry(), scaler);
        timerView.setTouchInterceptor(gestureController);
        timerView.setIconClickListener(gestureController);
        timerView.setPressListener(gestureController);
        if (null != pendingResult) gestureController.voiceParser = pendingResult;
        gestureController.init(this, AlarmSignatureHelper.getPreferences(this), handler);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Switching to the alarm scheduler first means a running countdown, or one started below,
        // continues while the screen is hidden.
        setTimer(alarmScheduler);
        // focusTime feeds the eight-hour reset check in onStart.
        SharedPreferences.Editor editor = AlarmSignatureHelper.getPreferences(this).edit()
                .putInt("freshTime", freshTime)
                .putLong("decrepitIntent", lastIntentTime)
                .putLong("focusTime", System.currentTimeMillis());
        versionCode.writeVersion(editor).commit();
        if (null != stateStore.state) {
            if (stateStore.state.hasFlags(8)) {
                // When clearFlags(8) returns true, the stored state is turned into a deadline and
                // started on the alarm scheduler; otherwise the state is saved as it stands.
                if (stateStore.state.clearFlags(8)) {
                    Deadline deadline = new Deadline(stateStore.state);
                    stateStore.state = null;
                    timer.start(deadline);
                } else stateStore.save();
                timerView.hideStatus();
                timerView.clearEntry();
            } else stateStore.save();
        }
        // Listeners are detached and the controller released; onStart builds a new one.
        gestureController.cancel();
        gestureController = null;
        timerView.setTouchInterceptor(null);
        timerView.setIconClickListener(null);
        timerView.setPressListener(null);
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent ev) {
        return gestureController.onTouch(ev);
    }
}
