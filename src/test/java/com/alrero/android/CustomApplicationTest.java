/*
 * Checks, under Robolectric, that the running Application is a CustomApplication and is the one
 * that getApplication returns. It also checks that each created Unity activity is recorded, a game
 * subclass included, and that getInstallDate reads the package's first-install time.
 */
package com.alrero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest
{
    /** The game's own activity, as a Unity project usually has it. */
    public static class GameActivity extends UnityPlayerActivity {}

    @Test
    public void recordsTheUnityActivityAndReadsTheInstallDate() throws Exception
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertSame(RuntimeEnvironment.getApplication(), CustomApplication.getApplication());

        // setup() takes the activity through its creation callbacks. After that, both
        // CustomApplication.unityActivity and UnityPlayer.currentActivity must point at it.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertSame(activity, CustomApplication.unityActivity);
        assertSame(activity, UnityPlayer.currentActivity);
        // A subclass replaces the earlier record, so recording is not tied to the exact
        // UnityPlayerActivity class.
        Activity gameActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(gameActivity, CustomApplication.unityActivity);

        PackageManager pm = activity.getPackageManager();
        // Setting firstInstallTime on the shadow's package info after start-up, then reading it
        // back, shows that getInstallDate returns the value current when it is called.
        shadowOf(pm).getInternalMutablePackageInfo("com.alrero.hellycopter").firstInstallTime = 1234567L;
        assertEquals(1234567L, CustomApplication.getInstallDate());
    }
}
