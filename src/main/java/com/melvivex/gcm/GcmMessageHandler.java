package com.melvivex.gcm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by GcmBroadcastReceiver with the push's intent: hands the push's extras to Unity as one
 * JSON object, then releases the receiver's wake lock.
 */
public class GcmMessageHandler extends IntentService {

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ToUnity.instance().SendNotificationData(MainActivity.toJson(intent.getExtras()));
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
