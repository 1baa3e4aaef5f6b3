/*
 * Robolectric tests for the alarm preferences screen. They cover the default values of its keys,
 * how the preview button and the indefinite option are enabled as sound and vibration are toggled,
 * and how long a preview rings. They also cover the about dialog's buttons and the action bar's
 * way back to the timer. List rows are clicked by position, and the main looper is idled after
 * each click so that the resulting updates have run before the checks.
 */
package org.callemex.ovo.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.HeldClock;
import org.callemex.ovo.TimerActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeldClock.class)
public class PreferencesActivityTest {
    // list positions of the screen's preferences
    private static final int PLAY_SOUND = 0, VIBRATE = 2, INDEFINITE = 3, PREVIEW = 5, ABOUT = 6;

    private PreferencesActivity activity;
    private ListView list;

    /**
     * Idling runs work the activity posts while it is set up, so the list's rows exist before the
     * tests read them.
     */
    private void start() {
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.getListView();
    }

    private void click(int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The preview row's first child view is its button.
     */
    private Button previewButton() {
        return (Button) ((ViewGroup) list.getChildAt(PREVIEW)).getChildAt(0);
    }

    @After
    public void tearDown() throws InterruptedException {
        HeldClock.finish();
    }

    @Test
    public void keysAndEnabling() {
        start();
        SharedPreferences prefs = AlarmSignatureHelper.getPreferences(activity);
        Map<String, ?> all = prefs.getAll();
        // A new screen stores these defaults: sound and vibration on, indefinite alarm and stay
        // awake off.
        assertEquals(true, all.get("play_sound"));
        assertEquals(true, all.get("vibrate"));
        assertEquals(false, all.get("indefinite_alarm"));
        assertEquals(false, all.get("stay_awake"));
        RingtonePreference sound = (RingtonePreference) activity.findPreference("sound");
        assertSame(prefs, sound.getSharedPreferences());

        // The first click turns play_sound off. Vibration is still on, so the preview stays
        // enabled.
        click(PLAY_SOUND);
        assertTrue(previewButton().isEnabled());
        // With sound and vibration both off, there is nothing to preview, so the button and the
        // indefinite option are both disabled.
        click(VIBRATE);
        assertFalse(prefs.getBoolean("play_sound", true) || prefs.getBoolean("vibrate", true));
        assertFalse(previewButton().isEnabled());
        assertFalse(activity.findPreference("indefinite_alarm").isEnabled());
        click(PLAY_SOUND);
        assertTrue(previewButton().isEnabled());
        assertTrue(activity.findPreference("indefinite_alarm").isEnabled());
    }

    /**
     * Runs the presses while the alarm thread is held where it starts its ringing time (so a preview
     * still plays meanwhile), then returns how long the thread rang on Robolectric's clock.
     */
    private long ring(Runnable presses) throws InterruptedException {
        // Holding the thread keeps the preview ringing while the presses run. The time is measured
        // only from the release to the join.
        HeldClock.hold("AlarmController");
        presses.run();
        long before = SystemClock.elapsedRealtime();
        HeldClock.release();
        HeldClock.join("AlarmController");
        return SystemClock.elapsedRealtime() - before;
    }

    @Test
    public void previewRingsTwoSecondsOrUntilStopped() throws Exception {
        start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The default preview rings 2000 ms and vibrates in the same 400/600 pattern as a real
        // alarm.
        assertEquals(2000, ring(() -> previewButton().performClick()));
        assertArrayEquals(new long[] {400, 600}, shadowOf(vibrator).getPattern());

        click(PLAY_SOUND);
        // Sound is now off and the indefinite option is on, so the measured ring is 60000 ms. The
        // button's title switches to a stop label and back as it is pressed twice.
        click(INDEFINITE);
        Preference preview = activity.findPreference("preview_alarm");
        assertEquals(60000, ring(() -> {
            previewButton().performClick();
            assertEquals("Stop alarm", preview.getTitle());
            previewButton().performClick();
            assertEquals("Preview alarm", preview.getTitle());
        }));
    }

    @Test
    public void aboutDialogAndOk() {
        start();
        // No app here can handle the feedback or rating intents, so the positive and neutral
        // buttons are hidden.
        click(ABOUT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n\nGive us feedback: contact@support.example"));
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.dismiss();

        // Registers one app for both the plain-text send intent and the second rate intent, so
        // both dialog buttons now appear.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("plain/text"), app);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(Market.get().rateIntents[1], app);
        click(ABOUT);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With a feedback app available, the message is the about text alone, without the feedback
        // line.
        assertEquals(activity.getString(org.callemex.ovo.R.string.about_ovo_screen), shadowOf(dialog).getMessage().toString());
        assertEquals("Rate on Google Play", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Give us feedback", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

        // The action bar's custom view opens TimerActivity with CLEAR_TOP, so an existing timer
        // screen is brought back rather than stacked.
        activity.getActionBar().getCustomView().performClick();
        Intent timer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, timer.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
