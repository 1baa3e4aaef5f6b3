/*
 * Receives the intent together with the duration parser chosen for the current locale.
 */
package org.callemex.ovo;

import android.content.Intent;

import org.callemex.ovo.volume.parser.DurationParser;

public interface ResultCallback {
    void onLocaleResolved(Intent intent, DurationParser parser);
}
