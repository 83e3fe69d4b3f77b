/*
 * Checks that a child node written through its parent node and saved can be read back after the
 * storage is loaded again from the saved preferences.
 */
package com.landetor.plugin.data;

import static org.junit.Assert.assertEquals;

import com.landetor.plugin.PluginTestCase;

import org.junit.Test;

public class DataStorageTest extends PluginTestCase {

    @Test
    public void aChildNodeIsSavedWithItsParent() throws Exception {
        // Passing true creates a missing node, so both nodes are made here.
        DataStorage.getDataNode("parent", true).getNode("child", true).set("a", "1");
        DataStorage.save();

        forgetStorage();
        DataStorage.init(app);
        // The child is looked up with false here, so only a node read back from storage can be
        // found.
        assertEquals("1", DataStorage.getDataNode("parent", true).getNode("child", false).getString("a"));
    }
}
