/*
 * Static store mapping top-level keys to DataNode trees, each persisted as a JSON string under the
 * same key in a private SharedPreferences file. init must be called first, or every other public
 * method throws DataStorageNotInitializedException. Nodes load from preferences on the first
 * getDataNode with autoCreate and stay cached. save writes all cached nodes back together, commits
 * synchronously and then runs the optional callback.
 */
package com.landetor.plugin.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;

import java.util.HashMap;

public class DataStorage {
    public static final String TAG  = "GOWAndroid.DataStorage";
    public static final String GOW_DATA_KEY = "gow_key";

    private static SharedPreferences _sharedPref = null;
    private static HashMap<String, DataNode> _children = null;

    /**
     * Idempotent: the first context supplies the preferences, and later calls change nothing.
     */
    public static void init(Context context) {

        if (_sharedPref == null) {
            _sharedPref = context.getSharedPreferences(DataStorage.GOW_DATA_KEY, Context.MODE_PRIVATE);
        }
        if (_children == null) {
            _children = new HashMap<String, DataNode>();
        }
    }

    public static DataNode getDataNode(String key, boolean autoCreate)
            throws DataStorageNotInitializedException
    {
        if (_children == null || _sharedPref == null)
            throw new DataStorageNotInitializedException();

        // Without autoCreate, only already-cached nodes are returned, even when preferences hold
        // data for the key.
        if (_children.containsKey(key)) {
            return _children.get(key);
        } else if (autoCreate) {
            return createNode(key);
        } else {
            return null;
        }
    }

    /**
     * A missing key yields an empty node; a stored string that fails to parse gives an invalid
     * node that is returned but not cached.
     */
    private static DataNode createNode(String key) {
        String nodeData = null;
        if (_sharedPref.contains(key)) {
            nodeData = _sharedPref.getString(key, null);
        }
        DataNode node = new DataNode(key, nodeData);
        if (node.isValid()) {
            _children.put(key, node);
        }
        return node;
    }

    /**
     * Only drops the cached node; the preference entry remains, and the next getDataNode with
     * autoCreate reloads it.
     */
    public static void removeNode(String key) throws DataStorageNotInitializedException {
        if (_children == null || _sharedPref == null)
            throw new DataStorageNotInitializedException();

        if (_children.containsKey(key)) {
            _children.remove(key);
        }
    }

    public static void save() throws DataStorageNotInitializedException {
        save(null);
    }

    public static void save(Action onSaved) throws DataStorageNotInitializedException {
        if (_children == null || _sharedPref == null)
            throw new DataStorageNotInitializedException();

        SharedPreferences.Editor editor = _sharedPref.edit();
        // Only cached nodes are written; preference entries for other keys are left as they are.
        for (DataNode node : _children.values()) {
            node.save();
            editor.putString(node.getKey(), node.toJSON().toString());
        }
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();

        LogUtils.d(TAG, JsonUtils.toJSON(_sharedPref.getAll()).toString());

        if (onSaved != null) {
            onSaved.doAction();
        }
    }
}
