/*
 * A lazily created singleton that links Unity to native Android code. InitNativeCall opens
 * MainActivity with the requested method name and the Unity object and method that should receive
 * the reply. SendNativeResponse later returns a path to that object as a JSON message.
 */
package com.talrilin.nativeFunctions;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ToUnity{
	private static ToUnity _instance;

    /**
     * Synchronized so that two callers racing on the first call cannot create two instances.
     */
    public static synchronized ToUnity instance()
    {
        if(_instance == null)
            _instance = new ToUnity();
        return _instance;
    }

    // Starts MainActivity on the UI thread, passing the method and the Unity callback target.
    public void InitNativeCall(final String callbackMethod, final String callbackObject, final String method)
    {
        // The launch is posted to the activity's UI thread, so it does not run on the thread that
        // called in from Unity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Intent i = new Intent(UnityPlayer.currentActivity, MainActivity.class);
                i.putExtra("Method", method);
                i.putExtra("callbackobject", callbackObject);
                i.putExtra("callbackmethod", callbackMethod);
                UnityPlayer.currentActivity.startActivity(i);
            }
        });
    }
    /**
     * Sends {"ImagePath": path} to the given object and method. If building the JSON fails, the
     * error is only printed and Unity receives nothing.
     */
    public void SendNativeResponse(final String path,final String callBackObject,final String callbackMethod ){
    	try {
			JSONObject data = new JSONObject();
			data.put("ImagePath", path);
			UnityPlayer.UnitySendMessage(callBackObject, callbackMethod, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
