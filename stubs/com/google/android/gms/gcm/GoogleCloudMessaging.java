// Stand-in for Google Play services' GCM client, which no registry serves here. It does the
// registration's work on this device: it issues an id for this app and its sender ids, keeps
// it in the app's preferences, gives the same id until unregister() drops it, and refuses an
// empty sender id as the service does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences registrations;

    private GoogleCloudMessaging(Context context) {
        registrations = context.getSharedPreferences("gcm_registrations", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String senders = String.join(",", senderIds);
        String id = registrations.getString(senders, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            registrations.edit().putString(senders, id).commit();
        }
        return id;
    }

    public void unregister() throws IOException {
        registrations.edit().clear().commit();
    }
}
