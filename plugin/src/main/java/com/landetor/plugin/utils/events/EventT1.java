/*
 * Keeps a list of one-argument listeners and passes each value to all of them in the order they
 * were added.
 */
package com.landetor.plugin.utils.events;

import com.landetor.plugin.utils.actions.ActionT1;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventT1<T> {
    /**
     * Copy-on-write, so a listener added during doAction is first called on the next pass.
     */
    private final CopyOnWriteArrayList<ActionT1<T>> _listeners = new CopyOnWriteArrayList<>();

    public void addListener(ActionT1<T> listener) {
        // Duplicates are kept and each copy is called; listeners cannot be removed.
        _listeners.add(listener);
    }

    // Calls every listener with the value
    public void doAction(T obj) {
        // An exception from one listener ends the loop, and the listeners after it are not called.
        for (ActionT1<T> listener : _listeners) {
            listener.doAction(obj);
        }
    }
}
