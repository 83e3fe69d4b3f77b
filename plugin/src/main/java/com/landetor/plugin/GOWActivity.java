/*
 * Serves as the entry activity for notification taps. It reads the incoming intent in onNewIntent
 * or onResume, then opens the package's launcher activity with the same extras. An intent carrying
 * a push ID is first recorded through GOWNotifications, and the launcher activity is started only
 * from the callback handed to that save; other intents start it directly. Clearing the intent
 * after handling stops the same intent from being resolved twice.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.Action;

public class GOWActivity extends Activity {
    private static String TAG = "GOWActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate called!");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent:: Resolve indtent");
        resolveIntent(intent);
        setIntent(null); // resolved here: onResume, which follows, leaves it alone
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume:: Resolve intent");

        // getIntent is null once onNewIntent or an earlier onResume has cleared it, so a plain
        // return to this activity resolves nothing.
        if (getIntent() == null) {
            LogUtils.d(TAG, "onResume:: INTENT IS NULL");
        } else {
            this.resolveIntent(this.getIntent());
            setIntent(null);
        }
        super.onResume();
    }

    private void resolveIntent(Intent intent)
    {
        // Prefers the application context once GOWAndroid.init has run, and falls back to this
        // activity otherwise.
        Context context = GOWAndroid.isLaunched() ? GOWAndroid.getContext() : this;
        LogUtils.d(TAG, context.getClass().toString());
        resolveIntent(context, intent);
    }

    private void resolveIntent(Context context, Intent intent) {
        if (intent == null) {
            LogUtils.d(TAG, "resolveIntent:: INTENT IS NULL");
            return;
        }

        // An intent with no extras, such as a plain launcher start, opens nothing.
        if (intent.getExtras() == null) {
            LogUtils.d(TAG, "resolveIntent:: Intent extras is null");
            return;
        }

        if (intent.getExtras().keySet().contains(GOWNotifications.PUSH_ID_KEY)) {
            LogUtils.d(TAG, "resolveIntent:: SendPushMessage: " + intent.getExtras().getString("title"));
            // The launcher activity starts only when notificationClicked passes this callback on
            // to DataStorage.save after storing the tapped push.
            Action onSavedListener = new Action() {
                @Override
                public void doAction() {
                    StartMainActivity(context, intent);
               }
            };
            GOWNotifications.notificationClicked(context, intent.getExtras(), onSavedListener);
            LogUtils.d(TAG, "resolveIntent:: SendPushMessage finished");
        } else {
            this.StartMainActivity(context, intent);
        }
    }

    private void StartMainActivity(Context context, Intent notificationIntent)
    {
        try {
            LogUtils.d(TAG,  context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName())
                    .getComponent()
                    .getClassName());
            // The launcher class comes from the package's launch intent, so the host app's main
            // activity need not be known here; every extra of the tapped intent is copied onto the
            // new intent.
            Class launchClass = Class.forName(
                    context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName())
                            .getComponent()
                            .getClassName());
            Intent intent = new Intent(context, launchClass);
            intent.putExtras(notificationIntent.getExtras());
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, e);
        }
    }
}
