/*
 * Drives the plug-in's dialogs and its UI-thread runner under Robolectric. Both post their work to
 * the main looper, so each check first idles that looper. It then reads the latest dialog, or the
 * events sent back to Unity.
 */
package com.landetor.plugin.unity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.landetor.plugin.GOWAndroid;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UiTest extends UnityTestCase {

    @Before
    public void started() throws Exception {
        startUnity(null);
    }

    /**
     * Idles the main looper first, because the dialog is built there. It returns null when no
     * dialog has been shown in the test.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void aDialogSendsTheTextOfTheTappedButton() {
        Unity.showDefaultDialog("Title", "Message", new String[]{"Play"});
        AlertDialog one = dialog();
        assertEquals("Title", shadowOf(one).getTitle().toString());
        assertEquals("Message", shadowOf(one).getMessage().toString());
        // Tapping the positive button of a one-button dialog should send "Play".
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Unity.showDefaultDialog("Title", "Message", new String[]{"Play", "Later"});
        // With two buttons the second is the negative one, so this tap should send "Later".
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles again before reading, so anything the click posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Play", "Later"), sent("AndroidDefaultDialogCallback"));
    }

    @Test
    public void noButtonsNoDialog() {
        // An empty button array should show no dialog at all.
        Unity.showDefaultDialog("Title", "Message", new String[0]);
        assertNull(dialog());
    }

    @Test
    public void runSafelyOnUiThreadRunsTheCodeAndReportsItsErrors() {
        GOWUnityPlugin plugin = (GOWUnityPlugin) GOWAndroid.getPlugin();
        AtomicBoolean ran = new AtomicBoolean();
        // The code that succeeds sends nothing. A thrown exception is reported under the given
        // event with its message, or with an empty string when the message is null. With a null
        // event, no error is sent at all.
        plugin.runSafelyOnUiThread(() -> ran.set(true), "Failed");
        plugin.runSafelyOnUiThread(() -> { throw new IllegalStateException("boom"); }, "Failed");
        plugin.runSafelyOnUiThread(() -> { throw new IllegalStateException(); }, "Failed");
        plugin.runSafelyOnUiThread(() -> { throw new IllegalStateException("unreported"); }, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ran.get());
        // Only two reports arrive: "boom" and the empty string. The exception thrown under the
        // null event never reaches Unity.
        assertEquals(asList("boom", ""), sent("Failed"));
    }
}
