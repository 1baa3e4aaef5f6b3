/*
 * Callback that StateFileObserver invokes when the application-state file is written and closed.
 */
package org.callemex.ovo.model;

public interface StateListener {
    void onStateChanged();
}
