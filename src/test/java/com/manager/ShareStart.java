/*
 * Runs the host start and one share call as a single test, with settings taken from system
 * properties. It then follows the chooser's inner intent to the image stream and writes that image
 * out as a PNG.
 */
package com.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixnetra.IxneTra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The README's start: does the host's part under Robolectric, with the stand-in config server up
 * unless -Dserver=down, then makes the game's share call with -DshareName, -Djson, -Dtitle and,
 * when given, -Dcallback. Writes the shared image to target/share.png and prints the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareStart {

    @Test
    public void start() throws Exception {
        // Sends every log line to standard output, including the JavaScript the engine bridge
        // receives.
        ShadowLog.stream = System.out;
        // The server is started unless the server property is exactly "down".
        ActivityController<AppActivity> app = AppActivityTest.start(!"down".equals(System.getProperty("server")));
        String shareName = System.getProperty("shareName", "score");
        String json = System.getProperty("json", AppActivityTest.JSON);
        String title = System.getProperty("title", "Share");
        String callback = System.getProperty("callback");
        // Uses shareImageByCallBack only when a callback property is given.
        int result = callback == null ? IxneTra.shareImage(shareName, json, title)
                : IxneTra.shareImageByCallBack(shareName, json, title, callback);
        System.out.println("share returned " + result);
        Intent chooser = shadowOf(app.get()).getNextStartedActivity();
        // When the share failed, no chooser was started, so there is nothing to write.
        if (chooser == null) {
            return;
        }
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("chooser: " + chooser.toUri(0) + " intent: " + share.toUri(0) + " stream: " + uri);
        try (InputStream in = app.get().getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream("target/share.png")) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // PNG is lossless, so the quality argument has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("wrote target/share.png " + image.getWidth() + "x" + image.getHeight());
        }
        // The resume delivers any pending share callback, which then appears in the printed log.
        app.pause().resume();
    }
}
