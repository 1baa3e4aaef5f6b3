package org.callemex.ovo.preferences;

import android.content.Intent;
import android.net.Uri;

/**
 * The app store that the app is published in, with the intents that open its page there.
 */
final class Market {
    final String name;
    final Intent[] rateIntents;

    private Market(final String name, final Intent... rateIntents) {
        this.name = name;
        this.rateIntents = rateIntents;
    }

    /**
     * Each call builds new intents. The market: scheme comes first and the web page second.
     */
    static final Market get() {
        return new Market("Google Play",
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.callemex.ovo")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.callemex.ovo")));
    }
}
