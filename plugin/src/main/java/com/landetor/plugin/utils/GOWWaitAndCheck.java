/*
 * Calls a function repeatedly until it reports true, then runs an action once.
 */
package com.landetor.plugin.utils;

import android.os.Handler;
import android.os.Looper;

import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.functions.FunctionT1;

public class GOWWaitAndCheck {
    private static final long CHECK_INTERVAL_MS = 500;

    // Checks the condition now and then on the UI thread at an interval until it holds, then runs onReady once
    public static void WaitForCondition(final FunctionT1<Boolean> condition, final Action onReady) {
        // The handler is bound to the main looper, so every check after the first runs on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Runnable() {
            @Override
            public void run() {
                // The first check runs synchronously on the caller's thread. Later checks follow
                // every 500 ms; for example, a condition that first holds at 1.2 s is seen at the
                // 1.5 s check.
                if (condition.solve()) {
                    onReady.doAction();
                } else {
                    // Reposts the same Runnable, so checking continues until the condition returns
                    // true.
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        }.run();
    }
}
