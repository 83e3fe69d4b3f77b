/*
 * Takes in push data, keeps received GOW pushes in persistent storage, reports delivery and taps
 * to the server through Client, and posts status-bar notifications. Storage is one DataNode
 * holding a JSON object of pushes keyed by push ID, plus a separate current slot for the last
 * tapped push. Most writers take a saveAfter flag and change only memory until DataStorage.save
 * runs. A push runs through notificationRecieved, addNotification and, when the app is in the
 * background, sendNotification; a tap arrives through GOWActivity in notificationClicked.
 */
package com.landetor.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.landetor.plugin.data.DataNode;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.net.BitmapURLTask;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.events.Event;
import com.landetor.plugin.utils.events.EventT1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GOWNotifications
{
    private static String TAG = "GOWNotifications";

    private static String NOTIFICATIONS_KEY = "key_notifications";
    private static String NOTIFICATIONS_LIST_KEY = "key_notifications_list";
    private static String NOTIFICATIONS_CURRENT_KEY = "key_current_notification";

    public static final String PUSH_ID_KEY = "pushID";
    public static final String NOTIFICATION_ID_KEY = "notificationID";
    public static final String NOTIFICATION_IMAGE_KEY = "gow_img";
    public static final String GOW_PUSH_KEY = "gowpush";

    public static Event notificationAdded = new Event();
    public static EventT1<Bundle> notificationClicked = new EventT1<Bundle>();

    /**
     * Returns null when DataStorage is not initialised; the callers below run DataStorage.init
     * with their context first.
     */
    private static DataNode getNotificationsNode()
    {
        try {
            return DataStorage.getDataNode(NOTIFICATIONS_KEY, true);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
        return null;
    }

    public static void notificationRecieved(Context context, Bundle data)
    {
        notificationRecieved(context, data, false);
    }

    public static void notificationRecieved(final Context context, final Bundle data, boolean processNotGOWNotifications)
    {
        // A push without a push ID gets a random ID. A GOW push uses pushID.hashCode() instead, so
        // the same push delivered twice maps to one bar notification and replaces it.
        int id = UUID.randomUUID().hashCode();
        String pushID = null;
        try {
            JSONObject jsonData = JsonUtils.toJSON(data);
            if (jsonData.has(GOWNotifications.PUSH_ID_KEY)) {
                pushID = jsonData.getString(GOWNotifications.PUSH_ID_KEY);
                // If the notification is a push of GoW
                if (pushID != null && pushID.length() > 0) {
                    id = pushID.hashCode();
                    // Storing the ID with the push lets a later cancelNotification target the same
                    // bar entry.
                    jsonData.put(GOWNotifications.NOTIFICATION_ID_KEY, id);
                    Client.pushSuccess(context, pushID);
                    GOWNotifications.addNotification(context, jsonData, true);
                }
            } else if (processNotGOWNotifications) {
                GOWNotifications.sendNotification(context, id, data);
            } else {
                LogUtils.d(TAG, "Skip notification: " + jsonData.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        final int finalId = id;
        // The foreground check runs whenever the push ID key existed, even if its value was empty,
        // in which case the random ID is used. The bar notification is posted only when the app is
        // not in the foreground.
        if (pushID != null) {
            ActionT1<Boolean> onComplete = new ActionT1<Boolean>() {
                @Override
                public void doAction(Boolean isActive) {
                    LogUtils.d(TAG, "SHOW NOTIFICATION IN BAR? " + !isActive);
                    if (!isActive) {
                        GOWNotifications.sendNotification(context, finalId, data);
                    }
                }
            };
            GOWForegroundChecker.checkApplicationInForeground(context, onComplete);
        }
    }

    public static void notificationClicked(Context context, Bundle data) { notificationClicked(context, data, null); }

    /**
     * Handles a tap on a GOW push by reporting it with Client.pushReacted, moving it from the
     * stored list into the current slot, and saving with onDone passed to DataStorage.save. A
     * missing push ID throws JSONException, which is logged; with a missing or empty ID nothing is
     * stored and onDone is never invoked.
     */
    public static void notificationClicked(final Context context, final Bundle data, final Action onDone) {
        JSONObject jsonData = null;
        try {
            jsonData = JsonUtils.toJSON(data);
            String pushId = jsonData.getString(GOWNotifications.PUSH_ID_KEY);
            if (pushId != null && pushId.length() > 0) {
                Client.pushReacted(context, pushId);
                // Removal must come before setCurrentNotification. If the current slot already
                // held this push, removal clears it and the next line sets it again; in the
                // reverse order, the new current entry would be removed instead of the list entry.
                GOWNotifications.removeNotification(context, pushId);
                GOWNotifications.setCurrentNotification(context, jsonData);
                try {
                    LogUtils.d(TAG, "SAVE NOTIFICATIONS");
                    DataStorage.save(onDone);
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Looks up one stored push by push ID. It returns null when no list exists, the ID is absent,
     * or the entry cannot be read as a JSON object.
     */
    public static JSONObject getNotification(Context context, String pushId) {
        DataStorage.init(context);
        JSONObject jsonLocalNotifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
        if (jsonLocalNotifications == null) return null;
        LogUtils.d(TAG, pushId + " :: " + jsonLocalNotifications.toString());
        try {
            if (jsonLocalNotifications.has(pushId)) {
                return jsonLocalNotifications.getJSONObject(pushId);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns every stored push in the JSON object's key order, or an empty list when none are
     * stored.
     */
    public static ArrayList<JSONObject> getNotifications(Context context, boolean cleanAfter) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        DataStorage.init(context);
        JSONObject jsonLocalNotifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
        if (jsonLocalNotifications == null) return list;
        Iterator<String> keys = jsonLocalNotifications.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                list.add(jsonLocalNotifications.getJSONObject(key));
            }
            // Cleaning runs only after every entry was read, and it drops the whole list and
            // saves; a read error skips it and leaves storage untouched.
            if (cleanAfter) GOWNotifications.cleanNotifications(context);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return list;
    }

    public static void addNotification(Context context, JSONObject data, boolean saveAfter)  {
        DataStorage.init(context);
        try {
            String pushId = data.getString(GOWNotifications.PUSH_ID_KEY);
            JSONObject jsonLocalNotifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
            // Reads, changes and writes back the whole list, so a second push with the same ID
            // overwrites the first entry instead of adding one.
            jsonLocalNotifications = jsonLocalNotifications == null ? new JSONObject() : jsonLocalNotifications;
            jsonLocalNotifications.put(pushId, data);
            getNotificationsNode().set(NOTIFICATIONS_LIST_KEY, jsonLocalNotifications);
            if (saveAfter) {
                try {
                    DataStorage.save();
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }
            // notificationAdded fires even when saveAfter is false, so listeners may see the entry
            // before it is written to storage.
            notificationAdded.doAction();
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    public static void addNotification(Context context, JSONObject data) {
        addNotification(context, data, false);
    }

    public static void removeNotification(Context context, String pushId, boolean saveAfter) {
        DataStorage.init(context);
        try {
            JSONObject currentNotification = getCurrentNotification(context, false);
            // When the push is the current notification, only the current slot is cleared and the
            // list is left as it is. Otherwise the entry is removed from the list, and a missing
            // list is replaced by an empty one.
            if (currentNotification != null && currentNotification.getString(PUSH_ID_KEY).equals(pushId)) {
                removeCurrentNotification(context);
            } else {
                JSONObject jsonLocalNotifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
                if (jsonLocalNotifications == null) {
                    jsonLocalNotifications = new JSONObject();
                } else {
                    jsonLocalNotifications.remove(pushId);
                }
                getNotificationsNode().set(NOTIFICATIONS_LIST_KEY, jsonLocalNotifications);
            }
            if (saveAfter) DataStorage.save();
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
    }

    public static void removeNotification(Context context, String pushId) {
        removeNotification(context, pushId, false);
    }

    public static void setCurrentNotification(Context context, JSONObject jsonObject) {
        setCurrentNotification(context, jsonObject, false);
    }

    public static void setCurrentNotification(Context context, JSONObject jsonObject, boolean saveAfter) {
        DataStorage.init(context);
        getNotificationsNode().set(NOTIFICATIONS_CURRENT_KEY, jsonObject);
        if (saveAfter) {
            try {
                DataStorage.save();
            } catch (DataStorageNotInitializedException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    public static void removeCurrentNotification(Context context) {
        removeCurrentNotification(context, false);
    }

    public static void removeCurrentNotification(Context context, boolean saveAfter) {
        DataStorage.init(context);
        getNotificationsNode().remove(NOTIFICATIONS_CURRENT_KEY);
        if (saveAfter) {
            try {
                DataStorage.save();
            } catch (DataStorageNotInitializedException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    public static JSONObject getCurrentNotification(Context context, boolean cleanAfter) {
        JSONObject currentNotification = getNotificationsNode().getJSONObject(NOTIFICATIONS_CURRENT_KEY);
        // The value is read before the slot is cleared. Clearing here does not save, so the
        // removal persists only with a later DataStorage.save.
        if (cleanAfter) removeCurrentNotification(context);

        return currentNotification;
    }

    /**
     * Drops the whole list and saves immediately; the current slot is kept.
     */
    public static void cleanNotifications(Context context) {
        DataStorage.init(context);
        try {
            getNotificationsNode().remove(NOTIFICATIONS_LIST_KEY);
            DataStorage.save();
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Posts a status-bar notification whose tap opens GOWActivity with every push extra. The title
     * and subtitle extras give the text, and an optional image is loaded before posting.
     */
    public static void sendNotification(final Context context, final int id, final Bundle data)
    {
        String launchClassName = GOWActivity.class.getCanonicalName();
        ComponentName comp = new ComponentName(context.getPackageName(), launchClassName);
        final Intent notificationIntent = new Intent().setComponent(comp);
        notificationIntent.putExtras(data);

        String title = data.getString("title");
        final String message = data.getString("subtitle");

        // The notification ID doubles as the request code, so different IDs yield separate
        // PendingIntents with their own extras. With flags 0, an existing PendingIntent with the
        // same ID is reused without updating its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, 0);

        String iconName = data.containsKey("smallIcon") ? data.getString("smallIcon") : "ic_stat_notify_small";
        iconName = iconName == null || iconName.isEmpty() ? "ic_stat_notify_small" : iconName;
        // The smallIcon extra names a drawable in the host package and defaults to
        // ic_stat_notify_small when absent or empty; getIdentifier returns 0 when no such drawable
        // exists.
        int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(message);

        String sound = data.containsKey("sound") ? data.getString("sound") : null;
        // Both branches set the default notification ringtone and a vibration pattern of a 500 ms
        // delay followed by 1000 ms of vibration. Errors here are logged, and the notification is
        // still posted.
        sound = sound == null ? "default" : sound;
        if(sound.equals("default")) {
            try {
                Uri notificationSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(notificationSound);
                notificationBuilder.setVibrate(new long[]{ 500, 1000 });
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        } else {
            try {
                Uri notificationSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(notificationSound);
                notificationBuilder.setVibrate(new long[]{ 500, 1000 });
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }

        // Posting is wrapped in this action so it can run either at once or after the image
        // download completes.
        final Action onFinishBuild = new Action() {
            @Override
            public void doAction() {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, notificationBuilder.build());

                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                // The wake lock has a 15-second timeout, so it is released without an explicit
                // call.
                wl.acquire(15000);
            }
        };

        String urlString = null;
        // Any extra whose key contains gow_img is taken as the image URL; when several match, the
        // last one in key-set iteration order wins.
        for (String key : data.keySet()) {
            if (key.contains(NOTIFICATION_IMAGE_KEY)) {
                urlString = data.getString(key);
            }
        }

        LogUtils.d(TAG, "Picture URL: " + urlString);

        if (urlString == null) {
            onFinishBuild.doAction();
        } else {
            ActionT1<Bitmap> loadPictureComplete = new ActionT1<Bitmap>() {
                @Override
                public void doAction(Bitmap picture) {
                    // A failed download yields null, and the notification is still posted, only
                    // without the big-picture style.
                    if (picture != null) {
                        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.
                                BigPictureStyle();
                        notificationStyle.setSummaryText(message);
                        notificationStyle.bigPicture(picture);
                        notificationBuilder.setStyle(notificationStyle);
                    } else {
                        LogUtils.d(TAG, "Notification picture is empty");
                    }
                    onFinishBuild.doAction();
                }
            };
            new BitmapURLTask(loadPictureComplete).execute(urlString);
        }
    }

    /**
     * The ID must equal the one used when posting, for example pushID.hashCode() for a GOW push.
     */
    public static void cancelNotification(Context context, int id)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
