/*
 * Starts a LocaleResolver thread, named after this class, which later hands its chosen parser to
 * the callback through the given handler.
 */
package org.callemex.ovo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;

public final class LocaleLoader {
    public static final void startResolution(final Intent intent, final PackageManager packageManager, final Resources resources, final ResultCallback output, final Handler handler) {
        new LocaleResolver(LocaleLoader.class.getSimpleName(), resources, packageManager,
                intent, handler, output
        ).start();
    }
}
