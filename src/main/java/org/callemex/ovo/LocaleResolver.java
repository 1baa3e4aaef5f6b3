/*
 * Checks on its own thread whether any activity can handle the intent, then picks a duration
 * parser from the default locale's language and posts it, with the intent, to the callback through
 * the handler. A language listed in supported_latin_like_language_codes gets an
 * EnglishDurationParser built from word arrays in resources, and Chinese gets a
 * ChineseDurationParser. If no activity matches, or the language fits neither case, nothing is
 * posted and the callback is never invoked.
 */
package org.callemex.ovo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Handler;

import java.util.List;
import java.util.Locale;

import org.callemex.ovo.volume.parser.ChineseDurationParser;
import org.callemex.ovo.volume.parser.DurationLexicon;
import org.callemex.ovo.volume.parser.EnglishDurationParser;

/**
 * Check on a background thread that the intent can be handled and create the parser
 * for the current language.
 * start() to launch the thread, do not call run().
 */
final class LocaleResolver extends Thread {
    private final Resources resources;
    private final PackageManager packageManager;
    private final Intent intent;
    private final Handler handler;
    private final ResultCallback callback;

    LocaleResolver(final String threadName, final Resources resourceRoot, final PackageManager packageManager, final Intent intent, final Handler handler, final ResultCallback callback) {
        super(threadName);
        this.resources = resourceRoot;
        this.packageManager = packageManager;
        this.intent = intent;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final String[] languages = resources.getStringArray(R.array.supported_latin_like_language_codes);
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        // With no matching activity the thread simply ends, and no callback is invoked.
        if (activities.size() == 0) {
            return;
        }

        // Only the language part is compared, so for example en_US and en_GB both match an entry
        // such as en.
        final String currentLanguage = Locale.getDefault().getLanguage();

        for (String language : languages) {
            if (language.equals(currentLanguage)) {
                // The ten digit-word arrays go in order, ones through tens, as one two-dimensional
                // array. The parser is posted so the callback runs on the handler's thread.
                handler.post(new ResultPoster(callback, intent, new EnglishDurationParser(new DurationLexicon(
                        resources.getStringArray(R.array.half),
                        new String[][] {
                                resources.getStringArray(R.array.ones),
                                resources.getStringArray(R.array.twoes),
                                resources.getStringArray(R.array.threes),
                                resources.getStringArray(R.array.fours),
                                resources.getStringArray(R.array.fives),
                                resources.getStringArray(R.array.sixes),
                                resources.getStringArray(R.array.sevens),
                                resources.getStringArray(R.array.eights),
                                resources.getStringArray(R.array.nines),
                                resources.getStringArray(R.array.tens)
                        },
                        resources.getStringArray(R.array.seconds),
                        resources.getStringArray(R.array.minutes),
                        resources.getStringArray(R.array.hours),
                        resources.getStringArray(R.array.combiner)
                ))));
                // Returning here skips the Chinese check, so at most one parser is posted.
                return;
            }
        }

        // Both Chinese locale constants share one language code, so either script matches by
        // language alone and gets the same parser.
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(currentLanguage) || Locale.TRADITIONAL_CHINESE.getLanguage().equals(currentLanguage)) {
            handler.post(new ResultPoster(callback, intent, new ChineseDurationParser()));
        }
    }
}
