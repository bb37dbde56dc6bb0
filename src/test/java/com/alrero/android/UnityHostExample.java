package com.alrero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the Unity engine's part, and no more: starts the app's launch activity, then makes the
 * calls that the game's scripts make, on the sample assets of src/test/assets, and prints what
 * each gives back. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    static void show(String call, Object result)
    {
        System.out.println(call + " -> " + result);
    }

    /** Lets time pass on the main thread, as a device does between two frames of the game. */
    static void passTime(int ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String state(String uid)
    {
        return shadowOf(SoundsManager._controller._currentSources.get(uid)).getState().toString();
    }

    @Test
    public void run() throws Exception
    {
        // The device's decoder gives each sound's length; sound.wav lasts 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        show("launch activity", launch.getComponent().getClassName());
        show("application", CustomApplication.getApplication().getClass().getName());
        show("unity activity recorded", CustomApplication.unityActivity == UnityPlayer.currentActivity);

        show("CustomApplication.getInstallDate()", CustomApplication.getInstallDate());
        String linesPath = "jar:file:/data/app/com.alrero.hellycopter/base.apk!/assets/lines.txt";
        show("FileManager.GetTextFromStreamingAssets(\"" + linesPath + "\")", FileManager.GetTextFromStreamingAssets(linesPath));
        AssetFileDescriptor descriptor = FileManager.GetInstance().GetFileDescriptor("sound.wav");
        show("FileManager.GetInstance().GetFileDescriptor(\"sound.wav\")", descriptor.getParcelFileDescriptor().getStatSize() + " bytes");
        descriptor.close();
        String texture = FileManager.GetTexturePointer("image.png");
        show("FileManager.GetTexturePointer(\"image.png\")", texture);
        FileManager.DeleteTexture(Integer.parseInt(texture.split(" ")[2]));
        show("FileManager.DeleteTexture(" + texture.split(" ")[2] + ")", "done");

        SoundsManager.RegisterCallback(json -> System.out.println("    callback: " + json));
        System.out.println("SoundsManager.RegisterCallback(prints each event)");
        SoundsManager.InitOptions("{\"srcAmounts\":{\"sfx\":1}}");
        System.out.println("SoundsManager.InitOptions({\"srcAmounts\":{\"sfx\":1}})");
        System.out.println("SoundsManager.LLSoundsManagerPlaySound(\"music\", \"sfx\", \"sound.wav\", ...)");
        SoundsManager.LLSoundsManagerPlaySound("music", "sfx", "sound.wav", 1f, 1f, false, 0, 0, 0, 1, 10, 1);
        shadowOf(Looper.getMainLooper()).idle();
        show("  music", state("music"));
        System.out.println("SoundsManager.LLSoundsManagerPlaySound(\"click\", \"sfx\", \"sound.wav\", ...)");
        SoundsManager.LLSoundsManagerPlaySound("click", "sfx", "sound.wav", 1f, 1f, false, 0, 0, 0, 1, 10, 1);
        SoundsManager.LLSoundsManagerUpdateSound("music", 0.5f, 1f, false, 0, 0, 0, 1, 10, 1);
        show("SoundsManager.LLSoundsManagerUpdateSound(\"music\", volume 0.5, ...)",
                "volume " + shadowOf(SoundsManager._controller._currentSources.get("music")).getLeftVolume());
        SoundsManager.LLSoundsManagerPauseSound("music", true);
        show("SoundsManager.LLSoundsManagerPauseSound(\"music\", true)", state("music"));
        SoundsManager.LLSoundsManagerPauseSound("music", false);
        show("SoundsManager.LLSoundsManagerPauseSound(\"music\", false)", state("music"));
        SoundsManager.GetInstance().ApplicationOnPause();
        show("SoundsManager.GetInstance().ApplicationOnPause()", "music " + state("music"));
        SoundsManager.GetInstance().ApplicationOnResume();
        show("SoundsManager.GetInstance().ApplicationOnResume()", "music " + state("music"));
        ShadowMediaPlayer music = shadowOf(SoundsManager._controller._currentSources.get("music"));
        System.out.println("(150 ms pass)");
        passTime(150);
        show("  music", music.getState());
        System.out.println("SoundsManager.LLSoundsManagerPlaySound(\"click\", \"sfx\", \"sound.wav\", looped, ...)");
        SoundsManager.LLSoundsManagerPlaySound("click", "sfx", "sound.wav", 1f, 1f, true, 0, 0, 0, 1, 10, 1);
        shadowOf(Looper.getMainLooper()).idle();
        show("  click", state("click"));
        SoundsManager.LLSoundsManagerStopSound("click");
        show("SoundsManager.LLSoundsManagerStopSound(\"click\")", "click " + state("click"));

        NativePopup.ShowPopup("Hello", "From the plug-in", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        show("NativePopup.ShowPopup(\"Hello\", \"From the plug-in\", \"OK\")", "dialog " + shadowOf(popup).getTitle()
                + " / " + shadowOf(popup).getMessage() + " / [" + popup.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        popup.dismiss();
        NativePopup.ShowDoubleButtonPopup("Quit-Leave the game?-Menu-Yes-OnQuit-No-OnStay");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        show("NativePopup.ShowDoubleButtonPopup(\"Quit-Leave the game?-Menu-Yes-OnQuit-No-OnStay\")", "dialog "
                + shadowOf(question).getTitle() + " / " + ((TextView) question.findViewById(android.R.id.message)).getText()
                + " / [" + question.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "] [" + question.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        System.out.println("(the player presses Yes)");
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        byte[] image;
        try (java.io.InputStream in = CustomApplication.getAppContext().getAssets().open("image.png")) {
            image = in.readAllBytes();
        }
        SharingManager.ShareImage("Look at my score", image);
        Intent chooser = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        show("SharingManager.ShareImage(\"Look at my score\", image.png's " + image.length + " bytes)",
                chooser.getAction() + " of " + send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
