/*
 * Scans barcodes with the camera and, as an alternative, lets the user photograph or pick an image
 * to search by. setupListeners wires the controls and starts the scanner, which needs camera
 * permission; without it the permission flow runs, and onRequestPermissionsResult retries or
 * closes the screen. The first decoded barcode opens BarcodeSearchActivity_ and ends this screen.
 * A captured photo or gallery image is written to one cache file, cropped through
 * CropImageActivity under request 444 and then handed to ImageSearchActivity_.
 */
package com.norsabex.pricena.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.ScanMode;
import com.google.android.material.snackbar.Snackbar;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("Registered")
public class BarcodeScannerActivity extends BaseActivity {
    CodeScannerView codeScannerView;
    Button continuousButton;
    Button previewButton;
    ImageButton captureButton;
    View continuousModeView;
    View galleryView;

    /**
     * Null until camera permission is granted; every use checks for null.
     */
    private CodeScanner codeScanner;
    /**
     * Set by the first decode so later decodes are ignored; volatile so the write is visible to
     * whichever thread runs the next callback.
     */
    private volatile boolean barcodeHandled;

    /**
     * Opens a picker limited to JPEG or PNG images; the result arrives in onActivityResult under
     * request code 746.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, 746);
    }

    /**
     * Jpeg callback for Camera.takePicture: decodes the bytes, caches the bitmap and, only if that
     * succeeded, starts cropping with request code 444.
     */
    private Camera.PictureCallback createPictureCallback() {
        return (data, camera) -> {
            if (cacheBitmap(BitmapFactory.decodeByteArray(data, 0, data.length)))
                startActivityForResult(CropImageActivity.Companion.createIntent(this), 444);
        };
    }

    /**
     * Returns true only when permission was already granted and the scanner was built; otherwise,
     * on Android M and later, it asks for the camera permission with request code 1 and returns
     * false, leaving the mode to be applied when the answer arrives.
     */
    private boolean startScanner() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            codeScanner = new CodeScanner(this, codeScannerView);
            codeScanner.a(CodeScanner.J);
            codeScanner.a(true);
            codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
            codeScanner.setAutoFocusInterval(2000L);
            codeScanner.b(false);
            codeScanner.setDecodeCallback(result -> {
                // Drops every decode after the first, so only one search screen is started.
                if (barcodeHandled) {
                    return;
                }
                barcodeHandled = true;
                vibrate();
                BarcodeSearchActivity_.intentBuilder(this).barcode(result.e()).start();
                finish();
            });

            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When a rationale is due, an indefinite snackbar explains why and its Grant action
            // sends the same request; otherwise the request goes out directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                String messageToShow = getString(R.string.camera_permission_required);
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), messageToShow, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.grant, (view) -> requestPermissions(new String[] { Manifest.permission.CAMERA }, 1));
                TextView textView = snackbar.g().findViewById(R.id.snackbar_action);
                textView.setTextColor(ContextCompat.a(this, R.color.orange_ffcf01));
                snackbar.m();
            }  else
                requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
        }

        return false;
    }

    /**
     * Returns at once if this mode is already selected, so repeated taps neither redo the view
     * changes nor rewrite the setting.
     */
    private void showContinuousMode() {
        if (continuousButton.isSelected())
            return;

        if (codeScanner != null) {
            codeScanner.setScanMode(ScanMode.CONTINUOUS);
            // The mode is saved only when a scanner exists; setupListeners and
            // onRequestPermissionsResult read it back next time.
            PricenaApplication.getSettings().setPreviewMode(false);
        }

        codeScannerView.setFrameColor(getResources().getColor(R.color.green_6ebd44));
        codeScannerView.setMaskColor(getResources().getColor(R.color.semi_black));

        continuousButton.setSelected(true);
        previewButton.setSelected(false);
        // Continuous mode hides the capture and gallery controls; preview mode shows them and
        // clears the frame and mask colors.
        captureButton.setVisibility(View.GONE);
        continuousModeView.setVisibility(View.VISIBLE);
        galleryView.setVisibility(View.GONE);
    }

    private void showPreviewMode() {
        if (previewButton.isSelected())
            return;

        if (codeScanner != null) {
            codeScanner.setScanMode(ScanMode.PREVIEW);
            PricenaApplication.getSettings().setPreviewMode(true);
        }

        codeScannerView.setFrameColor(Color.TRANSPARENT);
        codeScannerView.setMaskColor(Color.TRANSPARENT);

        continuousButton.setSelected(false);
        previewButton.setSelected(true);
        captureButton.setVisibility(View.VISIBLE);
        continuousModeView.setVisibility(View.GONE);
        galleryView.setVisibility(View.VISIBLE);
    }

    private void capturePicture() {
        if (codeScanner != null) {
            // Needs the Camera from the scanner; if it is null nothing happens, and any exception
            // from takePicture is printed and swallowed.
            Camera camera = codeScanner.a();
            if (camera != null) {
                try {
                    camera.takePicture(null, null, createPictureCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void vibrate() {
        // Vibrate
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) {
            // Vibrates for 200 ms, using VibrationEffect on API 26 and later and the older
            // duration-only call below that.
            if (Build.VERSION.SDK_INT >= 26)
                v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                v.vibrate(200);
        }
    }

    void setupListeners() {
        continuousButton.setOnClickListener(view -> showContinuousMode());
        previewButton.setOnClickListener(view -> showPreviewMode());
        captureButton.setOnClickListener(view -> capturePicture());
        galleryView.setOnClickListener(view -> pickImageFromGallery());
        // Listeners are set first so the buttons work either way; the stored mode is applied only
        // when the scanner started here.
        if (startScanner()) {
            if (PricenaApplication.getSettings().isPreviewMode())
                showPreviewMode();
            else
                showContinuousMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 444 is the crop result: on success the cropped image is searched through
        // ImageSearchActivity_ and this screen closes; cancelled results for either code are
        // ignored.
        if (requestCode == 444 && resultCode == RESULT_OK) {
            vibrate();
            ImageSearchActivity_.builder(this).start();
            finish();
        } else if (requestCode == 746 && resultCode == RESULT_OK) {
            vibrate();
            // 746 is the gallery pick: the chosen image is loaded, cached and then cropped under
            // 444, so both photo paths end in the branch above.
            Uri selected = data.getData();
            try {
                if (cacheBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), selected)))
                    startActivityForResult(CropImageActivity.Companion.createIntent(this), 444);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        if (codeScanner != null)
            codeScanner.g();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults counts as denied and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();

                if (PricenaApplication.getSettings().isPreviewMode())
                    showPreviewMode();
                else
                    showContinuousMode();
            } else
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (codeScanner != null)
            codeScanner.h();
    }

    /**
     * Writes the bitmap as JPEG at quality 60 to one fixed file in the cache directory, replacing
     * any earlier one; returns false for a null bitmap or a write error, so callers skip the crop
     * step.
     */
    public boolean cacheBitmap(Bitmap imageBitmap) {
        if (imageBitmap != null) {
            File f = getBaseContext().getCacheDir();
            f = new File(f, ImageSearchActivity.imageFileName);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(f);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else
            return false;
    }
}
