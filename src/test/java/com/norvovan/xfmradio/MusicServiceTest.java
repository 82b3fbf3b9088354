/*
 * Robolectric tests of XRadioMusicService driven by start intents. send() starts the service with
 * an action, runs the looper and returns the player broadcasts received meanwhile. The tests
 * compare these with expected action lists and check the PlayerManager singleton. A receiver
 * registered by each test instance records every broadcast's action suffix in got.
 */
package com.norvovan.xfmradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import com.stream.vybezradioke.R;
import java.io.IOException;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Broadcast sequence of a fresh stream start. PLAY, PREVIOUS, NEXT and a TOGGLE_PLAYBACK after
     * a loss or after the end of a stream all produce it.
     */
    private static final String PLAYED = "[RESET_INFO, LOADING, DIMINISH_LOADING, PLAY, UPDATE_INFO, UPDATE_COVER_ART]";
    private final AppRunner r = new AppRunner();
    private final PlayerManager pm = PlayerManager.getInstance();
    private final ArrayList<String> got = new ArrayList<>();

    {
        // JUnit builds a new instance per test, so this block runs for every test, and each test
        // gets its own answered streams and its own receiver.
        AppRunner.answerStreams(3600000);
        r.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Cuts the first 15 characters of the action extra, leaving names such as PLAY
                // that the expected lists use.
                got.add(i.getStringExtra("KEY_ACTION").substring(15));
            }
        }, new IntentFilter(r.app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * A null action starts nothing and only collects what is pending. run(0) then run(500) let the
     * delayed broadcasts arrive before the list is printed, for example as [PAUSE].
     */
    private String send(String action) throws Exception {
        got.clear();
        if (action != null) r.app.startService(new Intent(r.app, XRadioMusicService.class).setAction(r.app.getPackageName() + ".action.ACTION_" + action));
        r.run(0);
        r.run(500);
        return got.toString();
    }

    // J20: after STOP the single screen's play button plays through the service, PLAY reaches the screen
    @Test
    public void playButtonPlaysThroughService() throws Exception {
        XSingleRadioMainActivity a = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup().get();
        // Drains the broadcasts from the screen's start so that the next send sees only STOP.
        send(null);
        assertEquals("[STOP]", send("STOP"));
        assertTrue(!pm.isPrepared() && shadowOf(r.service.get()).isStoppedBySelf());
        a.binding.playerLayout.fbPlay.performClick();
        assertEquals(PLAYED, send(null));
        assertTrue(pm.isPlaying() && shadowOf(a.binding.playerLayout.fbPlay.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_white_36dp);
    }

    // J20: pause/resume, previous/next wrap, sleep timer off, connection lost then toggle, the end of a
    // stream keeps the station, stream error
    @Test
    public void playerActions() throws Exception {
        // The playlist and current station are set directly, so PLAY has a station without any
        // screen.
        pm.setPlaylist(ConfigManager.getInstance(r.app).getListData(2));
        pm.setCurrentRadio(pm.getPlaylist().get(0));
        assertEquals(PLAYED, send("PLAY"));
        assertEquals("[PAUSE]", send("TOGGLE_PLAYBACK"));
        assertTrue(pm.isPrepared() && !pm.isPlaying() && !pm.getMediaPlayer().isPlaying());
        assertEquals("[PLAY]", send("TOGGLE_PLAYBACK"));
        assertTrue(pm.getMediaPlayer().isPlaying());
        // PREVIOUS from the first entry wraps to the last, Morning Talk; NEXT wraps back to City
        // Beat FM.
        assertEquals(PLAYED, send("PREVIOUS"));
        assertEquals("Morning Talk", pm.getStreamInfo().title);
        send("NEXT");
        assertEquals("City Beat FM", pm.getStreamInfo().title);
        PrefsHelper.setSleepMinutes(r.app, 1);
        assertEquals("[UPDATE_SLEEP_MODE]", send("UPDATE_SLEEP_MODE"));
        // Sleep is set to 1 minute and then 0. After 61 s the station still plays with no STOP, so
        // 0 turns the timer off.
        PrefsHelper.setSleepMinutes(r.app, 0);
        send("UPDATE_SLEEP_MODE");
        r.run(61000);
        assertTrue(pm.isPlaying() && !got.contains("STOP"));
        assertEquals("[CONNECTION_LOST]", send("CONNECTION_LOST"));
        assertTrue(pm.isPrepared() && !pm.isPlaying() && pm.getMediaPlayer() == null);
        // Shorter streams end within the 1000 ms run, so COMPLETE arrives; the following toggle
        // restarts the same station.
        AppRunner.answerStreams(1000);
        assertEquals(PLAYED, send("TOGGLE_PLAYBACK"));
        r.run(1000);
        assertTrue(got.contains("COMPLETE"));
        assertEquals(PLAYED, send("TOGGLE_PLAYBACK"));
        // An IOException for the second entry's link makes NEXT end with ERROR and leaves the
        // player unprepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(pm.getPlaylist().get(1).getLink()), new IOException());
        assertEquals("[RESET_INFO, LOADING, ERROR]", send("NEXT"));
        assertFalse(pm.isPrepared());
    }
}
