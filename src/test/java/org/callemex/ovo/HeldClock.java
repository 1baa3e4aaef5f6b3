package org.callemex.ovo;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.callemex.ovo.alarm.AlarmController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertTrue;

/**
 * Robolectric's clock, which can hold the threads of one name in their next sleep (before the
 * clock moves on) until the test lets them go: a held alarm thread is still ringing, a held
 * countdown worker has not raced to its deadline. Applied with @Config(shadows = HeldClock.class).
 * With it, the helpers for the app's countdown and alarm threads.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HeldClock extends ShadowPausedSystemClock {
    /**
     * Set by the test thread and read by the held threads inside sleep.
     */
    private static volatile String name;
    private static volatile CountDownLatch held, release;

    /** Holds each thread of that name in its next sleep until release. */
    public static void hold(String threadName) {
        // The latches are made before the name is set, so a thread that matches the name always
        // finds them.
        held = new CountDownLatch(1);
        release = new CountDownLatch(1);
        name = threadName;
    }

    /** Waits until the hold has caught a thread. */
    public static void awaitHeld() throws InterruptedException {
        // Fails if no thread of that name sleeps within 10 s.
        assertTrue(held.await(10, TimeUnit.SECONDS));
    }

    public static void release() {
        // Cleared first, so a thread that sleeps after the release is not caught again.
        name = null;
        // Null when release runs before any hold.
        if (null != release) release.countDown();
    }

    @Implementation
    protected static void sleep(long millis) {
        if (Thread.currentThread().getName().equals(name)) {
            // Read once, so the thread waits on the latch of the hold that caught it.
            CountDownLatch release = HeldClock.release;
            held.countDown();
            try {
                // At most 10 s, so a missed release delays the test instead of hanging it. The
                // result is ignored.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Held or not, the thread then sleeps as usual, which moves the paused clock on.
        ShadowPausedSystemClock.sleep(millis);
    }

    public static Thread thread(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (name.equals(thread.getName())) return thread;
        // getAllStackTraces lists only live threads, so this is null once the thread has ended.
        return null;
    }

    public static void join(String threadName) throws InterruptedException {
        // Joins each live thread of that name for at most 10 s. If none is alive, it returns at
        // once.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (threadName.equals(thread.getName())) thread.join(10000);
    }

    /** Lets held threads go, stops the alarm and waits for the countdown and alarm threads. */
    public static void finish() throws InterruptedException {
        // Released first, so a held thread can run to its end instead of each join waiting out its
        // 10 s.
        release();
        AlarmController.stopAlarm(false, false);
        join("CountdownWorker");
        join("AlarmController");
        join("SoundAlarm");
    }

    /** Lets the default alarm sound play for ten minutes; returns the MediaPlayers made from now on. */
    public static List<MediaPlayer> playAlarmSound(Context context) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The listener stays set, and players made later are added to the returned list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }
}
