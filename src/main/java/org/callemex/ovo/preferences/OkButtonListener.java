/*
 * Returns to TimerActivity; with FLAG_ACTIVITY_CLEAR_TOP an instance already in the task is
 * brought forward and the activities above it are finished.
 */
package org.callemex.ovo.preferences;

import android.content.Intent;
import android.view.View;

import org.callemex.ovo.TimerActivity;

final class OkButtonListener implements View.OnClickListener {
    private PreferencesActivity activity;

    OkButtonListener(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.startActivity(new Intent(activity, TimerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
