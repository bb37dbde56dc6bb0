/*
 * Drives SoundsManager through its static entry points and checks MediaPlayer states through
 * Robolectric shadows, along with the JSON events sent to a registered callback. The entry points
 * are play, update, pause, stop, app-wide pause and resume, and option resets. Before each test an
 * activity is built, every media source is given a 100 ms length, the sfx group is limited to one
 * source, and events are collected into a list. Time moves only when a test idles the main looper,
 * which is how a sound's end becomes visible.
 */
package com.alrero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** SoundsManager's state is static: each test plays uids of its own. */
@RunWith(RobolectricTestRunner.class)
public class SoundsManagerTest
{
    /**
     * Holds callback strings in arrival order. JUnit creates a new instance per test, so each test
     * starts with an empty list.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void startUnity()
    {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The device's decoder: sound.wav lasts 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // One sfx source means a second sfx sound playing at the same time cannot get a source.
        // The full-pool case relies on this.
        SoundsManager.InitOptions("{\"srcAmounts\":{\"sfx\":1}}");
        // Every event JSON the manager reports is appended to events.
        SoundsManager.RegisterCallback(events::add);
    }

    static void play(String uid, String file, float volume, boolean looped)
    {
        // Only uid, file, volume and looping vary between callers; the group is always sfx and the
        // other arguments are fixed. Idling afterwards lets main-thread work queued by the play
        // call run before the caller checks state.
        SoundsManager.LLSoundsManagerPlaySound(uid, "sfx", file, volume, 1f, looped, 0, 0, 0, 1, 10, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowMediaPlayer player(String uid)
    {
        // Reads the controller's map from uid to MediaPlayer directly, to reach the player the
        // manager holds for that uid.
        MediaPlayer mp = SoundsManager._controller._currentSources.get(uid);
        return shadowOf(mp);
    }

    /** Lets the main thread run what is due, as a device does between two frames of the game. */
    static void passTime(int ms)
    {
        // idleFor advances the looper clock and runs every message due by then. With sounds
        // lasting 100 ms, 150 ms is enough for one to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aSoundPlaysToItsEndThenReportsStop()
    {
        play("done", "sound.wav", 1f, false);
        ShadowMediaPlayer done = player("done");
        assertEquals(State.STARTED, done.getState());
        assertTrue(events.isEmpty());
        // At 150 ms, past sound.wav's 100 ms, playback completes. The manager reports
        // {"stop":"done"} once and the player ends in END, that is, released.
        passTime(150);
        assertEquals(List.of("{\"stop\":\"done\"}"), events);
        assertEquals(State.END, done.getState());
    }

    @Test
    public void missingAssetFullPoolAndBusyUidReportStopThenError()
    {
        // A missing asset reports stop first, then an error naming the uid and a java.io
        // exception. Only the prefix is compared because the exception text varies.
        play("lost", "missing.wav", 1f, false);
        assertEquals("{\"stop\":\"lost\"}", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("{\"error\":\"can't create source for uid [lost], exception : java.io."));
        events.clear();

        play("first", "sound.wav", 1f, false);
        // "first" holds the only sfx source, so "second" gets stop and then an error without
        // exception text.
        play("second", "sound.wav", 1f, false);
        assertEquals(List.of("{\"stop\":\"second\"}", "{\"error\":\"can't create source for uid [second]\"}"), events);
        events.clear();

        // Playing a uid that is still playing is refused with a busy error, and the original
        // player keeps playing.
        play("first", "sound.wav", 1f, false);
        assertEquals(List.of("{\"stop\":\"first\"}", "{\"error\":\"requestUID [first] is busy\"}"), events);
        assertEquals(State.STARTED, player("first").getState());
    }

    @Test
    public void updateSoundAppliesVolumeAndLooping()
    {
        play("updated", "sound.wav", 1f, false);
        // One volume goes to both channels and looping is switched on. Updating an unknown uid is
        // ignored without any event.
        SoundsManager.LLSoundsManagerUpdateSound("updated", 0.2f, 1f, true, 0, 0, 0, 1, 10, 1);
        assertEquals(0.2f, player("updated").getLeftVolume(), 0f);
        assertEquals(0.2f, player("updated").getRightVolume(), 0f);
        assertTrue(SoundsManager._controller._currentSources.get("updated").isLooping());
        SoundsManager.LLSoundsManagerUpdateSound("unknown", 0.2f, 1f, true, 0, 0, 0, 1, 10, 1);
        assertTrue(events.isEmpty());
    }

    @Test
    public void stopReleasesAndPauseResumesOneOrEverySound()
    {
        // Two sources let "a" and "b" play together later. Each stop releases the player, reports
        // stop, and frees the uid to play again.
        SoundsManager.InitOptions("{\"srcAmounts\":{\"sfx\":2}}");
        play("stopped", "sound.wav", 1f, true);
        ShadowMediaPlayer stopped = player("stopped");
        SoundsManager.LLSoundsManagerStopSound("stopped");
        assertEquals(State.END, stopped.getState());
        play("stopped", "sound.wav", 1f, true);
        assertEquals(State.STARTED, player("stopped").getState());
        SoundsManager.LLSoundsManagerStopSound("stopped");
        assertEquals(List.of("{\"stop\":\"stopped\"}", "{\"stop\":\"stopped\"}"), events);

        play("a", "sound.wav", 1f, true);
        play("b", "sound.wav", 1f, true);
        // Pausing by uid touches only that player; "b" keeps playing.
        SoundsManager.LLSoundsManagerPauseSound("a", true);
        assertEquals(State.PAUSED, player("a").getState());
        assertEquals(State.STARTED, player("b").getState());
        SoundsManager.LLSoundsManagerPauseSound("a", false);
        assertEquals(State.STARTED, player("a").getState());

        // App-level pause and resume reach every current source.
        SoundsManager.GetInstance().ApplicationOnPause();
        assertEquals(State.PAUSED, player("a").getState());
        assertEquals(State.PAUSED, player("b").getState());
        SoundsManager.GetInstance().ApplicationOnResume();
        assertEquals(State.STARTED, player("a").getState());
        assertEquals(State.STARTED, player("b").getState());
    }

    @Test
    public void initOptionsStopsWhatPlaysAlsoWithOptionsThatDoNotParse()
    {
        play("before-options", "sound.wav", 1f, false);
        ShadowMediaPlayer beforeOptions = player("before-options");
        // Re-running InitOptions releases a sound already playing, and a string that is not JSON
        // releases one too.
        SoundsManager.InitOptions("{\"srcAmounts\":{\"sfx\":2}}");
        assertEquals(State.END, beforeOptions.getState());

        play("before-bad-options", "sound.wav", 1f, false);
        ShadowMediaPlayer beforeBadOptions = player("before-bad-options");
        SoundsManager.InitOptions("not json");
        assertEquals(State.END, beforeBadOptions.getState());
        passTime(150);
        // After time passes, each released uid has reported exactly one stop, in the order it was
        // released.
        assertEquals(List.of("{\"stop\":\"before-options\"}", "{\"stop\":\"before-bad-options\"}"), events);
    }
}
