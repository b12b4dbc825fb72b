/*
 * Connects Unity scripts to Google Cloud Messaging through one shared instance. InitGcm and
 * DeInitGcm record which Unity game object and method get replies, then register or unregister on
 * the UI thread. A successful registration sends {"registered_id": id} to that target, and errors
 * go through UnitySendMessage. UnitySendMessage retries once a second while no target is set.
 * SetScheduleNotification starts the ScheduleTypeNotifications service, and SendNotificationData
 * posts to a fixed "gcm" object.
 */
package com.melvivex.gcm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ToUnity {

    private static final String TAG = null;
    private static ToUnity _instance;
    /**
     * Unity receiver for every reply from this object; UnitySendMessage holds messages back while
     * either of these is null.
     */
    private String unityObject = null, unityCallback = null;
    /**
     * Remaining one-second retries in UnitySendMessage, shared by all pending retries and reset to
     * 3 after a delivery or when they run out.
     */
    private int retryCount = 3;
    /**
     * Created on first registration and replaced on each unregister.
     */
    GoogleCloudMessaging gcm;
    String regid, PROJECT_NUMBER = null;
    Context con;
    AlarmManager am;

    /**
     * Synchronized so two first calls racing each other still create only one instance.
     */
    public static synchronized ToUnity instance() {
        if (_instance == null) {
            _instance = new ToUnity();
        }
        return _instance;
    }

    /**
     * The reply target is stored at once on the caller's thread. The sender number is stored only
     * inside the posted runnable, just before registration reads it.
     */
    public void InitGcm(String callBackObject, String callBackMethod,
                        final String product_id) {
        unityObject = callBackObject;
        unityCallback = callBackMethod;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PROJECT_NUMBER = product_id;
                getRegId(); // start asyncTask for register with GCM server
            }
        });
    }

    public void DeInitGcm( String callBackObject, String callBackMethod) {
        unityObject = callBackObject;
        unityCallback = callBackMethod;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unRegister();
            }
        });

    }

    public void getRegId() {

        // The returned string carries either the success text or an "Error :" message to
        // onPostExecute, which runs on the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg ="";
                try {
                if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity.getApplicationContext());
                }
                // Blocks on the network; an IOException here skips sending the ID and falls to the
                // outer catch.
                regid = gcm.register(PROJECT_NUMBER);
                msg = "Device registered, registration ID=" + regid;

                    // A separate catch keeps a failure while sending to Unity from replacing the
                    // success result.
                    try {
                        // Sent straight to Unity without the retry path, so it relies on InitGcm
                        // having already set the target.
                        SendRegisteredId(regid);
                        closeActivity();
                    } catch (Exception es) {
                        es.printStackTrace();
                    }

                }catch(IOException ex)
                {
                    // This prefix is what onPostExecute looks for to forward the error.
                    msg="Error :"+ex.getMessage();
                }

                return msg;

            }




            @Override
            protected void onPostExecute(String msg) {
                // A success has already sent its ID; a failure reaches Unity as its error text.
                if (msg.startsWith("Error :")) {
                    UnitySendMessage(msg);
                }
            }



        }.execute(null, null, null);

    }

    //unregister app from GCM
	private void unRegister(){
		// DeInitGcm runs this. A failed unregister reaches Unity as its error text.
		gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity.getApplicationContext());
		// Failures are printed and also sent to Unity with the same "Error :" prefix that
		// registration uses.
		try {       
    		gcm.unregister();          
         } catch (IOException e) {
             System.out.println("Error Message: " + e.getMessage());           
             UnitySendMessage("Error :" + e.getMessage());
         }
	}
    /**
     * The target changes only when both names are non-empty; otherwise the previous target stays.
     */
    public void InitService(String gameObjectName, String callbackMethod) {
        if (gameObjectName != null && gameObjectName.length() > 0
                && callbackMethod != null && callbackMethod.length() > 0) {
            unityObject = gameObjectName;
            unityCallback = callbackMethod;
        }
    }

    /**
     * The delay string goes to the service as the "delayTime" extra without parsing; if either
     * name is empty, nothing is started.
     */
    public void SetScheduleNotification(String gameObjectName, String callbackMethod, final String millsec) {
        if (gameObjectName != null && gameObjectName.length() > 0
                && callbackMethod != null && callbackMethod.length() > 0) {
            unityObject = gameObjectName;
            unityCallback = callbackMethod;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(UnityPlayer.currentActivity,ScheduleTypeNotifications.class);
                    i.putExtra("delayTime", millsec);
                    UnityPlayer.currentActivity.startService(i);
                }
            });


        }

    }


    private void closeActivity() {

    }


    /**
     * With no target set, the message is tried at 0s and then about 1s, 2s and 3s later as the
     * counter goes 3→2→1→0. The run at about 4s only resets the counter to 3, and the response is
     * dropped. new Handler() binds to the calling thread's looper, so callers must be on a looper
     * thread such as the UI thread.
     */
    public void UnitySendMessage(final String response) {

        if (unityObject != null && unityCallback != null && response != null) {
            UnityPlayer.UnitySendMessage(unityObject, unityCallback, response);
            instance().retryCount = 3;
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (instance().retryCount > 0) {
                        instance().retryCount--;
                        instance().UnitySendMessage(response);
                    } else {
                        instance().retryCount = 3;
                    }

                }
            }, 1000);

        }
    }

    public void SendRegisteredId(String reg_id) {

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("registered_id", reg_id);
            UnityPlayer.UnitySendMessage(unityObject, unityCallback,
                    jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Always goes to object "gcm", method "GplusResponse", ignoring the stored target and without
     * retries.
     */
    public void SendNotificationData(final String ndata) {
        try {
            UnityPlayer.UnitySendMessage("gcm", "GplusResponse", ndata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
