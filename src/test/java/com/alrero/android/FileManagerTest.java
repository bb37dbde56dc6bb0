/*
 * Exercises FileManager on the sample assets. It covers reading a text asset as a JSON array of
 * its lines, by bare name or by a jar: path into the APK, and handing out a file descriptor backed
 * by a copy of the asset in the cache. It also covers turning an image into a texture id with its
 * size. Each test first builds a UnityPlayerActivity, so the app has a current Unity activity as
 * on a device.
 */
package com.alrero.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;

import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest
{
    @Before
    public void startUnity()
    {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * Gives an asset's raw bytes through the app's AssetManager, for comparing against what the
     * plug-in returns; SharingManagerTest and UnityHostExample reuse it. try-with-resources closes
     * the stream even if reading throws.
     */
    static byte[] assetBytes(String name) throws Exception
    {
        try (InputStream in = CustomApplication.getAppContext().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void textComesAsJsonLinesAlsoFromAJarPath()
    {
        String expected = "[\"first line\",\"second line\",\"third line\"]";
        assertEquals(expected, FileManager.GetTextFromStreamingAssets("lines.txt"));
        // The jar: URL form must resolve to the same asset as the bare name. A missing file yields
        // an empty array, not an exception.
        assertEquals(expected, FileManager.GetTextFromStreamingAssets("jar:file:/data/app/base.apk!/assets/lines.txt"));
        assertEquals("[]", FileManager.GetTextFromStreamingAssets("missing.txt"));
    }

    @Test
    public void descriptorCoversTheCacheCopyOfTheAsset() throws Exception
    {
        // Asked with a jar: path, the descriptor must read back the asset's exact bytes, and a
        // copy named after the file must now be in the cache directory.
        AssetFileDescriptor descriptor = FileManager.GetInstance().GetFileDescriptor("jar:file:/x/base.apk!/assets/sound.wav");
        try (InputStream in = descriptor.createInputStream()) {
            assertArrayEquals(assetBytes("sound.wav"), in.readAllBytes());
        }
        assertTrue(new File(CustomApplication.getAppContext().getCacheDir(), "sound.wav").isFile());
    }

    @Test
    public void texturePointerGivesSizeAndIdOrJustTheId() throws Exception
    {
        // The result is space-separated: two size fields, then a texture id. The id is deleted
        // afterwards so the texture does not outlive the test.
        String[] parts = FileManager.GetTexturePointer("image.png").split(" ");
        assertEquals(3, parts.length);
        assertEquals("4", parts[0]);
        assertEquals("2", parts[1]);
        FileManager.DeleteTexture(Integer.parseInt(parts[2]));

        // For a missing image only a positive id comes back, with no size fields.
        assertTrue(FileManager.GetTexturePointer("missing.png").matches("[1-9]\\d*"));
    }

    /**
     * Native graphics mode decodes with real Android code, as a device does. There the image still
     * gives size and id, while a text file gives an empty string.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void texturePointerOfANonImageDecodedAsOnADevice() throws Exception
    {
        assertTrue(FileManager.GetTexturePointer("image.png").matches("4 2 [1-9]\\d*"));
        assertEquals("", FileManager.GetTexturePointer("lines.txt"));
    }
}
