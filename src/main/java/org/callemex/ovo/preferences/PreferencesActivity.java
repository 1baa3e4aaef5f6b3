/*
 * Settings screen built from the preferences resource, wiring listeners that keep the alarm
 * preview in step with the checkboxes. A PreviewAlarmController owns the preview button, and the
 * toggle and sync listeners reach it through the package-private previewAlarm field. The about
 * dialog's open state is tracked in aboutOpen, saved across recreation, and cleared when the
 * dialog is dismissed. On newer platforms an OK view in the action bar returns to the timer
 * screen.
 */
package org.callemex.ovo.preferences;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.callemex.ovo.R;

public class PreferencesActivity extends PreferenceActivity {
    PreviewAlarmController previewAlarm;
    /**
     * True while the about dialog is shown; set in showAboutDialog and cleared by
     * AboutDismissListener.
     */
    boolean aboutOpen;

    final void showAboutDialog() {
        aboutOpen = true;
        final AlertDialog.Builder builder =
            new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.application_name);

        // Only the first rate intent some installed activity can handle gets the neutral button;
        // if none can, no rate button is shown.
        final Market marketApp = Market.get();
        for (final Intent rateIntent : marketApp.rateIntents) {
            if (getPackageManager().queryIntentActivities(rateIntent, 0).size() != 0) {
                builder.setNeutralButton(
                    getResources().getString(R.string.rate)
                        .replace("::name::", marketApp.name),
                    new StartActivityListener(this, rateIntent));
                break;
            }
        }
        final Intent feedbackIntent = new Intent(Intent.ACTION_SEND)
                .setType("plain/text")
                .putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@support.example" })
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback on ovo");
        // When an app can send the feedback intent, a feedback button is added; otherwise the
        // contact address is appended to the message text instead.
        if (!getPackageManager().queryIntentActivities(feedbackIntent, 0).isEmpty())
            builder.setPositiveButton(R.string.give_us_feedback,
                    new StartActivityListener(this, feedbackIntent))
                    .setMessage(R.string.about_ovo_screen);
        else
            builder.setMessage(
                        new StringBuilder(512)
                    .append(getResources().getString(R.string.about_ovo_screen))
                    .append("\n\n")
                    .append(getResources().getString(R.string.give_us_feedback))
                    .append(": contact@support.example")
                    .toString());

        // The listener goes on the dialog that show returns, so any way of closing it clears
        // aboutOpen.
        builder.show().setOnDismissListener(new AboutDismissListener(this));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        /* alarm preview preference */

        final CheckBoxPreference alarmToggle = (CheckBoxPreference)
                findPreference("indefinite_alarm");
        // The controller starts from the saved indefinite setting; AlarmToggleListener keeps it
        // current after that.
        previewAlarm = new PreviewAlarmController(alarmToggle.isChecked(),
                (ButtonPreference) findPreference("preview_alarm"),
                this);
        alarmToggle.setOnPreferenceChangeListener(new AlarmToggleListener(this));

        /* keep preview button and indefinite checkbox in sync with */
        /* whether the alarm plays a sound or vibrates */
        final CheckBoxPreference playSound = (CheckBoxPreference)
                findPreference("play_sound");
        final CheckBoxPreference vibrate = (CheckBoxPreference)
                findPreference("vibrate");
        final Preference.OnPreferenceChangeListener syncListener =
            new PreferenceSyncListener(this, playSound, vibrate, alarmToggle);
        // Run once with a null preference so neither checkbox matches and both stored states
        // decide the starting enabled state; the true value is then unused.
        syncListener.onPreferenceChange(null, true);
        playSound.setOnPreferenceChangeListener(syncListener);
        vibrate.setOnPreferenceChangeListener(syncListener);

        findPreference("about_ovo").setOnPreferenceClickListener(
                new AboutClickListener(this));

        // Reopens the about dialog if it was open before the activity was recreated.
        if (savedInstanceState != null && savedInstanceState.getBoolean("aboutOpen"))
            showAboutDialog();
        // Hardware volume keys adjust the alarm stream while this screen is showing, which matches
        // the preview sound.
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = getActionBar();
            // From Ice Cream Sandwich on, the inflater comes from the action bar's themed context
            // so the OK view matches the bar; earlier versions use the activity.
            final View customView = ((LayoutInflater)
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? actionBar.getThemedContext() : this)
                    .getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.actionbar_ok_button, null);
            // The mask covers custom, home and title, but only custom is set, so home and title
            // are hidden.
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setCustomView(customView);
            customView.setOnClickListener(new OkButtonListener(this));
        }
    }

    @Override
    protected final void onSaveInstanceState(final Bundle outState) {
        // Saves whether the about dialog is open for onCreate to restore.
        outState.putBoolean("aboutOpen", aboutOpen);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Stops any running preview so it doesn't keep sounding after the screen is left.
        previewAlarm.stopPreview();
    }

    @Override
    public final boolean onTrackballEvent(final MotionEvent event) {
        // Only a trackball press while the list item at that position is selected starts the
        // preview; every other event gets the default handling.
        if (event.getAction() != MotionEvent.ACTION_DOWN
            || 5 != getSelectedItemPosition())
            return super.onTrackballEvent(event);
        previewAlarm.startPreviewIfEnabled();
        return true;
    }
}
