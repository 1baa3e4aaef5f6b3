package org.callemex.ovo.preferences;

import android.preference.Preference;

/**
 * Passes changes of the indefinite alarm setting on to the preview
 * as soon as the toggle is switched.
 */
final class AlarmToggleListener implements Preference.OnPreferenceChangeListener {
    private PreferencesActivity activity;

    AlarmToggleListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        activity.previewAlarm.setIndefinite((Boolean) newValue);
        return true;
    }
}
