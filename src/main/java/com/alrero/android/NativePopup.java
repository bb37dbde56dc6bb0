/*
 * Shows Android alert dialogs over the Unity activity and can end the app. Both dialog methods
 * build their dialog inside runOnUiThread, because dialogs must be created on the UI thread. Both
 * need CustomApplication.unityActivity to be set, or they throw NullPointerException.
 */
package com.alrero.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class NativePopup
{
    //-------------------------------------------------------------------------------
    public static void ShowPopup (final String title, final String message, final String buttonTxt)
    {
        CustomApplication.unityActivity.runOnUiThread (new Runnable()
        {
            public void run()
            {
                new AlertDialog.Builder (CustomApplication.unityActivity)
                        .setTitle (title)
                        .setMessage (message)
                        .setPositiveButton (buttonTxt, new DialogInterface.OnClickListener()
                        {
                            // Empty on purpose: AlertDialog dismisses itself on any button click,
                            // so the button only closes the dialog.
                            public void onClick (DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    public static void ShowDoubleButtonPopup(String popupParams)
    {
        // Expects seven "-"-separated fields: title, message, receiver GameObject name, positive
        // text, positive method, negative text, negative method. A "-" inside a field shifts the
        // rest, and fewer than seven fields throw ArrayIndexOutOfBoundsException. split drops
        // trailing empty strings, so an empty last field must be sent as " ". For example,
        // "Quit?-Leave now-Menu-Yes-OnQuit-No- " shows a No button with no callback.
        String[] params = popupParams.split("-");

        final String title = params[0];
        final String message = params[1];
        final String buttonsHandlerName = params[2];
        final String positiveButtonTxt = params[3];
        final String positiveButtonCallbackName = params[4];
        final String negativeButtonTxt = params[5];
        final String negativeButtonCallbackName = params[6];

        CustomApplication.unityActivity.runOnUiThread(new Runnable()
        {
            public void run() {
                new AlertDialog.Builder(CustomApplication.unityActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonTxt, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A method name of " " means no callback. Otherwise UnitySendMessage
                            // calls that method on the GameObject named buttonsHandlerName.
                            if(!positiveButtonCallbackName.equals(" "))
                                UnityPlayer.UnitySendMessage(buttonsHandlerName, positiveButtonCallbackName,null);
                        }
                    })
                    .setNegativeButton(negativeButtonTxt, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(!negativeButtonCallbackName.equals(" "))
                                UnityPlayer.UnitySendMessage(buttonsHandlerName, negativeButtonCallbackName,null);
                        }
                    })
                    .show();
            }
        });
    }

    public static void ExitApplication()
    {
        CustomApplication.unityActivity.finish();
        // finish only closes the activity; System.exit(0) then ends the whole process.
        System.exit(0);
    }
}
