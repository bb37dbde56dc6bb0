/*
 * Holds one sound's volume and loop flag. The JSON form needs "volume" as a number and "loop"
 * equal to "YES" to loop.
 */
package com.alrero.android;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsInfo
{
    public boolean                             looped = false;
    public float                               volume = 1.0f;
    public SoundsInfo(){}
    public SoundsInfo(JSONObject dict) throws JSONException
    {
        volume = (float) dict.getDouble("volume");
        looped = dict.getString("loop").equals("YES");
    }
}
