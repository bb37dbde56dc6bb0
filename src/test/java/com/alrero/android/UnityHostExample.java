/*
 * Runs as a JUnit test but serves as a walkthrough. It launches the app's launch activity, then
 * calls each plug-in entry point as game scripts do and prints every call with its result. Helpers
 * come from the other tests: SoundsManagerTest for playing, finding players and advancing time,
 * NativePopupTest for showing dialogs, and FileManagerTest for asset bytes. Sound events print
 * through the registered callback and button messages through UnityPlayer.UnitySendMessage, so the
 * output interleaves them in call order. It asserts nothing, but any call that throws still fails
 * it.
 */
package com.alrero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the Unity engine's part, and no more: starts the app's launch activity, then makes the
 * calls that the game's scripts make, on the sample assets of src/test/assets, and prints what
 * each gives back. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * Prints one "call -> result" line, using the result's toString.
     */
    static void show(String call, Object result)
    {
        System.out.println(call + " -> " + result);
    }

    /**
     * Echoes the call first, then plays sound.wav in the sfx group at full volume, so any callback
     * output appears under this line.
     */
    static void play(String uid, boolean looped)
    {
        System.out.println("SoundsManager.LLSoundsManagerPlaySound(\"" + uid + "\", \"sfx\", \"sound.wav\", looped " + looped + ", ...)");
        SoundsManagerTest.play(uid, "sound.wav", 1f, looped);
    }

    /**
     * Builds a line such as "dialog Hello / From the plug-in [OK]": title, message, then one
     * bracketed label per button constant given. The message is read from the dialog's message
     * view.
     */
    static String describe(AlertDialog dialog, int... buttons)
    {
        String text = shadowOf(dialog).getTitle() + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText();
        for (int button : buttons)
            text += " [" + dialog.getButton(button).getText() + "]";
        return "dialog " + text;
    }

    @Test
    public void run() throws Exception
    {
        // The device's decoder gives each sound's length; sound.wav lasts 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Asks the package manager for the package's own launch intent, so the printed class name
        // is the activity the manifest marks for launching.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Building the activity with that intent makes it the current Unity activity for every
        // later call.
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        show("launch activity", launch.getComponent().getClassName());
        show("application", CustomApplication.getApplication().getClass().getName());
        // Prints true when CustomApplication recorded the same activity that UnityPlayer holds.
        show("unity activity recorded", CustomApplication.unityActivity == UnityPlayer.currentActivity);

        show("CustomApplication.getInstallDate()", CustomApplication.getInstallDate());
        String linesPath = "jar:file:/data/app/com.alrero.hellycopter/base.apk!/assets/lines.txt";
        show("FileManager.GetTextFromStreamingAssets(\"" + linesPath + "\")", FileManager.GetTextFromStreamingAssets(linesPath));
        AssetFileDescriptor descriptor = FileManager.GetInstance().GetFileDescriptor("sound.wav");
        // getStatSize gives the size of the file behind the descriptor. Closing it afterwards
        // releases that file.
        show("FileManager.GetInstance().GetFileDescriptor(\"sound.wav\")", descriptor.getParcelFileDescriptor().getStatSize() + " bytes");
        descriptor.close();
        String texture = FileManager.GetTexturePointer("image.png");
        show("FileManager.GetTexturePointer(\"image.png\")", texture);
        // The third field is the texture id, in the format FileManagerTest checks. It is deleted
        // right after.
        String textureId = texture.split(" ")[2];
        FileManager.DeleteTexture(Integer.parseInt(textureId));
        show("FileManager.DeleteTexture(" + textureId + ")", "done");

        // From here on, each sound event prints indented under the call that caused it.
        SoundsManager.RegisterCallback(json -> System.out.println("    callback: " + json));
        System.out.println("SoundsManager.RegisterCallback(prints each event)");
        // With one sfx source, the first "click" is played while "music" holds that source. It
        // fails and prints stop, then an error.
        SoundsManager.InitOptions("{\"srcAmounts\":{\"sfx\":1}}");
        System.out.println("SoundsManager.InitOptions({\"srcAmounts\":{\"sfx\":1}})");
        play("music", false);
        show("  music", SoundsManagerTest.player("music").getState());
        play("click", false);
        SoundsManager.LLSoundsManagerUpdateSound("music", 0.5f, 1f, false, 0, 0, 0, 1, 10, 1);
        show("SoundsManager.LLSoundsManagerUpdateSound(\"music\", volume 0.5, ...)", "volume " + SoundsManagerTest.player("music").getLeftVolume());
        SoundsManager.LLSoundsManagerPauseSound("music", true);
        show("SoundsManager.LLSoundsManagerPauseSound(\"music\", true)", SoundsManagerTest.player("music").getState());
        SoundsManager.LLSoundsManagerPauseSound("music", false);
        show("SoundsManager.LLSoundsManagerPauseSound(\"music\", false)", SoundsManagerTest.player("music").getState());
        SoundsManager.GetInstance().ApplicationOnPause();
        show("SoundsManager.GetInstance().ApplicationOnPause()", "music " + SoundsManagerTest.player("music").getState());
        SoundsManager.GetInstance().ApplicationOnResume();
        show("SoundsManager.GetInstance().ApplicationOnResume()", "music " + SoundsManagerTest.player("music").getState());
        // The shadow is kept before time passes, so music's state can still be read once playback
        // has ended.
        ShadowMediaPlayer music = SoundsManagerTest.player("music");
        System.out.println("(150 ms pass)");
        // 150 ms covers sound.wav's 100 ms, so music ends, its stop event prints, and its source
        // is free for the looped click that follows.
        SoundsManagerTest.passTime(150);
        show("  music", music.getState());
        play("click", true);
        ShadowMediaPlayer click = SoundsManagerTest.player("click");
        show("  click", click.getState());
        SoundsManager.LLSoundsManagerStopSound("click");
        show("SoundsManager.LLSoundsManagerStopSound(\"click\")", "click " + click.getState());

        NativePopup.ShowPopup("Hello", "From the plug-in", "OK");
        AlertDialog popup = NativePopupTest.shownDialog();
        show("NativePopup.ShowPopup(\"Hello\", \"From the plug-in\", \"OK\")", describe(popup, DialogInterface.BUTTON_POSITIVE));
        // Dismissing leaves the next popup as the latest dialog for shownDialog to fetch.
        popup.dismiss();
        NativePopup.ShowDoubleButtonPopup("Quit-Leave the game?-Menu-Yes-OnQuit-No-OnStay");
        AlertDialog question = NativePopupTest.shownDialog();
        show("NativePopup.ShowDoubleButtonPopup(\"Quit-Leave the game?-Menu-Yes-OnQuit-No-OnStay\")",
                describe(question, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE));
        System.out.println("(the player presses Yes)");
        // Pressing Yes leads to a printed UnitySendMessage for Menu.OnQuit. passTime(0) runs
        // main-thread work due now without moving the clock.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SoundsManagerTest.passTime(0);

        byte[] image = FileManagerTest.assetBytes("image.png");
        SharingManager.ShareImage("Look at my score", image);
        // The chooser started by ShareImage is read from the current Unity activity's shadow. The
        // printed line gives the chooser action, the send action, the MIME type and the content
        // URI.
        Intent chooser = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        show("SharingManager.ShareImage(\"Look at my score\", image.png's " + image.length + " bytes)",
                chooser.getAction() + " of " + send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
