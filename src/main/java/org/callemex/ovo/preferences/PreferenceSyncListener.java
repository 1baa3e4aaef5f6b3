package org.callemex.ovo.preferences;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Enables the preview button and the indefinite checkbox only while
 * the alarm plays a sound or vibrates.
 */
final class PreferenceSyncListener implements Preference.OnPreferenceChangeListener {
    private PreferencesActivity activity;
    private final CheckBoxPreference playSoundPref;
    private final CheckBoxPreference indefinitePref;
    private final CheckBoxPreference vibratePref;

    PreferenceSyncListener(final PreferencesActivity activity,
                           final CheckBoxPreference playSoundPref,
                           final CheckBoxPreference vibratePref,
                           final CheckBoxPreference indefinitePref) {
        this.activity = activity;
        this.indefinitePref = indefinitePref;
        this.playSoundPref = playSoundPref;
        this.vibratePref = vibratePref;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference,
                                            final Object value) {
        // A null preference matches neither checkbox, so both stored states are read.
        final boolean newValue = (Boolean) value;

        /* the changed preference is not yet checked, so its new value is used */
        final boolean enabled = ((playSoundPref == preference)
                ? newValue
                : playSoundPref.isChecked())
                || ((vibratePref == preference)
                ? newValue
                : vibratePref.isChecked());

        activity.previewAlarm.setButtonEnabled(enabled);

        // Enabling follows "sound or vibration": with both off the preview and indefinite option
        // are greyed out.
        indefinitePref.setEnabled(enabled);

        // Always accepts the change so the checkbox still updates.
        return true;
    }
}
