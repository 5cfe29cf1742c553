// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which no package
// registry serves in a support-library version. Own code written from this app's calls; it is not
// the real library.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: its data payload as string pairs. The delivering intent carries each
 * data pair as a string extra, as the real library's messaging intents do.
 */
public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Keeps all string extras; the real getData() drops reserved keys such as from.
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        this.data = Collections.unmodifiableMap(map);
    }

    public Map<String, String> getData() {
        return data;
    }
}
