/*
 * Asks the ActivityManager, on a background thread, whether the app's own process has foreground
 * importance, then hands the answer to a callback on the UI thread. The static entry points wrap
 * the context and callback in CheckerParams and start a new task each time. doInBackground copies
 * the callback into a field so that onPostExecute can call it.
 */
package com.landetor.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

import java.util.List;

public class GOWForegroundChecker extends AsyncTask<GOWForegroundChecker.CheckerParams, Void, Boolean> {
    private static final String TAG = "GOWForegroundChecker";

    private ActionT1<Boolean> onComplete;

    public static class CheckerParams
    {
        private Context context;
        private ActionT1<Boolean> onComplete;

        public CheckerParams(Context context, ActionT1<Boolean> onComplete)
        {
            this.context = context;
            this.onComplete = onComplete;
        }

        public Context getContext() {return context;}

        public ActionT1<Boolean> getOnComplete()
        {
            return onComplete;
        }
    }

    @Override
    protected Boolean  doInBackground(CheckerParams... params) {
        CheckerParams param = params[0];
        // Uses the application context. A null context, including the case where GOWAndroid has
        // not been initialised, gives false without querying the system.
        Context context = param.getContext() == null ? null : param.getContext().getApplicationContext();
        onComplete = param.getOnComplete();
        return context != null && isAppOnForeground(context);
    }
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name counts, so a process of the app
            // with any other name is ignored.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isActive) {
        LogUtils.d(TAG, "Plugin is active? " + isActive);
        onComplete.doAction(isActive);
    }

    // Checks in the background whether the app is in the foreground and passes the result to onComplete
    public static void checkApplicationInForeground(Context context, ActionT1<Boolean> onComplete) {
        // A null context falls back to the application stored by GOWAndroid.init.
        context = context == null ? GOWAndroid.getContext() : context;
        new GOWForegroundChecker().execute(new CheckerParams(context, onComplete));
    }

    public static void checkApplicationInForeground(ActionT1<Boolean> onComplete) {
        checkApplicationInForeground(null, onComplete);
    }
}
