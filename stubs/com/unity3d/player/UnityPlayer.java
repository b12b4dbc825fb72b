// Stand-in for Unity's player class, which the game engine hands in at run time: it is not
// rebuilt here. It keeps the game's current activity, and prints and records each message
// that the plug-ins send to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "gameObject.method: message", in the order they were sent. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println("Unity <- " + line);
        messages.add(line);
    }
}
