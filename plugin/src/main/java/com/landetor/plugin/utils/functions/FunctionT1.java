/*
 * Supplies a value of type T on demand, taking no arguments.
 */
package com.landetor.plugin.utils.functions;

public interface FunctionT1<T> {
    T solve();
}
