/*
 * Tests IxneTra's sharing and drawing through the launcher activity, which is started with the
 * config server down or up. Bitmaps are checked by counting pixels of a colour in a rectangle or
 * finding the rows where a colour appears. Started intents are read back from the activity's
 * shadow.
 */
package com.ixnetra;

import static com.manager.AppActivityTest.JSON;
import static com.manager.AppActivityTest.LOCAL_COLOR;
import static com.manager.AppActivityTest.SERVER_COLOR;
import static com.manager.AppActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.manager.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IxneTraTest {

    /**
     * Counts the pixels within tol of color, channel by channel, in the rectangle.
     */
    static int count(Bitmap b, int color, int tol, int left, int top, int right, int bottom) {
        int n = 0;
        // Both limits are capped at the bitmap size, so a rectangle that runs past an edge counts
        // only the pixels inside it.
        for (int y = top; y < Math.min(bottom, b.getHeight()); y++) {
            for (int x = left; x < Math.min(right, b.getWidth()); x++) {
                int p = b.getPixel(x, y);
                // The tolerance applies to each of red, green and blue separately, and alpha is
                // ignored.
                if (Math.abs(Color.red(p) - Color.red(color)) <= tol
                        && Math.abs(Color.green(p) - Color.green(color)) <= tol
                        && Math.abs(Color.blue(p) - Color.blue(color)) <= tol) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The first and last rows holding color, or null when none does.
     */
    static int[] rows(Bitmap b, int color) {
        int[] span = null;
        for (int y = 0; y < b.getHeight(); y++) {
            // Each row is checked as a one-pixel-high rectangle with exact matching; the first
            // match sets both ends and each later match moves the end.
            if (count(b, color, 0, 0, y, b.getWidth(), y + 1) > 0) {
                span = span == null ? new int[] {y, y} : new int[] {span[0], y};
            }
        }
        return span;
    }

    static Intent chooser(Activity activity, String action, String title) {
        // Every share goes through a chooser, so this checks the chooser's title and returns the
        // intent wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void shareImageSendsTemplateWithValues() throws Exception {
        // With the server down, only the local templates are available.
        Activity activity = start(false).get();
        assertEquals(0, IxneTra.shareImage("score", JSON, "Share score"));
        Uri uri = chooser(activity, Intent.ACTION_SEND, "Share score").getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            shared = BitmapFactory.decodeStream(in);
        }
        assertEquals(360, shared.getWidth());
        assertEquals(480, shared.getHeight());
        // 400 is 20 × 20, so every pixel in the top-left corner must be within 24 of the local
        // template colour.
        assertEquals(400, count(shared, LOCAL_COLOR, 24, 0, 0, 20, 20));
        // More than 20 pixels close to this colour must appear somewhere on the page.
        assertTrue(count(shared, 0xFFFFEB3B, 40, 0, 0, 360, 480) > 20);
    }

    /**
     * A media store that takes no more images, as on a full device.
     */
    public static class FullMediaStore extends ContentProvider {
        /**
         * Because insert returns null, registering this under MediaStore.AUTHORITY makes saving an
         * image fail.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void shareImageFailsWhenMediaStoreRefusesImage() throws Exception {
        ActivityController<AppActivity> app = start(false);
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        // After the failed save, no chooser is started, and the pause and resume do not send any
        // callback to the engine.
        assertEquals(-1, IxneTra.shareImageByCallBack("score", JSON, "Share", "onShared"));
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        app.pause().resume();
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").isEmpty());
    }

    @Test
    public void shareImageRefusedWithoutStoragePermission() throws Exception {
        Activity activity = start(false).get();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Emptying the requested permissions makes the package declare none.
        info.requestedPermissions = new String[0];
        assertEquals(-1, IxneTra.shareImage("score", JSON, "Share"));
        // The toast is shown only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有存储权限，请前往设置！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void textRules() throws Exception {
        // The rules and layout templates are drawn with the server config loaded.
        start(true);
        Bitmap b = IxneTra.CreateBitmap("rules", "{\"name\":\"Ann\",\"code\":\"ABC\",\"list\":\"1,2,3\"}");
        // The prefix is drawn, and the value stacked below it.
        int[] prefix = rows(b, Color.RED);
        int[] value = rows(b, Color.WHITE);
        // The prefix starts at row 10 or lower and ends above the first row of the value.
        assertTrue(prefix[0] >= 10 && prefix[1] < value[0]);
        // spacing 50 from posX 100: one char, or one split piece, a 50 wide column.
        for (int x = 100; x < 250; x += 50) {
            assertTrue(count(b, Color.YELLOW, 0, x, 200, x + 50, 260) > 0);
            assertTrue(count(b, Color.CYAN, 0, x, 300, x + 50, 360) > 0);
        }
        // Beyond x = 250 there is no fourth list piece.
        assertEquals(0, count(b, Color.CYAN, 0, 250, 300, 360, 360));
        // A readName missing from the JSON is skipped with its prefix, the rest drawn.
        b = IxneTra.CreateBitmap("rules", "{\"code\":\"ABC\",\"list\":\"1,2,3\"}");
        assertNull(rows(b, Color.RED));
        assertNull(rows(b, Color.WHITE));
        // The entries that are present are still drawn.
        assertTrue(count(b, Color.YELLOW, 0, 0, 0, 360, 480) > 0);
    }

    @Test
    public void imageLayoutRules() throws Exception {
        start(true);
        Bitmap b = IxneTra.CreateBitmap("layout", "{}");
        // Two 40x30 images at offsetY 20 and 10 end the first page at 90; the new page adds 480.
        assertEquals(360, b.getWidth());
        // 90 + 480 = 570.
        assertEquals(90 + 480, b.getHeight());
        int server = SERVER_COLOR;
        assertEquals(server, b.getPixel(5, 5));
        // The first image covers x 10–49 and y 20–49, so (50,30) lies just to its right. The
        // second image starts at 50 + 10 = 60, so (20,55) falls in the gap, and it ends at 60 + 30
        // = 90.
        assertEquals(LOCAL_COLOR, b.getPixel(10, 20));
        assertEquals(LOCAL_COLOR, b.getPixel(49, 49));
        assertEquals(server, b.getPixel(50, 30));
        assertEquals(server, b.getPixel(20, 55));
        assertEquals(LOCAL_COLOR, b.getPixel(20, 60));
        assertEquals(LOCAL_COLOR, b.getPixel(300, 100));
    }

    @Test
    public void shareTextStartsChooser() throws Exception {
        Activity activity = start(false).get();
        IxneTra.shareText("hello, world", "Tell");
        assertEquals("hello, world", chooser(activity, Intent.ACTION_SEND, "Tell").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendEmailStartsChooser() throws Exception {
        Activity activity = start(false).get();
        IxneTra.sendEmail("Mail us", "team@example.com");
        assertEquals(Uri.parse("mailto:team@example.com"), chooser(activity, Intent.ACTION_SENDTO, "Mail us").getData());
    }

    @Test
    public void sendMoreImageStartsChooserWithTitle() throws Exception {
        Activity activity = start(false).get();
        ArrayList<Uri> uris = new ArrayList<Uri>(Arrays.asList(Uri.parse("content://a/1"), Uri.parse("content://a/2")));
        IxneTra.sendMoreImage(uris, "Pictures");
        Intent intent = chooser(activity, Intent.ACTION_SEND_MULTIPLE, "Pictures");
        assertEquals(uris, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void screenShotRequestedAndRefusedResultSharesNothing() throws Exception {
        Activity activity = start(false).get();
        // The screen-capture request is started for a result with request code 10387.
        IxneTra.shareScreenShot();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10387, request.requestCode);
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertEquals(manager.createScreenCaptureIntent().getComponent(), request.intent.getComponent());
        // startActivityForResult also lands in the queue of started activities; taking that entry
        // out here means the null check below only sees what starts after the refusal.
        shadowOf(activity).getNextStartedActivity();
        // A cancelled result with no data must start no share.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
