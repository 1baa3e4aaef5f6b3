/*
 * Clears the activity's aboutOpen flag when the about dialog closes, so saved state won't reopen
 * it.
 */
package org.callemex.ovo.preferences;

import android.content.DialogInterface;

final class AboutDismissListener implements DialogInterface.OnDismissListener {
    private PreferencesActivity activity;

    AboutDismissListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        activity.aboutOpen = false;
    }
}
