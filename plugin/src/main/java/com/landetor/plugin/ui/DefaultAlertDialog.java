/*
 * Shows a non-cancelable alert with a positive button on the UI thread of the Activity passed as
 * context, adding a negative button only when a cancel listener is supplied.
 */
package com.landetor.plugin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DefaultAlertDialog {

    private static final String TAG = "DefaultAlertDialog";

    public static final String CALLBACK_OK = "CALLBACK_OK";
    public static final String CALLBACK_CANCEL = "CALLBACK_CANCEL";

    @SuppressWarnings("unused")
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener okAction) {
        showDialog(context, title, message, okAction, null);
    }

    @SuppressWarnings("unused")
    public static void showDialog(final Context context, final String title, final String message, final DialogInterface.OnClickListener okAction, final DialogInterface.OnClickListener cancelAction) {
        // A context that is not an Activity is ignored and no dialog is shown.
        if (context instanceof Activity) {

            Activity activity = (Activity) context;
            // The dialog is built inside runOnUiThread so callers on any thread can use this
            // method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With setCancelable(false) the back button and outside taps do not close the
                    // dialog; only a button does.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setCancelable(false)
                            .setMessage(message)
                            .setIcon(context.getApplicationInfo().icon)
                            .setPositiveButton(android.R.string.yes, okAction);

                    if (cancelAction != null) {
                        dialogBuilder.setNegativeButton(android.R.string.no, cancelAction);
                    }

                    dialogBuilder.show();
                }
            });
        }
    }
}
