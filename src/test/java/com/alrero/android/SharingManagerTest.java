/*
 * Checks that ShareImage writes the given bytes to Screenshot.png in the activity's files
 * directory. It then starts a chooser titled with the text, wrapping an ACTION_SEND of image/png
 * that carries the same text and a content URI to that file.
 */
package com.alrero.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingManagerTest
{
    @Test
    public void shareImageWritesTheFileAndStartsAChooser() throws Exception
    {
        // setup() creates the activity, so it is the current Unity activity that ShareImage works
        // from.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        byte[] image = FileManagerTest.assetBytes("image.png");

        SharingManager.ShareImage("Look", image);

        File written = new File(activity.getFilesDir(), "Screenshot.png");
        assertArrayEquals(image, Files.readAllBytes(written.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Look", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        // The read-grant flag must be set, so the app picked in the chooser may open the content
        // URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI goes through the app's file provider authority. Its path is files followed by
        // the file name written above.
        assertEquals("content://com.alrero.hellycopter.fileprovider/files/Screenshot.png", uri.toString());
    }
}
