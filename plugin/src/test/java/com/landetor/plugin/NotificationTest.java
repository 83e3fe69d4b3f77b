/*
 * Checks GOWNotifications.sendNotification through Robolectric's NotificationManager. It covers
 * the title and text, the small icon, auto-cancel, the intent that opens GOWActivity, and an
 * optional big picture that is either loaded or left out.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class NotificationTest extends PluginTestCase {

    private Notification show(Bundle push) throws Exception {
        // Every notification here is posted under ID 7.
        GOWNotifications.sendNotification(app, 7, push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits because the notification may only be posted after its image has been loaded in the
        // background.
        waitFor(() -> shadowOf(manager).getNotification(7) != null);
        return shadowOf(manager).getNotification(7);
    }

    private static Bundle push(String... extras) {
        Bundle bundle = new Bundle();
        // Reads the arguments as key, value pairs; for example, push("a", "1", "b", "2") gives a
        // bundle with a=1 and b=2. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
        return bundle;
    }

    @Test
    public void aNotificationShowsThePushAndOpensGOWActivity() throws Exception {
        // The push's subtitle becomes the notification's text.
        Notification shown = show(push("pushID", "p1", "title", "Title", "subtitle", "Text"));

        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        // The drawable ic_stat_notify_small has to exist in the app's resources; a zero ID means
        // it is missing.
        int icon = app.getResources().getIdentifier("ic_stat_notify_small", "drawable", app.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, shown.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags & Notification.FLAG_AUTO_CANCEL);
        // Tapping the notification opens GOWActivity with the push's extras, so the tap can be
        // matched to the push.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GOWActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p1", opened.getStringExtra("pushID"));
    }

    @Test
    public void thePushsImageBecomesTheBigPicture() throws Exception {
        File image = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 64×32 PNG, so the width check below proves the file was decoded rather
            // than merely referenced.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Notification shown = show(push("title", "Title", "gow_img_big", image.toURI().toString()));
        Bitmap picture = (Bitmap) shown.extras.get(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
    }

    @Test
    public void anImageThatCannotBeLoadedLeavesThePictureOut() throws Exception {
        // Points gow_img at a path the server does not have; the notification is still shown, just
        // without a picture.
        Notification shown = show(push("title", "Title", "gow_img", server.url() + "/missing.png"));
        assertNotNull(shown);
        assertNull(shown.extras.get(Notification.EXTRA_PICTURE));
    }
}
