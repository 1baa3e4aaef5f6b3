package org.callemex.ovo.preferences;

import android.content.Context;
import android.preference.Preference;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.R;
import org.callemex.ovo.alarm.AlarmController;
import org.callemex.ovo.alarm.AlarmOutput;

/**
 * Press the preview alarm button to hear preview of currently
 * configured alarm settings. Its state (enabled or disabled) is set
 * from whether the alarm plays a sound or vibrates.
 */
public final class PreviewAlarmController
    implements Preference.OnPreferenceClickListener {
    private final ButtonPreference button;
    private final Context context;

    /**
     * The alarm started by the last preview, kept to stop it.
     */
    private AlarmOutput previewAlarm;
    private boolean indefinite;

    public PreviewAlarmController(final boolean indefinite,
                                  final ButtonPreference button,
                                  final Context context) {
        this.indefinite = indefinite;
        this.button = button;
        // The button's clicks route here; silence stops the click sound from overlapping the
        // preview.
        button.setOnPreferenceClickListener(this);
        button.silence();
        this.context = context;
    }

    /* Start preview alarm depending on current preferences */
    private final void startPreviewAlarm() {
        // Starts a 2000 ms preview with the stored alarm preferences.
        previewAlarm = AlarmController.startAlarm(
                2000,
                AlarmSignatureHelper.getPreferences(context), context,
                null, false);
    }

    /**
     * Matches the greyed-out button, so no preview plays while sound and vibration are both off.
     */
    public final void startPreviewIfEnabled() {
        if (button.isEnabled())
            onPreferenceClick(null);
    }

    public final void setButtonEnabled(final boolean enabled) {
        button.setEnabled(enabled);
    }

    public final void stopPreview() {
        if (previewAlarm == null)
            return;
        previewAlarm.stop(false, false);
        previewAlarm = null;
    }

    /**
     * A switch of mode stops any playing preview and resets the title to the start label.
     */
    public final void setIndefinite(final boolean indefinite) {
        this.indefinite = indefinite;
        stopPreview();
        button.setTitle(R.string.preview_alarm);
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        if (indefinite) {
            /* an indefinite preview still going is stopped instead of starting another */
            if (previewAlarm == null
                    || 2 == previewAlarm.currentState()) {
                button.setTitle(R.string.stop_alarm);
            } else {
                previewAlarm.stop(false, false);
                button.setTitle(R.string.preview_alarm);
                return true;
            }
        }
        // A non-indefinite preview overwrites the reference without stopping an earlier one.
        startPreviewAlarm();
        return true;
    }
}
