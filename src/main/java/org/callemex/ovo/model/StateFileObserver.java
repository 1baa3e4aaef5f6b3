package org.callemex.ovo.model;

import android.os.FileObserver;

/**
 * Notifies the listener when a new timer state is persisted
 * to the file system.
 */
public final class StateFileObserver extends FileObserver {
    private final StateListener listener;

    public StateFileObserver(String path, StateListener listener) {
        // Reacts only to files closed after writing, so a save is seen once it is complete.
        super(path, CLOSE_WRITE);
        this.listener = listener;
    }

    @Override
    public final void onEvent(int event, String path) {
        // Other files in the files directory are ignored.
        if ("application-state".equals(path)) {
            listener.onStateChanged();
        }
    }
}
