/*
 * Provides the shared start routine and constants used by the other tests, and tests template
 * loading and the share callback. start builds the activity, waits for the SDKManager fetch thread
 * to end, then runs the main looper so the queued UI step stores the server config and notifies
 * the plug-ins.
 */
package com.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnetra.IxneTra;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    public static final String JSON = "{\"name\":\"Ann\",\"score\":\"42\"}";
    public static final int LOCAL_COLOR = 0xFF1A237E;
    public static final int SERVER_COLOR = 0xFF1B5E20;

    /**
     * Builds the launcher activity, with the stand-in config server up or down, and waits until
     * the server config fetch has ended and its result has reached the plug-ins.
     */
    public static ActivityController<AppActivity> start(boolean serverUp) throws Exception {
        // The server has to be running before the activity is built, because init starts the
        // fetch.
        HttpServer server = serverUp ? ConfigServer.start() : null;
        try {
            ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
            // Joining the thread named SDKManager waits for the fetch to end. Idling the main
            // looper then runs the Runnable that init posted with runOnUiThread.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("SDKManager")) {
                    thread.join();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            return app;
        } finally {
            // The server is stopped only after the fetch has ended, so stopping it cannot cut the
            // fetch short.
            if (server != null) {
                server.stop(0);
            }
        }
    }

    @Test
    public void launcherLoadsLocalTemplates() throws Exception {
        start(false);
        assertEquals(0, IxneTra.shareImage("score", JSON, "Share"));
        // An unknown share name returns -1.
        assertEquals(-1, IxneTra.shareImage("unknown", JSON, "Share"));
    }

    @Test
    public void serverTemplateComesBeforeLocal() throws Exception {
        start(true);
        assertEquals(SERVER_COLOR, IxneTra.CreateBitmap("score", JSON).getPixel(0, 0));
        // A second start runs init again, which clears the server config, so with the server down
        // the same name draws the local template.
        start(false);
        assertEquals(LOCAL_COLOR, IxneTra.CreateBitmap("score", JSON).getPixel(0, 0));
    }

    @Test
    public void shareCallbackReachesEngineOnceOnResume() throws Exception {
        ActivityController<AppActivity> app = start(false);
        // The callback is delivered on resume: the first resume logs it once as "onShared(0);",
        // and the second resume adds nothing.
        assertEquals(0, IxneTra.shareImageByCallBack("score", JSON, "Share", "onShared"));
        app.pause().resume();
        app.pause().resume();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        assertEquals(1, logs.size());
        assertEquals("onShared(0);", logs.get(0).msg);
    }
}
