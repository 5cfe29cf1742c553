/*
 * Static helper that writes info messages through OkHttp's platform logger.
 */
package com.norsabex.pricena.api.logging;

import okhttp3.internal.platform.Platform;

public final class Logger {

    /**
     * Logs at INFO level, with no throwable attached.
     */
    public static void logInfo(String message) {
        Platform.get().log(Platform.INFO, message, null);
    }
}
