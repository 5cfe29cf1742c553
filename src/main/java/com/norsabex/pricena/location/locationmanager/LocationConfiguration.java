package com.norsabex.pricena.location.locationmanager;

/**
 * How the LocationManager asks for the location. The setters return the configuration, so they
 * chain.
 */
public class LocationConfiguration {

    /**
     * GPS prompting is on by default. Tracking and the fail flags start off, and both messages
     * start null.
     */
    private boolean askForEnableGPS = true;
    private boolean keepTracking;
    private boolean failOnConnectionSuspended;
    private boolean failOnSettingsApiSuspended;
    private String gpsMessage;
    private String rationalMessage;

    /**
     * With true, a switched-off GPS leads to a dialog (with the GPS message) that offers the
     * location settings.
     */
    public LocationConfiguration askForEnableGPS(boolean askForEnableGPS) {
        this.askForEnableGPS = askForEnableGPS;
        return this;
    }

    /**
     * With true, updates go on after the first location until the manager is paused or destroyed.
     */
    public LocationConfiguration keepTracking(boolean keepTracking) {
        this.keepTracking = keepTracking;
        return this;
    }

    /**
     * Kept for a Play-services location source; the platform providers used here have no
     * connection that can be suspended.
     */
    public LocationConfiguration failOnConnectionSuspended(boolean failOnConnectionSuspended) {
        this.failOnConnectionSuspended = failOnConnectionSuspended;
        return this;
    }

    /**
     * Kept for a Play-services location source; the platform providers used here have no settings
     * API that can be suspended.
     */
    public LocationConfiguration failOnSettingsApiSuspended(boolean failOnSettingsApiSuspended) {
        this.failOnSettingsApiSuspended = failOnSettingsApiSuspended;
        return this;
    }

    /**
     * Shown in the dialog that offers the location settings. It is used only while askForEnableGPS
     * is true and GPS is off.
     */
    public LocationConfiguration setGPSMessage(String gpsMessage) {
        this.gpsMessage = gpsMessage;
        return this;
    }

    /**
     * Shown before the permission is asked again, after the user refused it once.
     */
    public LocationConfiguration setRationalMessage(String rationalMessage) {
        // A null or empty message skips the rationale dialog, so the permission is asked for
        // directly.
        this.rationalMessage = rationalMessage;
        return this;
    }

    public boolean shouldAskForEnableGPS() {
        return askForEnableGPS;
    }

    /**
     * Read on each location, so changing it while updates run takes effect at the next one.
     */
    public boolean shouldKeepTracking() {
        return keepTracking;
    }

    public String getGPSMessage() {
        return gpsMessage;
    }

    public String getRationalMessage() {
        return rationalMessage;
    }
}
