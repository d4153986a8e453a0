/*
 * Stand-in for the Unity host: the activity Unity runs in, and the message that Unity would
 * deliver to a GameObject, logged instead.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /**
     * Null until a test assigns it; Unity's player sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
