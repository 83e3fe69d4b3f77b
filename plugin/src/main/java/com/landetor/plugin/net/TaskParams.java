/*
 * Holds everything one server request needs: the server URL, the command name, the JSON arguments
 * and the two result callbacks.
 */
package com.landetor.plugin.net;

import com.landetor.plugin.utils.actions.ActionT1;

import org.json.JSONObject;

public class TaskParams {
    private String _serverURL;
    private String _command;
    private JSONObject _args;
    /**
     * Either callback may be null; the canProcess methods report whether each one is set before it
     * is used.
     */
    private ActionT1<JSONObject> _completed;
    private ActionT1<String> _failed;

    public TaskParams(String serverURL, String command, JSONObject args,
                      ActionT1<JSONObject> completed, ActionT1<String> failed) {
        _serverURL = serverURL;
        _command = command;
        _args = args;
        _completed = completed;
        _failed = failed;
    }

    public String getServerURL() { return _serverURL; }

    public String getCommand() { return _command; }

    public JSONObject getArgs() { return _args; }

    public ActionT1<JSONObject> getCompleted() { return _completed; }

    public ActionT1<String> getFailed() { return _failed; }

    /**
     * True only when a success callback was given.
     */
    public boolean canProcessCompleted() { return _completed != null; }

    public boolean canProcessFailed() { return _failed != null; }
}
