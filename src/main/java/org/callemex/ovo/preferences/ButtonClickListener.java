/*
 * Passes a click on the button's view to the preference's own click listener, which must be set
 * first.
 */
package org.callemex.ovo.preferences;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    private ButtonPreference button;

    ButtonClickListener(final ButtonPreference button) {
        this.button = button;
    }

    @Override
    public final void onClick(final View v) {
        button.getOnPreferenceClickListener().onPreferenceClick(button);
    }
}
