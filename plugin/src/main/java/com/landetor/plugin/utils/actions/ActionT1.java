/*
 * A callback that takes one value of type T and returns nothing.
 */
package com.landetor.plugin.utils.actions;

public interface ActionT1<T> {
    void doAction(T obj);
}
