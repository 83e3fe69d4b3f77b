/*
 * A callback that takes no arguments and returns nothing.
 */
package com.landetor.plugin.utils.actions;

public interface Action {
    void doAction();
}
