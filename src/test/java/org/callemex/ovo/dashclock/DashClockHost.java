/*
 * A stand-in for the DashClock host program, which no registry serves. It does the host's part
 * only: it binds the extension as DashClock does, initializes it, asks for an update and prints
 * what the extension published. Run alone with: mvn -q test -Dtest=DashClockHost
 */
package org.callemex.ovo.dashclock;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.callemex.ovo.HeldClock;
import org.callemex.ovo.model.Deadline;
import org.callemex.ovo.model.StateStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashClockHost {
    /**
     * Binds the extension, initializes it, asks for a manual update and returns the last data it
     * published. The screen is off, so the extension's ticker stops at its first tick instead of
     * racing through the countdown on Robolectric's clock.
     */
    static ExtensionData bindAndUpdate() throws Exception {
        // A one-element array, because the anonymous host cannot assign a local variable.
        final ExtensionData[] last = new ExtensionData[1];
        shadowOf((PowerManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Intent intent = new Intent(DashClockExtension.ACTION_EXTENSION);
        // onBind returns the extension's binder, and asInterface wraps it as IExtension.
        IExtension extension = IExtension.Stub.asInterface(Robolectric
                .buildService(Extension.class, intent).create().get().onBind(intent));
        extension.onInitialize(new IExtensionHost.Stub() {
            @Override
            public void publishUpdate(ExtensionData data) {
                System.out.println("published: status=" + data.status() + ", expandedTitle="
                        + data.expandedTitle() + ", expandedBody=" + data.expandedBody()
                        + ", visible=" + data.visible());
                // Copies the data through a Bundle rather than keeping the extension's own object.
                last[0] = new ExtensionData();
                last[0].fromBundle(data.toBundle());
            }
            // The other host callbacks are not needed here and do nothing.
            @Override public void addWatchContentUris(String[] uris) {}
            @Override public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {}
            @Override public void removeAllWatchContentUris() {}
        }, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL);
        // onUpdate runs on the extension's own handler thread; then the ticker ends
        shadowOf(((HandlerThread) HeldClock.thread("DashClockExtension:Extension")).getLooper()).idle();
        // Joining the ticker ensures that no extension thread is still running when the call
        // returns.
        HeldClock.join("ScreenAwareTicker");
        return last[0];
    }

    @Test
    public void run() throws Exception {
        StateStore store = new StateStore(RuntimeEnvironment.getApplication());
        // A deadline 90 s ahead gives the extension a countdown to publish.
        store.timer = new Deadline(SystemClock.elapsedRealtime() + 90000, false);
        store.save();
        bindAndUpdate();
    }
}
