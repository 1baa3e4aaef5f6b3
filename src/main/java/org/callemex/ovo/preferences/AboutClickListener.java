/*
 * Opens the about dialog when the about preference is clicked; returning true marks the click as
 * handled.
 */
package org.callemex.ovo.preferences;

import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener {
    private PreferencesActivity activity;

    AboutClickListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        activity.showAboutDialog();
        return true;
    }
}
