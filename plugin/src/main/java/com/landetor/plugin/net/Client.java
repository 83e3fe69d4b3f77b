/*
 * Sends SDK commands to a game server as JSON POST requests, each built by a small wrapper and
 * funnelled through post. post initializes DataStorage, reads the stored game key and advertising
 * ID, adds them to the arguments and hands a TaskParams to a new PostTask, which runs the request
 * asynchronously and reports to the completed or failed callback. The server URL comes from stored
 * settings, with a built-in fallback. Errors while building arguments or reading storage are
 * logged, and where a failed callback is given it receives the exception message and no request is
 * sent.
 */
package com.landetor.plugin.net;

import android.content.Context;
import android.text.TextUtils;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {

    private static final String TAG = "GOWAndroid.Unity.Client";
    private static final String DEFAULT_SERVER_URL = "https://server.example:8080";

    /**
     * Returns the stored server URL, falling back to the default when storage throws or holds null
     * or an empty string; for example a stored value of "" yields the default.
     */
    public static String getServerUrl(Context context) {

        DataStorage.init(context);
        String res = DEFAULT_SERVER_URL;

        // If getServer throws, res keeps the default it was given above, so the method still
        // returns a usable URL.
        try {
            res = StoredSettings.getServer();
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }

        if (res != null && !res.isEmpty()) {
            return res;
        }

        return DEFAULT_SERVER_URL;
    }

    /**
     * Sends without callbacks, so the caller learns nothing about success or failure.
     */
    public static void post(Context context, String command, JSONObject args) {
        post(context, command, args, null, null);
    }


    /**
     * Both callbacks may be null; every failure path checks failed before calling it.
     */
    public static void post(final Context context, final String command, JSONObject args,
                            final ActionT1<JSONObject> completed, final ActionT1<String> failed) {

        try {

            DataStorage.init(context);
            String gameKey = StoredSettings.getGameKey();
            String advertisingID = StoredSettings.getAdvertisingID();

            // Nothing is sent unless both identifiers are stored; the caller hears about this only
            // through failed.
            if (!TextUtils.isEmpty(gameKey) && !TextUtils.isEmpty(advertisingID)) {

                // These puts replace any "game" and "user" already in args, so the values passed
                // to login, logout or token are overwritten by the stored ones.
                args.put("game", gameKey);
                args.put("user", advertisingID);

                PostTask task = new PostTask();
                // The server URL is resolved here and passed to the task as a string, so a setting
                // changed after this call does not affect the request.
                task.execute(new TaskParams(getServerUrl(context), command, args, completed, failed));
            } else if (failed != null) {
                failed.doAction("No game key or advertising ID is stored");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
            if (failed != null) {
                failed.doAction(e.getMessage());
            }
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
            if (failed != null) {
                failed.doAction(e.getMessage());
            }
        }
    }

    /**
     * On a JSONException, failed is called without a null check, so callers must pass a non-null
     * failed.
     */
    public static void login(Context context, String gameKey, String userID, final ActionT1<JSONObject> completed, final ActionT1<String> failed) {

        try {
            JSONObject args = new JSONObject();
            args.put("game", gameKey);
            args.put("user", userID);
            // The time zone is sent as the long display name of the device's default zone.
            args.put("timezone",  Calendar.getInstance().getTimeZone().getDisplayName());
            args.put("platform", "android");
            args.put("version", "1.0");
            post(context, "sdk.login", args, completed, failed);
        } catch (JSONException e) {
            failed.doAction(e.getMessage());
        }

    }

    /**
     * Reports the time spent with no callbacks, so the caller gets no result back.
     */
    public void logout(Context context, String gameKey, String userID, long secondsSpent) {

        try {
            JSONObject args = new JSONObject();
            args.put("game", gameKey);
            args.put("user", userID);
            args.put("seconds", secondsSpent);
            post(context, "sdk.logout", args);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

    }

    public static void token(Context context, String gameKey, String userID, String token) {

        try {
            JSONObject args = new JSONObject();
            args.put("game", gameKey);
            args.put("user", userID);
            args.put("token", token);
            post(context, "sdk.token", args);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

    }

    public static void receipt(Context context, String currency, float price, String transId, String receipt,
                               String soId, String originalSku, String soPayload,
                               ActionT1<JSONObject> completed, ActionT1<String> error) {

        try {

            JSONObject args = new JSONObject();
            args.put("currency", currency);
            // The price is sent scaled by 100 as a float, for example 1.5 becomes 150.0.
            args.put("price", (price * 100f));
            args.put("receipt", receipt);
            args.put("transactionId", transId);

            // The special-offer fields are added only when soId is set; originalSku and soPayload
            // are then put even if null, and JSONObject.put with a null value removes the key
            // instead of storing it.
            if (soId != null) {
                args.put("so", soId);
                args.put("originalSku", originalSku);
                args.put("soPayload", soPayload);
            }

            post(context, "sdk.receipt", args, completed, error);

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
            if (error != null) {
                error.doAction(e.getMessage());
            }
        }

    }

    /**
     * The argument object is empty, so the request carries only the game and user that post adds.
     */
    public static void getSpecialOffers(Context context, ActionT1<JSONObject> completed, ActionT1<String> failed) {

        try {

            JSONObject args = new JSONObject();
            post(context, "sdk.sos", args, completed, failed);

        } catch (Exception e) {
            LogUtils.e(TAG, e);
            if (failed != null) {
                failed.doAction(e.getMessage());
            }
        }
    }

    public static void pushSuccess(Context context, String pushId, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        push(context, pushId, true, false, completed, failed);
    }

    public static void pushSuccess(Context context, String pushId) {
        push(context, pushId, true, false, null, null);
    }

    public static void pushReacted(Context context, String pushId, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        push(context, pushId, false, true, completed, failed);
    }

    public static void pushReacted(Context context, String pushId) {
        pushReacted(context, pushId, null, null);
    }

    public static void push(Context context, String pushId, boolean delivered, boolean reacted, ActionT1<JSONObject> completed) {
        push(context, pushId, delivered, reacted, completed, null);
    }

    /**
     * Both arrays are always sent, each holding pushId or nothing; for example
     * pushSuccess(context, "p1") sends {"delivered":["p1"],"reacted":[]} plus the game and user
     * added by post.
     */
    public static void push(Context context, String pushId, boolean delivered, boolean reacted, ActionT1<JSONObject> completed, ActionT1<String> failed) {
        try {

            JSONObject args = new JSONObject();

            JSONArray deliveredIds = new JSONArray();

            if (delivered) {
                deliveredIds.put(pushId);
            }

            args.put("delivered", deliveredIds);

            JSONArray reactedIds = new JSONArray();

            if (reacted) {
                reactedIds.put(pushId);
            }

            args.put("reacted", reactedIds);

            post(context, "sdk.push", args, completed, failed);

        } catch (JSONException e) {
            // Errors here are only logged; failed is not called on this path.
            LogUtils.e(TAG, e);
        }
    }
}
