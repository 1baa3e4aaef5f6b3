/*
 * A preference drawn as one centred button, whose clicks go through ButtonClickListener to the
 * preference's click listener. The view's enabled state and sound setting are kept in step with
 * the preference when it is set before or after the view exists.
 */
package org.callemex.ovo.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A preference shown as a single centred button.
 */
public class ButtonPreference extends Preference {
    private Button button;
    /**
     * Kept so a button made later in onCreateView also has click sounds off, since silence may run
     * before any view exists.
     */
    private boolean silent;

    public ButtonPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void silence() {
        if (button != null)
            button.setSoundEffectsEnabled(false);
        silent = true;
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        final LinearLayout container = new LinearLayout(getContext());

        // Padding is in pixels, not scaled for density.
        container.setPadding(14, 14, 14, 14);
        container.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        button = new Button(getContext());
        button.setText(getTitle());
        button.setEnabled(isEnabled());
        if (silent)
            button.setSoundEffectsEnabled(false);
        button.setOnClickListener(new ButtonClickListener(this));
        container.addView(button);
        return container;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // The button may not exist yet; super still stores the state, and onCreateView copies it
        // from isEnabled.
        if (button != null)
            button.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
