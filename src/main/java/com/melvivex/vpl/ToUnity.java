/*
 * Bridges Unity script calls to the native video player and back to Unity. InitVideoPlayer stores
 * a Unity object and method name, then starts VideoViewActivity on the UI thread of Unity's
 * current activity, with the given url as the "url" extra. SendRegisteredId wraps an id in a JSON
 * object under "registered_id" and sends it to those stored names, so it depends on
 * InitVideoPlayer having run first on the same singleton.
 */
package com.melvivex.vpl;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ToUnity {

	private static final String TAG = null;
	
	private String unityObject = null;
	private String unityCallback = null;
	private int retryCount = 3;
	
	// Singleton instance
	private static ToUnity _instance;
	public static synchronized ToUnity instance( ) {
		if( null == _instance ) {
			_instance = new ToUnity( );
		}
		return _instance;
	}
	
	public void InitVideoPlayer(String callBackObject, String callBackMethod, final String url)
    {
		unityObject = callBackObject;
		unityCallback = callBackMethod;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Intent i = new Intent(UnityPlayer.currentActivity,
                        com.melvivex.vpl.VideoViewActivity.class);   
        		i.putExtra("url",url); 
                UnityPlayer.currentActivity.startActivity(i);
            }
        });
    }
	
	public void SendRegisteredId(String reg_id) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("registered_id", reg_id);
			UnityPlayer.UnitySendMessage(unityObject, unityCallback, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    public void SendNotificationData(String ndata)
    {
    	try {
			// Uses fixed object and method names rather than the ones stored by InitVideoPlayer,
			// and passes ndata through unchanged.
			UnityPlayer.UnitySendMessage("gcm", "GplusResponse", ndata);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    }
    
	String regid;
	String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
	
}
