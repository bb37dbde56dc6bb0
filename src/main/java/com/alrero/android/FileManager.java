/*
 * Reads files packaged in the assets folder for a Unity caller, in four forms: as a stream, as a
 * JSON array of lines, as a file descriptor backed by a copy in the cache directory, or as an
 * OpenGL ES texture. Every entry point first strips the path up to "!/assets/" through
 * CheckAbsolutePath, so full jar-style paths and plain asset paths both work. One instance is
 * created eagerly, and the static wrappers at the end forward to it. Failures are logged and
 * turned into null, empty or partial results.
 */
package com.alrero.android;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class FileManager
{
    //=============================================================================== ICallback :
    public interface ICallback
    {
        void OnDescriptor(AssetFileDescriptor descriptor);
    }

    //=============================================================================== FileManager :
    static String TAG = "FileManager";
    /**
     * GetInstance always returns this object, created when the class is initialised.
     */
    static FileManager _instance = new FileManager();
    protected FileManager() {}
    public static FileManager GetInstance(){ return _instance; }

    //-------------------------------------------------------------------------------
    public InputStream GetInputStream(String filePath)
    {
        // Stays null when the asset can't be opened, and the error is only logged. Otherwise the
        // caller owns the open stream and must close it.
        InputStream result = null;
        String assetFilePath = CheckAbsolutePath(filePath);

        AssetManager assetManager = CustomApplication.getAppContext().getAssets();
        try
        {
            result = assetManager.open (assetFilePath);
        }
        catch (IOException e)
        {
            Log.d(TAG, "Exception : " + e.toString());
        }

        return result;
    }
    //------------------------------------------------------------------------------
    public String GetText(String filePath)
    {
        // Returns the lines as a JSON array string, e.g. lines "a" and "b" give ["a","b"]. An
        // empty file or one that can't be opened gives "[]", and a read error returns the lines read
        // so far.
        JSONArray list = new JSONArray();
        try
        {
            InputStream is     = GetInputStream(filePath);
            if (is == null)
                return list.toString();
            // With no charset given, InputStreamReader uses the platform default, which is UTF-8
            // on Android.
            BufferedReader br  = new BufferedReader(new InputStreamReader(is));
            String line        = null;
            //--------------
            while ((line = br.readLine()) != null)
                list.put(line);
            //--------------
            br.close();
        }
        catch (IOException e)
        {
            Log.d(TAG, "Exception : " + e.toString());
        }
        //--------------
        return list.toString();
    }

    //-------------------------------------------------------------------------------
    public AssetFileDescriptor GetFileDescriptor(String filePath)
    {
        String assetFilePath = CheckAbsolutePath(filePath);
        AssetFileDescriptor result = null;

        try
        {
            // The cache copy mirrors the asset path under getCacheDir(), e.g. asset "sounds/a.ogg"
            // becomes cacheDir/sounds/a.ogg, so nested folders need the mkdirs below. Once the
            // file exists it is reused as is, without comparing it to the asset.
            File cacheFile    = new File(CustomApplication.getAppContext().getCacheDir(), assetFilePath);
            if (!cacheFile.exists())
            {
                cacheFile.getParentFile().mkdirs();
                try
                {
                    CopyToCacheFile (assetFilePath, cacheFile);
                }
                catch (IOException e)
                {
                    // A partial copy would pass the exists check above on the next call.
                    cacheFile.delete();
                    throw e;
                }
            }
            // Offset 0 with an unknown length makes the descriptor cover the whole cache file.
            result = new AssetFileDescriptor (ParcelFileDescriptor.open (cacheFile,ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        catch (IOException e)
        {
            Log.d(TAG, "Exception : " + e.toString());
        }
        // null when the copy or the open failed; otherwise the caller owns the descriptor and must
        // close it.
        return result;
    }

    //-------------------------------------------------------------------------------
    public static void unloadTexture(int textureHandle)
    {
        // Must run on the thread holding the GL context. GL silently ignores a handle of 0.
        int[] textures = { textureHandle };
        GLES20.glDeleteTextures(1, textures, 0);
    }
    //-------------------------------------------------------------------------------
    public String loadTexture(String filePath) throws IOException
    {
        // Must run on the GL thread. Returns "width height id", e.g. "512 256 7". A failed open
        // returns just the id, a failed decode (data that is no image) returns "", and a failed
        // glGenTextures returns "0".
        final int tempTex[] = new int[1];
        // tempTex starts at 0, so it stays 0 if GL hands out no name, which sends control to the
        // else branch.
        GLES20.glGenTextures (1, tempTex, 0);

        String outputStr = "";

        if (tempTex[0] != 0)
        {
            Bitmap bitmap = null;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the file's own pixel size instead of scaling by screen density,
            // and ARGB_8888 decodes to 8-bit channels with alpha.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try
            {
                String assetFilePath = CheckAbsolutePath(filePath);
                InputStream tempInput = CustomApplication.getAppContext().getAssets().open(assetFilePath);
                Bitmap temp = BitmapFactory.decodeStream(tempInput, null, options);

                tempInput.close();
                if (temp == null)
                    return outputStr;

                Matrix flip = new Matrix();
                // Mirrors the rows vertically. Android bitmaps start at the top row while
                // glTexImage2D puts the first row at texture coordinate 0, so the flip makes the
                // image appear upright under the usual coordinates.
                flip.postScale (1f, -1f);
                bitmap = Bitmap.createBitmap (temp,0, 0, temp.getWidth(), temp.getHeight(), flip, true);

                temp.recycle();
                //----------------------------------
                outputStr = bitmap.getWidth() + " " + bitmap.getHeight() + " ";

                GLES20.glActiveTexture (GLES20.GL_TEXTURE0);
                GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, tempTex[0]);
                // Both filters avoid mipmaps because only level 0 is uploaded. GL's default
                // minification filter uses mipmaps and would leave the texture incomplete.
                GLES20.glTexParameteri (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri (GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // Uploads the flipped bitmap as level 0 of the texture bound above. GL keeps its
                // own copy, so the bitmap can be recycled right after.
                GLUtils.texImage2D (GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
            catch (IOException e)
            {
                Log.d(TAG, "Exception : " + e.toString());
            }
        }
        else
        {
            Log.d(TAG, "FAIL!: GL didn't create texture id!");
        }
        // Success gives "w h id", e.g. "512 256 7", and the else branch gives just "0".
        outputStr += tempTex[0];
        //----------------------------
        return outputStr;
    }

    //-------------------------------------------------------------------------------
    private void CopyToCacheFile (String assetFilePath, File cacheFile)throws IOException
    {
        // A failed open throws straight to GetFileDescriptor before any cache file is created.
        InputStream inputStream = CustomApplication.getAppContext().getAssets().open(assetFilePath);
        FileOutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(cacheFile, false);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; each write takes
            // only the bytes that read returned.
            while ((length = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, length);
            }
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Throwable e)
                {
                    if (outputStream != null)
                    {
                        outputStream.close();
                    }
                    throw e;
                }
            }
            if (outputStream != null)
            {
                outputStream.close();
            }
        }
    }

    //-------------------------------------------------------------------------------
    private static String CheckAbsolutePath (String filePath)
    {
        String result = filePath;
        String _assets = "!/assets/";
        int indexSub = filePath.indexOf(_assets);
        if (indexSub != -1)
        {
            result = filePath.substring (indexSub + _assets.length(), filePath.length());
        }
        return result;
    }

    //-------------------------------------------------------------------------------
    public static String GetTextFromStreamingAssets(String filePath)
    {
        // Static forms for callers that hold no instance; each forwards to the singleton or to the
        // static texture helper.
        return _instance.GetText(filePath);
    }

    public static String GetTexturePointer(String filePath) throws IOException
    {
        return _instance.loadTexture(filePath);
    }

    public static void DeleteTexture(int textureHandle)
    {
        unloadTexture(textureHandle);
    }
}
