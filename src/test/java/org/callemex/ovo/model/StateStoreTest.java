/*
 * Round-trip tests for StateStore. A store saves a PersistedState, a Deadline or both, and a new
 * store loads them back. When both are saved, only the state survives the load.
 */
package org.callemex.ovo.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StateStoreTest {

    /**
     * Loading into a second StateStore ensures the values come from storage and not from the
     * saving object's fields.
     */
    private static StateStore saveAndLoad(PersistedState state, Deadline timer) {
        Context context = RuntimeEnvironment.getApplication();
        StateStore store = new StateStore(context);
        store.state = state;
        store.timer = timer;
        store.save();
        StateStore loaded = new StateStore(context);
        loaded.load();
        return loaded;
    }

    @Test
    public void aStateOrADeadlineComesBackAndBothSetDropsTheDeadline() {
        // A negative remaining time keeps its sign. Flags 6 are the 2 and 4 bits, so hasFlags(6)
        // holds and hasFlags(1) does not.
        StateStore loaded = saveAndLoad(new PersistedState(-1500, true, (byte) 6), null);
        assertEquals(-1500, loaded.state.remaining);
        assertTrue(loaded.state.extended);
        assertTrue(loaded.state.hasFlags(6));
        assertFalse(loaded.state.hasFlags(1));
        assertNull(loaded.timer);

        loaded = saveAndLoad(null, new Deadline(123456789L, true));
        assertNull(loaded.state);
        assertEquals(new Deadline(123456789L, true), loaded.timer);

        // Both are set here, so the state survives and the deadline comes back null.
        loaded = saveAndLoad(new PersistedState(90000, false, (byte) 1), new Deadline(5000L, false));
        assertEquals(90000, loaded.state.remaining);
        assertTrue(loaded.state.hasOnlyFlag(1));
        assertNull(loaded.timer);
    }

    @Test
    public void aMissingFileClearsBoth() {
        StateStore store = new StateStore(RuntimeEnvironment.getApplication());
        store.state = new PersistedState(90000, false, (byte) 2);
        store.timer = new Deadline(5000L, false);
        // Nothing has been saved in this test, so load sets both fields back to null, even though
        // they were just assigned.
        store.load();
        assertNull(store.state);
        assertNull(store.timer);
    }
}
