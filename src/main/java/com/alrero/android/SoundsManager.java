/*
 * Static entry point for Unity's sound requests. It plays, updates, pauses and stops sounds by
 * uuid through one SoundsController, and reports back to the game as JSON through a registered
 * callback. The controller notifies this object when a sound starts, stops or fails. This object
 * keeps the list of playing uuids, so it can pause, resume or stop them all. InitOptions must run
 * before PlaySound can succeed, since pools come only from its "srcAmounts" object.
 */
package com.alrero.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsManager implements SoundsController.IDelegate
{
    //=============================================================================== ICallback :
    /** Implemented by the game, which hands it in through RegisterCallback. */
    public interface ICallback
    {
        void OnCallback(String json);
    }

    //=============================================================================== SoundsManager :
    static String TAG = "SoundsManager";
    static SoundsManager _instance = new SoundsManager();
    /**
     * Must stay after _instance. Static fields initialise in order, so placed earlier the
     * controller would get a null delegate and fail on its first notice.
     */
    static SoundsController _controller = new SoundsController(_instance);
    protected SoundsManager() {}
    public static SoundsManager GetInstance(){ return _instance; }

    /**
     * Filled by StartPlaySoundForUUID and emptied by StopPlaySoundForUUID.
     */
    List<String> _playingUUIDs = new ArrayList<>();

    //----------------------------------------------------------------------------------------------
    public void SetOptions(JSONObject dict) throws JSONException
    {
        // E.g. {"srcAmounts":{"sfx":8}}. A missing or non-object "srcAmounts" throws
        // JSONException.
        JSONObject options = dict.getJSONObject("srcAmounts");
        _controller.SetSourceAmounts(options);
    }

    /**
     * null until RegisterCallback is called; until then, InvokeCallback drops every notice.
     */
    ICallback _callback = null;
    //-----------------------------------------------------------------------------------------------
    public void          SetCallback(ICallback callback)
    {
        _callback = callback;
    }
    //-----------------------------------------------------------------------------------------------
    public void          InvokeCallback(JSONObject json)
    {
        if (_callback!=null)
            _callback.OnCallback(json.toString());
    }

    //-----------------------------------------------------------------------------------------------
    public void StopCurrentSounds()
    {
        // A copy: each stop removes its uuid from _playingUUIDs.
        for (String uuid : new ArrayList<>(_playingUUIDs))
            _controller.StopSoundWithUUID(uuid);
    }

    //-----------------------------------------------------------------------------------------------
    public void ApplicationOnPause()
    {
        // Iterating the list directly works here, because pausing doesn't change _playingUUIDs.
        for (String uuid : _playingUUIDs)
            _controller.PauseSoundWithUUID(uuid,true);
    }

    //-----------------------------------------------------------------------------------------------
    public void ApplicationOnResume()
    {
        for (String uuid : _playingUUIDs)
            _controller.PauseSoundWithUUID(uuid,false);
    }

    //============================================================================== IDelegate :

    //-----------------------------------------------------------------------------------------------
    @Override
    public void StartPlaySoundForUUID (String requestUUID)
    {
        _playingUUIDs.add(requestUUID);
    }

    //-----------------------------------------------------------------------------------------------
    @Override
    public void StopPlaySoundForUUID (String requestUUID)
    {
        _playingUUIDs.remove(requestUUID);
        // The anonymous HashMap subclass fills itself in its initialiser block. The callback
        // receives e.g. {"stop":"abc"}.
        InvokeCallback( new JSONObject(new HashMap<String, String>(){{
            put("stop",requestUUID);
        }}));
    }

    //-----------------------------------------------------------------------------------------------
    @Override
    public void  Error(String error)
    {
        InvokeCallback( new JSONObject(new HashMap<String, String>(){{
            // Sent as {"error":"..."}, carrying the controller's message text.
            put("error",error);
        }}));
    }

    //===========================================================================
    public static void InitOptions(String options)
    {
        // Stopped first, while the pools that hold the current sounds are still in place.
        _instance.StopCurrentSounds();
        try
        {
            // A parse error is only logged; the current sounds are stopped above all the same.
            _instance.SetOptions(new JSONObject(options));
        }
        catch (JSONException e){Log.d(TAG,e.toString());}
    }

    //-------------------------------------------------------------------------------------------
    public static void RegisterCallback(ICallback callback)
    {
        _instance.SetCallback(callback);
    }

    //-------------------------------------------------------------------------------------------
    public static void LLSoundsManagerPlaySound(String uid,String playerName,String filePath,float volume,float pitch,boolean looped,float pos_x,float pos_y,float pos_z,float min_distance,float max_distance,float rolloff)
    {
        // The controller's PlaySound takes its arguments as uuid, file path, then pool name.
        // filePath is opened by openFd as an asset path, as given.
        SoundsInfo info = new SoundsInfo();
        info.volume = volume;
        info.looped = looped;
        _controller.PlaySound(uid,filePath,playerName,info);
    }

    //-------------------------------------------------------------------------------------------
    public static void LLSoundsManagerUpdateSound(String uid,float volume,float pitch,boolean looped,float pos_x,float pos_y,float pos_z,float min_distance,float max_distance,float rolloff)
    {
        SoundsInfo info = new SoundsInfo();
        info.volume = volume;
        info.looped = looped;
        // Affects only a uid that is currently tracked; an unknown uid is ignored.
        _controller.ApplyInfo(uid,info);
    }

    //-------------------------------------------------------------------------------------------
    public static void LLSoundsManagerStopSound(String uid)
    {
        // Reports {"stop":uid} only when uid was still tracked as playing.
        _controller.StopSoundWithUUID(uid);
    }

    //-------------------------------------------------------------------------------------------
    public static void LLSoundsManagerSetListenerPosition(float pos_x,float pos_y,float pos_z)
    {
    }

    //-------------------------------------------------------------------------------------------
    public static void LLSoundsManagerPauseSound(String uid, boolean pause)
    {
        // Affects only a uid that some pool still holds.
        _controller.PauseSoundWithUUID(uid, pause);
    }
}
