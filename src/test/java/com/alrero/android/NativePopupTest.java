/*
 * Checks NativePopup's two dialogs. One is a single-button popup with a given title, message and
 * label. The other is a double-button popup described by one dash-separated string, whose buttons
 * each send a Unity message. shownDialog idles the main looper, so queued work runs before the
 * latest dialog is fetched. press captures System.out during a click, because
 * UnityPlayer.UnitySendMessage prints each message, and that printed text is how a test sees what
 * was sent.
 */
package com.alrero.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativePopupTest
{
    @Before
    public void startUnity()
    {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * Idling runs work queued on the main thread, so a dialog shown from there exists before
     * getLatestDialog is asked for it.
     */
    static AlertDialog shownDialog()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** What the Unity stand-in printed while the button was pressed. */
    static String press(AlertDialog dialog, int which)
    {
        // The real stream is kept so finally restores it even if the click throws; otherwise later
        // output would be lost in this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            dialog.getButton(which).performClick();
            // Idles again so a click handler's queued work also runs, and prints, while output is
            // still captured.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        // trim drops println's trailing line separator, so an unsent message compares as "" and a
        // sent one as the bare text.
        return printed.toString().trim();
    }

    @Test
    public void popupShowsTitleMessageAndButton()
    {
        NativePopup.ShowPopup("Title", "Message", "OK");
        AlertDialog dialog = shownDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the single popup's button sends no Unity message.
        assertEquals("", press(dialog, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void eachButtonOfTheDoublePopupMessagesItsMethod()
    {
        // The fields in order are title, message, game object, Yes label, Yes method, No label and
        // No method. Pressing Yes prints Obj.OnYes with a null message.
        NativePopup.ShowDoubleButtonPopup("T-M-Obj-Yes-OnYes-No-OnNo");
        AlertDialog dialog = shownDialog();
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        assertEquals("M", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("UnitySendMessage Obj.OnYes(null)", press(dialog, DialogInterface.BUTTON_POSITIVE));

        // A fresh popup is shown so the No button is pressed on a dialog of its own.
        NativePopup.ShowDoubleButtonPopup("T-M-Obj-Yes-OnYes-No-OnNo");
        assertEquals("UnitySendMessage Obj.OnNo(null)", press(shownDialog(), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void aSpaceForMethodSendsNothing()
    {
        // A single space in place of a method name means the button sends nothing, for either
        // button.
        NativePopup.ShowDoubleButtonPopup("T-M-Obj-Yes- -No- ");
        AlertDialog dialog = shownDialog();
        assertEquals("", press(dialog, DialogInterface.BUTTON_POSITIVE));
        NativePopup.ShowDoubleButtonPopup("T-M-Obj-Yes- -No- ");
        assertEquals("", press(shownDialog(), DialogInterface.BUTTON_NEGATIVE));
    }
}
