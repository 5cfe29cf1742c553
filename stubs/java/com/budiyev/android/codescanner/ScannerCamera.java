// Stand-in for the Code Scanner library (com.budiyev.android.codescanner), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.budiyev.android.codescanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

/**
 * The camera behind a running preview, as {@link CodeScanner#getCameraObject()} hands it out.
 * There is no camera device here: a picture is a small generated image (dark bars on white),
 * handed over as JPEG bytes.
 */
public final class ScannerCamera {

    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ScannerCamera() {
    }

    /**
     * Takes a picture. The callbacks run on the main thread, in the order shutter, raw (no raw
     * data: null), JPEG. Each may be null. The Camera argument of the callbacks is null, since there
     * is no camera device.
     */
    public void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                            final Camera.PictureCallback jpeg) {
        final byte[] jpegData = makeJpeg();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, null);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(jpegData, null);
                }
            }
        });
    }

    private static byte[] makeJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        for (int x = 20, i = 0; x < WIDTH - 20; x += 6, i++) {
            canvas.drawRect(x, 20, x + 2 + (i % 3), HEIGHT - 20, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
