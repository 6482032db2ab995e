/*
 * Takes the result code and data from a granted capture request, mirrors the screen into an
 * ImageReader of the given size and stops after the first frame. startScreenShot sets up the
 * reader's listener before it creates the virtual display. The listener crops the frame to a
 * Bitmap, releases the display, reader and projection, and then calls the OnScreenShotListener on
 * the main thread.
 */
package com.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Captures the screen once through the MediaProjection that a granted capture request gives.
 */
public class ScreenShotHelper {
    private static final String TAG = "ScreenShotHelper";

    public interface OnScreenShotListener {
        void onFinish(Bitmap bitmap);
    }

    private Activity mActivity;
    private int mResultCode;
    private Intent mData;
    private int mWidth;
    private int mHeight;
    private OnScreenShotListener mListener;
    private VirtualDisplay mVirtualDisplay;

    public ScreenShotHelper(Activity activity, int resultCode, Intent data, int width, int height,
                            OnScreenShotListener listener) {
        mActivity = activity;
        mResultCode = resultCode;
        mData = data;
        mWidth = width;
        mHeight = height;
        mListener = listener;
    }

    /**
     * Mirrors the screen into an ImageReader of the given size and hands the first image, as a
     * Bitmap, to the listener on the UI thread.
     */
    public void startScreenShot() {
        MediaProjectionManager manager = (MediaProjectionManager)
                mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = manager.getMediaProjection(mResultCode, mData);
        // A queue of only one image is enough, because the listener stops after the first frame.
        ImageReader reader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 1);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                // The listener can fire without an image to acquire; it then returns and waits for
                // the next frame.
                Image image = r.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap padded = Bitmap.createBitmap(rowWidth, mHeight, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, mWidth, mHeight);
                // Removing the listener first means no further frame is handled. The display,
                // reader and projection are all released before the caller gets the bitmap.
                r.setOnImageAvailableListener(null, null);
                mVirtualDisplay.release();
                r.close();
                projection.stop();
                mListener.onFinish(bitmap);
            }
        }, new Handler(Looper.getMainLooper()));
        // The display is created after the listener is set so the first frame is not missed. The
        // listener uses mVirtualDisplay, which is assigned here before any frame can arrive.
        mVirtualDisplay = projection.createVirtualDisplay(TAG, mWidth, mHeight,
                mActivity.getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }
}
