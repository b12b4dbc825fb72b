package com.melvivex.gcm;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity that a notification's tap opens: passes the push's extras to Unity.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ToUnity.instance().UnitySendMessage(toJson(extras));
        }
    }

    /** The push's extras as one JSON object. */
    static String toJson(Bundle extras) {
        JSONObject jsonObj = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                jsonObj.put(key, JSONObject.wrap(extras.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj.toString();
    }
}
