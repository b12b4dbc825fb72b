/*
 * Singleton that hands a URL to Unity. InitService records the receiving game object and method.
 * SendToApp wraps a non-empty string as
 * {"content":{"url":s},"status_code":200,"response_type":1,"error":""}. UnitySendMessage then
 * delivers it, retrying once a second while no receiver is set.
 */
package com.melvivex.plugin.deeplinking;

import android.content.Intent;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugin {

    public static String TAG = "Unity";
    private static Plugin _instance;
    private String unityComponent = null, unityCallback = null;
    /**
     * Shared retry budget; restored to 10 after a delivery or once exhausted.
     */
    private int retryCount = 10;

    public static synchronized Plugin instance() {
        if (_instance == null) {
            _instance = new Plugin();
        }
        return _instance;
    }

    /**
     * Both names must be non-empty, or the old receiver is kept.
     */
    public void InitService(String gameObjectName, String callbackMethod) {
        if (gameObjectName != null && gameObjectName.length() > 0
                && callbackMethod != null && callbackMethod.length() > 0) {
            unityComponent = gameObjectName;
            unityCallback = callbackMethod;
        }
    }

    public void SendToApp(final String response) {

        // Null or empty input sends nothing.
        if (response != null && response.length() > 0) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject();
                JSONObject contentObj = new JSONObject();
                contentObj.put("url", response);
                jsonObj.put("content", contentObj);
                jsonObj.put("status_code", 200);
                jsonObj.put("response_type", 1);
                jsonObj.put("error", "");
                UnitySendMessage(jsonObj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without a receiver, the message is tried immediately and on ten later runs as the counter
     * falls 10→0. The run at about 11s resets the counter and drops the message. The Handler needs
     * a looper on the calling thread.
     */
    public void UnitySendMessage(final String response) {

        if (unityComponent != null && unityCallback != null && response != null) {
            UnityPlayer.UnitySendMessage(unityComponent, unityCallback,
                    response);
            instance().retryCount = 10;
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (instance().retryCount > 0) {
                        instance().retryCount--;
                        instance().UnitySendMessage(response);
                    } else {
                        instance().retryCount = 10;
                    }

                }
            }, 1000);

        }
    }

    public void PurchaseFinished(int requestCode, int resultCode, Intent data) {

    }

}
