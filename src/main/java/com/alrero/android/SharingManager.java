/*
 * Shares a PNG through the system share chooser. The bytes are written to a fixed file in the
 * app's private files directory, exposed through FileProvider as a content URI, and sent with
 * ACTION_SEND, with the title as the text.
 */
package com.alrero.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharingManager {
    public static void ShareImage(final String title, byte[] imageBytes) throws IOException {
        Context context = CustomApplication.getAppContext();
        String fileName = "Screenshot.png";
        File imagePath = new File(context.getFilesDir(), fileName);
        // MODE_PRIVATE overwrites the previous Screenshot.png, so only the latest image is kept.
        // imagePath names this same file.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(imageBytes);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is shared without the new image; the caller gets the error.
            throw e;
        }
        // getUriForFile throws IllegalArgumentException unless the provider with this authority
        // has a path that covers the files directory.
        Uri contentUri = FileProvider.getUriForFile(context, "com.alrero.hellycopter.fileprovider", imagePath);
        Intent shareIntent = new Intent();
        shareIntent.setAction (Intent.ACTION_SEND);
        shareIntent.setType ("image/png");
        shareIntent.putExtra (Intent.EXTRA_TEXT, title);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        UnityPlayer.currentActivity.startActivity (Intent.createChooser (shareIntent, title));
    }
}
