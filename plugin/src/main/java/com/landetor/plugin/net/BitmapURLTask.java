/*
 * Downloads and decodes one image on an AsyncTask background thread, then passes the bitmap, or
 * null, to the given callback on the UI thread.
 */
package com.landetor.plugin.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Loads the picture at the URL in the background and hands it, or null, to onLoaded on the UI thread
public class BitmapURLTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "GOWAndroid.BitmapURLTask";
    private ActionT1<Bitmap> _onLoaded;

    public BitmapURLTask(ActionT1<Bitmap> onLoaded) {
        _onLoaded = onLoaded;
    }

    /**
     * Only the first URL is read; any further arguments are ignored.
     */
    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            InputStream input = new URL(urls[0]).openStream();
            try {
                // BitmapFactory returns null for data it cannot decode, so an unreadable image
                // also reaches onLoaded as null.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The callback is called with null as well, so it has to handle a missing picture.
        _onLoaded.doAction(bitmap);
    }
}
