package com.melvivex.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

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
        Bundle extras = intent.getExtras();
        // The wake lock's id is the receiver's, not the push's.
        extras.remove("android.support.content.wakelockid");
        ToUnity.instance().SendNotificationData(MainActivity.toJson(extras));
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
