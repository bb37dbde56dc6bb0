/*
 * Manages one named pool of MediaPlayer objects, keyed by uuid and capped at a maximum count. A
 * new request opens the asset by file descriptor, configures a player and prepares it
 * asynchronously. onPrepared then starts the player, and onCompletion tells the controller before
 * releasing and dropping it. StopPlayer releases and drops a player early, and PausePlayer pauses
 * or resumes one.
 */
package com.alrero.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundsPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener
{
    //===============================================================================================
    public interface IDelegate
    {
        void PlayerComplete(String uuid);
        void PlayerDidHasError(String error);
    }
    //===============================================================================================
    static String TAG = "SoundsPlayer";
    int                                        _maxSources;
    String                                     _namePlayer;
    SoundsController                           _delegate;
    /**
     * uuid to player; the cap is checked against its size. Each release here either precedes
     * insertion or comes with removal, so released players don't occupy slots.
     */
    Map <String,MediaPlayer>                   _player = new HashMap<>();
    //-----------------------------------------------------------------------------------------------
    public SoundsPlayer (SoundsController delegate,int maxSources,String name)
    {
        _delegate         = delegate;
        _maxSources       = maxSources;
        _namePlayer       = name;
    }

    //-----------------------------------------------------------------------------------------------
    public MediaPlayer MediaPlayer(String uuid,String fileName,SoundsInfo info) throws IOException
    {
        MediaPlayer result = null;

        // The cap is checked before the uuid lookup. With _maxSources 2 and two entries, even a
        // repeat of a held uuid gets null, and a cap of 0 always gives null.
        if (_player.size() >= _maxSources)
            return result;

        if (_player.containsKey(uuid))
        {
            result = _player.get(uuid);
            // A uuid still held but not playing, e.g. paused, is resumed, and the same player is
            // returned.
            if ( !result.isPlaying() ) {
                result.start();
            }
        }
        else
        {
            // openFd throws for missing assets and for assets stored compressed; the IOException
            // propagates to the controller before a player is created.
            AssetFileDescriptor desc = CustomApplication.getAppContext().getAssets().openFd(fileName);
            result = new MediaPlayer();
            result.reset();

            try
            {
                // Offset and length select just this asset's bytes within the APK file that the
                // descriptor points into.
                result.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
            }
            catch (IOException e)
            {
                result.release();
                throw e;
            }
            finally
            {
                desc.close();
            }

            result.setVolume(info.volume, info.volume);
            result.setLooping(info.looped);
            result.setOnPreparedListener(this);
            result.setOnCompletionListener(this);
            // Stored before prepareAsync, with the listeners already set, so onPrepared finds the
            // player in the map.
            _player.put(uuid,result);
            result.prepareAsync();
        }
        return result;
    }

    public void StopPlayer(String uuid)
    {
        if (_player.containsKey(uuid))
        {
            MediaPlayer mp = _player.get(uuid);
            mp.release();
            // Removal frees the slot for the cap check and keeps onPrepared from starting this
            // player.
            _player.remove(uuid);
        }
    }

    //-----------------------------------------------------------------------------------------------
    public void PausePlayer(String uuid,boolean pause)
    {
        if (_player.containsKey(uuid))
        {
            MediaPlayer mp = _player.get(uuid);
            if (pause)
                mp.pause();
            else
                mp.start();
        }
    }

    //================================================================================== MediaPlayer :
    //-----------------------------------------------------------------------------------------------
    public void onPrepared(MediaPlayer mp)
    {
        // Starts only players still in the pool, so a player stopped while preparing stays silent.
        if (_player.containsValue(mp))
            mp.start();
    }

    //-----------------------------------------------------------------------------------------------
    public void onCompletion(MediaPlayer mp)
    {
        String key = UUID(mp);
        if (key == null)
            return;
        // The controller is told first, while the uuid is still known; only then is the player
        // released and its slot freed.
        _delegate.PlayerComplete(key);
        mp.release();
        _player.remove(key);
    }

    //================================================================================
    private String UUID (MediaPlayer player)
    {
        // Reverse lookup by identity, linear in pool size; null when the player is not in this
        // pool.
        if (_player.containsValue(player))
        {
            for (String key : _player.keySet() )
            {
                if (_player.get(key) == player )
                    return key;
            }
        }
        return null;
    }
}
