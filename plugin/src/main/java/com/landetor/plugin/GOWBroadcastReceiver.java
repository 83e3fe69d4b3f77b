/*
 * Receives ordered broadcasts with push data. When the extras carry gowpush set to the string
 * "true", it hands them to GOWNotifications with non-GOW processing enabled and aborts the
 * broadcast, so lower-priority receivers never get it. The "nope" default keeps equals from
 * running on null.
 */
package com.landetor.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;

public class GOWBroadcastReceiver extends BroadcastReceiver
{
    private static String TAG = "GOWBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.d(TAG, JsonUtils.toJSON(bundle).toString());

        // If the notification is a push of GoW
        if (bundle.containsKey(GOWNotifications.GOW_PUSH_KEY) && bundle.getString(GOWNotifications.GOW_PUSH_KEY, "nope").equals("true")) {
            GOWNotifications.notificationRecieved(context, bundle, true);
            this.abortBroadcast();
        }
    }
}
