// Stand-in for the Unity engine's player, which no registry serves: only the members that the
// plug-in calls. It is compiled with the plug-in and left out of its jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    /** The engine's activity, set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;

    /** The engine hands the message to a method of a game object; the stand-in prints it. */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
