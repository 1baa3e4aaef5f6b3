package org.callemex.ovo.model;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Access to the timer and widget state stored in
 * a file on the file system.
 */
public final class StateStore {
    private final Context context;
    /**
     * Persisted deadline of the timer, or null.
     */
    public Deadline timer;
    /**
     * Persisted state of the widget, or null.
     */
    public PersistedState state;

    public StateStore(Context context) {
        this.context = context;
    }

    /**
     * Create an object that watches for change in the state file.
     * @param listener the callback to notify when a change is detected
     * @return an observer of the files directory, not yet started
     */
    public final StateFileObserver createObserver(StateListener listener) {
        return new StateFileObserver(context.getFilesDir().getPath(), listener);
    }

    /**
     * Load the previously stored application state from the persistent storage if it exists.
     * Clears both fields if the application state was never saved.
     */
    public final void load() {
        final DataInputStream stream;

        try {
            // One file holds both values: an int for the widget state, then a long for the
            // deadline.
            stream = new DataInputStream(context.openFileInput("application-state"));
        } catch (FileNotFoundException stateFileDoesNotExist) {
            timer = null;
            state = null;
            return;
        }

        try {
            final int stateCode = stream.readInt();

            // Zero means no state; encode always sets bit 0, so a saved state is never zero.
            if (0 == stateCode) {
                state = null;
            } else {
                // Bits 8 and up hold the remaining time, bits 2 to 5 the flags and bit 1 extended;
                // bit 0 is only a presence marker.
                state = new PersistedState(stateCode >> 8 /* remaining */, 2 == (stateCode&2) /* extended */, (byte) ((stateCode >> 2) & 0xF) /* flags */);
            }

            final long timerCode = stream.readLong();

            if (0 == timerCode) {
                timer = null;
            } else {
                timer = Deadline.fromBits(timerCode);
            }

            stream.close();
        } catch (IOException e) {
            Log.e(StateStore.class.getSimpleName(), "Could not read the application state from the persistent storage", e);
            try { stream.close(); } catch (IOException closeFailure) {}
        }
    }

    public final void save() {
        final DataOutputStream outputStream;

        try {
            outputStream = new DataOutputStream(context.openFileOutput("application-state", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            Log.e(StateStore.class.getSimpleName(), "Could not write the application state to the persistent storage", e);
            return;
        }

        try {
            if (null == state) {
                outputStream.writeInt(0);
            } else {
                outputStream.writeInt(state.encode());
            }

            if (null == timer) {
                outputStream.writeLong(0);
            } else if (null != state) {
                outputStream.writeLong(0);
                // a deadline and a widget state are not expected to be set together
                Log.w(StateStore.class.getSimpleName(), new IllegalStateException());
            } else {
                outputStream.writeLong(timer.toBits());
            }

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            Log.e(StateStore.class.getSimpleName(), "Could not write the application state to the persistent storage", e);
            try { outputStream.close(); } catch (IOException closeFailure) {}
        }
    }
}
