/*
 * Typed getters and setters over the single "settings" DataNode in DataStorage, each reading or
 * writing one string field. getSettings auto-creates the node, so getters return null for unset
 * fields rather than failing. Every setter immediately calls DataStorage.save(), which persists
 * all cached nodes, not just settings. All methods throw DataStorageNotInitializedException if
 * DataStorage.init has not run.
 */
package com.landetor.plugin.data;

public class StoredSettings {
    public static final String GOW_SETTINGS_KEY = "settings";
    public static final String GAME_KEY = "gameKey";
    public static final String IDFA_KEY = "advertisingID";
    public static final String SERVER_KEY = "server";
    public static final String TOKEN_KEY = "token";

    public static DataNode getSettings() throws DataStorageNotInitializedException {
        return DataStorage.getDataNode(StoredSettings.GOW_SETTINGS_KEY, true);
    }

    // game key
    public static String getGameKey() throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        return settings.getString(GAME_KEY);
    }

    public static void setGameKey(String gameKey) throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        // Passing null removes the key, so a later getGameKey returns null.
        settings.set(GAME_KEY, gameKey);
        DataStorage.save();
    }

    // advertising id
    public static String getAdvertisingID() throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        return settings.getString(IDFA_KEY);
    }

    public static void setAdvertisingID(String advertisingID) throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        // Plugin calls this with a null id when lookup fails, which clears any previously stored
        // value.
        settings.set(IDFA_KEY, advertisingID);
        DataStorage.save();
    }

    // server address
    public static String getServer() throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        return settings.getString(SERVER_KEY);
    }

    public static void setServer(String server) throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        settings.set(SERVER_KEY, server);
        DataStorage.save();
    }

    // token
    public static String getToken() throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        return settings.getString(TOKEN_KEY);
    }

    public static void setToken(String token) throws DataStorageNotInitializedException {
        DataNode settings = getSettings();
        settings.set(TOKEN_KEY, token);
        DataStorage.save();
    }
}
