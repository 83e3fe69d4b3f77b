/*
 * Keeps a list of no-argument listeners and calls them all in the order they were added.
 */
package com.landetor.plugin.utils.events;

import com.landetor.plugin.utils.actions.Action;

import java.util.concurrent.CopyOnWriteArrayList;

public class Event {
    /**
     * Copy-on-write, so a listener added while doAction runs is not called in that pass.
     */
    private final CopyOnWriteArrayList<Action> _listeners = new CopyOnWriteArrayList<>();

    public void addListener(Action listener) {
        // The same listener added twice is called twice; there is no way to remove one.
        _listeners.add(listener);
    }

    // Calls every listener
    public void doAction() {
        // An exception thrown by one listener stops the listeners after it.
        for (Action listener : _listeners) {
            listener.doAction();
        }
    }
}
