package com.norsabex.pricena.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.api.entities.PushMessage;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Receives push messages. Each one is shown as a notification whose tap starts MainActivity_ as a
 * new task with the action "push" and the message as the Serializable extra "pushContent";
 * MainActivity.handleIntentData() then routes it by its type. A message carrying a badge count
 * puts it on the launcher icon and into feedCount.
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * One id serves the channel and the builder, so each notification lands in the channel created
     * below.
     */
    static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Keys absent from the data leave their fields null, so badge is null when no count was
        // sent.
        PushMessage pushMessage = toPushMessage(remoteMessage.getData());

        // Without a badge, the stored feedCount and the launcher icon keep their values.
        if (pushMessage.badge != null) {
            PricenaApplication.getPreferences().feedCount().put(pushMessage.badge);
            ShortcutBadger.applyCount(getApplicationContext(), pushMessage.badge);
        }

        Intent intent = new Intent(this, MainActivity_.class);
        intent.setAction("push");
        intent.putExtra("pushContent", pushMessage);
        // CLEAR_TASK together with NEW_TASK means a tap replaces whatever task the app had open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // each message gets its own id, so an older notification keeps its own extras
        int id = (int) System.currentTimeMillis();
        // The cast keeps the low 32 bits of the clock, so ids may be negative and repeat after
        // about 49.7 days (2^32 ms). FLAG_IMMUTABLE exists from API 23 on.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

        // Creating a channel that already exists is allowed, so this runs for every message.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.push_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(pushMessage.pt) ? getString(R.string.app_name) : pushMessage.pt)
                .setContentText(pushMessage.body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.body))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManagerCompat.from(this).notify(id, builder.build());
    }

    /**
     * The data pairs carry the PushMessage fields under their own names (t, cc, c, p, k, s, ...);
     * "params" holds the SearchParams as a JSON object.
     */
    static PushMessage toPushMessage(Map<String, String> data) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Only "params" is parsed as JSON, and malformed JSON there throws out of
            // onMessageReceived. Other values stay strings, which Gson also reads into numeric
            // fields.
            if (entry.getKey().equals("params")) {
                json.add(entry.getKey(), new JsonParser().parse(entry.getValue()));
            } else {
                json.addProperty(entry.getKey(), entry.getValue());
            }
        }
        // Keys with no matching field are ignored.
        return new Gson().fromJson(json, PushMessage.class);
    }
}
