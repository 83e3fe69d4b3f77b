/*
 * Performs one HTTP POST of a JSON body on a background thread and hands the parsed reply to the
 * callbacks carried in TaskParams. Client.post creates a new instance per request and calls
 * execute; doInBackground sends the request and returns the raw response text or null, then
 * onPostExecute runs on the main thread, parses that text and picks completed or failed. The
 * params reach the second phase through a field set in the first.
 */
package com.landetor.plugin.net;

import android.os.AsyncTask;
import android.util.Log;

import com.landetor.plugin.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class PostTask extends AsyncTask<TaskParams, Void, String> {

    private static final String TAG = "GOWAndroid.Unity.Client";
    private TaskParams _params;

    @Override
    protected String doInBackground(TaskParams... params) {
        try {
            // Kept in a field because onPostExecute receives only the result and still needs the
            // URL, command and callbacks.
            _params = params[0];

            JSONObject args = _params.getArgs();
            String command = _params.getCommand();
            String serverURL = _params.getServerURL();

            LogUtils.d(TAG, "Post to: " + serverURL + " / " + command + "; Params: " + args.toString());

            String charset = "UTF-8";
            // The body is encoded first so Content-Length counts bytes, not characters, which
            // differ for non-ASCII text.
            byte[] output = args.toString().getBytes(charset);

            URLConnection connection = new URL(serverURL + "/" + command).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Length", String.valueOf(output.length));
            connection.setRequestProperty("Accept-Charset", charset);
            connection.setRequestProperty("Content-Type", "application/json;charset=" + charset);

            OutputStream os = connection.getOutputStream();
            os.write(output);
            os.close();

            InputStream response = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(response));

            String line;
            StringBuilder resultStringBuild = new StringBuilder();

            // readLine drops line terminators, so a multi-line reply is joined without them.
            while ((line = br.readLine()) != null) {
                resultStringBuild.append(line);
            }

            String result = resultStringBuild.toString();

            LogUtils.d(TAG, "Server: " + result);

            br.close();

            return result;

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        }

        // null marks a failed request for onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        try {

            JSONObject gowResult = new JSONObject();
            gowResult.put("server", _params.getServerURL());
            gowResult.put("command", _params.getCommand());
            gowResult.put("args", _params.getArgs());
            gowResult.put("response", result);

            LogUtils.d(TAG,  gowResult.toString());

            // A null or non-JSON response throws here, so network and parse failures both end up
            // in the catch below and reach failed.
            JSONObject JSONresult = new JSONObject(result);

            if (_params.canProcessCompleted()) {
                _params.getCompleted().doAction(JSONresult);
            }

        } catch (Exception e) {
            if (_params.canProcessFailed()) {
                _params.getFailed().doAction(e.getMessage());
            }
        }
    }

}
