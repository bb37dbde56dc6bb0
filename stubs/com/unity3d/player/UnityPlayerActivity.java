// Stand-in for the Unity engine's activity, which no registry serves: it records itself as the
// current activity when it is created, as the engine's does. Left out of the plug-in's jar.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
