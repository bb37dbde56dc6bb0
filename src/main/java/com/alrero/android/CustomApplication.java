/*
 * Keeps static handles to the Application and to the Unity activity, so static helpers elsewhere
 * can reach an Android context without one being passed in. onCreate registers this object for
 * activity lifecycle events. onActivityCreated then records any activity whose class is
 * UnityPlayerActivity or extends it; the other callbacks do nothing.
 */
package com.alrero.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class CustomApplication extends Application implements Application.ActivityLifecycleCallbacks
{
    //=============================================================================== CustomApplication :
    private static Application              sApplication;
    public static Activity unityActivity;

    public static Application              getApplication() { return sApplication; }

    public static long getInstallDate()
    {
        // Holds the package's first install time in milliseconds since the epoch, or 0 when
        // anything fails. Every Exception is swallowed, including a NullPointerException from
        // getAppContext.
        long installTime = 0;
        try {
            PackageManager pm = getAppContext().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(getAppContext().getPackageName(),0);
            installTime = pInfo.firstInstallTime;
        }catch (Exception exception){}
        return installTime;
    }

    public static Context                getAppContext()
    {
        // Goes through UnityPlayer.currentActivity rather than sApplication, so it throws
        // NullPointerException until Unity has set a current activity.
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    @Override
    public void                            onCreate()
    {
        super.onCreate();
        sApplication = this;
        sApplication.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void                            onActivityCreated   (Activity activity, Bundle b)
    {
        // isAssignableFrom also accepts subclasses of UnityPlayerActivity. A later such activity
        // replaces the stored one, and onActivityDestroyed never clears it.
        if( UnityPlayerActivity.class.isAssignableFrom (activity.getClass()) )
        {
            unityActivity = activity;
        }
    }
    @Override
    public void                            onActivityStarted   (Activity activity){}
    @Override
    public void                            onActivityResumed   (Activity activity){}
    @Override
    public void                            onActivityPaused    (Activity activity){}
    @Override
    public void                            onActivityStopped   (Activity activity){}
    @Override
    public void                            onActivitySaveInstanceState(Activity activity, Bundle b){}
    @Override
    public void                            onActivityDestroyed (Activity activity){}
}
