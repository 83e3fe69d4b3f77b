/*
 * A checked exception with a fixed message that reports that DataStorage.init has not been called.
 */
package com.landetor.plugin.data;

public class DataStorageNotInitializedException extends Exception {
    public DataStorageNotInitializedException() {
        super("DataStorage.init was not called");
    }
}
