// Stand-in for the Code Scanner library (com.budiyev.android.codescanner), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.budiyev.android.codescanner;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drives a {@link CodeScannerView}. This stand-in has no camera and no decoder: it decodes nothing
 * by itself. A caller (a test, or a code read some other way) hands it a code with
 * {@link #decode(String)}, which reaches the decode callback as a scanned code would: only while
 * the preview runs and the scan mode decodes.
 */
public class CodeScanner {

    /** The barcode formats a scanner can be asked to read. */
    public static final List<String> ALL_FORMATS = Collections.unmodifiableList(Arrays.asList(
            "AZTEC", "CODABAR", "CODE_39", "CODE_93", "CODE_128", "DATA_MATRIX", "EAN_8", "EAN_13",
            "ITF", "MAXICODE", "PDF_417", "QR_CODE", "RSS_14", "RSS_EXPANDED", "UPC_A", "UPC_E",
            "UPC_EAN_EXTENSION"));

    private final Context context;
    private final CodeScannerView scannerView;
    private List<String> formats = ALL_FORMATS;
    /**
     * These settings are only stored here and never reach a camera; the library applies them to
     * the real camera.
     */
    private boolean autoFocusEnabled = true;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private long autoFocusInterval = 2000L;
    private boolean flashEnabled;
    private ScanMode scanMode = ScanMode.CONTINUOUS;
    private DecodeCallback decodeCallback;
    private ScannerCamera camera;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.scannerView = view;
    }

    public void setFormats(List<String> formats) {
        this.formats = new ArrayList<>(formats);
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
        this.autoFocusMode = autoFocusMode;
    }

    public void setAutoFocusInterval(long autoFocusInterval) {
        this.autoFocusInterval = autoFocusInterval;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /** Starts the (pictureless) preview; the camera object exists from now on. */
    public void startPreview() {
        if (camera == null) {
            // The camera object exists at once here; the library opens the camera in the
            // background.
            camera = new ScannerCamera();
        }
    }

    /** Stops the preview and lets the camera go. */
    public void releaseResources() {
        camera = null;
    }

    public boolean isPreviewActive() {
        return camera != null;
    }

    /** The camera of the running preview, or null when the preview is not running. */
    public ScannerCamera getCameraObject() {
        return camera;
    }

    /**
     * Hands the scanner a code, as if the camera had read it. It runs the decode callback, on the
     * calling thread, when the preview runs, the scan mode decodes (not PREVIEW) and a callback is
     * set. Returns whether the callback ran.
     */
    public boolean decode(String text) {
        DecodeCallback callback = decodeCallback;
        if (camera == null || scanMode == ScanMode.PREVIEW || callback == null) {
            return false;
        }
        callback.onDecoded(new Result(text));
        return true;
    }
}
