/*
 * Checks the DashClock extension: with no saved timer it publishes nothing visible, and with a
 * saved 90 s deadline it shows the time left.
 */
package org.callemex.ovo.dashclock;

import android.os.SystemClock;

import com.google.android.apps.dashclock.api.ExtensionData;

import org.callemex.ovo.model.Deadline;
import org.callemex.ovo.model.StateStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
    @Test
    public void showsTimeLeftOrNothing() throws Exception {
        // Nothing has been saved yet, so the published data is not visible.
        assertFalse(DashClockHost.bindAndUpdate().visible());

        StateStore store = new StateStore(RuntimeEnvironment.getApplication());
        store.timer = new Deadline(SystemClock.elapsedRealtime() + 90000, false);
        store.save();
        ExtensionData data = DashClockHost.bindAndUpdate();
        assertTrue(data.visible());
        // 90000 ms is shown as 1 minute and 30 seconds.
        assertEquals("1:30", data.status());
        assertEquals("1:30 remaining", data.expandedBody());
    }
}
