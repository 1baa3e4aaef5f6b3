/*
 * Starts the given intent from the activity when the dialog button is pressed. The callers shown
 * first check that some installed activity can handle the intent.
 */
package org.callemex.ovo.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class StartActivityListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final Intent intent;

    public StartActivityListener(final Activity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.startActivity(intent);
    }
}
