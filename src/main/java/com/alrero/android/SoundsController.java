/*
 * Tracks which MediaPlayer belongs to which sound request, keyed by uuid. It routes play, stop,
 * pause and volume changes to named pools of SoundsPlayer, created from a JSON object that maps
 * names to counts. Start, stop and error notices flow up to SoundsManager. Finished players come
 * back through PlayerComplete, which reports the stop and frees the uuid. _currentSources holds a
 * uuid only from a successful PlaySound until its stop or completion, and PlaySound refuses a held
 * uuid as busy.
 */
package com.alrero.android;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsController implements SoundsPlayer.IDelegate
{
    //============================================================================== IDelegate :
    public interface IDelegate
    {
        void StartPlaySoundForUUID (String requestUUID);
        void StopPlaySoundForUUID  (String requestUUID);
        void Error(String msg);
    }
    //============================================================================ SoundsController :
    Map <String,SoundsPlayer> _players       = new HashMap<>();
    /**
     * uuid to the player started for it, across all pools; the busy check in PlaySound relies on
     * it.
     */
    Map <String,MediaPlayer>  _currentSources= new HashMap<>();
    SoundsManager _currentManager;
    public SoundsController(SoundsManager manager){ _currentManager = manager; }

    //-----------------------------------------------------------------------------------------------
    public void SetSourceAmounts (JSONObject dict) throws JSONException
    {
        Iterator<String> iteratorKey = dict.keys();
        while (iteratorKey.hasNext())
        {
            String key = iteratorKey.next();
            // E.g. {"sfx":8,"music":1} creates pool "sfx", allowing 8 players at once, and pool
            // "music", allowing 1. getInt throws JSONException for a value it can't read as an
            // int.
            _players.put(key,new SoundsPlayer(this,dict.getInt(key),key));
        }
    }

    //-----------------------------------------------------------------------------------------------
    public void PlaySound(String uuid,String fileName,String playerName, SoundsInfo info)
    {
        // A playerName that names no pool set by SetSourceAmounts is reported as a full pool is;
        // only IOException is caught below.
        SoundsPlayer curPlayer  = _players.get(playerName);
        MediaPlayer  curSource  = _currentSources.get(uuid);

        if (curSource == null )
        {
            try
            {
                curSource = curPlayer == null ? null : curPlayer.MediaPlayer(uuid,fileName,info);
                // null means no such pool, or the pool already holds its maximum number of sources.
                if (curSource != null) {
                    _currentSources.put(uuid,curSource);
                    // A fresh player already has these values; a player the pool restarted for a
                    // held uuid gets the new ones here.
                    ApplyInfo(uuid,info);
                    //---------------------------------------------------
                    _currentManager.StartPlaySoundForUUID(uuid);
                }
                else
                {
                    // The stop notice goes first so the caller's request ends, then the error text
                    // follows.
                    _currentManager.StopPlaySoundForUUID(uuid);
                    _currentManager.Error(String.format("can't create source for uid [%s]",uuid));
                }
            }
            catch (IOException e)
            {
                _currentManager.StopPlaySoundForUUID(uuid);
                _currentManager.Error(String.format("can't create source for uid [%s], exception : %s",uuid,e.toString()));
            }
        }
        else
        {
            _currentManager.StopPlaySoundForUUID(uuid);
            _currentManager.Error(String.format("requestUID [%s] is busy",uuid));
        }
    }

    //-----------------------------------------------------------------------------------------------
    public void ApplyInfo(String uuid,SoundsInfo info)
    {
        MediaPlayer curSource = _currentSources.get(uuid);
        // An unknown uuid changes nothing, as StopPlayer and PausePlayer treat it.
        if (curSource != null)
        {
            curSource.setVolume(info.volume, info.volume);
            curSource.setLooping(info.looped);
        }
    }

    //-----------------------------------------------------------------------------------------------
    public void StopSoundWithUUID(String uuid)
    {
        // Every pool is searched, because no map here records which pool holds a uuid.
        for (String playerName : _players.keySet())
            _players.get(playerName).StopPlayer(uuid);
        // Reported as a stop and no longer tracked, so the uuid can be played again.
        if (_currentSources.containsKey(uuid))
            PlayerComplete(uuid);
    }

    //-----------------------------------------------------------------------------------------------
    public void PauseSoundWithUUID(String uuid,boolean pause)
    {
        // Searches every pool, as StopSoundWithUUID does. The uuid stays tracked while paused.
        for (String playerName : _players.keySet())
            _players.get(playerName).PausePlayer(uuid,pause);
    }

    //-----------------------------------------------------------------------------------------------
    @Override
    public void PlayerComplete(String uuid)
    {
        // Reached from a pool when a player finishes, just before the pool releases it, and from
        // StopSoundWithUUID.
        if (uuid != null) {
            _currentManager.StopPlaySoundForUUID(uuid);
            _currentSources.remove(uuid);
        }
    }

    //-----------------------------------------------------------------------------------------------
    @Override
    public void PlayerDidHasError(String error)
    {
        _currentManager.Error(error);
    }

    //-----------------------------------------------------------------------------------------------
    SoundsPlayer PlayerForName(String name)
    {
        // null for a name no pool was created under.
        return _players.get(name);
    }

}
