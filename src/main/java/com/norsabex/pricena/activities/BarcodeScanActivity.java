/*
 * Runs a camera screen in one of two modes: continuous barcode decoding, or a plain preview where
 * a shutter button takes a photo. The chosen mode is saved in preferences and restored on the next
 * start. The scanner is built only once camera permission is granted; otherwise permission is
 * requested, and `onRequestPermissionsResult` either repeats the setup or closes the screen. A
 * decoded barcode opens the barcode search screen once. A photo is saved to the cache, sent to
 * cropping, and a successful crop opens image search. The preview starts in `onResume` and the
 * camera is released in `onPause`.
 */
package com.norsabex.pricena.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.ScanMode;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_barcode_scan)
@SuppressLint("Registered")
public class BarcodeScanActivity extends BaseActivity {
    /**
     * Request code matched in `onRequestPermissionsResult` to recognise the camera permission
     * answer.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code checked in `onActivityResult` to recognise the crop screen's result.
     */
    private static final int REQUEST_CROP = 444;

    @ViewById ViewGroup rootView;
    @ViewById CodeScannerView scannerView;
    @ViewById Button barcodeButton;
    @ViewById Button imageButton;
    @ViewById ImageButton shotButton;
    @ViewById ViewGroup panel;
    /**
     * Stays null until camera permission is granted, so every method that touches it checks for
     * null first.
     */
    private CodeScanner mCodeScanner;
    /**
     * Set by the decode callback so that only the first decoded result opens a search, since
     * continuous mode can deliver more results before `finish` takes effect; volatile makes the
     * write visible to whichever thread runs the next callback.
     */
    private volatile boolean mBarcodeHandled;

    /**
     * Wires the three buttons, then applies the saved mode only when the scanner could be built;
     * without permission the mode is applied later, after the permission answer arrives.
     */
    @AfterViews void init() {
        barcodeButton.setOnClickListener(v -> scanBarcode());
        imageButton.setOnClickListener(v -> scanImage());
        shotButton.setOnClickListener(v -> takeImage());
        if (initScanner())
            if (PricenaApplication.getPreferences().lastScanImage().getOr(false))
                scanImage();
            else
                scanBarcode();
    }

    /**
     * Uses the scanner's underlying Camera to take a full picture; the shutter button is visible
     * only in image mode.
     */
    private void takeImage() {
        if (mCodeScanner != null) {
            mCodeScanner.getCameraObject().takePicture(null, null, getPictureCallback());
        }
    }

    /**
     * Decodes the captured JPEG bytes, re-encodes them at quality 60 and writes them to a fixed
     * cache file, so each shot overwrites the previous one; write errors are only printed.
     */
    private Camera.PictureCallback getPictureCallback() {
        return (data, camera) -> {
            Bitmap finalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            File cacheDir = getBaseContext().getCacheDir();
            File file = new File(cacheDir, "image-scan.jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cropping is started with the file's Uri whether or not the write succeeded.
            startActivityForResult(CropImageActivity.Companion.newInstance(this, Uri.fromFile(file)), REQUEST_CROP);
        };
    }

    /**
     * Returns early if barcode mode is already selected. The scan mode and saved preference change
     * only when a scanner exists, but the button and frame styling is applied either way.
     */
    private void scanBarcode() {
        if (barcodeButton.isSelected()) {
            return;
        }
        if (mCodeScanner != null) {
            // CONTINUOUS keeps decoding frames until the decode callback fires.
            mCodeScanner.setScanMode(ScanMode.CONTINUOUS);
            PricenaApplication.getPreferences().lastScanImage().put(false);
        }
        scannerView.setFrameColor(getResources().getColor(R.color.green_6ebd44));
        scannerView.setMaskColor(getResources().getColor(R.color.semi_black));
        barcodeButton.setSelected(true);
        imageButton.setSelected(false);
        shotButton.setVisibility(View.GONE);
    }

    private void scanImage() {
        if (imageButton.isSelected()) {
            return;
        }
        if (mCodeScanner != null) {
            // PREVIEW shows the camera without decoding, so the decode callback does not fire
            // while taking photos.
            mCodeScanner.setScanMode(ScanMode.PREVIEW);
            PricenaApplication.getPreferences().lastScanImage().put(true);
        }
        // A colour of 0 is fully transparent, which hides the scan frame and the mask in image
        // mode.
        scannerView.setFrameColor(0);
        scannerView.setMaskColor(0);
        barcodeButton.setSelected(false);
        imageButton.setSelected(true);
        shotButton.setVisibility(View.VISIBLE);
    }

    @Override protected void onResume() {
        super.onResume();
        if (mCodeScanner != null) {
            mCodeScanner.startPreview();
        }
    }

    /**
     * The camera is released on every pause, so `onResume` must restart the preview.
     */
    @Override protected void onPause() {
        if (mCodeScanner != null) {
            mCodeScanner.releaseResources();
        }
        super.onPause();
    }

    /**
     * Returns true only when permission is held and the scanner is configured. Otherwise, on API
     * 23 and later, it either shows a snackbar whose action asks for permission or asks directly;
     * below API 23 it returns false and does nothing.
     */
    private boolean initScanner() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            mCodeScanner = new CodeScanner(this, scannerView);
            mCodeScanner.setFormats(CodeScanner.ALL_FORMATS);
            mCodeScanner.setAutoFocusEnabled(true);
            mCodeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
            // Autofocus is retriggered every 2000 ms.
            mCodeScanner.setAutoFocusInterval(2000L);
            mCodeScanner.setFlashEnabled(false);
            mCodeScanner.setDecodeCallback(result -> {
                if (mBarcodeHandled) {
                    return;
                }
                mBarcodeHandled = true;
                vibrate();
                // Passes the decoded text as the barcode extra and finishes, so Back from the
                // search does not return to the scanner.
                BarcodeSearchActivity_.intent(this).barcode(result.getText()).start();
                finish();
            });
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    String message = getString(R.string.camera_permission_required);
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                            message,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.grant, view -> requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    CAMERA_REQUEST_CODE));
                    // Recolours the snackbar's action text.
                    TextView snackbarActionTextView = snackbar.getView().findViewById(R.id.snackbar_action);
                    snackbarActionTextView.setTextColor(ContextCompat.getColor(this, R.color.orange_ffcf01));
                    snackbar.show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as a denial
                // and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScanner();
                    if (PricenaApplication.getPreferences().lastScanImage().getOr(false))
                        scanImage();
                    else
                        scanBarcode();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed crop leads on to image search; a cancelled crop leaves the scanner
        // open.
        if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            vibrate();
            ImageSearchActivity_.intent(this).start();
            finish();
        }
    }

    /**
     * Vibrates for 200 ms, using VibrationEffect on API 26 and later.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                v.vibrate(200);
            }
        }
    }
}
