/*
 * Wraps one JSONObject as a tree node. Child nodes are parsed lazily from nested JSON on the first
 * getNode and cached in _children. Each child therefore holds its own copy, and its edits reach
 * this node's JSON only when save() writes children back recursively. JSONException is logged
 * rather than thrown and shows up as null results.
 */
package com.landetor.plugin.data;

import com.landetor.plugin.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNode {
    private JSONObject _json;
    private String _key;
    private HashMap<String, DataNode> _children;

    public DataNode(String key) {
        this(key, null);
    }

    /**
     * Null or empty text gives an empty object; malformed text leaves _json null, so isValid
     * reports false.
     */
    public DataNode(String key, String jsonString) {
        try {
            _key = key;
            _children = new HashMap<>();
            if (jsonString == null || jsonString.length() == 0) {
                _json = new JSONObject();
            } else {
                _json = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
        }
    }

    /**
     * Looks first in the cached children, then at a nested object in _json, then creates an empty
     * node if autoCreate is set; otherwise it returns null. A key whose value is not an object
     * makes getJSONObject throw, which is logged and yields null.
     */
    public DataNode getNode(String key, boolean autoCreate) {
        if (_children.containsKey(key)) {
            return _children.get(key);
        }

        DataNode node = null;
        try {
            if (_json.has(key)) {
                node = new DataNode(key, _json.getJSONObject(key).toString());
            } else if (autoCreate) {
                node = new DataNode(key);
            }
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
        }

        // Only valid nodes are cached, so a failed lookup is retried on the next call.
        if (node != null && node.isValid()) {
            _children.put(key, node);
        }
        return node;
    }

    public boolean isValid() {
        return _json != null;
    }

    public String getKey() {
        return _key;
    }

    public Iterator<String> getKeys() {
        return _json.keys();
    }

    public JSONObject toJSON() {
        return _json;
    }

    public String getString(String key) {
        try {
            return _json.has(key) ? _json.getString(key) : null;
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
            return null;
        }
    }

    public JSONObject getJSONObject(String key) {
        try {
            return _json.has(key) ? _json.getJSONObject(key) : null;
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
            return null;
        }
    }

    /**
     * With org.json, putting a null value removes the key, so set(key, null) deletes the entry.
     */
    public void set(String key, Object value) {
        try {
            _json.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(DataStorage.TAG, e);
        }
    }

    public void remove(String key) {
        _json.remove(key);
    }

    /**
     * Each child is saved before being written back, so grandchildren's edits propagate upward;
     * put replaces the previous nested object under the child's key.
     */
    public void save() {
        for (DataNode node : _children.values()) {
            node.save();
            set(node.getKey(), node.toJSON());
        }
    }
}
